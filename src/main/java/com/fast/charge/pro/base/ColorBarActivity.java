/*
 * Gives each screen a transparent status bar with the layout drawn beneath it. Subclasses must
 * call super.onCreate for these window settings to apply.
 */
package com.fast.charge.pro.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Base activity whose background runs behind a transparent status bar.
 */
public class ColorBarActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps the
        // insets fixed when the system bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * The view that holds the activity's layout; snackbars are shown from it.
     */
    public View getContentView() {
        return findViewById(android.R.id.content);
    }
}
