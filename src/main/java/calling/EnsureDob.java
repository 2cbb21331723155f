package calling;

import android.app.NotificationChannel;

import app.calls.NotificationChannels;

/** The location service's notification channel (NotificationChannels.createLocationChannel). */
public final class EnsureDob {
    private EnsureDob() {
    }

    public static NotificationChannel createLocationChannel() {
        return NotificationChannels.createLocationChannel();
    }
}
