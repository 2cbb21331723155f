/*
 * Serial executor: commands queue in arrival order, and at most one at a time is handed to the
 * delegate. execute and runNext both hold lock, so the queue and active always change together;
 * active is non-null while a task is out with the delegate.
 */
package executors;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import handlers.TaskRunnable;

/** Runs queued tasks one after another on the delegate (WorkManager's SerialExecutorImpl). */
public final class SerialTaskQueue implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor delegate;
    private final Object lock = new Object();
    private Runnable active;

    public SerialTaskQueue(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        synchronized (lock) {
            // Each command is wrapped in a kind-4 TaskRunnable that is given this queue; the next
            // task starts only when runNext is called again.
            tasks.add(new TaskRunnable(4, this, command));
            if (active == null) {
                // If nothing is running, the new task starts at once; otherwise it waits its turn.
                runNext();
            }
        }
    }

    public void runNext() {
        synchronized (lock) {
            // An empty queue leaves active null, so the next execute starts its task immediately.
            active = tasks.poll();
            if (active != null) {
                delegate.execute(active);
            }
        }
    }
}
