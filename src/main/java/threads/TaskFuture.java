package threads;

import futures.CompletableValue;

/** The future a submitted Callable completes (TaskRunnable kind 18). */
public final class TaskFuture extends CompletableValue {
}
