package dev.pocket.pocket_app;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.speech.SpeechRecognizer;

import app.channels.FilePickTask;
import app.channels.LazyProvider;
import app.channels.PlatformChannelHandler;
import app.channels.TiltSensorListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;

import p0.BinaryMessenger;

public final class MainActivity extends g0.FlutterActivity implements p0.StreamHandler {
    /** Gives the one CryptoHelper, made on first use. */
    public final f1.a_2 cryptoLazy = new v0.Lazy(new LazyProvider(0, this));

    public volatile boolean recording;
    public AudioRecord audioRecord;
    public ByteArrayOutputStream pcmBuffer;
    public Thread recordThread;

    // Each waits for the user's answer: request codes 71, 72 and 73.
    public o0.k_2 micPermissionResult;
    public o0.k_2 notifyPermissionResult;
    public o0.k_2 pickResult;
    public int pickLimit;

    public final String updatesChannelId = "pocket_updates";
    public final String waitingChannelId = "pocket_waiting";

    private TiltSensorListener tiltListener;

    @Override public void configureFlutterEngine(BinaryMessenger messenger) {
        messenger.setMethodCallHandler("pocket/platform", new PlatformChannelHandler(this));
        new p0.g_2(messenger, "pocket/tilt").setStreamHandler(this);
    }

    @Override public void onListen(Object arguments, p0.f_2 sink) {
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        tiltListener = new TiltSensorListener(sink);
        sm.registerListener(tiltListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_GAME);
    }

    @Override public void onCancel(Object arguments) {
        if (tiltListener == null) return;
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(tiltListener);
        tiltListener = null;
    }

    /** Stops the recording and gives the PCM collected (empty when nothing was recorded). */
    public byte[] stopRecording() {
        recording = false;
        Thread t = recordThread;
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        AudioRecord r = audioRecord;
        if (r != null) {
            r.stop();
            r.release();
        }
        ByteArrayOutputStream pcm = pcmBuffer;
        audioRecord = null;
        pcmBuffer = null;
        recordThread = null;
        return pcm == null ? new byte[0] : pcm.toByteArray();
    }

    /** Answers a recognition once: the first call marks done, frees the engine and the pipe. */
    public static void finishSpeech(g1.k_2 done, SpeechRecognizer recognizer,
            ParcelFileDescriptor[] pipe, o0.k_2 result, Map value) {
        if (done.a) return;
        done.a = true;
        recognizer.destroy();
        try {
            pipe[0].close();
        } catch (Exception ignored) {
        }
        result.d(value);
    }

    /** The last path segment of name, with characters a file name can't hold replaced by _. */
    public static String safeFileName(String name, String fallback) {
        if (name == null) return fallback;
        String s = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1)
            .replaceAll("[\\x00-\\x1f:*?\"<>|]", "_");
        return s.isBlank() || s.equals(".") || s.equals("..") ? fallback : s;
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        boolean granted = grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        o0.k_2 result;
        if (requestCode == 71) {
            result = micPermissionResult;
            micPermissionResult = null;
        } else if (requestCode == 72) {
            result = notifyPermissionResult;
            notifyPermissionResult = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (result != null) result.d(granted);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 73) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        o0.k_2 result = pickResult;
        pickResult = null;
        if (result == null) return;
        if (resultCode != RESULT_OK || data == null) {
            result.d(w0.k_2.b);
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        new Thread(new FilePickTask(this, uris, pickLimit, result)).start();
    }
}
