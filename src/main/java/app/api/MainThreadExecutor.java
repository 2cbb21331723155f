/*
 * Executor that posts each Runnable to the given Handler's queue. Tasks run later, in posting
 * order, on that Handler's looper thread.
 */
package app.api;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final Handler handler;

    public MainThreadExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(@NonNull final Runnable r) {
        handler.post(r);
    }
}
