/*
 * WorkManager worker that runs UpdateChecker.checkForUpdate on the application context with the
 * flag true. It returns success whenever that call comes back without throwing; an exception
 * propagates, and WorkManager then counts the run as failed.
 */
package com.telvatec.app.update;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.work.ListenableWorker;

import internal.Intrinsics;

import app.update.UpdateChecker;

public final class UpdateCheckWorker extends Worker {
    public UpdateCheckWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkNotNullParameter("c", context);
        Intrinsics.checkNotNullParameter("params", workerParameters);
    }

    @Override
    public ListenableWorker.Result doWork() {
        UpdateChecker instance = UpdateChecker.INSTANCE;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext);
        UpdateChecker.checkForUpdate(applicationContext, true);
        return ListenableWorker.Result.success();
    }
}
