/*
 * Receives SpeechRecognizer callbacks and turns the final outcome into a one-entry map, which it
 * passes to MainActivity.finishSpeech with done, recognizer, pipes and callback. A result gives
 * {"text": first hypothesis or ""}, and an error gives {"code": "denied" or "empty"}. The progress
 * callbacks do nothing, so partial results are never forwarded.
 */
package app.channels;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import dev.pocket.pocket_app.MainActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SpeechListener implements RecognitionListener {
  public final g1.k_2 done;
  public final SpeechRecognizer recognizer;
  public final ParcelFileDescriptor[] pipes;
  public final o0.k_2 callback;

  public SpeechListener(g1.k_2 done, SpeechRecognizer recognizer, ParcelFileDescriptor[] pipes, o0.k_2 callback) {
    this.done = done;
    this.recognizer = recognizer;
    this.pipes = pipes;
    this.callback = callback;
  }

  @Override public final void onResults(Bundle results) {
    String text = "";
    if (results != null) {
      List r = results.getStringArrayList("results_recognition");
      // The first entry is the recognizer's top hypothesis. A null bundle, a null or empty list,
      // or a null first entry all leave text as "".
      if (r != null && !r.isEmpty() && r.get(0) != null) text = (String) r.get(0);
    }
    // singletonMap is immutable, so finishSpeech gets a map it cannot modify.
    Map map = Collections.singletonMap("text", text);
    MainActivity.finishSpeech(this.done, this.recognizer, this.pipes, this.callback, map);
  }

  @Override public final void onError(int error) {
    // Every error code other than ERROR_INSUFFICIENT_PERMISSIONS is reported as "empty".
    String err = error == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS ? "denied" : "empty";
    Map map = Collections.singletonMap("code", err);
    MainActivity.finishSpeech(this.done, this.recognizer, this.pipes, this.callback, map);
  }

  /**
   * The callbacks from here down do nothing; only onResults and onError hand anything to
   * finishSpeech.
   */
  @Override public final void onReadyForSpeech(Bundle params) {
  }

  @Override public final void onBeginningOfSpeech() {
  }

  @Override public final void onRmsChanged(float rmsdB) {
  }

  @Override public final void onBufferReceived(byte[] buffer) {
  }

  @Override public final void onEndOfSpeech() {
  }

  @Override public final void onPartialResults(Bundle partialResults) {
  }

  @Override public final void onEvent(int eventType, Bundle params) {
  }
}
