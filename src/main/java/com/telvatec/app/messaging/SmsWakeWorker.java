/*
 * Each run increments a persistent wake counter, makes sure the app services are started, and then
 * runs one sync cycle. The counter update holds AppServices.wakeLock, so two runs in this process
 * cannot both read the same old count and write the same new one.
 */
package com.telvatec.app.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.telvatec.notify.AppServices;

/**
 * Expedited one-time work "telvatec-sms-wake" (UiAction kind 6): counts the wake and runs one gateway
 * cycle (AppServices.runSync).
 */
public final class SmsWakeWorker extends Worker {
    public SmsWakeWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences prefs = AppServices.vendorPrefs(context).prefs;
        synchronized (AppServices.wakeLock) {
            // This is a read-then-write: a stored count of 3 becomes 4. Without the lock, two
            // concurrent runs could both write 4.
            prefs.edit().putInt("wake_count", prefs.getInt("wake_count", 0) + 1).apply();
        }
        AppServices.startUp(context);
        AppServices.runSync(context);
        return Result.success();
    }

    /** Below API 31 expedited work runs as a foreground service with this notification. */
    @NonNull
    @Override
    public ForegroundInfo getForegroundInfo() {
        Context context = getApplicationContext();
        // startUp runs here as well because this method can be called before doWork.
        AppServices.startUp(context);
        return new ForegroundInfo(4207, new NotificationCompat.Builder(context, "sms_gonderimi")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("SMS gönderimi")
                .setOngoing(true)
                .build());
    }
}
