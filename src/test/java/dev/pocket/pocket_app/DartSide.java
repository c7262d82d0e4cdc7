package dev.pocket.pocket_app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.channels.CryptoHelper;

import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/** Plays the Dart side of the pocket/platform channel: one call's reply, as the engine gets it. */
final class DartSide implements o0.k_2 {
    boolean answered;
    boolean notImplemented;
    Object value;
    String code;
    String message;

    /** Starts MainActivity with the phone's system parts that Robolectric lacks. */
    static MainActivity start() {
        Security.addProvider(new system.AndroidKeyStoreProvider());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Arguments from keys and values in turn. */
    static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Invokes method and lets the main looper and the crypto thread finish. */
    static DartSide call(MainActivity activity, String method, Map<String, Object> args)
            throws Exception {
        DartSide reply = new DartSide();
        activity.getMessenger().invokeMethod("pocket/platform", method, args, reply);
        CryptoHelper.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** Waits for a reply that a background thread posts to the main looper. */
    DartSide await() throws InterruptedException {
        for (int i = 0; i < 500 && !answered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return this;
    }

    @Override public void d(Object value) {
        answered = true;
        this.value = value;
    }

    @Override public void a(String code, String message, Object details) {
        answered = true;
        this.code = code;
        this.message = message;
    }

    @Override public void b() {
        answered = true;
        notImplemented = true;
    }
}
