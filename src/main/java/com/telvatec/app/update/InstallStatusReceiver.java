/*
 * Handles the result broadcast of a PackageInstaller session. A success status shows an updated
 * toast, and any status other than success or pending user action shows a retry toast. A pending
 * user action status launches the confirmation activity carried in the broadcast's intent extra,
 * and shows a toast if that launch throws.
 */
package com.telvatec.app.update;

import result.ResultUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.widget.Toast;

import core.ResultKt;
import kotlin.Unit;

import internal.Intrinsics;

/**
 * PackageInstaller sonucu: STATUS_PENDING_USER_ACTION aktivitesi başlatır.
 */
public final class InstallStatusReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter("context", context);
        Intrinsics.checkNotNullParameter("intent", intent);
        // A missing status extra defaults to STATUS_FAILURE, so it leads to the retry toast.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
            if (status != PackageInstaller.STATUS_SUCCESS) {
                Toast.makeText(context, "Kurulum tamamlanmadı. Güncelle'ye dokunarak yeniden deneyebilirsiniz.", Toast.LENGTH_LONG).show();
                return;
            } else {
                Toast.makeText(context, "DemoApp güncellendi", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // If the broadcast carries no confirmation intent, nothing is shown.
        Intent parcelableExtra = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
        if (parcelableExtra != null) {
            Object result;
            try {
                // NEW_TASK is required because a receiver's context is not an activity.
                context.startActivity(parcelableExtra.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                result = Unit.INSTANCE;
            } catch (Throwable error) {
                result = ResultUtil.failure(error);
            }
            // Any throwable from the launch, such as a missing activity, leads to the retry
            // message instead of ending the receiver.
            if (ResultKt.exceptionOrNull(result) != null) {
                Toast.makeText(context, "Kurulum onayı açılamadı; yeniden deneyin", Toast.LENGTH_LONG).show();
            }
        }
    }
}
