package v;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/** androidx.core.content.ContextCompat under its shrunk name. */
public final class c_2 {
    private c_2() {
    }

    /** ContextCompat.checkSelfPermission. */
    public static int b(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /** ContextCompat.registerReceiver(context, receiver, filter, flags) with RECEIVER_EXPORTED (2) / NOT_EXPORTED (4). */
    public static Intent h(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return ContextCompat.registerReceiver(context, receiver, filter, flags);
    }
}
