/*
 * Calls helper.process on the request and posts one TaskRunner to helper's handler: tag 4 with the
 * value and callback on success, or tag 3 with callback and request when process throws an
 * Exception.
 */
package app.channels;

import android.os.Handler;
import android.util.Log;

public final class CryptoRunnable implements Runnable {
  public final CryptoHelper helper;
  public final d0.a_2 request;
  public final o0.k_2 callback;

  public CryptoRunnable(CryptoHelper helper, d0.a_2 request, o0.k_2 callback) {
    this.helper = helper;
    this.request = request;
    this.callback = callback;
  }

  @Override
  public final void run() {
    Handler handler = helper.handler;
    Object value;
    try {
      value = helper.process(request);
    } catch (Exception e) {
      // Only the method name and the exception class name are logged, not the message.
      Log.w("e2ee", request.c + ": " + e.getClass().getSimpleName());
      handler.post(new TaskRunner(3, callback, request));
      // Returning here means a failed run posts only the tag 3 runner and never the success one.
      return;
    }
    handler.post(new TaskRunner(4, value, callback));
  }
}
