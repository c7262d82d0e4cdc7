package dev.pocket.pocket_app;

import static dev.pocket.pocket_app.DartSide.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** ensureMic and ensureNotify ask the user once and answer with the user's choice. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private final MainActivity activity = DartSide.start();

    @Test public void ensureMicAsksForRecordAudio() throws Exception {
        askAndAnswer("ensureMic", Manifest.permission.RECORD_AUDIO, 71);
    }

    @Test public void ensureNotifyAsksForPostNotifications() throws Exception {
        askAndAnswer("ensureNotify", Manifest.permission.POST_NOTIFICATIONS, 72);
    }

    private void askAndAnswer(String method, String permission, int requestCode)
            throws Exception {
        DartSide granted = call(activity, method, null);
        assertFalse(granted.answered);
        assertEquals(false, call(activity, method, null).value);
        answer(requestCode, permission, PackageManager.PERMISSION_GRANTED);
        assertEquals(true, granted.value);

        DartSide denied = call(activity, method, null);
        answer(requestCode, permission, PackageManager.PERMISSION_DENIED);
        assertEquals(false, denied.value);

        shadowOf(activity.getApplication()).grantPermissions(permission);
        assertEquals(true, call(activity, method, null).value);
    }

    /** Plays the user and the system's permission dialog. */
    private void answer(int requestCode, String permission, int grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{permission}, names);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant}));
    }
}
