// Stand-in for Kotlin's function of one argument (Function1).
package f1;

public interface l_2 {
    Object i(Object x);
}
