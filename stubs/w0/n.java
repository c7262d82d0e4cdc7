// Stand-in for Kotlin's mapOf(pairs), in the pairs' order.
package w0;

import java.util.LinkedHashMap;
import java.util.Map;

public final class n {
    private n() {
    }

    public static Map b(v0.b_2[] pairs) {
        Map map = new LinkedHashMap();
        for (v0.b_2 pair : pairs) map.put(pair.a, pair.b);
        return map;
    }
}
