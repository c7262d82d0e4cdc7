// Stand-in for the Flutter engine's binary messenger, which joins the app to the Dart side. The
// app registers method call handlers and stream handlers on it; the Dart side (the tests and the
// start) invokes methods and listens to streams through it.
package p0;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class BinaryMessenger {
    final Map<String, k_2> methods = new HashMap<>();
    final Map<String, a0.i_2> streams = new HashMap<>();
    private final Map<String, Consumer<Object>> listeners = new HashMap<>();

    public void setMethodCallHandler(String channel, k_2 handler) {
        methods.put(channel, handler);
    }

    /** Sends a message to the Dart side's listener of the channel. */
    public void d(String channel, Object message) {
        Consumer<Object> listener = listeners.get(channel);
        if (listener != null) listener.accept(message);
    }

    /** The Dart side invokes a method; a handler's exception becomes error "error". */
    public void invokeMethod(String channel, String method, Object arguments, o0.k_2 result) {
        k_2 handler = methods.get(channel);
        if (handler == null) {
            result.b();
            return;
        }
        try {
            handler.s(new d0.a_2(method, arguments), result);
        } catch (Exception e) {
            // The details stay null, whereas Flutter's method channel sends the stack trace.
            result.a("error", e.getMessage(), null);
        }
    }

    /** The Dart side listens to a stream; its events reach the listener as success envelopes. */
    public void listen(String channel, Object arguments, Consumer<Object> listener) {
        listeners.put(channel, listener);
        // An unregistered channel throws NullPointerException here instead of giving a
        // missing-plugin reply.
        streams.get(channel).onListen(arguments);
    }

    public void cancel(String channel, Object arguments) {
        listeners.remove(channel);
        streams.get(channel).onCancel(arguments);
    }
}
