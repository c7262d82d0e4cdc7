// Stand-in for the Flutter engine's stream-request handler of an event channel: keeps the active
// sink and passes the Dart side's listen and cancel to the app's stream handler.
package a0;

import java.util.concurrent.atomic.AtomicReference;

public final class i_2 {
    public final AtomicReference<p0.f_2> c = new AtomicReference<>();
    public final p0.g_2 d;
    public final p0.StreamHandler handler;

    public i_2(p0.g_2 channel, p0.StreamHandler handler) {
        this.d = channel;
        this.handler = handler;
    }

    public void onListen(Object arguments) {
        p0.f_2 sink = new p0.f_2(this);
        p0.f_2 old = c.getAndSet(sink);
        if (old != null) {
            old.a.set(true);
            handler.onCancel(null);
        }
        handler.onListen(arguments, sink);
    }

    public void onCancel(Object arguments) {
        p0.f_2 old = c.getAndSet(null);
        // When no sink is active, this stub does nothing, where Flutter replies with an error.
        if (old != null) {
            old.a.set(true);
            handler.onCancel(arguments);
        }
    }
}
