package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** androidx ContextCompat.checkSelfPermission. */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
