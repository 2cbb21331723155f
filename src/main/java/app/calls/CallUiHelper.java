package app.calls;

import android.app.KeyguardManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.telecom.TelecomManager;
import android.util.DisplayMetrics;

import java.util.LinkedHashSet;
import java.util.Set;

import app.hatip.core.PermissionChecks;

/** Reads the screen state the overlay card is laid out for, and which call screen is in front. */
public final class CallUiHelper {
    private CallUiHelper() {
    }

    public static ScreenMetrics readState(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        boolean locked = keyguard != null && keyguard.isKeyguardLocked();
        // A locked device shows the ringing call full screen; an unlocked one as a heads-up banner.
        return new ScreenMetrics(dm.heightPixels, dm.density, context.getResources().getConfiguration().fontScale, locked, !locked, null);
    }

    public static boolean canOverlay(ScreenMetrics state) {
        return !state.locked;
    }

    /** Packages of the dialer / in-call screen. */
    public static Set callScreenPackages(Context context) {
        Set packages = new LinkedHashSet();
        try {
            TelecomManager telecom = context.getSystemService(TelecomManager.class);
            String dialer = telecom != null ? telecom.getDefaultDialerPackage() : null;
            if (dialer != null) {
                packages.add(dialer);
            }
            String system = telecom != null ? telecom.getSystemDialerPackage() : null;
            if (system != null) {
                packages.add(system);
            }
        } catch (Throwable th) {
            kotlin.ResultKt.createFailure(th);
        }
        return packages;
    }

    /**
     * CALL_SCREEN when the app in front (the latest one resumed in the last 10 s, read with usage
     * access) is one of keys; without usage access or such an event, while the device is locked.
     */
    public static CallKind resolveKind(Context context, Set keys) {
        UsageStatsManager usage = context.getSystemService(UsageStatsManager.class);
        if (usage != null && Boolean.TRUE.equals(PermissionChecks.checkPermissionGranted(context, "usage"))) {
            long now = System.currentTimeMillis();
            UsageEvents events = usage.queryEvents(now - 10000L, now + 1L); // the end is exclusive
            UsageEvents.Event event = new UsageEvents.Event();
            String front = null;
            while (events.getNextEvent(event)) {
                // ACTIVITY_RESUMED has the value of MOVE_TO_FOREGROUND, its name before API 29.
                if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                    front = event.getPackageName();
                }
            }
            if (front != null) {
                return keys.contains(front) ? CallKind.CALL_SCREEN : CallKind.OTHER;
            }
        }
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        return keyguard != null && keyguard.isKeyguardLocked() ? CallKind.CALL_SCREEN : CallKind.OTHER;
    }

    public static String describeDismiss(String reason, long elapsedMs, AdLayout from, AdLayout to) {
        return "kart yerlesimi: sebep=" + reason + " sure=" + elapsedMs + "ms " + from + " -> " + to;
    }
}
