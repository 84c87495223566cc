/*
 * Drives the app's home screen: a battery status view that switches between a charging panel and a
 * not-charging panel, plus a side drawer of links to settings, sharing, rating, feedback, update
 * check and terms. bindViews must run before setClickListeners and registerBatteryReceiver,
 * because both work through the view fields it fills. After that, the registered BatteryReceiver
 * is the single place that rewrites the status panels, icons, estimated-time text and the
 * isPlugged flag on every battery broadcast. Lifecycle callbacks pair up resources: onResume
 * starts the header spin and onPause ends it, while onDestroy unregisters the receiver and ends
 * the charging-stage animators.
 */
package com.fast.charge.pro.activity;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fast.charge.pro.MyApp;
import com.fast.charge.pro.base.ColorBarActivity;
import com.fast.charge.pro.bean.VersionBean;
import com.fivex.fast.charger.battery.R;
import com.google.gson.Gson;

import core.AdManager;
import core.AppContext;
import core.BackgroundFactory;
import core.BatteryUtils;
import core.Constants;
import core.GiftAdManager;
import core.HttpClient;
import core.Logger;
import core.ScreenUtils;
import core.SettingsStore;
import core.ThreadPool;
import core.UpdateDialog;
import core.UsageAccessDialog;
import core.UsageAccessWatcher;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends ColorBarActivity implements UsageAccessWatcher.Listener {
    private RelativeLayout batteryBackground;
    private RelativeLayout cleanButton;

    private DrawerLayout drawerLayout;
    private LinearLayout drawerToggle;
    private ImageView rotatingIcon;
    private ImageView secondaryIcon;
    private TextView titleText;
    private ImageView batteryIcon;
    private RelativeLayout notChargingPanel;
    private RelativeLayout chargingPanel;
    private TextView percentText;
    private TextView hoursValueText;
    private TextView minutesValueText;
    private LinearLayout touchBlocker;
    private RelativeLayout infoPanel;
    private LinearLayout advancedButton;
    private LinearLayout shareButton;
    private LinearLayout feedbackButton;
    private LinearLayout rateButton;
    private LinearLayout updateButton;
    private LinearLayout termsButton;
    private LinearLayout batteryInfoButton;
    private LinearLayout powerSettingButton;
    private LinearLayout fastChargeModeButton;
    /**
     * Drives the continuous spin of rotatingIcon; created in startRotation and set back to null in
     * stopRotation, so a null value means no spin is active.
     */
    private ValueAnimator spinAnimator;
    /**
     * Kept so onDestroy can unregister the same instance that registerBatteryReceiver registered.
     */
    private BatteryReceiver batteryReceiver;
    private TextView statusTimeText;

    private GifImageView giftView;

    private TextView hoursText;
    private TextView minutesText;
    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private ImageView icon4;
    private ImageView icon5;
    private ImageView spinIcon1;
    private ImageView spinIcon2;
    private ImageView spinIcon3;
    /**
     * One animator per charging stage; at most one of the three is started per battery broadcast,
     * and each broadcast ends any running ones first so they never stack.
     */
    private ValueAnimator rotateAnimator1;
    private ValueAnimator rotateAnimator2;
    private ValueAnimator rotateAnimator3;

    /**
     * Last time split computed by the receiver: remaining charge time while charging, estimated
     * usage time otherwise.
     */
    private int hours, minutes;
    /**
     * Set true or false on every battery broadcast and handed to CleanActivity as the "isPlugged"
     * extra when the clean button is tapped.
     */
    private boolean isPlugged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.logEvent("home_page_show", null, null);
        // Views must exist before bindViews looks them up, so the layout is set first.
        setContentView(R.layout.a8);
        bindViews();
        setClickListeners();
        registerBatteryReceiver();
        loadAds();
    }

    /**
     * 加载广告
     */
    private void loadAds() {
        // The home placement is requested at the full screen width in dp by 250 tall, while the
        // back placement is requested with no size.
        AdManager.getInstance(this).loadAd(this, new AdManager.AdRequest.Builder(this, "home_entrance")
                .setSize(ScreenUtils.getScreenWidthDp(), 250)
                .build(), null);
        AdManager.getInstance(this).loadAd(this, new AdManager.AdRequest.Builder(this, "back_int")
                .build(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarted on every resume because onPause ends and discards the animator.
        startRotation();
        // Re-applies the stored charge mode's icons each time the screen returns to the
        // foreground; modes 2, 3 and 5 each have their own pair, and any other value falls back to
        // the default pair. The receiver applies the same mapping when a broadcast arrives.
        if (BatteryUtils.isCharging()){
            int mode = SettingsStore.getInstance().getChargeMode();
            if (mode == 2){
                batteryIcon.setImageResource(R.drawable.jg);
                secondaryIcon.setImageResource(R.drawable.je);
            } else if (mode == 3){
                batteryIcon.setImageResource(R.drawable.jj);
                secondaryIcon.setImageResource(R.drawable.jh);
            } else if (mode == 5){
                batteryIcon.setImageResource(R.drawable.jm);
                secondaryIcon.setImageResource(R.drawable.jk);
            } else {
                batteryIcon.setImageResource(R.drawable.hh);
                secondaryIcon.setImageResource(R.drawable.hi);
            }
        }
        GiftAdManager.getInstance().preload("gift_ad");
        // The watcher is given this activity as listener and started before the dialog appears, so
        // onUsageConfirmed can react once the user grants usage access.
        if (UsageAccessDialog.shouldShow()){
            UsageAccessWatcher.getInstance(AppContext.get()).setListener(this);
            UsageAccessWatcher.getInstance(AppContext.get()).start();
            new UsageAccessDialog(this).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRotation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stage animators repeat forever, so they are ended explicitly here; the header spin
        // has already been ended by onPause.
        unregisterBatteryReceiver();
        if (rotateAnimator1 != null && rotateAnimator1.isRunning()){
            rotateAnimator1.end();
        }
        if (rotateAnimator2 != null && rotateAnimator2.isRunning()){
            rotateAnimator2.end();
        }
        if (rotateAnimator3 != null && rotateAnimator3.isRunning()){
            rotateAnimator3.end();
        }
    }

    private void bindViews() {
        batteryBackground = (RelativeLayout) findViewById(R.id.d6);
        cleanButton = (RelativeLayout) findViewById(R.id.f9);
        // Background drawables are built in code rather than taken from the layout.
        batteryBackground.setBackgroundDrawable(BackgroundFactory.createMainBackground());

        drawerToggle = (LinearLayout) findViewById(R.id.f7);
        drawerLayout = (DrawerLayout) findViewById(R.id.f6);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
        // Pushes the drawer down by the status bar height so its content starts below the status
        // bar.
        params.topMargin = ScreenUtils.getStatusBarHeight();
        drawerLayout.setLayoutParams(params);
        rotatingIcon = (ImageView) findViewById(R.id.f_);
        secondaryIcon = (ImageView) findViewById(R.id.fa);
        titleText = (TextView) findViewById(R.id.fc);
        batteryIcon = (ImageView) findViewById(R.id.fb);
        percentText = (TextView) findViewById(R.id.ff);
        hoursValueText = (TextView) findViewById(R.id.fg);
        minutesValueText = (TextView) findViewById(R.id.fh);
        touchBlocker = (LinearLayout) findViewById(R.id.g1);
        infoPanel = (RelativeLayout) findViewById(R.id.g2);
        infoPanel.setBackgroundDrawable(BackgroundFactory.createDrawerBackground());
        advancedButton = (LinearLayout) findViewById(R.id.g4);
        shareButton = (LinearLayout) findViewById(R.id.g5);
        feedbackButton = (LinearLayout) findViewById(R.id.g6);
        rateButton = (LinearLayout) findViewById(R.id.g7);
        updateButton = (LinearLayout) findViewById(R.id.g_);
        termsButton = (LinearLayout) findViewById(R.id.ga);
        batteryInfoButton = (LinearLayout) findViewById(R.id.fy);
        powerSettingButton = (LinearLayout) findViewById(R.id.fz);
        fastChargeModeButton = (LinearLayout) findViewById(R.id.g0);

        notChargingPanel = (RelativeLayout) findViewById(R.id.fd);
        chargingPanel = (RelativeLayout) findViewById(R.id.fi);
        hoursText = (TextView) findViewById(R.id.fk);
        minutesText = (TextView) findViewById(R.id.fl);
        icon1 = (ImageView) findViewById(R.id.fn);
        icon2 = (ImageView) findViewById(R.id.fp);
        icon3 = (ImageView) findViewById(R.id.fq);
        icon4 = (ImageView) findViewById(R.id.fs);
        icon5 = (ImageView) findViewById(R.id.ft);
        statusTimeText = (TextView) findViewById(R.id.fe);

        spinIcon1 = (ImageView) findViewById(R.id.fo);
        spinIcon2 = (ImageView) findViewById(R.id.fr);
        spinIcon3 = (ImageView) findViewById(R.id.fu);

        giftView = (GifImageView) findViewById(R.id.f8);
        giftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string resource holds the colour without its leading '#', which is prepended
                // before parsing; Color.parseColor throws IllegalArgumentException if the result
                // is not a valid colour.
                GiftAdManager.getInstance().show("gift_ad", Color.parseColor("#"+getString(R.string.e1)), 2000L);
            }
        });


    }

    private void setClickListeners() {
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.logEvent("home_button_click", null, null);
                Intent intent = new Intent(MainActivity.this, CleanActivity.class);
                // Passes the charging state last seen by the receiver, so its value depends on a
                // battery broadcast having arrived.
                intent.putExtra("isPlugged", isPlugged);
                startActivity(intent);

            }
        });

        batteryInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.logEvent("home_info_click", null, null);
                startActivity(new Intent(MainActivity.this, BatteryInformationActivity.class));
            }
        });

        powerSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.logEvent("home_power_click", null, null);
                startActivity(new Intent(MainActivity.this, PowerSettingActivity.class));
            }
        });

        fastChargeModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyApp.logEvent("mode_button_click", "status", 0L);
                startActivity(new Intent(MainActivity.this, FastChargeModeActivity.class));
            }
        });

        drawerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts as a toggle: closes every drawer if the left one is open, otherwise opens
                // the left one.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)){
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        touchBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch on this view, so touches on it never reach
                // the views underneath.
                return true;
            }
        });
        advancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AdvanceSettingActivity.class));
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, FeedBackActivity.class));
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStorePage();
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUpdate();
            }
        });
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, TermsActivity.class));
            }
        });
    }

    private void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The app name is read from the string resource twice to build the message text, and the
        // package name is appended to form the store link.
        intent.putExtra(Intent.EXTRA_TEXT, "Checkout "+getResources().getString(com.google.android.gms.cover.R.string.app_name)+", the free app for save your battery with "+getResources().getString(com.google.android.gms.cover.R.string.app_name)+"."+
                " https://play.google.com/store/apps/details?id=" + getPackageName());
        // Wrapping the send intent in a chooser lets the user pick the target app.
        startActivity(Intent.createChooser(intent, "share " + getResources().getString(com.google.android.gms.cover.R.string.app_name)));


    }

    private void openStorePage() {
        try {
            // Tries the market: scheme first; if no installed app can handle it, startActivity
            // throws ActivityNotFoundException and the web page for the same package is opened
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ MainActivity.this.getPackageName())));
        }
    }

    private void checkUpdate() {
        // The network request is started from a pool thread rather than the main thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().get("http://appserver.example/apps/update?chl=GP&pack="+getPackageName(), new HttpClient.Callback() {
                    @Override
                    public void onResponse(int code, String body) {
                        // A response code of 0 or an empty body is treated as a failed request and
                        // shows the error message.
                        if (code == 0 || TextUtils.isEmpty(body)){
                            Snackbar.make(getContentView(), getResources().getString(R.string.er), Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            Logger.debug(body+"version");
                            VersionBean bean = new Gson().fromJson(body, VersionBean.class);
                            // A parsed response counts as success only when its ret field is 200;
                            // in that case msg carries the server's version code as an int.
                            if (bean.ret != 200){
                                Logger.debug("versionret:"+bean.ret);
                                Snackbar snackbar = Snackbar.make(getContentView(), getResources().getString(R.string.er), Snackbar.LENGTH_SHORT);
                                // The snackbar's text view is restyled to white, centred text
                                // before it is shown.
                                TextView t = (TextView) snackbar.getView().findViewById(R.id.jy);
                                t.setTextColor(Color.WHITE);
                                t.setGravity(Gravity.CENTER);
                                snackbar.show();
                            } else {
                                Logger.debug("version", "bean.msg:"+bean.msg);
                                showUpdateDialog(bean.msg);
                            }
                        } catch (Exception e){
                            // A malformed response is silently ignored
                        }
                    }
                });
            }
        });
    }
    /**
     * Filled from the package manager in showUpdateDialog; if that lookup fails it keeps its
     * previous value, which starts at 0.
     */
    private int versionCode;

    /**
     * Compares the installed version code with the server's. For example, installed 12 with server
     * 12 shows the up-to-date snackbar, while server 13 opens the update dialog.
     */
    private void showUpdateDialog(int version) {
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Logger.debug("version", "versionCode:"+versionCode);
        Logger.debug("version", "serverVersion:"+version);
        // Equal versions count as up to date; only a strictly higher server version offers the
        // update.
        if (versionCode >= version){
            Logger.debug("version", "versionCode1:"+versionCode);
            Logger.debug("version", "serverVersion1:"+version);
            Snackbar snackbar = Snackbar.make(getContentView(), getResources().getString(R.string.hx), Snackbar.LENGTH_SHORT);
            TextView t = (TextView) snackbar.getView().findViewById(R.id.jy);
            t.setTextColor(Color.WHITE);
            t.setGravity(Gravity.CENTER);
            snackbar.show();
        } else {
            Logger.debug("version", "versionCode2:"+versionCode);
            Logger.debug("version", "serverVersion2:"+version);
            final UpdateDialog dialog = new UpdateDialog(this);
            dialog.setOnUpdateClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The dialog's update action reuses the same store-opening path as the rate
                    // button.
                    openStorePage();
                }
            });
            dialog.setOnLaterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The dialog window is sized to 306 by 176 dp, converted to pixels for this screen.
            dialog.getWindow().setLayout(ScreenUtils.dpToPx(306.0F), ScreenUtils.dpToPx(176.0F));
            dialog.show();
        }
    }

    /**
     * 注册电量变化广播
     */
    private void registerBatteryReceiver(){
        try {
            Logger.info("  注册电量变化广播 ");
            batteryReceiver = new BatteryReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // Battery-changed is a sticky broadcast, so registering also delivers the current
            // battery state at once, and the panels fill in without waiting for the next change.
            registerReceiver(batteryReceiver,intentFilter);
        } catch (Exception e){
            Logger.info("  注册电量变化广播 失败了 "+e.getMessage());
        }
    }

    /**
     * 取消电量广播
     */
    private void unregisterBatteryReceiver(){
        try {
            Logger.info("  取消电量广播 ");
            // Any exception here, such as the receiver never having been registered, is caught and
            // only logged.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e){
            Logger.info("  取消电量广播 失败了"+e.getMessage());
        }

    }

    private void startRotation() {
        if (spinAnimator != null && spinAnimator.isRunning()) {
            // Ends a running spin before a new animator is created, so only one animator ever
            // writes the icon's rotation.
            stopRotation();
        }
        // Animates 0 to 360 over 4000 ms with a linear interpolator and infinite repeat, so the
        // icon turns once every four seconds at a steady speed.
        spinAnimator = ValueAnimator.ofInt(0, 360).setDuration(4000);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int v = (int) valueAnimator.getAnimatedValue();
                rotatingIcon.setRotation(v);
            }
        });
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.start();
    }

    private void stopRotation() {
        if (spinAnimator != null) {
            // end() jumps the animation to its final value and stops it; clearing the field makes
            // the next startRotation build a fresh animator.
            spinAnimator.end();
            spinAnimator = null;
        }
    }

    @Override
    public void onUsageConfirmed(int mode) {
        // Posting to the main looper means the watcher cleanup and startActivity run on the main
        // thread, whatever thread the watcher calls from.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MyApp.logEvent("usage_confirm", "status", 0L);
                try{
                    // Stops and releases the watcher before navigating, and logs any failure
                    // instead of letting it abort the navigation.
                    UsageAccessWatcher.getInstance(AppContext.get()).stop();
                    UsageAccessWatcher.getInstance(AppContext.get()).release();
                } catch (Exception e){
                    Logger.debug(e);
                }
                Intent intent = new Intent(AppContext.get(), MainActivity.class);
                // CLEAR_TOP brings the existing instance of this activity forward and removes any
                // activities stacked above it in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * 电量变化广播
     */
    class BatteryReceiver extends BroadcastReceiver{

        private BatteryReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // The charging decision comes from BatteryUtils, not from the broadcast's extras; only
            // the level and scale are read from the intent.
            boolean isCharge = BatteryUtils.isCharging();
            Logger.info("qgl 电量变化广播来了");
            Bundle bundle = intent.getExtras();
            int current = bundle.getInt(BatteryManager.EXTRA_LEVEL);//获得当前电量
            int total = bundle.getInt(BatteryManager.EXTRA_SCALE);//获得总电量
            // Level is divided by scale as a float, then scaled and truncated. For example, level
            // 45 with scale 100 gives 45, and level 1 with scale 3 gives 33.
            int percent = (int) ((float) current /total *100);
            if (isCharge){
                isPlugged = true;
                // Same mode-to-icon mapping as onResume: 2, 3 and 5 have their own pairs, and
                // everything else gets the default pair.
                int mode = SettingsStore.getInstance().getChargeMode();
                if (mode == 2){
                    batteryIcon.setImageResource(R.drawable.jg);
                    secondaryIcon.setImageResource(R.drawable.je);
                } else if (mode == 3) {
                    batteryIcon.setImageResource(R.drawable.jj);
                    secondaryIcon.setImageResource(R.drawable.jh);
                } else if (mode == 5){
                    batteryIcon.setImageResource(R.drawable.jm);
                    secondaryIcon.setImageResource(R.drawable.jk);
                } else {
                    batteryIcon.setImageResource(R.drawable.hh);
                    secondaryIcon.setImageResource(R.drawable.hi);
                }
                notChargingPanel.setVisibility(View.GONE);
                chargingPanel.setVisibility(View.VISIBLE);
                titleText.setText("Fast Charger");
                // Remaining charge time grows with the missing percentage; the product is
                // truncated to whole minutes.
                int minutes = (int) ((100 - percent) * Constants.CHARGE_MINUTES_PER_PERCENT);
                // Under an hour, hours show "00" and minutes are zero-padded to two digits, so 7
                // minutes shows "00" and "07".
                if (minutes < 60){
                    hoursText.setText("00");
                    if (minutes < 10){
                        minutesText.setText("0"+ minutes);
                    } else {
                        minutesText.setText(minutes+"");
                    }
                    MainActivity.this.hours = 0;
                    MainActivity.this.minutes = minutes;
                } else {
                    int hour = minutes/60;
                    int min = minutes%60;
                    // The hour gets a single leading zero and minutes are padded to two digits, so
                    // 135 minutes becomes 2 h 15 min and shows as "02" and "15".
                    hoursText.setText("0"+hour);
                    if (min <10){
                        minutesText.setText("0"+min);
                    } else {
                        minutesText.setText(min+"");
                    }
                    MainActivity.this.hours = hour;
                    MainActivity.this.minutes = min;
                }

                // Picks the charging stage from the percentage: below 80 is the first stage, 80 to
                // 98 the second, and 99 or more the third. Each stage shows only its own spinning
                // icon.
                if (percent < 80){
                    icon1.setImageResource(R.drawable.j9);
                    icon2.setImageResource(R.drawable.iq);
                    icon3.setImageResource(R.drawable.j8);
                    icon4.setImageResource(R.drawable.ir);
                    icon5.setImageResource(R.drawable.ja);
                    spinIcon1.setVisibility(View.VISIBLE);
                    spinIcon2.setVisibility(View.GONE);
                    spinIcon3.setVisibility(View.GONE);
                    if (rotateAnimator1 != null && rotateAnimator1.isRunning()){
                        rotateAnimator1.end();
                    }
                    if (rotateAnimator2 != null && rotateAnimator2.isRunning()){
                        rotateAnimator2.end();
                    }
                    if (rotateAnimator3 != null && rotateAnimator3.isRunning()){
                        rotateAnimator3.end();
                    }
                    // A fresh animator is built on every broadcast after the old ones are ended;
                    // it turns once per second, linearly, without end.
                    rotateAnimator1 = ValueAnimator.ofInt(0,360).setDuration(1000);
                    rotateAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int v = (int) valueAnimator.getAnimatedValue();
                            spinIcon1.setRotation(v);
                        }
                    });
                    rotateAnimator1.setInterpolator(new LinearInterpolator());
                    rotateAnimator1.setRepeatCount(ValueAnimator.INFINITE);
                    rotateAnimator1.start();
                } else if (percent < 99){
                    icon1.setImageResource(R.drawable.j9);
                    icon2.setImageResource(R.drawable.iq);
                    icon3.setImageResource(R.drawable.j7);
                    icon4.setImageResource(R.drawable.iq);
                    icon5.setImageResource(R.drawable.ja);
                    spinIcon1.setVisibility(View.GONE);
                    spinIcon2.setVisibility(View.VISIBLE);
                    spinIcon3.setVisibility(View.GONE);
                    if (rotateAnimator1 != null && rotateAnimator1.isRunning()){
                        rotateAnimator1.end();
                    }
                    if (rotateAnimator2 != null && rotateAnimator2.isRunning()){
                        rotateAnimator2.end();
                    }
                    if (rotateAnimator3 != null && rotateAnimator3.isRunning()){
                        rotateAnimator3.end();
                    }
                    rotateAnimator2 = ValueAnimator.ofInt(0,360).setDuration(1000);
                    rotateAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int v = (int) valueAnimator.getAnimatedValue();
                            spinIcon2.setRotation(v);
                        }
                    });
                    rotateAnimator2.setInterpolator(new LinearInterpolator());
                    rotateAnimator2.setRepeatCount(ValueAnimator.INFINITE);
                    rotateAnimator2.start();
                } else {
                    icon1.setImageResource(R.drawable.j9);
                    icon2.setImageResource(R.drawable.iq);
                    icon3.setImageResource(R.drawable.j7);
                    icon4.setImageResource(R.drawable.iq);
                    icon5.setImageResource(R.drawable.j_);
                    spinIcon1.setVisibility(View.GONE);
                    spinIcon2.setVisibility(View.GONE);
                    spinIcon3.setVisibility(View.VISIBLE);
                    if (rotateAnimator1 != null && rotateAnimator1.isRunning()){
                        rotateAnimator1.end();
                    }
                    if (rotateAnimator2 != null && rotateAnimator2.isRunning()){
                        rotateAnimator2.end();
                    }
                    if (rotateAnimator3 != null && rotateAnimator3.isRunning()){
                        rotateAnimator3.end();
                    }
                    rotateAnimator3 = ValueAnimator.ofInt(0,360).setDuration(1000);
                    rotateAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int v = (int) valueAnimator.getAnimatedValue();
                            spinIcon3.setRotation(v);
                        }
                    });
                    rotateAnimator3.setInterpolator(new LinearInterpolator());
                    rotateAnimator3.setRepeatCount(ValueAnimator.INFINITE);
                    rotateAnimator3.start();
                }
            } else {

                // When not charging, every stage spinner is hidden and ended, so no animation
                // keeps running behind the hidden charging panel.
                spinIcon1.setVisibility(View.GONE);
                spinIcon2.setVisibility(View.GONE);
                spinIcon3.setVisibility(View.GONE);
                if (rotateAnimator1 != null && rotateAnimator1.isRunning()){
                    rotateAnimator1.end();
                }
                if (rotateAnimator2 != null && rotateAnimator2.isRunning()){
                    rotateAnimator2.end();
                }
                if (rotateAnimator3 != null && rotateAnimator3.isRunning()){
                    rotateAnimator3.end();
                }
                // The battery picture is chosen in quarters: up to 25, 26 to 50, 51 to 75, and
                // above 75 percent.
                if (percent <=25){
                    batteryIcon.setImageResource(R.drawable.ge);
                } else if (percent <= 50){
                    batteryIcon.setImageResource(R.drawable.gc);
                } else if (percent <= 75){
                    batteryIcon.setImageResource(R.drawable.gd);
                } else {
                    batteryIcon.setImageResource(R.drawable.gb);
                }
                secondaryIcon.setImageResource(R.drawable.k7);
                notChargingPanel.setVisibility(View.VISIBLE);
                chargingPanel.setVisibility(View.GONE);
                titleText.setText(getString(R.string.f0));
                percentText.setText(""+percent);
                // If more than 300000 ms (five minutes) have passed since the last stored
                // optimisation, one status text is shown; otherwise the other one is shown.
                if (System.currentTimeMillis() - SettingsStore.getInstance().getLastOptimizeTime() > 300000L){
                    statusTimeText.setText(getString(R.string.ds));
                } else {
                    statusTimeText.setText(getString(R.string.dt));
                }
                // Estimated usage time is proportional to the remaining percentage and truncated
                // to whole minutes; unlike the charging panel, hours and minutes are shown without
                // zero padding.
                int minutes =(int) (percent * Constants.USAGE_MINUTES_PER_PERCENT);
                if (minutes <60){
                    hoursValueText.setText("00");
                    minutesValueText.setText(minutes+"");
                    MainActivity.this.hours = 0;
                    MainActivity.this.minutes = minutes;
                } else {
                    int hour = minutes/60;
                    int min = minutes%60;
                    hoursValueText.setText(hour+"");
                    minutesValueText.setText(min+"");
                    MainActivity.this.hours = hour;
                    MainActivity.this.minutes = min;
                }
                // Cleared at the end of this branch so the next clean-button tap reports that the
                // device is not plugged in.
                isPlugged = false;
            }
        }
    }

}
