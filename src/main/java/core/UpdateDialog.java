/*
 * Builds a dialog in code with no title: a vertical layout holding the update message, then the
 * Update and Later buttons, as children 0, 1 and 2. Callers that find the buttons by index depend
 * on that order. No button dismisses the dialog by itself; clicks do nothing until a listener is
 * set.
 */
package core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fivex.fast.charger.battery.R;

/**
 * Tells that a newer version is out, with an Update and a Later button.
 */
public class UpdateDialog extends Dialog {
    private final Button updateButton;
    private final Button laterButton;

    public UpdateDialog(Context context) {
        super(context);
        // This must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is in raw pixels: 48 px is 24 dp at density 2.0.
        layout.setPadding(48, 48, 48, 48);
        TextView message = new TextView(context);
        message.setText(R.string.update_message);
        updateButton = new Button(context);
        updateButton.setText(R.string.update);
        laterButton = new Button(context);
        laterButton.setText(R.string.later);
        layout.addView(message);
        layout.addView(updateButton);
        layout.addView(laterButton);
        setContentView(layout);
    }

    /**
     * A new listener replaces the one set before it.
     */
    public void setOnUpdateClickListener(View.OnClickListener listener) {
        updateButton.setOnClickListener(listener);
    }

    public void setOnLaterClickListener(View.OnClickListener listener) {
        laterButton.setOnClickListener(listener);
    }
}
