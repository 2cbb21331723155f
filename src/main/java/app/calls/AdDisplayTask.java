/*
 * Drives the call card for one request in two phases on the main handler, and each run first
 * checks its token against CallCardManager.requestCounter. While the request is still
 * CallCardManager.pendingCall, it waits for minElapsed, or shows full screen at once for call
 * screening. It then clears the pending call and shows the card. A banner card keeps this same
 * task as dismissRunnable and re-posts it every 150 ms to watch for a layout switch. The watch
 * ends once the card is gone, belongs to another call, isShowing is set, or a target layout is
 * chosen.
 */
package app.calls;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Set;

import app.core.AppUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Posted to the main-thread handler to decide when, and in which layout, the call card
 * is shown for a call. Only the task whose token still matches the request counter does
 * anything; while waiting it posts itself again.
 */
public final class AdDisplayTask implements Runnable {
    public final int token;
    public final Context context;
    public final Set keys;
    public final long startTime;
    public final CallerInfo request;
    public final long minElapsed;
    public final ScreenMetrics listener;
    public final long maxElapsed;

    /**
     * All values are fixed at construction. startTime and both thresholds are in
     * SystemClock.uptimeMillis terms, so elapsed time excludes deep sleep.
     */
    public AdDisplayTask(int token, Context context, Set keys, long startTime, CallerInfo request, long minElapsed, ScreenMetrics listener, long maxElapsed) {
        this.token = token;
        this.context = context;
        this.keys = keys;
        this.startTime = startTime;
        this.request = request;
        this.minElapsed = minElapsed;
        this.listener = listener;
        this.maxElapsed = maxElapsed;
    }

    @Override
    public final void run() {
        if (CallCardManager.requestCounter.get() != this.token) {
            // superseded by a newer request
            return;
        }

        CallKind kind = CallUiHelper.resolveKind(this.context, this.keys);
        long elapsed = SystemClock.uptimeMillis() - this.startTime;
        boolean isPending = Intrinsics.areEqual(CallCardManager.pendingCall, this.request);
        ScreenMetrics listener = this.listener;
        if (isPending) {
            boolean busy = kind == CallKind.CALL_SCREEN;
            AdLayout placement = busy ? AdLayout.FULL_SCREEN : (elapsed >= this.minElapsed) ? AdLayout.BANNER : null;
            if (placement == null) {
                // Re-posts for the remaining wait, bounded to 1..150 ms. With minElapsed 500 and
                // elapsed 420 the delay is 80 ms; with elapsed 100 it is 150 ms.
                CallCardManager.mainHandler.postDelayed(this, AppUtils.coerceInLong(this.minElapsed - elapsed, 1L, 150L));
                return;
            }
            // Clearing the pending call first makes later runs of this task take the watch branch
            // below.
            CallCardManager.pendingCall = null;
            long openedAt = SystemClock.uptimeMillis();
            CallCardManager.showCard(this.context, this.request, listener, placement, kind, elapsed, openedAt);
            if (placement == AdLayout.FULL_SCREEN) {
                CallCardManager.dismissRunnable = null;
            } else {
                CallCardManager.dismissRunnable = this;
                CallCardManager.mainHandler.postDelayed(this, 150L);
            }
            return;
        }

        if (CallCardManager.cardView == null || !Intrinsics.areEqual(CallCardManager.currentCall, this.request) || CallCardManager.isShowing) {
            CallCardManager.dismissRunnable = null;
            return;
        }

        AdLayout current = CallCardManager.currentPlacement;
        // A missing placement counts as BANNER, so a BANNER target then causes no re-show.
        if (current == null) {
            current = AdLayout.BANNER;
        }

        // card already shown: full screen for call screening, otherwise the banner once maxElapsed has passed
        AdLayout next;
        if (kind == CallKind.CALL_SCREEN) {
            next = AdLayout.FULL_SCREEN;
        } else if (elapsed >= this.maxElapsed) {
            next = AdLayout.BANNER;
        } else {
            next = null;
        }

        if (next == null) {
            CallCardManager.mainHandler.postDelayed(this, 150L);
            return;
        }

        CallCardManager.dismissRunnable = null;
        AdLayout targetView = next;
        Log.i("HatipArayan", CallUiHelper.describeDismiss(kind == CallKind.CALL_SCREEN ? "call_screen" : "zaman_asimi", elapsed, current, targetView));
        // When the target equals the current layout, only the log line is written and the task is
        // not re-posted.
        if (targetView != current) {
            if (CallCardManager.cardView != null && Intrinsics.areEqual(CallCardManager.currentCall, this.request) && !CallCardManager.isShowing) {
                // The first shownAt is passed to the new card so its open time survives the hide
                // and re-show.
                long openedAt = CallCardManager.shownAt;
                CallCardManager.hideCard();
                CallCardManager.showCard(this.context, this.request, listener, targetView, kind, elapsed, openedAt);
            }
        }
    }
}
