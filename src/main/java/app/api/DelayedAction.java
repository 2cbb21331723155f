/*
 * Wraps a task so that it runs on an executor only if its tracking generation is still current at
 * the moment the executor runs it. The check is made again at run time, not only when the task is
 * queued.
 */
package app.api;

import kotlin.jvm.functions.Function0;

public final class DelayedAction implements Runnable {
    public final int kind;
    public final TrackingState state;
    public final int generation;
    public final Function0 action;

    public DelayedAction(TrackingState state, int generation, Function0 action, int kind) {
        this.kind = kind;
        this.state = state;
        this.generation = generation;
        this.action = action;
    }

    @Override
    public final void run() {
        // Both kind values make the same check. Kind records which TrackingState method queued the
        // task: 0 comes from runLaterIfCurrent and 1 from runIfCurrent.
        switch (kind) {
            case 0:
                if (state.isCurrent(generation)) {
                    action.invoke();
                }
                break;
            default:
                if (state.isCurrent(generation)) {
                    action.invoke();
                }
        }
    }
}
