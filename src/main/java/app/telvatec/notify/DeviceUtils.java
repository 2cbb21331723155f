/*
 * Builds the Intents for manufacturer settings screens from the detected OEM family, holds the
 * process-wide SMS counter, and reads the device name and ANDROID_ID. getAutoStartIntents maps
 * each OemAction from oemActions to an Intent: an explicit component for autostart, an action
 * string for battery. smsCounter is shared static state. SendTask raises queued, and SendBatch
 * raises sent or failed, each while holding the counter's own monitor.
 */
package app.telvatec.notify;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/** Device facts for the SMS gateway: OEM settings screens, the SMS counter and the device identity. */
public final class DeviceUtils {
    /** SMS handed to SmsManager (queued) and finished sent/failed since the app was last resumed. */
    public static final SmsCounter smsCounter = new SmsCounter();

    private DeviceUtils() {}

    /**
     * The fields are plain and mutable. The writers shown here lock on the instance, so a reader
     * that needs all three to agree has to hold the same lock.
     */
    public static final class SmsCounter {
        public int sent;
        public int failed;
        public int queued;
    }

    /** The OEM actions of the detected manufacturer family (none for other families). */
    private static List<OemAction> oemActions() {
        // Only the exact strings xiaomi and samsung add an action. Any other value, including
        // null, gives an empty list, so getAutoStartIntents returns no intents.
        String oem = ManufacturerDetector.detectOem();
        List<OemAction> actions = new ArrayList<>();
        if ("xiaomi".equals(oem)) actions.add(new AutoStartAction());
        if ("samsung".equals(oem)) actions.add(new BatteryAction());
        return actions;
    }

    /** Intents for the OEM autostart/background screens, most specific first; may be empty. */
    public static List<Intent> getAutoStartIntents() {
        List<Intent> intents = new ArrayList<>();
        for (OemAction action : oemActions()) {
            if (action instanceof AutoStartAction) {
                intents.add(new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity")));
            } else if (action instanceof BatteryAction) {
                intents.add(new Intent("com.samsung.android.sm.ACTION_BATTERY"));
            }
        }
        return intents;
    }

    /** The user-visible device name (Settings device_name, else manufacturer and model) and ANDROID_ID. */
    public static DeviceIdentity getDeviceInfo(Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // DEVICE_NAME needs API 25 (N_MR1). On older releases name stays null and the Build
            // fallback below is used.
            name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        // A blank setting counts as absent, so a name of only spaces also falls back.
        if (name == null || name.trim().isEmpty()) {
            // The manufacturer is prefixed unless the model already starts with it, and the check
            // is case-sensitive. For example, manufacturer "M1" with model "X2" gives "M1 X2", and
            // model "M1 X2" stays "M1 X2". A null model leaves name null, and a null manufacturer
            // gives the model alone.
            name = Build.MODEL == null ? null
                    : (Build.MANUFACTURER == null || Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL
                    : Build.MANUFACTURER + " " + Build.MODEL);
        }
        // ANDROID_ID is read whichever path produced the name, and it is passed to DeviceIdentity
        // unchanged.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new DeviceIdentity(name, androidId);
    }
}
