package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fivex.fast.charger.battery.R;

/**
 * Stand-in for the design library's Snackbar (see README): shows a text at the bottom of the
 * given content view, then removes it. Its text view carries R.id.jy, the id the app reads.
 */
public class Snackbar {
    public static final int LENGTH_SHORT = -1;
    private static final long SHORT_MILLIS = 1500;
    private final ViewGroup parent;
    private final FrameLayout view;
    private final long millis;

    private Snackbar(ViewGroup parent, FrameLayout view, long millis) {
        this.parent = parent;
        this.view = view;
        this.millis = millis;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        FrameLayout layout = new FrameLayout(view.getContext());
        layout.setBackgroundColor(0xFF323232);
        TextView textView = new TextView(view.getContext());
        textView.setId(R.id.jy);
        textView.setText(text);
        textView.setTextColor(0xFFBDBDBD);
        textView.setPadding(48, 36, 48, 36);
        layout.addView(textView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Unlike the design library's make, which walks up from the given view to a suitable
        // parent, this uses the view itself as the parent, and any other duration counts as plain
        // milliseconds.
        return new Snackbar((ViewGroup) view, layout, duration == LENGTH_SHORT ? SHORT_MILLIS : duration);
    }

    public View getView() {
        return view;
    }

    /**
     * This adds the view and later removes it with no animation and no queue, unlike the library's
     * show, which waits behind other snackbars.
     */
    public void show() {
        parent.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        }, millis);
    }
}
