package platform;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.res.Configuration;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class PlatformHelper {

    /**
     * Channel IDs identify the channel to the system. Changing one creates a separate channel and
     * leaves the old one in settings. IMPORTANCE_HIGH allows heads-up display.
     */
    public static NotificationChannel createUnknownCallerChannel() {
        return new NotificationChannel("kayitsiz_arayan", "Kay\u0131ts\u0131z arayan", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createCallerChannel() {
        return new NotificationChannel("arayan_musteri", "Arayan m\u00fc\u015fteri", NotificationManager.IMPORTANCE_HIGH);
    }
    
    public static NotificationChannel getFallbackChannel(NotificationManager nm) {
        // Returns null when no channel with this ID has been created yet.
        return nm.getNotificationChannel("fcm_fallback_notification_channel");
    }
    public static NotificationChannel createFallbackChannel(String channel) {
        // Same ID as getFallbackChannel. 3 is IMPORTANCE_DEFAULT.
        return new NotificationChannel("fcm_fallback_notification_channel", channel, 3);
    }
    
    public static void silence(NotificationChannel ch) {
        // Null sound and attributes mute the channel. The system ignores sound changes once a
        // channel is created, so call this before creating it.
        ch.setSound(null, null);
    }
    
    public static void setStorageNotLow(JobInfo.Builder b, boolean r) { b.setRequiresStorageNotLow(r); }
    public static void setBatteryNotLow(JobInfo.Builder b, boolean r) { b.setRequiresBatteryNotLow(r); }

    public static void setColorMode(Configuration config, int mode) {
        config.colorMode = mode;
    }

    public static String formatIsoDate(LocalDateTime d) {
        // Date part only; the time of day is dropped.
        return d.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static OffsetDateTime toUtcOffset(Instant i) {
        return i.atOffset(ZoneOffset.UTC);
    }

    public static void doNothing() {}
}
