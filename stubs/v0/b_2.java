// Stand-in for Kotlin's Pair.
package v0;

/**
 * Equality is by identity, unlike Kotlin's Pair, which compares both components.
 */
public final class b_2 {
    public final Object a;
    public final Object b;

    public b_2(Object first, Object second) {
        this.a = first;
        this.b = second;
    }
}
