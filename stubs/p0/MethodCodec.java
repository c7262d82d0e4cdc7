// Stand-in for the Flutter engine's method codec. Nothing crosses a wire here, so the success
// envelope is a list holding the value.
package p0;

import java.util.Collections;

public final class MethodCodec {
    public Object c(Object value) {
        return Collections.singletonList(value);
    }
}
