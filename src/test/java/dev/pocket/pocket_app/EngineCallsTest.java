package dev.pocket.pocket_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ColorSpace;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.AttachedSurfaceControl;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.View;
import android.view.WindowInsets;

import app.channels.AndroidCompat;
import app.channels.PlatformChannelHandler;
import app.channels.TiltSensorListener;
import app.channels.WindowInsetsHelper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The tilt stream and the helpers that the engine calls. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
    @Test public void tiltStreamsWhileTheDartSideListens() {
        MainActivity activity = DartSide.start();
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        List<Object> events = new ArrayList<>();
        activity.getMessenger().listen("pocket/tilt", null, events::add);
        assertEquals(1, shadow.getListeners().size());
        assertTrue(shadow.getListeners().get(0) instanceof TiltSensorListener);

        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
            .setValues(new float[]{4.905f, -9.81f, 1f}).setTimestamp(1).build());
        assertEquals(1, events.size());
        List<?> tilt = (List<?>) ((List<?>) events.get(0)).get(0);
        assertEquals(-0.5, (Double) tilt.get(0), 1e-6);
        assertEquals(1.0, (Double) tilt.get(1), 1e-6);

        activity.getMessenger().cancel("pocket/tilt", null);
        assertTrue(shadow.getListeners().isEmpty());
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
            .setValues(new float[]{1f, 1f, 1f}).setTimestamp(2).build());
        assertEquals(1, events.size());
    }

    @Test public void keyEventReplyTellsWhetherItWasHandled() throws Exception {
        boolean[] handled = new boolean[1];
        PlatformChannelHandler reply = new PlatformChannelHandler(
            new PlatformChannelHandler((g0.a0_2) h -> handled[0] = h));
        reply.n(new JSONObject("{\"handled\": true}"));
        assertTrue(handled[0]);
        reply.n(new JSONObject("{\"handled\": false}"));
        assertFalse(handled[0]);
        for (Object other : new Object[]{null, new JSONObject("{}"), new JSONObject("{\"handled\": 3}")}) {
            handled[0] = true;
            reply.n(other);
            assertFalse(handled[0]);
        }
    }

    @Test public void androidCompatGivesSrgbAndAutofill() {
        assertSame(ColorSpace.get(ColorSpace.Named.SRGB), AndroidCompat.srgbColorSpace());
        g0.s_2 view = new g0.s_2(DartSide.start());
        AndroidCompat.setImportantForAutofillYes(view);
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, view.getImportantForAutofill());
    }

    @Test public void windowInsetsHelperReadsEachCorner() {
        WindowInsets.Builder builder = new WindowInsets.Builder();
        for (int p = RoundedCorner.POSITION_TOP_LEFT; p <= RoundedCorner.POSITION_BOTTOM_LEFT; p++) {
            builder.setRoundedCorner(p, new RoundedCorner(p, 10 + p, 1, 1));
        }
        WindowInsets insets = builder.build();
        assertEquals(RoundedCorner.POSITION_TOP_LEFT, WindowInsetsHelper.topLeftCorner(insets).getPosition());
        assertEquals(RoundedCorner.POSITION_TOP_RIGHT, WindowInsetsHelper.topRightCorner(insets).getPosition());
        assertEquals(RoundedCorner.POSITION_BOTTOM_LEFT, WindowInsetsHelper.bottomLeftCorner(insets).getPosition());
        assertEquals(RoundedCorner.POSITION_BOTTOM_RIGHT, WindowInsetsHelper.bottomRightCorner(insets).getPosition());

        Object[] applied = new Object[1];
        AttachedSurfaceControl control = (AttachedSurfaceControl) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{AttachedSurfaceControl.class},
            (proxy, method, args) -> {
                if (method.getName().equals("applyTransactionOnDraw")) applied[0] = args[0];
                return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
            });
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        WindowInsetsHelper.applyTransaction(control, transaction);
        assertSame(transaction, applied[0]);
    }
}
