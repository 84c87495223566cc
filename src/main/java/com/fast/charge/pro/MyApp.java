/*
 * Stores the application in AppContext at startup so core helpers can reach resources, preferences
 * and system services, and writes analytics events as info log lines.
 */
package com.fast.charge.pro;

import android.app.Application;

import core.AppContext;
import core.Logger;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any core helper calls AppContext.get(), which returns null until then.
        AppContext.init(this);
    }

    /**
     * Records an analytics event. No analytics service is bundled, so the event goes to the log.
     */
    public static void logEvent(String event, String key, Long value) {
        Logger.info("event " + event + (key == null ? "" : " " + key + "=" + value));
    }
}
