/*
 * A dialog built in code that shows the usage access message with one Allow button, as children 0
 * and 1. The click dismisses the dialog and opens the system's usage access settings from the
 * given activity. shouldShow reads the current app-op mode through UsageAccessWatcher.isGranted.
 */
package core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fivex.fast.charger.battery.R;

/**
 * Asks for usage access; its button opens the system's usage access settings.
 */
public class UsageAccessDialog extends Dialog {

    public UsageAccessDialog(final Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        TextView message = new TextView(activity);
        message.setText(R.string.usage_access_message);
        Button allowButton = new Button(activity);
        allowButton.setText(R.string.usage_access_allow);
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the dialog is no longer showing when the user comes back
                // from settings.
                dismiss();
                activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        });
        layout.addView(message);
        layout.addView(allowButton);
        setContentView(layout);
    }

    /**
     * True while the app-op for usage stats is not allowed for this app.
     */
    public static boolean shouldShow() {
        // Any mode other than MODE_ALLOWED shows the dialog, including MODE_DEFAULT on a new
        // install.
        return !UsageAccessWatcher.isGranted(AppContext.get());
    }
}
