/*
 * Screen measurements taken from the application's display metrics, which are read through
 * AppContext.
 */
package core;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int getScreenWidthDp() {
        DisplayMetrics metrics = AppContext.get().getResources().getDisplayMetrics();
        // Pixels divided by density, truncated: 720 px at density 2.0 gives 360 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static int getStatusBarHeight() {
        Resources resources = AppContext.get().getResources();
        // Looks up the framework's status_bar_height dimension by name and returns 0 when no such
        // resource exists.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5 rather than 4.
        return (int) (dp * AppContext.get().getResources().getDisplayMetrics().density + 0.5f);
    }
}
