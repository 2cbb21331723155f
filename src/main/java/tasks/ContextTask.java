/*
 * A Runnable that does one piece of work on a context, chosen by kind.
 */
package tasks;

import android.content.Context;

import app.calls.CallSyncHelper;

/** Background work on a context; kind 4 (after sign-in) sets up the caller-directory sync if it is on. */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                // Whether sync is set up is left to scheduleIfEnabled, which gets the same
                // context.
                CallSyncHelper.INSTANCE.scheduleIfEnabled(context);
                return;
            default:
                // Any other kind fails on the running thread with an IllegalStateException that
                // names the kind.
                throw new IllegalStateException("ContextTask kind " + kind);
        }
    }
}
