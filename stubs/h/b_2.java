// Stand-in for a Kotlin standard library helper that throws an IllegalArgumentException.
package h;

public final class b_2 {
    private b_2() {
    }

    public static void d(String prefix, int n, String suffix) {
        throw new IllegalArgumentException(prefix + n + suffix);
    }
}
