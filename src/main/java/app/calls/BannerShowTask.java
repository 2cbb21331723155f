/*
 * Runnable that, for one caller request, either moves a card already on screen to full screen or
 * starts a new show. It acts only while its generation still equals CallCardManager.requestCounter
 * and the request differs from CallCardManager.lastCall, so outdated or dismissed requests do
 * nothing. For a new show it hides any card, marks the request pending, registers a call-state
 * listener if none is held, then hands off to an AdDisplayTask (banner mode) or a
 * DelayedBannerUpdate, keeping that task in CallCardManager.dismissRunnable. All shared state is
 * the static fields of CallCardManager.
 */
package app.calls;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import kotlin.ResultKt;
import jvmsupport.Intrinsics;
import kotlin.Pair;

import java.util.Set;

public final class BannerShowTask implements Runnable {
    /**
     * Value of CallCardManager.requestCounter when this task was created; once a newer request
     * bumps the counter, run does nothing.
     */
    public final int generation;
    public final CallerInfo request;
    public final Context context;
    /**
     * A retry raises the start delay from 0 to 650 ms (when overlay is allowed) and the banner
     * wait from 300 to 1200 ms.
     */
    public final boolean fromRetry;

    public BannerShowTask(int generation, CallerInfo request, Context context, boolean fromRetry) {
        this.generation = generation;
        this.request = request;
        this.context = context;
        this.fromRetry = fromRetry;
    }

    @Override
    public final void run() {
        int currentGeneration = CallCardManager.requestCounter.get();
        int generation = this.generation;
        if (currentGeneration == generation) {
            CallerInfo dismissedCall = CallCardManager.lastCall;
            CallerInfo request = this.request;
            if (!Intrinsics.areEqual(dismissedCall, request)) {
                Context context = this.context;
                // First branch: a card for this same request is already up, so only an upgrade to
                // full screen is considered and nothing new is shown.
                if (CallCardManager.cardView != null && Intrinsics.areEqual(CallCardManager.currentCall, request)) {
                    AdLayout shownMode = CallCardManager.currentPlacement;
                    AdLayout banner = AdLayout.BANNER;
                    // Only BANNER or FIXED placements qualify, and not while
                    // CallCardManager.isShowing is set.
                    if ((shownMode == banner || shownMode == AdLayout.FIXED) && !CallCardManager.isShowing) {
                        ScreenMetrics state = CallUiHelper.readState(context);
                        if (CallUiHelper.canOverlay(state) && state.useBanner) {
                            CallKind screen = CallUiHelper.resolveKind(context, CallUiHelper.callScreenPackages(context));
                            CallKind callScreen = CallKind.CALL_SCREEN;
                            if (screen == callScreen) {
                                // A second call while the banner is shown switches to full screen
                                AdLayout fullScreen = AdLayout.FULL_SCREEN;
                                Log.i("HatipArayan", CallUiHelper.describeDismiss("ikinci_cagri", -1L, banner, fullScreen));
                                // The card state is checked again just before hiding, and shownAt
                                // is read before hideCard so the full-screen card is given the
                                // earlier show time.
                                if (CallCardManager.cardView != null && Intrinsics.areEqual(CallCardManager.currentCall, request) && !CallCardManager.isShowing) {
                                    long shownAt = CallCardManager.shownAt;
                                    CallCardManager.hideCard();
                                    // -1 goes where DelayedBannerUpdate passes the measured
                                    // elapsed time, matching the -1 in the log line, and
                                    // callScreen goes where DelayedBannerUpdate passes null.
                                    CallCardManager.showCard(context, request, state, fullScreen, callScreen, -1L, shownAt);
                                    return;
                                }
                            }
                        }
                    }
                } else if (!Intrinsics.areEqual(CallCardManager.pendingCall, request)) {
                    CallCardManager.hideCard();
                    ScreenMetrics state = CallUiHelper.readState(context);
                    // startTime is carried into the follow-up task, which subtracts it to get the
                    // wait before the card appears.
                    long startTime = SystemClock.uptimeMillis();
                    boolean fromRetry = this.fromRetry;
                    long delay;
                    // Example: a retry with overlay allowed waits 650 ms; a first attempt, or a
                    // retry without overlay, waits 0 ms.
                    if (fromRetry && CallUiHelper.canOverlay(state)) {
                        delay = 650L;
                    } else {
                        delay = 0L;
                    }
                    // Set before scheduling so that a later BannerShowTask for the same request
                    // takes the no-op path and DelayedBannerUpdate can confirm its request is
                    // still current.
                    CallCardManager.pendingCall = request;
                    // The call-state listener is registered only once, and the registration is
                    // kept in CallCardManager.receiverHolder.
                    if (CallCardManager.receiverHolder == null) {
                        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
                        if (telephonyManager != null) {
                            // callStateReceived is cleared before the new listener exists, so any
                            // state it reports comes from this registration.
                            CallCardManager.callStateReceived = false;
                            CallStateOwner handler = new CallStateOwner(context, 1);
                            try {
                                // API 31 and above use registerTelephonyCallback on the main
                                // executor; older versions use the PhoneStateListener API.
                                if (Build.VERSION.SDK_INT >= 31) {
                                    CallStateMonitor callback = new CallStateMonitor(handler);
                                    telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callback);
                                    CallCardManager.receiverHolder = new Pair(telephonyManager, callback);
                                } else {
                                    CallStateListener listener = new CallStateListener(handler);
                                    // 32 = PhoneStateListener.LISTEN_CALL_STATE
                                    telephonyManager.listen(listener, 32);
                                    CallCardManager.receiverHolder = new Pair(telephonyManager, listener);
                                }
                            } catch (Throwable e) {
                                // Registration failures are swallowed. receiverHolder stays
                                // null, so the next show tries to register again.
                                ResultKt.createFailure(e);
                            }
                        }
                    }
                    // Banner mode runs AdDisplayTask at once on this thread, with the call-screen
                    // packages, the delay and a wait of 1200 ms on retry or 300 ms otherwise.
                    if (CallUiHelper.canOverlay(state) && state.useBanner) {
                        Set packages = CallUiHelper.callScreenPackages(context);
                        long waitMillis = fromRetry ? 1200L : 300L;
                        AdDisplayTask pollTask = new AdDisplayTask(generation, context, packages, startTime, request, delay, state, waitMillis);
                        CallCardManager.dismissRunnable = pollTask;
                        pollTask.run();
                    } else {
                        DelayedBannerUpdate update = new DelayedBannerUpdate(generation, request, context, state, startTime);
                        CallCardManager.dismissRunnable = update;
                        // A zero delay shows at once. Otherwise the update is posted on
                        // CallCardManager.mainHandler.
                        if (delay == 0L) {
                            update.run();
                        } else {
                            CallCardManager.mainHandler.postDelayed(update, delay);
                        }
                    }
                }
            }
        }
    }
}
