package concurrent;

import android.os.Handler;
import android.os.Looper;

import dispatch.LooperHandler;

import java.util.concurrent.Executor;

import app.devicesetup.CallStateHelper;

public final class HandlerExecutor implements Executor {

    public final int kind;
    public final Object target;

    public HandlerExecutor(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    public HandlerExecutor(Looper looper) {
        this(0, new LooperHandler(looper, 2));
    }

    @Override
    public final void execute(Runnable runnable) {
        // Kind decides how target is cast. Kinds 0 and 2 post to a LooperHandler. Kind 1 wraps
        // each task so its exceptions are logged. Any other kind posts to the helper's handler.
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((LooperHandler) obj).post(runnable);
                return;
            case 1:
                ((Executor) obj).execute(new WrappedRunnable(runnable, 1));
                return;
            case 2:
                ((LooperHandler) obj).post(runnable);
                return;
            default:
                ((Handler) ((CallStateHelper) obj).stateStore).post(runnable);
                return;
        }
    }

    /**
     * Kind 2, bound to the main looper, so tasks run on the main thread.
     */
    public HandlerExecutor() {
        this(2, new LooperHandler(Looper.getMainLooper()));
        Looper.getMainLooper();
    }
}
