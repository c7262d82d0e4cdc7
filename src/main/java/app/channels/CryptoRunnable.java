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
    CryptoHelper helper = this.helper;
    Handler handler = helper.handler;
    d0.a_2 request = this.request;
    o0.k_2 callback = this.callback;
    Object obj;
    try {
      Object obj2 = helper.process(request);
      obj = obj2;
    } catch (Exception e) {
      StringBuilder sb = new StringBuilder();
      sb.append(request.c);
      sb.append(": ");
      sb.append(e.getClass().getSimpleName());
      // Only the request's field and the exception class name are logged, not the message.
      Log.w("e2ee", sb.toString());
      Object obj3 = callback;
      d0.a_2 cryptoRequest = request;
      // On failure the request is posted with mode 3, and the return means that only one post
      // happens.
      handler.post(new TaskRunner(3, obj3, cryptoRequest));
      return;
    }
    handler.post(new TaskRunner(4, obj, callback));
  }
}
