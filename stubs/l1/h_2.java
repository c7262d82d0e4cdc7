// Stand-in for Kotlin's string helpers.
package l1;

public final class h_2 {
    private h_2() {
    }

    /** Whether s is blank: empty or only white space. */
    public static boolean L(CharSequence s) {
        // A no-break space counts as blank in Kotlin but not here.
        return s.toString().isBlank();
    }
}
