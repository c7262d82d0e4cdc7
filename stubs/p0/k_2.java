// Stand-in for the Flutter engine's method call handler (MethodChannel.MethodCallHandler).
package p0;

import java.io.IOException;

public interface k_2 {
    void s(d0.a_2 call, o0.k_2 result) throws IOException, InterruptedException;
}
