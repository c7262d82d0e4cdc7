// Stand-in for Kotlin's empty list.
package w0;

import java.util.Collections;
import java.util.List;

public final class k_2 {
    public static final List b = Collections.emptyList();
}
