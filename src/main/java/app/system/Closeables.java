package app.system;

import android.content.Context;

/** The boot id as StartUpdatesTask reads it; the same value as platform.Closeables.bootId. */
public final class Closeables {
    private Closeables() {
    }

    public static String accountKeyOf(Context context) {
        return platform.Closeables.bootId(context);
    }
}
