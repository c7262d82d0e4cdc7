/*
 * Static wrappers around framework calls that exist only from API 26 (Android O): the named sRGB
 * ColorSpace lookup, the autofill-importance setter, NotificationChannel construction at default
 * or high importance, and the Builder constructor that takes a channel id. The notify path in
 * PlatformChannelHandler reaches the channel and builder wrappers only inside SDK_INT >= O checks.
 */
package app.channels;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.ColorSpace;
import android.view.View;

import g0.s_2;

/**
 * 新 API 的间接层:需要较新系统版本的调用集中在这里,调用方按版本判断后再调用。
 */
public abstract class AndroidCompat {
    /** 空操作。 */
    public static void prepare() {
    }

    /**
     * Returns the framework's shared sRGB ColorSpace through ColorSpace.get, which needs API 26.
     */
    public static ColorSpace srgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void setImportantForAutofillYes(s_2 v) {
        v.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
    }

    // ── Notifications ───────────────────────────────────────────────────────
    // NotificationChannel 是 API 26 才有,这里的方法只在 SDK_INT >= 26 时调用。

    /** 默认重要性通道;仅 SDK_INT >= 26 调用。 */
    public static NotificationChannel newDefaultChannel(String id, String name) {
        // Default importance lets the notification make sound but not peek onto the screen.
        return new NotificationChannel(id, name,
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    /** 高重要性通道;仅 SDK_INT >= 26 调用。 */
    public static NotificationChannel newHighChannel(String id, String name) {
        // High importance allows heads-up display. Once a channel exists, its importance keeps the
        // value it was first created with.
        return new NotificationChannel(id, name,
                NotificationManager.IMPORTANCE_HIGH);
    }

    /** Notification.Builder(channelId);仅 SDK_INT >= 26 调用。 */
    public static Notification.Builder newNotificationBuilder(
            Context ctx, String channelId) {
        return new Notification.Builder(ctx, channelId);
    }
}
