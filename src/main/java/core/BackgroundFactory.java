/*
 * Builds drawables in code: a top-to-bottom gradient of two colours for the main screen and a flat
 * colour for the drawer.
 */
package core;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class BackgroundFactory {

    /**
     * Each call returns a new instance, so views never share drawable state.
     */
    public static Drawable createMainBackground() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF1565C0, 0xFF0D2A5C});
    }

    public static Drawable createDrawerBackground() {
        return new ColorDrawable(0xFF263238);
    }
}
