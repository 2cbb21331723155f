/*
 * Reports the device state of each setup key with one check per key. Runtime permissions go
 * through ContextCompat, while notifications, overlay, battery, install, usage access and the
 * call-screening role each go through their own system service. Keys that the device or API level
 * cannot check, and unknown keys, give null. hasPermissions is different: it only asks whether the
 * manifest requests a permission, not whether the permission is granted.
 */
package app.hatip.core;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** İzin anahtarlarının cihazdaki durumu: true verildi, false verilmedi, null bu cihazda yok. */
public final class PermissionChecks {

    /** HatipPermissions durum raporundaki anahtarlar. */
    public static final List<String> PERMISSION_KEYS = Collections.unmodifiableList(Arrays.asList(
            "location", "sms", "phone", "call_log", "contacts", "notifications",
            "overlay", "battery", "install", "usage", "caller_id"));

    private PermissionChecks() {
    }

    /**
     * key must be non-null, because a switch on a null String throws NullPointerException.
     */
    public static Boolean checkPermissionGranted(Context context, String key) {
        switch (key) {
            case "location":
                // Either fine or coarse location counts as granted.
                return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            case "sms":
                return granted(context, Manifest.permission.SEND_SMS);
            case "phone":
                return granted(context, Manifest.permission.READ_PHONE_STATE);
            case "call_log":
                return granted(context, Manifest.permission.READ_CALL_LOG);
            case "contacts":
                return granted(context, Manifest.permission.READ_CONTACTS);
            case "notifications":
                // This reflects the app-level notification switch, not a runtime permission.
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            case "overlay":
                return Settings.canDrawOverlays(context);
            case "battery": {
                PowerManager pm = context.getSystemService(PowerManager.class);
                // The result is null when the PowerManager service is unavailable.
                return pm == null ? null : pm.isIgnoringBatteryOptimizations(context.getPackageName());
            }
            case "install":
                // The per-app install permission does not exist below API 26, so the result there
                // is null.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? null : context.getPackageManager().canRequestPackageInstalls();
            case "usage": {
                AppOpsManager ops = context.getSystemService(AppOpsManager.class);
                if (ops == null) return null;
                // API 29 and later use unsafeCheckOpNoThrow; earlier versions use checkOpNoThrow
                // with the same arguments.
                int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                        : ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
                // Only MODE_ALLOWED gives true; MODE_DEFAULT and MODE_IGNORED give false.
                return mode == AppOpsManager.MODE_ALLOWED;
            }
            case "caller_id": {
                // The call-screening role exists from API 29; below that, and wherever the role is
                // unavailable, the result is null.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null;
                RoleManager rm = context.getSystemService(RoleManager.class);
                if (rm == null || !rm.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)) return null;
                return rm.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
            }
            default:
                return null;
        }
    }

    /** UpdatePrompt'un kullandığı ad; aynı denetim. */
    public static Boolean checkPermissionState(Context context, String key) {
        return checkPermissionGranted(context, key);
    }

    public static boolean isCallScreeningHeld(Context context) {
        // Only an explicit true counts; false and null both give false.
        return Boolean.TRUE.equals(checkPermissionGranted(context, "caller_id"));
    }

    /** İzin uygulamanın manifestinde istenmiş mi. */
    public static boolean hasPermissions(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // A manifest that requests nothing leaves requestedPermissions null, which gives
            // false.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the result is false.
            return false;
        }
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
