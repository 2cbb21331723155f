package app.calls;

import android.content.Context;
import android.os.SystemClock;

import jvmsupport.Intrinsics;

/**
 * Performs the show that BannerShowTask scheduled, if that request is still current.
 */
public final class DelayedBannerUpdate implements Runnable {
    public final int generation;
    public final CallInfo2 request;
    public final Context context;
    public final ScreenMetrics state;
    public final long startTime;

    public DelayedBannerUpdate(int generation, CallInfo2 request, Context context, ScreenMetrics state, long startTime) {
        this.generation = generation;
        this.request = request;
        this.context = context;
        this.state = state;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        // A changed generation or a replaced pending call makes this task stale, and nothing is
        // shown.
        if (CallerOverlay.generation.get() == generation) {
            CallInfo2 pendingCall = CallerOverlay.pendingCall;
            CallInfo2 request = this.request;
            if (Intrinsics.areEqual(pendingCall, request)) {
                // Pending state is cleared first, so a later BannerShowTask for the same call is
                // not blocked by the pending check.
                CallerOverlay.pendingCall = null;
                CallerOverlay.pendingTask = null;
                ScreenMetrics state = this.state;
                boolean canOverlay = OverlayPolicy.canOverlay(state);
                // FULL_SCREEN when overlay is not allowed, or when no banner is wanted and
                // preferFullScreen is TRUE. BANNER when useBanner is set. FIXED otherwise, and a
                // null preferFullScreen counts as false.
                DisplayMode mode = DisplayMode.FULL_SCREEN;
                if (canOverlay) {
                    if (!state.useBanner) {
                        if (!Intrinsics.areEqual(state.preferFullScreen, Boolean.TRUE)) {
                            mode = DisplayMode.FIXED;
                        }
                    } else {
                        mode = DisplayMode.BANNER;
                    }
                }
                // Measured from the start of BannerShowTask. Example: start 1000, now 1650 gives
                // 650.
                long elapsed = SystemClock.uptimeMillis() - startTime;
                long uptimeMillis = SystemClock.uptimeMillis();
                CallerOverlay.show(context, request, state, mode, null, elapsed, uptimeMillis);
            }
        }
    }
}
