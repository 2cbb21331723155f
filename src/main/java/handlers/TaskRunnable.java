package handlers;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;

import com.capacitorjs.plugins.filesystem.FilesystemPlugin;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.telvatec.app.MainActivity;
import com.telvatec.app.platform.HatipPlatformPlugin;
import com.telvatec.app.readiness.HatipReadinessPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.android.HandlerDispatcher;

import androidx.core.content.res.ResourcesCompat;

import messaging.IntentHandler;

import com.google.android.gms.tasks.TaskCompletionSource;

import org.apache.cordova.NativeToJsMessageQueue;

import futures.CompletableValue;

import app.calls.CallInfo;
import app.calls.CallCardManager;
import assist.CallStateHolder;
import calling.CallRuntime;
import app.calls.UiAction;

import app.api.StopSessionTask;
import app.api.TrackingState;

import inject.LazyProvider;
import inject.LazySet;

import app.telvatec.notify.AppServices;

import app.devicesetup.RunGuard;
import app.devicesetup.WorkKey;

import executors.SerialTaskQueue;

import coroutines.PendingContinuation;

import app.sms.session.SessionStore;

import app.update.UpdatePrompt;

import async.FutureHolder;

import kotlin.Unit;
import core.ResultKt;
import kotlin.Pair;

import compat.PendingHandler;

import listeners.StateListener;

import providers.ValueProvider;

import result.ResultUtil;

import kotlin.jvm.internal.Intrinsics;

import scheduling.WorkStopper;

import status.StatusReporter;

import support.Closeables;

import threads.PriorityThreadFactory;
import threads.TaskFuture;

import trackers.StateTracker;


import work.CompletionListener;
import work.WorkProcessor;
import work.WorkRuntime;
import work.WorkToken;

/**
 * One Runnable for many small tasks. kind selects the task, and target and argument are cast to
 * match it, so a mismatched pair throws ClassCastException.
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(int i, Object target, Object argument) {
        this.kind = i;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((PendingContinuation) this.target).resumeOn((HandlerDispatcher) this.argument);
                return;
            case 1:
                ComponentActivity component = (ComponentActivity) this.target;
                OnBackPressedDispatcher onBackPressedCallback = (OnBackPressedDispatcher) this.argument;
                component.getLifecycle().addObserver(new androidx.activity.g_2(0, onBackPressedCallback, component));
                return;
            case 2:
                ViewGroup viewGroup = (ViewGroup) this.target;
                Intrinsics.checkNotNullParameter(viewGroup, "$container");
                viewGroup.endViewTransition((View) this.argument);
                return;
            case 3:
                ((MockCordovaWebViewImpl.CapacitorEvalBridgeMode) this.target).onNativeToJsMessageAvailable(
                        (NativeToJsMessageQueue) this.argument);
                return;
            case 4:
                SerialTaskQueue taskQueue = (SerialTaskQueue) this.target;
                Runnable queuedTask = (Runnable) this.argument;
                // runNext in finally, so the queue moves on even when the task throws.
                try {
                    queuedTask.run();
                    return;
                } finally {
                    taskQueue.runNext();
                }
            case 5:
                JobService jobService = (JobInfoSchedulerService) this.target;
                JobParameters jobParameters = (JobParameters) this.argument;
                int ignored = JobInfoSchedulerService.b;
                // false: the job is not rescheduled.
                jobService.jobFinished(jobParameters, false);
                return;
            case 6:
                ((IntentHandler) this.target).handle((Intent) this.argument);
                return;
            case 7:
                Callable producer = (Callable) this.target;
                TaskCompletionSource taskResult = (TaskCompletionSource) this.argument;
                // Exceptions go into the result instead of propagating; Errors still propagate.
                try {
                    taskResult.setResult(producer.call());
                    return;
                } catch (Exception e) {
                    taskResult.setException(e);
                    return;
                }
            case 8:
                WorkProcessor processor = (WorkProcessor) this.target;
                WorkKey workKey = (WorkKey) this.argument;
                synchronized (processor.lock) {
                    ArrayList listeners = processor.listeners;
                    // Size is read once, under processor.lock; every listener gets false.
                    int size = listeners.size();
                    int index = 0;
                    while (index < size) {
                        Object listener = listeners.get(index);
                        index++;
                        ((CompletionListener) listener).onFinished(workKey, false);
                    }
                }
                return;
            case 9:
                ((WorkStopper) this.target).launcher.stop((WorkToken) this.argument, 3);
                return;
            case 10:
                Context callerContext = (Context) this.target;
                String callerName = (String) this.argument;
                // The ask flow's PromptManager is created before the call info is read.
                CallStateHolder.promptManager(callerContext);
                // The name is stored only while no phone number is known.
                if (callerName != null) {
                    CallInfo callerState = CallRuntime.callInfo;
                    if (callerState.phoneNumber == null) {
                        callerState.contactName = callerName;
                    }
                }
                return;
            case 11:
                String reason = (String) this.target;
                String source = (String) this.argument;
                if (CallCardManager.cardView != null || CallCardManager.pendingCall != null) {
                    Log.i("NovaArayan", "kart kapand\u0131: sebep=" + reason + " kaynak=" + source);
                }
                // Card state is cleared and the card hidden before the telephony callback is
                // removed.
                CallCardManager.lastCall = null;
                LinearLayout cardView = CallCardManager.cardView;
                CallCardManager.hideCard();
                Pair holder = CallCardManager.receiverHolder;
                if (holder != null) {
                    TelephonyManager telephonyManager = (TelephonyManager) holder.getFirst();
                    Object callback = holder.getSecond();
                    // Cleared before unregistering, so a failed unregister is not attempted again.
                    CallCardManager.receiverHolder = null;
                    try {
                        // API 31+ callbacks are TelephonyCallback. Older ones are
                        // PhoneStateListener, removed by listening with LISTEN_NONE (0).
                        if (Build.VERSION.SDK_INT >= 31 && callback instanceof TelephonyCallback) {
                            telephonyManager.unregisterTelephonyCallback((TelephonyCallback) callback);
                        } else if (callback instanceof PhoneStateListener) {
                            telephonyManager.listen((PhoneStateListener) callback, 0);
                        }
                    } catch (Throwable th) {
                        // Unregister failures are wrapped and discarded.
                        ResultUtil.failure(th);
                    }
                }
                return;
            case 12:
                TrackingState trackingState = (TrackingState) this.target;
                StopSessionTask stopTask = (StopSessionTask) this.argument;
                // The stop runs only if tracking has not been stopped.
                if (!trackingState.stopped) {
                    stopTask.invoke();
                }
                return;
            case 13:
                Iterable stateListeners = (List) this.target;
                StateTracker tracker = (StateTracker) this.argument;
                for (StateListener stateListener : (Iterable<StateListener>) stateListeners) {
                    stateListener.onStateChanged(tracker.currentState);
                }
                return;
            case 14:
                LazyProvider lazyProvider = (LazyProvider) this.target;
                ValueProvider provider = (ValueProvider) this.argument;
                PendingHandler pendingHandler;
                synchronized (lazyProvider) {
                    // provide() may run only once; a second call throws.
                    if (lazyProvider.delegate != LazyProvider.UNSET) {
                        throw new IllegalStateException("provide() can be called only once.");
                    }
                    pendingHandler = lazyProvider.handler;
                    lazyProvider.handler = null;
                    lazyProvider.delegate = provider;
                }
                if (pendingHandler != null) {
                    pendingHandler.handle(provider);
                }
                return;
            case 15:
                LazySet lazySet = (LazySet) this.target;
                ValueProvider pendingProvider = (ValueProvider) this.argument;
                synchronized (lazySet) {
                    // Until values exists, providers are queued. After that, each is resolved at
                    // once, under the same lock.
                    if (lazySet.values == null) {
                        lazySet.pending.add(pendingProvider);
                    } else {
                        lazySet.values.add(pendingProvider.get());
                    }
                }
                return;
            case 16:
                ((ServiceCallback) this.target).onResult(AppServices.instance.animatorSet((Context) this.argument));
                return;
            case 17:
                PriorityThreadFactory factory = (PriorityThreadFactory) this.target;
                Runnable task = (Runnable) this.argument;
                // Priority and StrictMode policy both apply per thread, so they are set on the
                // running thread before the task.
                android.os.Process.setThreadPriority(factory.priority);
                StrictMode.ThreadPolicy threadPolicy = factory.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                task.run();
                return;
            case 18:
                Callable callable = (Callable) this.target;
                CompletableValue completableValue = (TaskFuture) ((FutureHolder) this.argument).future;
                // Exceptions complete the future exceptionally instead of propagating.
                try {
                    completableValue.set(callable.call());
                    return;
                } catch (Exception e2) {
                    completableValue.setException(e2);
                    return;
                }
            case 19:
                ((android.app.Activity) this.target).moveTaskToBack(true); ((PluginCall) this.argument).resolve();
                return;
            case 20:
                WorkRuntime workRuntime = (WorkRuntime) this.target;
                String id = ((UUID) this.argument).toString();
                Intrinsics.checkNotNullExpressionValue(id, "id.toString()");
                Closeables.cancelById(id, workRuntime);
                return;
            case 21:
                HatipReadinessPlugin.resolveLaterCall((PluginCall) this.target, (HatipReadinessPlugin) this.argument);
                return;
            case 22:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                return;
            case 23:
                UiAction uiAction = (UiAction) this.target;
                RunGuard runGuard = (RunGuard) this.argument;
                try {
                    uiAction.perform();
                    return;
                } finally {
                    ((AtomicBoolean) runGuard.running).set(false);
                }
            case 24:
                Object l;
                MainActivity mainActivity = (MainActivity) this.target;
                StatusReporter reporter = (StatusReporter) this.argument;
                try {
                    StringBuilder StringBuilder = new StringBuilder("package:");
                    StringBuilder.append(mainActivity.getPackageName());
                    // The "package:" URI opens the unknown-sources setting for this app only.
                    mainActivity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse(StringBuilder.toString())));
                    reporter.report("Bu kaynaktan kuruluma izin verin, sonra G\u00fcncelle'ye yeniden dokunun.");
                    l = Unit.INSTANCE;
                } catch (Throwable th2) {
                    l = ResultUtil.failure(th2);
                }
                // A second message is reported only when opening the settings screen failed.
                if (ResultKt.exceptionOrNull(l) != null) {
                    reporter.report("Kurulum izin ekran\u0131 a\u00e7\u0131lamad\u0131");
                    return;
                }
                return;
            case 25:
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(((UpdatePrompt) this.target).activity, (String) this.argument, 1).show();
                return;
            case 26:
                Runnable runnable = (Runnable) this.target;
                SerialTaskQueue queue = (SerialTaskQueue) this.argument;
                Intrinsics.checkNotNullParameter(runnable, "$command");
                Intrinsics.checkNotNullParameter(queue, "this$0");
                try {
                    runnable.run();
                    return;
                } finally {
                    // runNext in finally, so the queue moves on even when the command throws.
                    queue.runNext();
                }
            case 27:
                SessionStore store = (SessionStore) this.target;
                JSObject data = (JSObject) this.argument;
                FilesystemPlugin filesystemPlugin = (FilesystemPlugin) store.primary;
                // Media scan only when the legacy implementation exists and the directory is
                // DOCUMENTS or EXTERNAL_STORAGE; the call resolves in every case.
                if (filesystemPlugin.legacyImplementation != null) {
                    String type = (String) store.secondary;
                    if ("DOCUMENTS".equals(type) || "EXTERNAL_STORAGE".equals(type)) {
                        MediaScannerConnection.scanFile(filesystemPlugin.getContext(), new String[]{data.getString("path")}, (String[]) null, (MediaScannerConnection.OnScanCompletedListener) null);
                    }
                }
                ((PluginCall) store.tertiary).resolve(data);
                return;
            default:
                SessionStore failedStore = (SessionStore) this.target;
                Exception exc = (Exception) this.argument;
                Intrinsics.checkNotNullParameter(exc, "error");
                ((PluginCall) failedStore.tertiary).reject("Error downloading file: " + exc.getLocalizedMessage(), exc);
                return;
        }
    }
}
