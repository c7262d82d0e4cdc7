// Stand-in for the Flutter engine's method result (MethodChannel.Result).
package o0;

public interface k_2 {
    /** Success with a value. */
    void d(Object value);

    /** An error. */
    void a(String code, String message, Object details);

    /** The method is not implemented. */
    void b();
}
