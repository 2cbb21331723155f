/*
 * Queues a Task on a Handler of the main looper, so call runs later on the main thread, never
 * inline.
 */
package assist;

import android.os.Handler;
import android.os.Looper;

import functions.Task;

/** Runs a task on the main thread. */
public final class MainThread {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    public static void post(Task task) {
        handler.post(task::call);
    }
}
