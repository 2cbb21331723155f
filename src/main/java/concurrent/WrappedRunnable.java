package concurrent;

import logging.LogHelper;

public final class WrappedRunnable implements Runnable {

    public final int kind;
    public final Runnable delegate;

    public WrappedRunnable(Runnable runnable, int i) {
        this.kind = i;
        this.delegate = runnable;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Runnable runnable = this.delegate;
        switch (i) {
            case 0:
                // Sets the current thread to the default priority (0) before running the task.
                android.os.Process.setThreadPriority(0);
                runnable.run();
                return;
            case 1:
                try {
                    runnable.run();
                    return;
                } catch (Exception e) {
                    LogHelper.logFailure("Executor", "Background execution failure.", e);
                    return;
                }
            default:
                runnable.run();
                return;
        }
    }

    @Override
    public String toString() {
        // Only kind 2 reports the wrapped task's toString.
        switch (this.kind) {
            case 2:
                return this.delegate.toString();
            default:
                return super.toString();
        }
    }
}
