/*
 * Runs one deferred step chosen by kind: either opening the main screen for a customer id, or
 * showing a saved name and id in the in-call bar.
 */
package app.calls;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telvatec.app.MainActivity;

import kotlin.Unit;
import functions.Task;
import result.ResultUtil;

public final class DeferredAction implements Task {

    public final int kind;
    /**
     * Its type depends on kind: a Context for kind 0, and the saved name String for every other
     * kind.
     */
    public final Object target;
    public final long id;

    public DeferredAction(Object target, long id, int kind) {
        this.kind = kind;
        this.target = target;
        this.id = id;
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        long id = this.id;
        Object target = this.target;
        switch (kind) {
            // The call screen is hidden first, then MainActivity starts with the id as its
            // customer extra; FLAG_ACTIVITY_NEW_TASK lets an activity start from a non-Activity
            // context.
            case 0:
                {
                    Context appContext = (Context) target;
                    Handler handler = CallScreenHub.mainHandler;
                    CallScreenHub.hide();
                    Intent intent = new Intent(appContext, MainActivity.class).putExtra("com.telvatec.app.CUSTOMER", id)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A failure to start is caught and passed to ResultUtil.failure, so call()
                    // still returns Unit.
                    try {
                        appContext.startActivity(intent);
                    } catch (Throwable th) {
                        ResultUtil.failure(th);
                    }
                    return unit;
                }
            default:
                {
                    String name = (String) target;
                    CallScreenHub.mode = BarMode.SAVED;
                    CallScreenHub.savedName = name;
                    CallScreenHub.savedCustomerId = id;
                    // Shown in the in-call bar (its context is known once a bar has been up).
                    if (CallScreenHub.context != null) {
                        CallScreenHub.render(CallScreenHub.context);
                    }
                    return unit;
                }
        }
    }
}
