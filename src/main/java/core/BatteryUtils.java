/*
 * Tells whether the device is charging from the system's last battery broadcast, without keeping a
 * receiver registered.
 */
package core;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtils {

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast; a charging or full battery counts as
     * charging.
     */
    public static boolean isCharging() {
        // Registering a null receiver for a sticky action only returns the last sticky Intent;
        // nothing stays registered, so there is nothing to unregister.
        Intent battery = AppContext.get().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        // A missing status extra counts as UNKNOWN and so reads false, as do DISCHARGING and
        // NOT_CHARGING.
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
