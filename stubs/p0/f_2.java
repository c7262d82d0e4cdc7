// Stand-in for the Flutter engine's event sink: ended once the stream is cancelled.
package p0;

import java.util.concurrent.atomic.AtomicBoolean;

public final class f_2 {
    public final AtomicBoolean a = new AtomicBoolean();
    public final a0.i_2 b;

    public f_2(a0.i_2 handler) {
        this.b = handler;
    }
}
