package compat;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.IntentCompat;

public final class PackageHelper {
    private PackageHelper() {
    }

    /** Kullanılmayan uygulama kısıtlamaları ekranı (IntentCompat.createManageUnusedAppRestrictionsIntent). */
    public static Intent resolveActivity(Context context, String packageName) {
        return IntentCompat.createManageUnusedAppRestrictionsIntent(context, packageName);
    }
}
