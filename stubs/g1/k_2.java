// Stand-in for Kotlin's mutable boolean holder (Ref.BooleanRef).
package g1;

public final class k_2 {
    public boolean a;
}
