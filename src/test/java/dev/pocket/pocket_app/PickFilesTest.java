package dev.pocket.pocket_app;

import static dev.pocket.pocket_app.DartSide.args;
import static dev.pocket.pocket_app.DartSide.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** pickFiles through the system's picker, which the test plays with a provider of its own. */
@RunWith(RobolectricTestRunner.class)
public class PickFilesTest {
    private final MainActivity activity = DartSide.start();

    /** The picked documents: content://docs/NAME is the file NAME in the test's folder. */
    public static final class Docs extends ContentProvider {
        static File folder;

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{"_display_name"});
            c.addRow(new Object[]{"my:" + uri.getLastPathSegment()});
            return c;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode)
                throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()),
                ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) {
            return uri.getLastPathSegment().endsWith(".png") ? "image/png" : null;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection,
                String[] selectionArgs) {
            return 0;
        }
    }

    private Intent picker(DartSide reply) {
        assertFalse(reply.answered);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(73, started.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        return started.intent;
    }

    @Test public void pickFilesCopiesThePickedDocuments() throws Exception {
        Docs.folder = Files.createTempDirectory("docs").toFile();
        Files.write(new File(Docs.folder, "a.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(Docs.folder, "b.txt").toPath(), new byte[]{4});
        Robolectric.setupContentProvider(Docs.class, "docs");
        File stale = new File(activity.getCacheDir(), "pick/1/0/old.txt");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[]{9});
        stale.getParentFile().getParentFile().setLastModified(System.currentTimeMillis() - 90000000L);

        DartSide reply = call(activity, "pickFiles", args("source", "photos", "max", 3));
        Intent intent = picker(reply);
        assertEquals("image/*", intent.getType());
        assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(List.of(), call(activity, "pickFiles", null).value);

        ClipData clip = ClipData.newRawUri("", Uri.parse("content://docs/a.png"));
        clip.addItem(new ClipData.Item(Uri.parse("content://docs/gone")));
        clip.addItem(new ClipData.Item(Uri.parse("content://docs/b.txt")));
        clip.addItem(new ClipData.Item(Uri.parse("content://docs/a.png")));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, data);
        List<?> picked = (List<?>) reply.await().value;

        assertEquals(2, picked.size());
        Map<?, ?> first = (Map<?, ?>) picked.get(0);
        Map<?, ?> second = (Map<?, ?>) picked.get(1);
        File copy = new File((String) first.get("path"));
        assertEquals("my_a.png", copy.getName());
        assertEquals("0", copy.getParentFile().getName());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        assertEquals(Map.of("path", copy.getPath(), "name", "my_a.png", "size", 3L,
            "mime", "image/png", "temp", true), first);
        assertEquals("my_b.txt", second.get("name"));
        assertEquals("", second.get("mime"));
        assertEquals("2", new File((String) second.get("path")).getParentFile().getName());
        assertFalse(new File(activity.getCacheDir(), "pick/1").exists());
        assertTrue(copy.exists());
    }

    @Test public void pickFilesCancelledGivesNothingAndOpensAgain() throws Exception {
        DartSide reply = call(activity, "pickFiles", args("max", 0));
        Intent intent = picker(reply);
        assertEquals("*/*", intent.getType());
        assertFalse(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(), reply.value);

        intent = picker(call(activity, "pickFiles", null));
        assertTrue(intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }
}
