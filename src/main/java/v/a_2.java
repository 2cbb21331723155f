package v;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/** androidx.core.content.ContextCompat (the start helpers) under its shrunk name. */
public final class a_2 {
    private a_2() {
    }

    /** ContextCompat.startForegroundService. */
    public static void c(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }
}
