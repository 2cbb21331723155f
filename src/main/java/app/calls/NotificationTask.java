/*
 * Turns a pending ask into stored state, a posted AskTask, or a notification, as chosen by kind;
 * every path goes through the AppServices in PromptManager.prefs. The notification path creates a
 * silenced channel on Android 8 and later. It builds one pending intent that opens the app with
 * the ask extra and one that sends the decline broadcast. It then posts a private notification
 * with a redacted public version. When notifications are disabled or posting throws
 * SecurityException, the ask is still remembered.
 */
package app.calls;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telvatec.app.MainActivity;
import com.telvatec.app.calls.AskActionReceiver;

import app.core.AppUtils;
import di.AppServices;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import platform.PlatformHelper;

/**
 * Acts on the pending ask by kind: 0 remembers it, 1 posts it, 2 remembers it and shows
 * the "add as customer?" notification, any other kind resets, remembers and posts it.
 */
public final class NotificationTask implements Function0 {
    public final int kind;
    public final PromptManager store;
    public final AskPending pending;

    public NotificationTask(PromptManager store, AskPending pending, int kind) {
        this.kind = kind;
        this.store = store;
        this.pending = pending;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        AskPending pending = this.pending;
        PromptManager store = this.store;
        switch (this.kind) {
            case 0:
                ((AppServices) store.prefs).remember(pending);
                return unit;
            // Posts the ask task without storing the pending ask first.
            case 1:
                AppServices prefs = (AppServices) store.prefs;
                CallScreenHub.post(new AskTask(0, pending, prefs.context));
                return unit;
            case 2:
                AppServices prefs2 = (AppServices) store.prefs;
                prefs2.remember(pending);
                Context context = prefs2.context;
                String display = pending.number;
                Context appContext = context.getApplicationContext();
                // With notifications disabled, the ask stays remembered but nothing is shown.
                if (NotificationManagerCompat.from(appContext).areNotificationsEnabled()) {
                    // Channels exist only from API 26, so older versions skip straight to building
                    // the notification.
                    if (Build.VERSION.SDK_INT >= 26) {
                        NotificationManager channelManager = appContext.getSystemService(NotificationManager.class);
                        if (channelManager != null) {
                            PlatformHelper.doNothing();
                            NotificationChannel channel = PlatformHelper.createUnknownCallerChannel();
                            PlatformHelper.silence(channel);
                            channelManager.createNotificationChannel(channel);
                        }
                    }
                    // tapping opens the app with the ask extra; the "no" action goes to AskActionReceiver
                    Intent tap = new Intent(appContext, MainActivity.class)
                            .putExtra("com.telvatec.app.ASK", "yes").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Both intents share code
                    // 4202 but target an activity and a broadcast, so neither replaces the other.
                    // The notification id is also 4202, so a new ask replaces the previous one.
                    PendingIntent openPending = PendingIntent.getActivity(appContext, 4202, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // FLAG_IMMUTABLE stops receivers from altering either intent, and
                    // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching pending
                    // intent.
                    PendingIntent declinePending = PendingIntent.getBroadcast(appContext, 4202, new Intent(appContext, AskActionReceiver.class).setAction("com.telvatec.app.ASK_NO"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    // This title-only copy becomes the public version, so a locked screen shows no
                    // caller name or number.
                    NotificationCompat.Builder declineBuilder = new NotificationCompat.Builder(appContext, "kayitsiz_arayan");
                    declineBuilder.setSmallIcon(android.R.drawable.ic_menu_directions);
                    declineBuilder.setContentTitle("Kay\u0131ts\u0131z bir numarayla g\u00f6r\u00fc\u015ft\u00fcn\u00fcz");
                    Notification minimal = declineBuilder.build();

                    // Falls back to the masked number when the contact lookup finds no name.
                    String listedName = ContactLookup.findName(appContext, display);
                    if (listedName == null) {
                        listedName = AppUtils.maskPhoneNumber(display);
                    }

                    // Posting can throw SecurityException when the notification permission is
                    // revoked; the ask is already remembered, so only the notification is lost.
                    try {
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
                        NotificationCompat.Builder askBuilder = new NotificationCompat.Builder(appContext, "kayitsiz_arayan");
                        askBuilder.setSmallIcon(android.R.drawable.ic_menu_directions);
                        askBuilder.setContentTitle("Kay\u0131ts\u0131z bir numarayla g\u00f6r\u00fc\u015ft\u00fcn\u00fcz");
                        askBuilder.setContentText(listedName + " " + "\u00b7 M\u00fc\u015fteri olarak eklensin mi?");
                        askBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        askBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
                        askBuilder.setPublicVersion(minimal);
                        askBuilder.setContentIntent(openPending);
                        askBuilder.setAutoCancel(true);
                        // The notification removes itself after 86400000 ms (one day), and
                        // auto-cancel clears it on tap.
                        askBuilder.setTimeoutAfter(86400000L);
                        // The add action reuses the content intent, so tapping the body or the
                        // button opens the app the same way.
                        askBuilder.addAction(0, "M\u00fc\u015fteri olarak ekle", openPending);
                        askBuilder.addAction(0, "Hay\u0131r", declinePending);
                        notificationManager.notify(4202, askBuilder.build());
                    } catch (SecurityException securityException) {
                        // posting the notification is not permitted; nothing to do
                    }
                    return unit;
                }
                return unit;
            // Reset comes before remember, so whatever reset does cannot undo the ask just stored;
            // the ask task is then posted as in kind 1.
            default:
                AppServices prefs3 = (AppServices) store.prefs;
                prefs3.reset();
                prefs3.remember(pending);
                CallScreenHub.post(new AskTask(0, pending, prefs3.context));
                return unit;
        }
    }
}
