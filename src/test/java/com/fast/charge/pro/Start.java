/*
 * A Robolectric harness that fakes the device state, launches whatever activity the manifest marks
 * as launcher, and then dumps the result. The dump holds the visible texts, any dialog still
 * showing, the next started intent, and a PNG of the decor view. An optional tap finds a TextView
 * by its exact text, clicks that view's parent and lets posted work run before dumping again. At
 * xhdpi (density 2), the 360 dp width is 720 px.
 */
package com.fast.charge.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone does: the sticky battery broadcast that a device sends (system
 * properties battery.level, battery.scale, battery.plugged), then the manifest's launcher
 * activity, without usage access unless usage.access is true. Prints the texts the home screen
 * shows and writes target/home.png; -Dtap=WORD then taps the button showing that word and prints
 * the screen again. Not part of the test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads a system property, so when battery.plugged is unset the battery
        // is unplugged and discharging.
        boolean plugged = Boolean.getBoolean("battery.plugged");
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("battery.level", 57))
                .putExtra(BatteryManager.EXTRA_SCALE, Integer.getInteger("battery.scale", 100))
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        // A new install has no usage access, as on a phone; -Dusage.access=true grants it.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                Boolean.getBoolean("usage.access") ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
        // The launcher is resolved from the manifest, so the harness follows any change of
        // launcher activity; setup runs create, start and resume, then makes the activity visible.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        View window = activity.getWindow().getDecorView();
        show(activity);
        // The bitmap is sized from the decor view after layout; NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
        String tap = System.getProperty("tap");
        // The parent is what gets clicked, so the word must be the full text of a label inside a
        // clickable container.
        if (tap != null) {
            ((View) find(window, tap).getParent()).performClick();
            // 150 × 20 ms is 3 s of real time, with the main looper idled each step so background
            // work can post its results.
            for (int i = 0; i < 150; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("After tapping " + tap + ":");
            show(activity);
        }
    }

    private static void show(Activity activity) {
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Each call takes the next recorded start, so each intent is printed only once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("Started: " + started + " " + started.getExtras());
        }
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose whole text equals
     * the word, or null if none does.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // Prints only shown TextViews, Buttons included since they extend TextView; isShown skips
        // views inside hidden parents.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
