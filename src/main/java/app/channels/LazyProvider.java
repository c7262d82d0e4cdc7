/*
 * Builds a value on demand according to kind. Kind 0 creates a CryptoHelper from a MainActivity's
 * application context and throws if that context is null. Any other kind returns the "e2ee"
 * directory under a CryptoHelper's files dir, creating it if it is absent.
 */
package app.channels;

import dev.pocket.pocket_app.MainActivity;

import java.io.File;
import java.util.Objects;

public final class LazyProvider implements f1.a_2 {
    public final int kind;
    public final Object arg;
    public LazyProvider(int kind, Object arg) {
        this.kind = kind; this.arg = arg;
    }
    @Override public Object a() {
        switch (kind) {
            case 0: return new CryptoHelper(Objects.requireNonNull(((MainActivity) arg).getApplicationContext()));
            default: File d = new File(((CryptoHelper) arg).context.getFilesDir(), "e2ee"); d.mkdirs(); return d;
        }
    }
}
