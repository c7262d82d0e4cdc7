/*
 * Drives MainActivity's microphone recording and speech recognition through DartSide.call and
 * checks each reply against Robolectric shadows that stand in for the microphone and the
 * recognizer. The recording tests feed a counting byte pattern through ShadowAudioRecord and read
 * the WAV bytes that stopRecord answers. The speech tests write a WAV file to the cache directory
 * and call speechRecognize, whose reply stays pending. They then settle it by firing results or
 * errors on the latest ShadowSpeechRecognizer, or by advancing the main looper's clock. engine()
 * must be called after recognize, since it reads whichever recognizer was created last.
 */
package dev.pocket.pocket_app;

import static dev.pocket.pocket_app.DartSide.args;
import static dev.pocket.pocket_app.DartSide.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** Recording from the microphone and on-device speech recognition. */
@RunWith(RobolectricTestRunner.class)
public class RecordingSpeechTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own activity.
     * The tests also read its fields pcmBuffer and recording directly.
     */
    private final MainActivity activity = DartSide.start();

    /** A microphone that gives bytes 0, 1, 2, ... up to total bytes, then nothing. */
    private static void microphone(int total) {
        // This is a one-element array so that the anonymous source can advance the count, because
        // a captured local must be effectively final.
        int[] given = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // Each read is clamped to what is left, so once total bytes are given every read
                // returns 0; with total 10000 and reads of size 4096 the reads return 4096, 4096,
                // 1808, then 0.
                int n = Math.min(size, total - given[0]);
                // Byte number i of the stream is (byte) i, wrapping every 256, which is the
                // pattern the first test compares the WAV data against.
                for (int i = 0; i < n; i++) buf[off + i] = (byte) given[0]++;
                return n;
            }
        });
    }

    @Test public void recordingGivesWavOfTheMicrophone() throws Exception {
        // Before RECORD_AUDIO is granted, startRecord answers false.
        assertEquals(false, call(activity, "startRecord", null).value);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone(10000);
        // Once the permission is granted, startRecord starts and answers true, and a second start
        // while recording answers false.
        assertEquals(true, call(activity, "startRecord", null).value);
        assertEquals(false, call(activity, "startRecord", null).value);
        // This polls for up to 500 × 10 ms, about 5 s, until all 10000 bytes have reached
        // pcmBuffer, so the WAV length checked below is exact.
        for (int i = 0; i < 500 && activity.pcmBuffer.size() < 10000; i++) Thread.sleep(10);

        byte[] wav = (byte[]) call(activity, "stopRecord", null).value;
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // The length is a 44-byte header plus 10000 data bytes.
        assertEquals(10044, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The RIFF size is the file length minus 8: the 36 header bytes after this field plus
        // 10000.
        assertEquals(36 + 10000, h.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        // This is the fmt chunk: size 16, format 1 (PCM), one channel, 16000 Hz, byte rate 16000 ×
        // 2 bytes = 32000, block align 2 and 16 bits per sample.
        assertEquals(16, h.getInt(16));
        assertEquals(1, h.getShort(20));
        assertEquals(1, h.getShort(22));
        assertEquals(16000, h.getInt(24));
        assertEquals(32000, h.getInt(28));
        assertEquals(2, h.getShort(32));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        // The data size equals the number of microphone bytes captured.
        assertEquals(10000, h.getInt(40));
        for (int i = 0; i < 10000; i++) assertEquals((byte) i, wav[44 + i]);
    }

    @Test public void cancelRecordDropsTheAudio() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone(4000);
        assertEquals(true, call(activity, "startRecord", null).value);
        // cancelRecord answers true and leaves the activity not recording.
        assertEquals(true, call(activity, "cancelRecord", null).value);
        assertFalse(activity.recording);
        // After a cancel, stopRecord still answers a WAV, but it is header only: 44 bytes, with
        // RIFF size 36 for zero data bytes.
        byte[] wav = (byte[]) call(activity, "stopRecord", null).value;
        assertEquals(44, wav.length);
        assertEquals(36, ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(4));
        // Recording can start again after a cancel; stopRecording is called on the activity
        // directly to end it without a channel call.
        assertEquals(true, call(activity, "startRecord", null).value);
        activity.stopRecording();
    }

    @Test public void speechOnDeviceTellsAvailability() throws Exception {
        // The speechOnDevice reply follows the shadow's on-device availability flag both ways.
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(false);
        assertEquals(false, call(activity, "speechOnDevice", null).value);
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
        assertEquals(true, call(activity, "speechOnDevice", null).value);
    }

    /** Starts recognizing a WAV file of a 44-byte header and pcm; the reply is still pending. */
    private DartSide recognize(byte[] pcm, String lang) throws Exception {
        // Every call uses the same cache file, so each recognize overwrites the previous audio.
        File wav = new File(activity.getCacheDir(), "speech.wav");
        // The 44 header bytes are left zero; the feeding test expects only the bytes after them to
        // reach the engine.
        byte[] bytes = new byte[44 + pcm.length];
        System.arraycopy(pcm, 0, bytes, 44, pcm.length);
        Files.write(wav.toPath(), bytes);
        DartSide reply = call(activity, "speechRecognize", args("path", wav.getPath(), "lang", lang));
        // speechRecognize must not answer at once; its reply waits for an engine callback or the
        // timeout.
        assertFalse(reply.answered);
        return reply;
    }

    private static ShadowSpeechRecognizer engine() {
        // This reads the recognizer created most recently, so each recognize is expected to make a
        // new one before this is called.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test public void speechRecognizeFeedsThePcmAndAnswersTheFirstResult() throws Exception {
        byte[] pcm = {1, 2, 3, 4, 5, 6};
        DartSide reply = recognize(pcm, "en");
        ShadowSpeechRecognizer engine = engine();
        Intent intent = engine.getLastRecognizerIntent();
        // The language "en" reaches the engine as en-US.
        assertEquals("en-US", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ParcelFileDescriptor source = intent.getParcelableExtra(
            RecognizerIntent.EXTRA_AUDIO_SOURCE, ParcelFileDescriptor.class);
        // The audio source yields exactly the pcm with the header stripped. Reading through dup()
        // leaves the original descriptor open, so that later it can be checked for being closed.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(source.dup())) {
            assertArrayEquals(pcm, in.readAllBytes());
        }
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
            new ArrayList<>(List.of("hello there", "hello")));
        engine.triggerOnResults(results);
        assertEquals(Map.of("text", "hello there"), reply.value);
        // A result both destroys the engine and closes the audio descriptor handed to it.
        assertTrue(engine.isDestroyed());
        assertFalse(source.getFileDescriptor().valid());
        // The timeout comes later and changes nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Map.of("text", "hello there"), reply.value);

        reply = recognize(pcm, "en");
        // A results bundle without RESULTS_RECOGNITION answers empty text, not an error.
        engine().triggerOnResults(new Bundle());
        assertEquals(Map.of("text", ""), reply.value);
    }

    @Test public void speechRecognizeReportsFailures() throws Exception {
        // With no arguments the reply is unavailable, and with an unreadable path it is bad-audio;
        // both answer at once, without waiting for an engine.
        assertEquals(Map.of("code", "unavailable"), call(activity, "speechRecognize", null).value);
        assertEquals(Map.of("code", "bad-audio"),
            call(activity, "speechRecognize", args("path", "/no/such.wav")).value);

        DartSide reply = recognize(new byte[0], null);
        // A null language falls back to zh-CN.
        assertEquals("zh-CN", engine().getLastRecognizerIntent()
            .getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Engine errors map to codes: ERROR_INSUFFICIENT_PERMISSIONS gives denied and
        // ERROR_NO_MATCH gives empty.
        engine().triggerOnError(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS);
        assertEquals(Map.of("code", "denied"), reply.value);

        reply = recognize(new byte[0], "en");
        engine().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(Map.of("code", "empty"), reply.value);

        reply = recognize(new byte[0], "en");
        // Nothing has answered at 59 s, and by 61 s the reply is engine-timeout and the engine is
        // destroyed, so the timeout falls after 59 s and no later than 61 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(reply.answered);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Map.of("code", "engine-timeout"), reply.value);
        assertTrue(engine().isDestroyed());
    }
}
