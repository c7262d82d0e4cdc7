// Stand-in for Kotlin's array helpers.
package w0;

import java.util.Arrays;

public final class b_2 {
    private b_2() {
    }

    /** A copy of bytes from index from (included) to to (excluded). */
    public static byte[] M(byte[] bytes, int from, int to) {
        // A to past the length pads with zeros here, where Kotlin's copyOfRange throws.
        return Arrays.copyOfRange(bytes, from, to);
    }
}
