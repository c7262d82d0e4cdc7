// Stand-in for Kotlin's lazy value (lazy { }): computed once, on the first a().
package v0;

public final class Lazy implements f1.a_2 {
    private f1.a_2 initializer;
    private Object value;

    public Lazy(f1.a_2 initializer) {
        this.initializer = initializer;
    }

    @Override public synchronized Object a() {
        if (initializer != null) {
            value = initializer.a();
            initializer = null;
        }
        return value;
    }
}
