/*
 * A thread factory that gives every thread the same name. Each thread runs a kind-17 TaskRunnable
 * that holds both the task and this factory, which carries priority and threadPolicy.
 */
package threads;

import android.os.StrictMode;

import java.util.concurrent.ThreadFactory;

import handlers.TaskRunnable;

/** Threads that set their priority and StrictMode policy before the task (TaskRunnable kind 17). */
public final class PriorityThreadFactory implements ThreadFactory {
    public final String name;
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;

    public PriorityThreadFactory(String name, int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.name = name;
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The thread is returned unstarted; starting it is left to the caller.
        return new Thread(new TaskRunnable(17, this, runnable), name);
    }
}
