package dev.pocket.pocket_app;

import static dev.pocket.pocket_app.DartSide.args;
import static dev.pocket.pocket_app.DartSide.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

/** The jobs of the pocket/platform channel that answer at once, through a started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlatformChannelTest {
    private final MainActivity activity = DartSide.start();
    private final byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);

    @Test public void dirsAreAbsolutePaths() throws Exception {
        assertEquals(activity.getCacheDir().getAbsolutePath(), call(activity, "cacheDir", null).value);
        assertEquals(activity.getFilesDir().getAbsolutePath(), call(activity, "filesDir", null).value);
    }

    @Test public void deviceLabelJoinsManufacturerAndModel() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-S9280");
        assertEquals("Samsung SM-S9280", call(activity, "deviceLabel", null).value);
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("google Pixel 8");
        assertEquals("google Pixel 8", call(activity, "deviceLabel", null).value);
    }

    @Test public void openUrlOpensOnlyHttps() throws Exception {
        assertEquals(true, call(activity, "openUrl", args("url", "https://example.org/a")).value);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/a", view.getDataString());
        assertEquals("open", call(activity, "openUrl", args("url", "http://example.org")).code);
        assertEquals("open", call(activity, "openUrl", null).code);
    }

    @Test public void openFileSharesTheWrittenFile() throws Exception {
        assertEquals(true, call(activity, "openFile", args("name", "a/b?.txt", "bytes", hello)).value);
        assertArrayEquals(hello, Files.readAllBytes(
            Paths.get(activity.getCacheDir().getPath(), "share", "b_.txt")));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("a/b?.txt", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("*/*", view.getType());
        try (InputStream in = activity.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(hello, in.readAllBytes());
        }
    }

    @Test public void saveDownloadAddsADownloadsEntry() throws Exception {
        assertEquals(true, call(activity, "saveDownload", args("name", "x/notes.txt", "bytes", hello)).value);
        assertArrayEquals(hello, download("notes.txt"));
        assertEquals(true, call(activity, "saveDownload", args("name", "empty.bin")).value);
        assertArrayEquals(new byte[0], download("empty.bin"));
    }

    /** The bytes of the Downloads entry named name, which must no longer be pending. */
    private byte[] download(String name) throws Exception {
        Uri downloads = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        try (Cursor c = activity.getContentResolver().query(downloads,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.IS_PENDING},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(1));
            try (InputStream in = activity.getContentResolver().openInputStream(
                    ContentUris.withAppendedId(downloads, c.getLong(0)))) {
                return in.readAllBytes();
            }
        }
    }

    @Test public void notifyPostsOnTheRightChannel() throws Exception {
        NotificationManager nm = (NotificationManager)
            activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(nm);
        call(activity, "notify", args("id", "a", "title", "Done", "body", "ok"));
        call(activity, "notify", args("id", "b", "waiting", true));
        Notification done = shadow.getNotification("a".hashCode());
        Notification waiting = shadow.getNotification("b".hashCode());
        assertEquals(R.drawable.ic_stat_pocket, done.getSmallIcon().getResId());
        assertEquals("Done", done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pocket", waiting.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT,
            nm.getNotificationChannel(done.getChannelId()).getImportance());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
            nm.getNotificationChannel(waiting.getChannelId()).getImportance());
        call(activity, "notify", args("id", "a", "title", "Again"));
        assertEquals(2, shadow.size());
        assertEquals("Again", shadow.getNotification("a".hashCode())
            .extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test public void e2eeTalksWithAPeer() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair peer = kpg.generateKeyPair();
        byte[] x509 = peer.getPublic().getEncoded();
        // A P-256 public key's X.509 encoding ends with its 65-byte uncompressed point.
        byte[] peerPoint = Arrays.copyOfRange(x509, x509.length - 65, x509.length);
        byte[] appPoint = (byte[]) call(activity, "e2eePublicKey", null).value;
        byte[] appX509 = Arrays.copyOf(x509, x509.length);
        System.arraycopy(appPoint, 0, appX509, x509.length - 65, 65);
        SecretKeySpec key = sharedKey(peer.getPrivate(), appX509);

        byte[] sealed = (byte[]) call(activity, "e2eeEncrypt", args("peer", peerPoint, "data", hello)).value;
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, sealed, 0, 12));
        assertArrayEquals(hello, cipher.doFinal(sealed, 12, sealed.length - 12));

        byte[] nonce = new byte[12];
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
        byte[] fromPeer = new byte[12 + hello.length + 16];
        cipher.doFinal(hello, 0, hello.length, fromPeer, 12);
        assertArrayEquals(hello, (byte[]) call(activity, "e2eeDecrypt", args("peer", peerPoint, "data", fromPeer)).value);
        fromPeer[14] ^= 1;
        assertEquals("e2ee", call(activity, "e2eeDecrypt", args("peer", peerPoint, "data", fromPeer)).code);

        // The app started again finds the same device key.
        assertArrayEquals(appPoint, (byte[]) call(DartSide.start(), "e2eePublicKey", null).value);
    }

    private static SecretKeySpec sharedKey(PrivateKey own, byte[] otherX509) throws Exception {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own);
        agreement.doPhase(KeyFactory.getInstance("EC")
            .generatePublic(new X509EncodedKeySpec(otherX509)), true);
        return new SecretKeySpec(
            MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret()), "AES");
    }

    @Test public void unknownMethodsAreNotImplemented() throws Exception {
        assertTrue(call(activity, "e2eeRotate", null).notImplemented);
        assertTrue(call(activity, "reboot", null).notImplemented);
    }

    @Test public void startPrintsAReplyForEachLine() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Start.play(activity, List.of("filesDir", "openUrl {\"url\": \"ftp://x\"}",
            "e2eeEncrypt {\"peer\": \"base64:BA==\", \"data\": \"base64:aGk=\"}", "ensureMic",
            "reboot"), new PrintStream(out, true, "UTF-8"));
        String[] lines = out.toString("UTF-8").split("\n");
        assertEquals("filesDir -> " + activity.getFilesDir().getAbsolutePath(), lines[0]);
        assertTrue(lines[1].startsWith("openUrl -> error open: "));
        assertEquals("e2eeEncrypt -> error e2ee: e2eeEncrypt", lines[2]);
        assertEquals("ensureMic -> pending", lines[3]);
        assertEquals("reboot -> not implemented", lines[4]);
        assertEquals(5, lines.length);
    }
}
