package com.telvatec.app.update;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import jobs.DataHolder;
import jobs.SuccessResult;
import jobs.WorkResult;

import internal.Intrinsics;

import app.update.UpdateChecker;

public final class UpdateCheckWorker extends Worker {
    public UpdateCheckWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkNotNullParameter("c", context);
        Intrinsics.checkNotNullParameter("params", workerParameters);
    }

    @Override
    public WorkResult doWork() {
        UpdateChecker instance = UpdateChecker.instance;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext);
        UpdateChecker.checkForUpdate(applicationContext, 4);
        return new SuccessResult(DataHolder.EMPTY);
    }
}
