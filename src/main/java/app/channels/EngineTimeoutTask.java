/*
 * Runnable posted on the main looper 60 seconds after speech recognition starts. When it runs, it
 * hands MainActivity.finishSpeech the done object, recognizer, pipe pair and pending result with
 * {code: engine-timeout}. The same done object is also given to the SpeechListener.
 */
package app.channels;

import android.os.ParcelFileDescriptor;
import android.speech.SpeechRecognizer;

import dev.pocket.pocket_app.MainActivity;

import java.util.Collections;

public final class EngineTimeoutTask implements Runnable {
    public final g1.k_2 done;
    public final SpeechRecognizer recognizer;
    public final ParcelFileDescriptor[] pipes;
    public final o0.k_2 result;
    public EngineTimeoutTask(g1.k_2 h, SpeechRecognizer r,
            ParcelFileDescriptor[] p, o0.k_2 res) {
        this.done = h; this.recognizer = r;
        this.pipes = p; this.result = res;
    }
    @Override public void run() {
        MainActivity.finishSpeech(done, recognizer, pipes, result,
                Collections.singletonMap("code", "engine-timeout"));
    }
}
