package app.calls;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import assist.CardSlot;

/**
 * Drags the overlay card vertically. A move past the touch slop (state.id) starts the drag; on
 * release the position is saved as a fraction of the screen height under the anchor's key.
 */
public final class CardTouchListener implements View.OnTouchListener {
    public final View view;
    public final ScreenState state;
    public final WindowManager.LayoutParams params;
    public final AdLayout placement;
    public final ScreenMetrics metrics;
    public final AssistStorage storage;
    public final CardSlot anchor;
    public final WindowManager windowManager;

    public CardTouchListener(View view, ScreenState state, WindowManager.LayoutParams params, AdLayout placement, ScreenMetrics metrics, AssistStorage storage, CardSlot anchor, WindowManager windowManager) {
        this.view = view;
        this.state = state;
        this.params = params;
        this.placement = placement;
        this.metrics = metrics;
        this.storage = storage;
        this.anchor = anchor;
        this.windowManager = windowManager;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state.offset = event.getRawY();
                state.point = new IntPair(params.x, params.y);
                state.active = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getRawY() - state.offset;
                if (!state.active && Math.abs(dy) > state.id) {
                    state.active = true;
                }
                if (state.active) {
                    Bounds range = CardGeometry.yRange(placement, metrics, view.getHeight());
                    params.y = Math.max(range.min, Math.min(range.max, Math.round(state.point.second + dy)));
                    try {
                        windowManager.updateViewLayout(view, params);
                    } catch (Throwable th) {
                        kotlin.ResultKt.createFailure(th);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state.active) {
                    state.active = false;
                    storage.prefs.edit().putFloat(AssistStorage.locationKey(anchor), params.y / (float) metrics.heightPx).apply();
                }
                return true;
            default:
                return false;
        }
    }
}
