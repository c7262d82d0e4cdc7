/*
 * Static wrappers for newer window APIs. Each corner getter asks WindowInsets.getRoundedCorner for
 * one display corner, which returns null when no rounded corner is reported there.
 * applyTransaction defers a SurfaceControl transaction so it is applied with the attached
 * surface's next drawn frame.
 */
package app.channels;

import android.view.AttachedSurfaceControl;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    public static RoundedCorner topLeftCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }
    public static void applyTransaction(AttachedSurfaceControl c, SurfaceControl.Transaction t) {
        c.applyTransactionOnDraw(t);
    }
    public static RoundedCorner topRightCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }
    public static RoundedCorner bottomLeftCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
    }
    public static RoundedCorner bottomRightCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
    }
}
