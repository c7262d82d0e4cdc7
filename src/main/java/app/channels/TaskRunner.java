/*
 * Runnable whose action depends on kind. Kind 0 passes second to first.d. Kind 1 writes a PCM
 * array into a pipe's write end and closes it. Kind 2 is the recording loop that drains an
 * AudioRecord into MainActivity.pcmBuffer. Kind 3 calls first.a with "e2ee" and the call's c. Any
 * other kind calls b() when first is v0.g_2.a and d(first) otherwise.
 */
package app.channels;

import android.media.AudioRecord;
import android.os.ParcelFileDescriptor;

import dev.pocket.pocket_app.MainActivity;

import java.io.ByteArrayOutputStream;

public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public TaskRunner(int kind, Object f, Object s) {
        this.kind = kind; this.first = f; this.second = s;
    }
    @Override public void run() {
        switch (kind) {
            case 0: ((o0.k_2) first).d(second); return;
            case 1: {
                // 独立线程写 pipe,写满时不卡住调用线程。
                ParcelFileDescriptor[] pipe = (ParcelFileDescriptor[]) first;
                byte[] pcm = (byte[]) second;
                // Closing pipe[1] gives the reader end-of-stream. Write errors, for example when
                // the reader closes first, are swallowed.
                try (ParcelFileDescriptor.AutoCloseOutputStream os =
                        new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])) {
                    os.write(pcm);
                } catch (Exception ignored) {
                }
                return;
            }
            case 2: {
                MainActivity self = (MainActivity) first;
                AudioRecord r = (AudioRecord) second;
                byte[] buf = new byte[4096];
                // recording is checked once per pass, so a read that blocks delays the exit until
                // that read returns.
                while (self.recording) {
                    int n = r.read(buf, 0, buf.length);
                    if (n > 0) {
                        ByteArrayOutputStream o = self.pcmBuffer;
                        // pcmBuffer is read again and null-checked on each pass instead of being
                        // cached before the loop.
                        if (o != null) o.write(buf, 0, n);
                    }
                    // 90 秒封顶(16k*2*90)
                    ByteArrayOutputStream o = self.pcmBuffer;
                    // The cap is 16000 samples/s × 2 bytes × 90 s = 2,880,000 bytes. Once the
                    // buffer holds more, the loop ends.
                    if ((o == null ? 0 : o.size()) > 16000 * 2 * 90) break;
                }
                return;
            }
            case 3: {
                d0.a_2 call = (d0.a_2) second;
                ((o0.k_2) first).a("e2ee", call.c, null);
                return;
            }
            default: {
                o0.k_2 result = (o0.k_2) second;
                if (first == v0.g_2.a) result.b();
                else result.d(first);
            }
        }
    }
}
