// Stand-in for Kotlin's listOf(array).
package w0;

import java.util.Arrays;
import java.util.List;

public final class d_2 {
    private d_2() {
    }

    public static List L(Object[] array) {
        return Arrays.asList(array);
    }
}
