/*
 * Robolectric tests that drive MainActivity through sticky battery broadcasts, the "settings"
 * preference file, the usage stats app-op mode and real HTTP. They then check texts, images,
 * visibility, log lines and started intents. The helpers change state and then idle the main
 * looper, so broadcasts and posted work are delivered before the assertions. The keys that
 * settings writes match the names SettingsStore reads, and the log lines match the format of
 * MyApp.logEvent. The update test runs a local server and sends plain HTTP to it through the JDK
 * proxy properties.
 */
package com.fast.charge.pro.activity;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fast.charge.pro.MyApp;
import com.fivex.fast.charger.battery.R;
import com.sun.net.httpserver.HttpServer;

import core.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORE = "details?id=com.fivex.fast.charger.battery";
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File versions;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Replaces the sticky battery intent; idling lets an activity that has already started handle
     * it before the assertions run.
     */
    private void battery(int level, int scale, boolean charging) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BATTERY_STATUS_CHARGING : BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes both keys that SettingsStore reads; commit writes synchronously, so the values are in
     * place at once.
     */
    private void settings(int chargeMode, long lastOptimizeTime) {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("charge_mode", chargeMode).putLong("last_optimize_time", lastOptimizeTime).commit();
    }

    /**
     * MODE_DEFAULT counts as not granted, as on a new install; idling delivers the op change to a
     * watcher that has already started.
     */
    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Compares drawables by the resource id they were inflated from, through Robolectric's shadow.
     */
    private int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Looks for an exact match among all log items recorded in the current test.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the next started intent or null; each call consumes the intent it returns.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The content view's first child is the dialog's own LinearLayout, and the message TextView is
     * index 0, so 1 and 2 are the buttons.
     */
    private static void clickDialogButton(Dialog dialog, int index) {
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(index).performClick();
    }

    @Test
    public void startLogsPageAndRequestsBothAds() {
        start();
        assertTrue(app instanceof MyApp);
        assertTrue(logged("event home_page_show"));
        // The expected width is the configuration's screen width in dp, so this line follows the
        // test display.
        assertTrue(logged("loadAd home_entrance " + app.getResources().getConfiguration().screenWidthDp + "x250"));
        assertTrue(logged("loadAd back_int 0x0"));
    }

    @Test
    public void unpluggedShowsPercentBandStatusAndUsageTime() {
        // 57 of 200 is 28.5 percent, expected as 28; 28 × 5 usage minutes per percent is 140,
        // expected as "2" and "20".
        battery(57, 200, false);
        start();
        assertTrue(shown(R.id.fd));
        assertFalse(shown(R.id.fi));
        assertEquals(app.getString(R.string.f0), text(R.id.fc));
        assertEquals(R.drawable.k7, image(R.id.fa));
        assertEquals(app.getString(R.string.ds), text(R.id.fe));
        assertEquals("28", text(R.id.ff));
        assertEquals(R.drawable.gc, image(R.id.fb));
        assertEquals("2", text(R.id.fg));
        assertEquals("20", text(R.id.fh));

        // A last optimize time of now is expected to switch fe's text from ds to dt, which is
        // checked after the loop.
        settings(0, System.currentTimeMillis());
        // Each row holds a level out of 100, the image expected for fb, the hours and the minutes,
        // with minutes = level × 5: 51 gives 255, that is 4 and 15, and 76 gives 380, that is 6
        // and 20. Levels 25/51 and 75/76 sit on each side of the image changes.
        int[][] cases = {{1, R.drawable.ge, 0, 5}, {25, R.drawable.ge, 2, 5}, {51, R.drawable.gd, 4, 15},
                {75, R.drawable.gd, 6, 15}, {76, R.drawable.gb, 6, 20}};
        for (int[] c : cases) {
            battery(c[0], 100, false);
            assertEquals(c[1], image(R.id.fb));
            // Zero hours are expected as "00"; other hours carry no padding.
            assertEquals(c[2] == 0 ? "00" : "" + c[2], text(R.id.fg));
            assertEquals("" + c[3], text(R.id.fh));
        }
        assertEquals(app.getString(R.string.dt), text(R.id.fe));
    }

    @Test
    public void chargingShowsModeIconsTimeToFullAndStages() {
        // Charging at 50 percent leaves 50 missing; 50 × 1.5 = 75 minutes, expected as "01" and
        // "15".
        battery(50, 100, true);
        start();
        assertFalse(shown(R.id.fd));
        assertTrue(shown(R.id.fi));
        assertEquals("Fast Charger", text(R.id.fc));
        assertEquals(R.drawable.hh, image(R.id.fb));
        assertEquals(R.drawable.hi, image(R.id.fa));
        assertEquals("01", text(R.id.fk));
        assertEquals("15", text(R.id.fl));
        assertEquals(R.drawable.j8, image(R.id.fq));
        assertEquals(R.drawable.ir, image(R.id.fs));
        assertTrue(shown(R.id.fo) && !shown(R.id.fr) && !shown(R.id.fu));

        // Each row holds a stored charge mode and the images expected for fb and fa after a new
        // broadcast; mode 0 gave hh and hi above.
        int[][] modes = {{2, R.drawable.jg, R.drawable.je}, {3, R.drawable.jj, R.drawable.jh},
                {5, R.drawable.jm, R.drawable.jk}};
        for (int[] mode : modes) {
            settings(mode[0], 0);
            battery(50, 100, true);
            assertEquals(mode[1], image(R.id.fb));
            assertEquals(mode[2], image(R.id.fa));
        }

        // 15 missing × 1.5 = 22.5 minutes, expected truncated to "00" and "22"; of fo, fr and fu,
        // only fr is shown.
        battery(85, 100, true);
        assertEquals("00", text(R.id.fk));
        assertEquals("22", text(R.id.fl));
        assertEquals(R.drawable.j7, image(R.id.fq));
        assertEquals(R.drawable.iq, image(R.id.fs));
        assertEquals(R.drawable.ja, image(R.id.ft));
        assertTrue(!shown(R.id.fo) && shown(R.id.fr) && !shown(R.id.fu));

        ShadowChoreographer.setPaused(true);
        // 1 missing × 1.5 = 1.5 minutes, expected as "01".
        battery(99, 100, true);
        assertEquals("01", text(R.id.fl));
        assertEquals(R.drawable.j_, image(R.id.ft));
        assertTrue(!shown(R.id.fo) && !shown(R.id.fr) && shown(R.id.fu));

        View spinner = activity.findViewById(R.id.fu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // After destroy, a further advance of the clock must leave the rotation of fu where it
        // ended.
        controller.pause().stop().destroy();
        float ended = spinner.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(ended, spinner.getRotation(), 0f);
    }

    @Test
    public void resumeSpinsReappliesStoredModeAndPreloadsGift() {
        battery(50, 100, true);
        settings(3, 0);
        start();
        assertEquals(R.drawable.jj, image(R.id.fb));
        settings(5, 0);
        // After pause and resume with a changed stored mode, the mode 5 icons are expected without
        // any new battery broadcast.
        controller.pause().resume();
        assertEquals(R.drawable.jm, image(R.id.fb));
        assertEquals(R.drawable.jk, image(R.id.fa));
        float before = activity.findViewById(R.id.f_).getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // With a 1-degree tolerance, a second of clock must turn f_ by more than a degree.
        assertNotEquals(before, activity.findViewById(R.id.f_).getRotation(), 1f);
        assertTrue(logged("preload gift_ad"));
    }

    @Test
    public void usageAccessDialogAndGrantBringHomeBack() {
        usageAccess(AppOpsManager.MODE_DEFAULT);
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Index 1 is the Allow button; its click is expected to open the usage access settings.
        clickDialogButton(dialog, 1);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Granting is expected to log status=0, the value of MODE_ALLOWED, and to start
        // MainActivity again with CLEAR_TOP.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        assertTrue(logged("event usage_confirm status=0"));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Revoking and then granting again must start nothing, because the grant is reported only
        // once.
        usageAccess(AppOpsManager.MODE_IGNORED);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void grantedUsageAccessShowsNoDialog() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void toggleOpensAndClosesDrawerAndBlockerSwallowsTouches() {
        start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.f6);
        // Clicking f7 toggles the drawer, and settle steps the slide until it ends.
        activity.findViewById(R.id.f7).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        activity.findViewById(R.id.f7).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        long now = SystemClock.uptimeMillis();
        // A touch on g1 must be consumed, so dispatch returns true.
        assertTrue(activity.findViewById(R.id.g1).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    /**
     * 60 frames of 16 ms is about 1 s; computeScroll is called by hand so the drawer's scroller
     * moves on without a draw pass.
     */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void buttonsOpenTheirScreens() {
        battery(50, 100, true);
        start();
        Intent clean = click(R.id.f9);
        assertEquals(CleanActivity.class.getName(), clean.getComponent().getClassName());
        // The battery broadcast says charging, so the clean screen is expected to get isPlugged
        // set to true.
        assertTrue(clean.getBooleanExtra("isPlugged", false));
        Object[][] screens = {{R.id.fy, BatteryInformationActivity.class}, {R.id.fz, PowerSettingActivity.class},
                {R.id.g0, FastChargeModeActivity.class}, {R.id.g4, AdvanceSettingActivity.class},
                {R.id.g6, FeedBackActivity.class}, {R.id.ga, TermsActivity.class}};
        for (Object[] screen : screens) {
            assertEquals(((Class<?>) screen[1]).getName(), click((Integer) screen[0]).getComponent().getClassName());
        }
    }

    @Test
    public void shareSendsAppNameAndStoreLink() {
        start();
        Intent chooser = click(R.id.g5);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Checkout Fast Charger, the free app for save your battery with Fast Charger. "
                + "https://play.google.com/store/apps/" + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensMarketOrElseTheWebStore() {
        start();
        // With activity checking on, only intents that something resolves can start. First only
        // the web link resolves, so the click must fall back to it; once the market link resolves
        // as well, the market link is expected.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + STORE));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        assertEquals(web.getData(), click(R.id.g7).getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + STORE));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        assertEquals(market.getData(), click(R.id.g7).getData());
    }

    @Test
    public void giftTapShowsGiftAdInStringColour() {
        start();
        activity.findViewById(R.id.f8).performClick();
        // The expected log line holds the string resource e1 as the colour and a delay of 2000 ms.
        assertTrue(logged("show gift_ad color #" + app.getString(R.string.e1) + " after 2000 ms"));
    }

    /**
     * Work posted to the main looper runs only when the looper is idled. This waits in real time,
     * up to 500 × 10 ms, while the local server answers, and stops early once done holds.
     */
    private void clickUpdateUntil(BooleanSupplier done) throws InterruptedException {
        activity.findViewById(R.id.g_).performClick();
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Dialog updateDialog() throws InterruptedException {
        clickUpdateUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the versions file given to the local server, advances the clock 2 s, then clicks until
     * a view with id jy exists and returns it.
     */
    private TextView updateSnackbar(String lines) throws Exception {
        Files.write(versions.toPath(), lines.getBytes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        clickUpdateUntil(() -> activity.findViewById(R.id.jy) != null);
        return activity.findViewById(R.id.jy);
    }

    @Test
    public void updateCheckAgainstTheUpdateServer() throws Exception {
        versions = File.createTempFile("versions", ".txt");
        // Port 0 lets the system pick a free port; the real port is read back from the server's
        // address.
        HttpServer server = UpdateServer.start(0, versions.toPath());
        // The standard JDK proxy properties send plain-HTTP requests from HttpURLConnection to the
        // local server, whatever host the URL names.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            start();
            // Two entries for the app's package, 13 and 11, are expected to bring up the update
            // dialog.
            Files.write(versions.toPath(), "com.fivex.fast.charger.battery 13\ncom.fivex.fast.charger.battery 11\n".getBytes());
            Dialog dialog = updateDialog();
            // Index 2 is Later and index 1 is Update; both must dismiss the dialog, and Update
            // then opens the market link.
            clickDialogButton(dialog, 2);
            assertFalse(dialog.isShowing());
            dialog = updateDialog();
            clickDialogButton(dialog, 1);
            assertFalse(dialog.isShowing());
            assertEquals("market://" + STORE, shadowOf(activity).getNextStartedActivity().getDataString());

            // A single entry of 12 is expected to give the hx snackbar, white and centred.
            TextView latest = updateSnackbar("com.fivex.fast.charger.battery 12\n");
            assertEquals(app.getString(R.string.hx), latest.getText().toString());
            assertEquals(0xFFFFFFFF, latest.getCurrentTextColor());
            assertEquals(Gravity.CENTER, latest.getGravity());

            // A list without the app's package is expected to give er, still in white.
            TextView unknown = updateSnackbar("com.example.other 20\n");
            assertEquals(app.getString(R.string.er), unknown.getText().toString());
            assertEquals(0xFFFFFFFF, unknown.getCurrentTextColor());
            assertEquals(Gravity.CENTER, unknown.getGravity());

            // With the server stopped the request fails. The er text in a colour other than white
            // tells this case apart from the unknown package.
            server.stop(0);
            TextView failed = updateSnackbar("");
            assertEquals(app.getString(R.string.er), failed.getText().toString());
            assertNotEquals(0xFFFFFFFF, failed.getCurrentTextColor());
        } finally {
            // This also runs when an earlier assertion fails; clearing the proxy properties lets
            // later tests in the same JVM connect directly.
            server.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
