/*
 * Turns each sensor event's x and y readings into a two-element list of negated g values. The list
 * is forwarded through sink's target only while session.a is false and the slot still refers to
 * this session.
 */
package app.channels;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.List;

public final class TiltSensorListener implements SensorEventListener {
  public final p0.f_2 sink;

  public TiltSensorListener(p0.f_2 sink) {
    this.sink = sink;
  }

  @Override
  public final void onSensorChanged(SensorEvent event) {
    float x = event.values[0];
    float y = event.values[1];
    // Emits the negated x and y acceleration in units of standard gravity.
    final List value = w0.d_2.L(new Double[]{-x / 9.81, -y / 9.81});
    p0.f_2 session = this.sink;
    a0.i_2 slot = session.b;
    // If either check fails the reading is dropped rather than delivered.
    if (!session.a.get() && slot.c.get() == session) {
      p0.g_2 target = slot.d;
      target.a.d(target.b, target.c.c(value));
    }
  }

  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
