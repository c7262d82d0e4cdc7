// Stand-in for Kotlin standard library and AndroidX helpers (ContextCompat, ActivityCompat,
// closeFinally, copyTo, readBytes, writeBytes), written on the Android and JDK APIs.
package a;

import android.app.Activity;
import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public final class a_2 {
    private a_2() {
    }

    /** checkSelfPermission. */
    public static int g(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** requestPermissions. */
    public static void A(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /** Closes, adding a failure to close to the cause's suppressed exceptions. */
    public static void h(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) return;
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            cause.addSuppressed(t);
        }
    }

    /** Copies in to out; the number of bytes copied. */
    public static long l(InputStream in, OutputStream out) throws IOException {
        return in.transferTo(out);
    }

    public static byte[] y(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public static void K(File file, byte[] bytes) throws IOException {
        Files.write(file.toPath(), bytes);
    }
}
