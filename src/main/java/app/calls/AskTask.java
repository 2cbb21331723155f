package app.calls;

import android.content.Context;

/** Kind 0: asks, in the in-call bar, whether the unregistered caller of the pending ask is added as a customer. */
public final class AskTask implements Runnable {
    public final int kind;
    public final AskPending pending;
    public final Context context;

    public AskTask(int kind, AskPending pending, Context context) {
        this.kind = kind;
        this.pending = pending;
        this.context = context;
    }

    @Override
    public void run() {
        CallScreenHub.mode = BarMode.QUESTION;
        CallScreenHub.render(context.getApplicationContext());
    }
}
