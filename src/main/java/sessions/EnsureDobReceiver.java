package sessions;

import android.content.Context;

import app.upload.SessionProvider;

/** Starts the background closing of ended sessions and runs (SessionProvider.prefetch). */
public final class EnsureDobReceiver {
    private EnsureDobReceiver() {
    }

    public static void prefetch(Context context) {
        SessionProvider.prefetch(context);
    }
}
