/*
 * Service that only carries out stop requests. A LOCATION_STOP action quits any handler thread,
 * logs a location_stopped event with the sample count, removes the foreground notification and
 * stops itself. Any other start, including one with a null intent, is logged as
 * location_start_rejected and stopped at once. Both paths return START_NOT_STICKY, so the system
 * does not recreate the service after it is killed.
 */
package com.telvatec.app.probe;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import internal.Intrinsics;

import events.EventLogger;

public final class LocationProbeService extends Service {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Reported as the samples field of the stop event; it starts at 0 and is not incremented in
     * this class.
     */
    public final AtomicLong sampleCount = new AtomicLong(0);
    public HandlerThread handlerThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which cannot equal the stop action and so falls to
        // the rejection path.
        String action = intent != null ? intent.getAction() : null;
        if (Intrinsics.areEqual(action, "com.telvatec.app.probe.LOCATION_STOP")) {
            // The thread may never have been created, so the null check guards the quit, and
            // clearing the field prevents quitting it twice.
            if (handlerThread != null) handlerThread.quitSafely();
            handlerThread = null;
            EventLogger.INSTANCE.log(this, "location_stopped", MapsKt.mapOf(
                    new Pair("reason", "user_stop"),
                    new Pair("samples", sampleCount.get())));
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            return START_NOT_STICKY;
        }

        if (intent != null) {
            intent.getStringExtra("api");
        }
        // Başlatma istekleri her zaman reddedilir; yalnızca durdurma işlenir.
        EventLogger.INSTANCE.log(this, "location_start_rejected", MapsKt.mapOf(new Pair("reason", "probe_not_allowed")));
        stopSelf();
        return START_NOT_STICKY;
    }
}
