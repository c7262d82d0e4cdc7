// Stand-in for Kotlin's joinToString.
package w0;

public final class c_2 {
    private c_2() {
    }

    /** Joins the items, each through transform; a null prefix or postfix is empty. The mask
     *  told Kotlin which arguments were defaults and is not needed here. */
    public static String M(Iterable<?> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, f1.l_2 transform, int mask) {
        StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
        String sep = "";
        for (Object item : items) {
            sb.append(sep).append(transform == null ? item : transform.i(item));
            // A null separator is not replaced with Kotlin's default comma and space.
            sep = separator.toString();
        }
        return sb.append(postfix == null ? "" : postfix).toString();
    }
}
