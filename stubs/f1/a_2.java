// Stand-in for Kotlin's function of no argument (Function0).
package f1;

public interface a_2 {
    Object a();
}
