/*
 * Supplies the three server base addresses. Each call reads one key from the app's private prefs
 * and falls back to a built-in default.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server base URLs, read from prefs "telvatec_ayarlar" (api_base, live_base, update_base) with the
 * built-in defaults; a test run points them at the stub backend (stubs/stubs/Backend.java).
 */
public final class Endpoints {
    public static final String PREFS = "telvatec_ayarlar";
    /**
     * A default applies only when its key is missing from the prefs.
     */
    public static final String API_BASE = "https://api.sample.example/api/v1";
    public static final String LIVE_BASE = "https://app.example/api/v1";
    public static final String UPDATE_BASE = "https://updates.example/api/v1";

    private Endpoints() {
    }

    private static SharedPreferences prefs(Context context) {
        // Using the application context gives the same prefs file whatever context the caller
        // passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Base of the app's own API (the web app, call directory and events, readiness reports). */
    public static String apiBase(Context context) {
        // The value is read on every call, so a changed api_base applies to the next request
        // without a restart.
        return prefs(context).getString("api_base", API_BASE);
    }

    /** Base of LiveApi.request (live location, SMS jobs, device register, SIM and session). */
    public static String liveBase(Context context) {
        return prefs(context).getString("live_base", LIVE_BASE);
    }

    /** Base of the update check (UpdateChecker). */
    public static String updateBase(Context context) {
        return prefs(context).getString("update_base", UPDATE_BASE);
    }
}
