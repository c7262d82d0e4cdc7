/*
 * Routes platform-channel method calls from Dart to Android work by method name: WAV recording,
 * saving and opening files, permission requests, notifications, on-device speech recognition,
 * document picking and app directory paths. Each recognised name answers through the passed result
 * and returns. Names with no match fall through to the end, where names prefixed "e2ee" go to
 * CryptoHelper.executor and all others get result.b(). The permission and picker branches keep the
 * pending result in MainActivity fields, and recording state lives on MainActivity, shared with a
 * TaskRunner reader thread.
 */
package app.channels;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.speech.SpeechRecognizer;

import dev.pocket.pocket_app.MainActivity;
import dev.pocket.pocket_app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public final class PlatformChannelHandler implements p0.k_2, p0.b_2 {
    /**
     * Holds a MainActivity when s runs and another PlatformChannelHandler when n runs; each method
     * casts it to the type it needs.
     */
    public final Object activity;
    public PlatformChannelHandler(Object activity) {
        this.activity = activity;
    }
    /**
     * Reads the boolean "handled" from a key-event JSON reply and passes it on. A null reply, or a
     * missing or non-boolean key (getBoolean throws JSONException), leaves it false.
     */
    @Override public void n(Object reply) {
        PlatformChannelHandler binding = (PlatformChannelHandler) activity;
        boolean handled = false; // 解包失败时视为未处理
        try {
            if (reply != null) {
                handled = ((org.json.JSONObject) reply).getBoolean("handled");
            }
        } catch (JSONException e) {
            android.util.Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
        }
        ((g0.a0_2) binding.activity).a(handled);
    }
    /**
     * Switches on the name's hashCode, then confirms with equals. A different name with the same
     * hash reaches break and the e2ee fallback instead of a wrong branch.
     */
    @Override public void s(d0.a_2 request, o0.k_2 result)
            throws IOException, InterruptedException {
        MainActivity self = (MainActivity) activity;
        String method = request.c;
        switch (method.hashCode()) {
            case -1391995149: { // stopRecord
                if (method.equals("stopRecord")) {
                // The returned bytes are framed as 16 kHz mono 16-bit PCM, which matches the
                // format startRecord opens AudioRecord with.
                byte[] pcm = self.stopRecording();
                // 包成 wav 给 Dart。
                java.nio.ByteBuffer hb = java.nio.ByteBuffer.allocate(44)
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN);
                // Standard 44-byte RIFF/WAVE header, little-endian as the format requires.
                // Example: one second of audio, 32000 bytes, gives a RIFF size of 32036 and a data
                // size of 32000.
                hb.put("RIFF".getBytes(l1.a_2.a));
                // The RIFF size counts everything after this field: 4 bytes for "WAVE", 24 for the
                // fmt chunk and 8 for the data header (36), plus the samples.
                hb.putInt(36 + pcm.length);
                hb.put("WAVE".getBytes(l1.a_2.a));
                hb.put("fmt ".getBytes(l1.a_2.a));
                hb.putInt(16);              // fmt chunk 大小
                hb.putShort((short) 1);     // PCM
                hb.putShort((short) 1);     // 单声道
                hb.putInt(16000);           // 采样率
                // byteRate = sampleRate × blockAlign = 16000 × 2 = 32000 bytes per second.
                hb.putInt(16000 * 2);       // byteRate
                // blockAlign = channels × bytes per sample = 1 × 2.
                hb.putShort((short) 2);     // blockAlign
                hb.putShort((short) 16);    // 位深
                hb.put("data".getBytes(l1.a_2.a));
                hb.putInt(pcm.length);
                // The fields above fill all 44 bytes exactly, so the backing array is the finished
                // header.
                byte[] wav = hb.array();
                // Output is header then samples, so its length is 44 + pcm.length.
                byte[] out = new byte[wav.length + pcm.length];
                System.arraycopy(wav, 0, out, 0, wav.length);
                System.arraycopy(pcm, 0, out, wav.length, pcm.length);
                result.d(out);
                return;
                }
                break;
            }
            case 1363419429: { // saveDownload
                if (method.equals("saveDownload")) {
                String name = (String) request.x("name");
                byte[] bytes = (byte[]) request.x("bytes");
                try {
                    name = MainActivity.safeFileName(name, "pocket-file");
                    // A missing byte payload produces an empty file rather than an error.
                    if (bytes == null) bytes = new byte[0];
                    // From Android 10 the file goes into the shared Downloads collection through
                    // MediaStore. Older versions use the app-specific external Downloads
                    // directory, or the internal files dir when getExternalFilesDir returns null
                    // because external storage is unavailable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        android.content.ContentValues cv = new android.content.ContentValues();
                        cv.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, name);
                        // IS_PENDING = 1 keeps the new row hidden from other apps while the bytes
                        // are written. It is reset to 0 afterwards, which publishes the entry.
                        cv.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 1);
                        android.net.Uri uri = self.getContentResolver().insert(
                            android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                        // A null Uri becomes an exception so that the outer catch answers with the
                        // "save" error code.
                        if (uri == null) throw new RuntimeException("MediaStore insert 失败");
                        try (java.io.OutputStream os = self.getContentResolver().openOutputStream(uri)) {
                            os.write(bytes);
                        } catch (Exception e) {
                            // A failed write drops the pending entry instead of leaving it hidden.
                            self.getContentResolver().delete(uri, null, null);
                            // Rethrown after the delete so the outer catch still sends the error
                            // reply.
                            throw e;
                        }
                        // The same ContentValues object is reused. Clearing it drops DISPLAY_NAME,
                        // so the update changes only IS_PENDING.
                        cv.clear();
                        cv.put(android.provider.MediaStore.MediaColumns.IS_PENDING, 0);
                        self.getContentResolver().update(uri, cv, null, null);
                    } else {
                        java.io.File dir = self.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
                        if (dir == null) dir = self.getFilesDir();
                        java.io.File f = new java.io.File(dir, name);
                        a.a_2.K(f, bytes);
                    }
                    result.d(true);
                } catch (Exception e) {
                    // Every failure in this branch, whether from MediaStore, the stream or the
                    // file write, ends here with code "save" and the exception message.
                    result.a("save", e.getMessage(), null);
                }
                return;
                }
                break;
            }
            case 807893287: { // ensureNotify
                if (method.equals("ensureNotify")) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    result.d(true); // Android 13 以下不需要运行时授权
                } else if (a.a_2.g(self, android.Manifest.permission.POST_NOTIFICATIONS)
                        == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    result.d(true);
                } else if (self.notifyPermissionResult != null) {
                    result.d(false);
                } else {
                    // The result is stored and the call returns without replying. Request code 72
                    // keeps this request apart from the mic (71) and picker (73) requests issued
                    // in this file.
                    self.notifyPermissionResult = result;
                    a.a_2.A(self,
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                        72);
                }
                return;
                }
                break;
            }
            case -1862057109: { // cancelRecord
                if (method.equals("cancelRecord")) {
                // Stops like stopRecord but discards the captured bytes and always answers true.
                self.stopRecording();
                result.d(true);
                return;
                }
                break;
            }
            case -1900847081: { // speechOnDevice
                if (method.equals("speechOnDevice")) {
                // The && short-circuits, so the on-device availability query runs only on Android
                // 13 or later.
                boolean ok = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && android.speech.SpeechRecognizer.isOnDeviceRecognitionAvailable(self);
                result.d(ok);
                return;
                }
                break;
            }
            case -1263203643: { // openUrl
                if (method.equals("openUrl")) {
                String url = (String) request.x("url");
                try {
                    android.net.Uri uri = android.net.Uri.parse(url == null ? "" : url);
                    // Only URIs whose scheme is exactly lowercase "https" are opened. Any other
                    // scheme, such as http, file or intent, gets the "open" error.
                    if (!"https".equals(uri.getScheme())) {
                        result.a("open", "只能打开 https 网页", null);
                    } else {
                        android.content.Intent it =
                            new android.content.Intent(android.content.Intent.ACTION_VIEW, uri)
                                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                        self.startActivity(it);
                        result.d(true);
                    }
                } catch (Exception e) {
                    // startActivity throws ActivityNotFoundException when no app handles the link.
                    // That and any other exception are answered with code "open".
                    result.a("open", e.getMessage(), null);
                }
                return;
                }
                break;
            }
            case -505062682: { // openFile
                if (method.equals("openFile")) {
                String name = (String) request.x("name");
                byte[] bytes = (byte[]) request.x("bytes");
                String mime = (String) request.x("mime");
                try {
                    // Files are written under cacheDir/share and passed to FileProvider.d with
                    // authority "<package>.files". That authority must match a provider declared
                    // for the app.
                    java.io.File dir = new java.io.File(self.getCacheDir(), "share");
                    dir.mkdirs();
                    java.io.File f = new java.io.File(dir, MainActivity.safeFileName(name, "file"));
                    a.a_2.K(f, bytes == null ? new byte[0] : bytes);
                    android.net.Uri uri = androidx.core.content.FileProvider.d(
                        self, self.getPackageName() + ".files", f);
                    android.content.Intent it = new android.content.Intent(
                            android.content.Intent.ACTION_VIEW)
                        .setDataAndType(uri, mime == null ? "*/*" : mime)
                        .addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The chooser title is the file name. When there is no name, it is "打开" for a
                    // zh default locale and "Open" otherwise.
                    String title = name != null ? name
                        : ("zh".equals(java.util.Locale.getDefault().getLanguage())
                            ? "打开" : "Open");
                    self.startActivity(android.content.Intent.createChooser(it, title));
                    result.d(true);
                } catch (Exception e) {
                    result.a("open", e.getMessage(), null);
                }
                return;
                }
                break;
            }
            case -1286979287: { // ensureMic
                if (method.equals("ensureMic")) {
                if (a.a_2.g(self, android.Manifest.permission.RECORD_AUDIO)
                        == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    result.d(true);
                } else if (self.micPermissionResult != null) {
                    result.d(false);
                } else {
                    // Request code 71 marks the microphone request.
                    self.micPermissionResult = result;
                    a.a_2.A(self,
                        new String[]{android.Manifest.permission.RECORD_AUDIO},
                        71);
                }
                return;
                }
                break;
            }
            case -1561004482: { // deviceLabel
                if (method.equals("deviceLabel")) {
                // 厂商+型号,如 "Samsung SM-S9280";空白项去掉。
                Iterable all = w0.d_2.L(new String[]{
                        android.os.Build.MANUFACTURER,
                        android.os.Build.MODEL});
                java.util.List<String> parts = new ArrayList<>();
                for (Object o : all) {
                    String part = (String) o;
                    if (!l1.h_2.L(part)) parts.add(part);
                }
                String brand = w0.c_2.M(parts, " ", null, null, new CapitalizeFunction(), 30);
                // Example: MANUFACTURER "acme" and MODEL "ACME X1" match case-insensitively over
                // the first 4 characters, so the label is "ACME X1". With MODEL "X1", which is
                // shorter than the manufacturer name, regionMatches fails and the joined label is
                // used.
                String m = android.os.Build.MODEL;
                String b = android.os.Build.MANUFACTURER;
                // 型号本身已带厂商名时只用型号
                result.d(m.regionMatches(true, 0, b, 0, b.length()) ? m : brand);
                return;
                }
                break;
            }
            case -1909077165: { // startRecord
                if (method.equals("startRecord")) {
                // A second start while recording is already true is refused with false and leaves
                // the running capture untouched.
                if (self.recording) {
                    result.d(false);
                    return;
                }
                // Permission is checked here as well because startRecord does not depend on
                // ensureMic having been called.
                if (a.a_2.g(self, android.Manifest.permission.RECORD_AUDIO)
                        != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    result.d(false);
                    return;
                }
                // 16 kHz, mono and 16-bit match the WAV header built in stopRecord and the
                // sampling rate given to the speech recognizer.
                int sr = 16000;
                int buf = AudioRecord.getMinBufferSize(sr,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                try {
                    // The buffer is four times getMinBufferSize. If that call returns a negative
                    // error code, the product is negative, the constructor throws, and the catch
                    // answers "rec".
                    AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, sr,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buf * 4);
                    // A recorder that did not initialise is released before answering false, so no
                    // native resources are kept.
                    if (r.getState() != AudioRecord.STATE_INITIALIZED) {
                        r.release();
                        result.d(false);
                        return;
                    }
                    // The fields and recording = true are set before the reader thread starts,
                    // because the TaskRunner kind-2 loop exits as soon as it reads recording as
                    // false.
                    self.audioRecord = r;
                    self.pcmBuffer = new ByteArrayOutputStream();
                    self.recording = true;
                    r.startRecording();
                    // Kind 2 reads 4096-byte chunks into pcmBuffer until recording is false or
                    // about 90 seconds of audio has been buffered.
                    Thread t = new Thread(new TaskRunner(2, self, r));
                    t.start();
                    self.recordThread = t;
                    result.d(true);
                } catch (Exception e) {
                    result.a("rec", e.getMessage(), null);
                }
                return;
                }
                break;
            }
            case -1460193578: { // pickFiles
                if (method.equals("pickFiles")) {
                String source = (String) request.x("source");
                Integer max = (Integer) request.x("max");
                // max defaults to 5 and is clamped to at least 1. Multiple selection is enabled
                // only when the limit is above 1, e.g. max 0 gives limit 1 and a single pick.
                int limit = max == null ? 5 : max;
                // While an earlier pick is pending, the new call is answered with w0.k_2.b and its
                // result is not stored.
                if (self.pickResult != null) {
                    result.d(w0.k_2.b); // 上一次选择还没返回
                    return;
                }
                self.pickResult = result;
                self.pickLimit = Math.max(1, limit);
                android.content.Intent it = new android.content.Intent(
                        android.content.Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(android.content.Intent.CATEGORY_OPENABLE)
                    .setType("photos".equals(source) ? "image/*" : "*/*")
                    .putExtra(android.content.Intent.EXTRA_ALLOW_MULTIPLE,
                        self.pickLimit > 1);
                try {
                    // Request code 73 identifies the picker.
                    self.startActivityForResult(it, 73);
                } catch (Exception e) {
                    // The stored result is cleared when the launch fails, so later pickFiles calls
                    // are not refused as pending.
                    self.pickResult = null;
                    result.a("pick", e.getMessage(), null);
                }
                return;
                }
                break;
            }
            case -1039689911: { // notify
                if (method.equals("notify")) {
                String id = (String) request.x("id");
                String title = (String) request.x("title");
                String body = (String) request.x("body");
                Boolean wv = (Boolean) request.x("waiting");
                // A null "waiting" counts as false.
                boolean waiting = wv != null && wv;
                NotificationManager nm = (NotificationManager)
                    self.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                // Waiting notifications use the waiting channel id; finished or failed ones use
                // the updates channel id.
                String channelId = waiting ? self.waitingChannelId : self.updatesChannelId;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // NotificationChannel 是 API 26+
                    boolean zh = "zh".equals(java.util.Locale.getDefault().getLanguage());
                    NotificationChannel ch;
                    if (waiting) {
                        // 等待处理:高重要性通道
                        AndroidCompat.prepare();
                        ch = AndroidCompat.newHighChannel(channelId, zh ? "等待处理" : "Action required");
                        ch.setDescription(zh ? "电脑上的会话正在等待你审批或选择"
                            : "A session on your computer is waiting for your approval or choice");
                    } else {
                        // 完成/出错:默认重要性通道
                        AndroidCompat.prepare();
                        ch = AndroidCompat.newDefaultChannel(channelId, zh ? "会话进展" : "Session updates");
                        ch.setDescription(zh ? "电脑上的会话完成或出错时提醒你"
                            : "Notifies you when a session on your computer finishes or fails");
                    }
                    // Creating a channel that already exists only refreshes its name and
                    // description. The importance from its first creation stays.
                    nm.createNotificationChannel(ch);
                }
                // 点通知拉起/回到客户端。
                android.content.Intent open = new android.content.Intent(
                        self, MainActivity.class)
                    .setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 or later.
                android.app.PendingIntent pi = android.app.PendingIntent.getActivity(
                    self, 0, open,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT
                        | android.app.PendingIntent.FLAG_IMMUTABLE);
                // Before O the builder has no channel; the channel-id constructor is reached only
                // through AndroidCompat on O and later.
                Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? AndroidCompat.newNotificationBuilder(self, channelId)
                    : new Notification.Builder(self);
                Notification n = b.setSmallIcon(R.drawable.ic_stat_pocket)
                    .setColor(0xFFFFC53D)
                    .setContentTitle(title != null ? title : "Pocket")
                    .setContentText(body != null ? body : "")
                    .setAutoCancel(true)
                    .setContentIntent(pi)
                    .build();
                // The notification id is the String.hashCode of id, or of "pocket" when id is
                // missing. A later notify with the same id replaces the one shown.
                nm.notify((id != null ? id : "pocket").hashCode(),
                    n);
                result.d(true);
                return;
                }
                break;
            }
            case -709100084: { // speechRecognize
                if (method.equals("speechRecognize")) {
                String wavPath = (String) request.x("path");
                String lang = (String) request.x("lang");
                // Below Android 13, or with no path, the reply is {code: unavailable}. A missing
                // file gives {code: bad-audio}.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || wavPath == null) {
                    result.d(java.util.Collections.singletonMap("code", "unavailable"));
                } else {
                    java.io.File src = new java.io.File(wavPath);
                    if (!src.exists()) {
                        result.d(java.util.Collections.singletonMap("code", "bad-audio"));
                        return;
                    }
                    // 录音侧是 44 字节 wav 头 + 裸 PCM;引擎要裸 PCM,剥头走 pipe 喂进去。
                    // EXTRA_AUDIO_SOURCE 要 ParcelFileDescriptor(不是 fd int)。
                    final byte[] all = a.a_2.y(src);
                    // Everything after the first 44 bytes, the header stopRecord writes, is taken
                    // as samples. A file of 44 bytes or fewer yields no samples.
                    final byte[] pcm = all.length > 44
                        ? w0.b_2.M(all, 44, all.length) : new byte[0];
                    // pipe[0] is the read end handed to the recognizer. pipe[1] is written and
                    // closed by TaskRunner kind 1 on its own thread.
                    final android.os.ParcelFileDescriptor[] pipe =
                        android.os.ParcelFileDescriptor.createPipe();
                    new Thread(new TaskRunner(1, pipe, pcm)).start();

                    final SpeechRecognizer sr = SpeechRecognizer
                        .createOnDeviceSpeechRecognizer(self);
                    final android.os.Handler mainH =
                        new android.os.Handler(self.getMainLooper());
                    // 监听器与超时任务共用的状态。
                    final g1.k_2 done = new g1.k_2();
                    sr.setRecognitionListener(new SpeechListener(done, sr, pipe, result));
                    // The audio-source extras describe the piped bytes as 16 kHz, one channel,
                    // 16-bit PCM. lang "en" selects en-US, and any other value, including null,
                    // selects zh-CN.
                    android.content.Intent ri = new android.content.Intent(
                            android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                        .putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE,
                            "en".equals(lang) ? "en-US" : "zh-CN")
                        .putExtra(android.speech.RecognizerIntent.EXTRA_AUDIO_SOURCE, pipe[0])
                        .putExtra(android.speech.RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1)
                        .putExtra(android.speech.RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING,
                            AudioFormat.ENCODING_PCM_16BIT)
                        .putExtra(android.speech.RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, 16000)
                        .putExtra(android.speech.RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
                    // 引擎 60 秒内没有结束时按超时结束。
                    mainH.postDelayed(new EngineTimeoutTask(done, sr, pipe, result), 60000);
                    // The 60-second timeout is posted before listening starts, so it covers the
                    // whole run.
                    sr.startListening(ri);
                }
                return;
                }
                break;
            }
            case -433515093: { // cacheDir
                if (method.equals("cacheDir")) {
                // cacheDir and filesDir answer with absolute path strings.
                result.d(self.getCacheDir().getAbsolutePath());
                return;
                }
                break;
            }
            case -734647658: { // filesDir
                if (method.equals("filesDir")) {
                result.d(self.getFilesDir().getAbsolutePath());
                return;
                }
                break;
            }
            default:
                break;
        }
        // 其余方法:e2ee 前缀的交给加密线程,否则未实现
        CryptoHelper crypto = (CryptoHelper) self.cryptoLazy.a();
        // Only names starting with "e2ee" are queued on CryptoHelper.executor through
        // CryptoRunnable. Every other name reaching this point gets result.b().
        if (!request.c.startsWith("e2ee")) {
            result.b();
            return;
        }
        CryptoHelper.executor.execute(new CryptoRunnable(crypto, request, result));
    }
}
