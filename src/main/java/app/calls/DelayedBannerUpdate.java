/*
 * Runnable that performs the card show queued by BannerShowTask outside banner polling, either at
 * once or after a delay on CallCardManager.mainHandler. It acts only if its generation still
 * matches CallCardManager.requestCounter and the request is still CallCardManager.pendingCall. It
 * then clears pendingCall and dismissRunnable, picks a layout and calls showCard.
 */
package app.calls;

import android.content.Context;
import android.os.SystemClock;

import jvmsupport.Intrinsics;

public final class DelayedBannerUpdate implements Runnable {
    public final int generation;
    public final CallerInfo request;
    public final Context context;
    public final ScreenMetrics state;
    public final long startTime;

    public DelayedBannerUpdate(int generation, CallerInfo request, Context context, ScreenMetrics state, long startTime) {
        this.generation = generation;
        this.request = request;
        this.context = context;
        this.state = state;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        if (CallCardManager.requestCounter.get() == generation) {
            CallerInfo pendingCall = CallCardManager.pendingCall;
            CallerInfo request = this.request;
            if (Intrinsics.areEqual(pendingCall, request)) {
                CallCardManager.pendingCall = null;
                CallCardManager.dismissRunnable = null;
                ScreenMetrics state = this.state;
                boolean canOverlay = CallUiHelper.canOverlay(state);
                AdLayout mode = AdLayout.FULL_SCREEN;
                // No overlay gives FULL_SCREEN; overlay with useBanner gives BANNER; overlay
                // without useBanner gives FULL_SCREEN only when preferFullScreen is TRUE,
                // otherwise FIXED, so null counts as not TRUE.
                if (canOverlay) {
                    if (!state.useBanner) {
                        if (!Intrinsics.areEqual(state.preferFullScreen, Boolean.TRUE)) {
                            mode = AdLayout.FIXED;
                        }
                    } else {
                        mode = AdLayout.BANNER;
                    }
                }
                // Wait since BannerShowTask took startTime, e.g. at least 650 ms for a delayed
                // retry.
                long elapsed = SystemClock.uptimeMillis() - startTime;
                long uptimeMillis = SystemClock.uptimeMillis();
                CallCardManager.showCard(context, request, state, mode, null, elapsed, uptimeMillis);
            }
        }
    }
}
