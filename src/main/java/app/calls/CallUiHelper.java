package app.calls;

import android.app.KeyguardManager;
import android.content.Context;
import android.telecom.TelecomManager;
import android.util.DisplayMetrics;

import java.util.LinkedHashSet;
import java.util.Set;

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
            a.a_2.c(th);
        }
        return packages;
    }

    /** CALL_SCREEN while the full-screen call screen covers the display (the device is locked). */
    public static CallKind resolveKind(Context context, Set keys) {
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        return keyguard != null && keyguard.isKeyguardLocked() ? CallKind.CALL_SCREEN : CallKind.OTHER;
    }

    public static String describeDismiss(String reason, long elapsedMs, AdLayout from, AdLayout to) {
        return "kart yerlesimi: sebep=" + reason + " sure=" + elapsedMs + "ms " + from + " -> " + to;
    }
}
