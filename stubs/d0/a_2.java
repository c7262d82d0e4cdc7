// Stand-in for the Flutter engine's method call (MethodCall): the method name and its arguments.
package d0;

import java.util.Map;

public final class a_2 {
    public final String c;
    public final Object arguments;

    public a_2(String method, Object arguments) {
        this.c = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null; the arguments are a Map. */
    public Object x(String key) {
        // A JSONObject argument throws ClassCastException here, whereas MethodCall reads it.
        return arguments == null ? null : ((Map<?, ?>) arguments).get(key);
    }
}
