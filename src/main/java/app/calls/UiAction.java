/*
 * Runs one of several call-bar and app actions chosen by kind: showing a short notice, building
 * layout params, opening the main screen, hiding the phone-call bar, queuing SMS wake work, or
 * checking for updates. Most kinds act through the static CallScreenHub, CallStateStore and
 * UpdateChecker, and each call() runs just its one branch.
 */
package app.calls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvatec.app.MainActivity;
import com.telvatec.app.messaging.SmsWakeWorker;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Unit;
import functions.Task;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import result.ResultUtil;
import app.update.UpdateChecker;

/**
 * Kind selects the action, and the return value depends on it: layout params for 1, a Boolean for
 * 9, and Unit otherwise; 7 and 8 throw.
 */
public final class UiAction implements Task {

    public final int kind;
    /**
     * Used by every kind; kind 0 switches to its application context for the view it builds.
     */
    public final Context context;

    public UiAction(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Context context = this.context;
        switch (kind) {
            case 0:
                {
                    // The mode is reset and the bar hidden before the notice is shown, so the
                    // notice replaces any open bar; hideRunnable removes it after 2,500 ms.
                    CallScreenHub.mode = BarMode.NONE;
                    Handler handler = CallScreenHub.mainHandler;
                    CallScreenHub.hide();
                    Context appContext = context.getApplicationContext();
                    TextView view = CallScreenHub.makeLabel(appContext, "Bu arama için sormayacak", 14.0f, "#eef2f6", false);
                    // Padding of 16 dp by 10 dp and a 22 dp corner radius, each converted by
                    // CallScreenHub.dp for the screen density.
                    view.setPadding(CallScreenHub.dp(appContext, 16.0f), CallScreenHub.dp(appContext, 10.0f),
                            CallScreenHub.dp(appContext, 16.0f), CallScreenHub.dp(appContext, 10.0f));
                    GradientDrawable background = new GradientDrawable();
                    background.setCornerRadius(CallScreenHub.dp(appContext, 22.0f));
                    background.setColor(Color.parseColor("#2b3440"));
                    view.setBackground(background);
                    CallScreenHub.show(appContext, view, true);
                    CallScreenHub.mainHandler.postDelayed(CallScreenHub.hideRunnable, 2500L);
                    return unit;
                }
            case 1:
                {
                    // Kind 1 puts nothing on screen; it returns wrap-content LinearLayout params
                    // with an 8 dp start margin for the caller to apply.
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    Handler handler = CallScreenHub.mainHandler;
                    params.setMarginStart(CallScreenHub.dp(context, 8.0f));
                    return params;
                }
            case 2:
                {
                    // The stored call state is cleared first, then kind 0's notice is queued
                    // through CallScreenHub.post rather than run inline.
                    CallStateStore.clear(context);
                    Handler handler = CallScreenHub.mainHandler;
                    CallScreenHub.post(new UiAction(context, 0));
                    return unit;
                }
            case 3:
                {
                    Handler handler = CallScreenHub.mainHandler;
                    // Route '#/' counts as home and gives bar step 4 and OPEN 'home'; any other
                    // route gives step 2 and OPEN 'call_customer'.
                    boolean atHome = CallStateStore.currentRoute(context).equals("#/");
                    if (!atHome) {
                        CallScreenHub.post(new CallBarStep(2));
                    } else {
                        CallScreenHub.post(new CallBarStep(4));
                    }
                    Intent intent = new Intent(context, MainActivity.class)
                            .putExtra("com.telvatec.app.OPEN", !atHome ? "call_customer" : "home").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A start failure is caught and handed to ResultUtil.failure, so call() still
                    // returns Unit; kind 4 does the same.
                    try {
                        context.startActivity(intent);
                    } catch (Throwable th) {
                        ResultUtil.failure(th);
                    }
                    return unit;
                }
            case 4:
                {
                    Handler handler = CallScreenHub.mainHandler;
                    Intent intent = new Intent(context, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    try {
                        context.startActivity(intent);
                    } catch (Throwable th) {
                        ResultUtil.failure(th);
                    }
                    return unit;
                }
            case 5:
                {
                    LinearLayout layout = CallBar.layout;
                    CallBar.hide(context);
                    CallStateStore.hidePhoneCall(context);
                    return unit;
                }
            case 6:
                {
                    // SMS uyandırma işini hızlandırılmış tek seferlik iş olarak kuyruğa alır.
                    OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SmsWakeWorker.class);
                    // If the expedited quota is used up, the request runs as ordinary work instead
                    // of being rejected.
                    builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
                    builder.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build());
                    OneTimeWorkRequest workRequest = builder.build();
                    // A fixed unique name with REPLACE cancels any unfinished earlier request
                    // under that name, so only the newest one stays queued.
                    WorkManager.getInstance(context).enqueueUniqueWork("telvatec-sms-wake", ExistingWorkPolicy.REPLACE, workRequest);
                    return unit;
                }
            case 7:
                throw new UnsupportedOperationException("UiAction 7: its store class is not part of this app");
            case 8:
                throw new UnsupportedOperationException("UiAction 8: its database class is not part of this app");
            case 9:
                {
                    UpdateChecker checker = UpdateChecker.INSTANCE;
                    // Returns true when no update is required, the negation of isUpdateRequired.
                    return !UpdateChecker.isUpdateRequired(context);
                }
            default:
                {
                    // Every kind not listed above, negative ones included, runs the update check
                    // and returns Unit.
                    UpdateChecker checker = UpdateChecker.INSTANCE;
                    UpdateChecker.checkForUpdate(context);
                    return unit;
                }
        }
    }
}
