package compat;

import android.telephony.TelephonyCallback;

import androidx.annotation.RequiresApi;

/** API 31 helpers for TelephonyCallback. */
@RequiresApi(31)
public final class ApiHelper {
    private ApiHelper() {
    }

    public static boolean isTelephonyCallback(Object callback) {
        return callback instanceof TelephonyCallback;
    }

    public static TelephonyCallback asTelephonyCallback(Object callback) {
        return (TelephonyCallback) callback;
    }
}
