package concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    public final ThreadFactory delegate = Executors.defaultThreadFactory();
    public final String prefix;

    public NamedThreadFactory(String str) {
        this.prefix = str;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // Kind 0 resets the new thread to priority 0 before the task runs.
        WrappedRunnable wrapped = new WrappedRunnable(runnable, 0);
        Thread thread = this.delegate.newThread(wrapped);
        String str = this.prefix;
        // Every thread gets the same name, with no counter added.
        thread.setName(str);
        return thread;
    }
}
