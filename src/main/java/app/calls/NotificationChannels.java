/*
 * Static helpers that build notification channels with fixed ids and display names, look up or
 * create the Google Play services availability channel, and turn on unbuffered-I/O detection in a
 * StrictMode thread policy builder. Each create method returns a new channel object without
 * registering it.
 */
package app.calls;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.StrictMode;

public abstract class NotificationChannels {
    public static NotificationChannel createCallerChannel() {
        // Importance 2 is NotificationManager.IMPORTANCE_LOW and 4 is IMPORTANCE_HIGH, so
        // arayan_musteri_kartli, konum_paylasimi and sms_gonderimi are low, while cevapsiz_arama,
        // sms_uyari and the availability channel are high.
        return new NotificationChannel("arayan_musteri_kartli", "Arayan m\u00fc\u015fteri (kart a\u00e7\u0131kken)", 2);
    }

    public static NotificationChannel getGmsChannel(NotificationManager manager) {
        // Returns null when no channel with that id exists.
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createGmsChannel(String name) {
        return new NotificationChannel("com.google.android.gms.availability", name, 4);
    }

    public static void setUnbufferedIoPolicy(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectUnbufferedIo();
    }

    public static NotificationChannel createCevapsizChannel() {
        return new NotificationChannel("cevapsiz_arama", "Cevaps\u0131z m\u00fc\u015fteri aramas\u0131", 4);
    }

    public static NotificationChannel createLocationChannel() {
        return new NotificationChannel("konum_paylasimi", "Konum payla\u015f\u0131m\u0131", 2);
    }

    public static NotificationChannel createSmsAlertChannel() {
        return new NotificationChannel("sms_uyari", "Otomatik SMS uyar\u0131lar\u0131", 4);
    }

    public static NotificationChannel createSmsSendChannel() {
        return new NotificationChannel("sms_gonderimi", "SMS g\u00f6nderimi", 2);
    }
}
