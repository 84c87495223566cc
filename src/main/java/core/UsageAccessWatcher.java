/*
 * A process-wide singleton that registers one AppOpsManager mode watcher for the usage stats op on
 * this package. Call getInstance with a context, then setListener, then start; stop unregisters
 * the watcher and release drops the listener. On each mode change it rechecks the current mode and
 * reports only when that mode is allowed, so a change to ignored is silent.
 */
package core;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

/**
 * Between start and stop, watches the app-op for usage stats and tells the listener once the
 * app is granted it.
 */
public class UsageAccessWatcher {
    private static UsageAccessWatcher instance;
    private Context context;
    private Listener listener;

    public interface Listener {
        void onUsageConfirmed(int mode);
    }

    private final AppOpsManager.OnOpChangedListener opListener = new AppOpsManager.OnOpChangedListener() {
        @Override
        public void onOpChanged(String op, String packageName) {
            // The field is read once into a local, so a release between the null check and the
            // call cannot leave it null.
            Listener current = listener;
            if (current != null && isGranted(context)) {
                // It always passes MODE_ALLOWED, which is 0, because it reports only after
                // isGranted has succeeded.
                current.onUsageConfirmed(AppOpsManager.MODE_ALLOWED);
            }
        }
    };

    public static synchronized UsageAccessWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new UsageAccessWatcher();
        }
        // Each call replaces the stored context. The watcher object is fixed per instance, so stop
        // unregisters what start registered even if the context has changed.
        instance.context = context;
        return instance;
    }

    static boolean isGranted(Context context) {
        // When the uid and package don't match, checkOpNoThrow returns an error mode instead of
        // throwing.
        return appOps(context).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    private static AppOpsManager appOps(Context context) {
        return (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        appOps(context).startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), opListener);
    }

    public void stop() {
        appOps(context).stopWatchingMode(opListener);
    }

    public void release() {
        listener = null;
    }
}
