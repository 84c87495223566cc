/*
 * A process-wide static slot that MyApp.onCreate sets once; every core helper that calls get
 * depends on that order.
 */
package core;

import android.content.Context;

/**
 * Holds the application's context for code that has none of its own.
 */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        AppContext.context = context;
    }

    public static Context get() {
        return context;
    }
}
