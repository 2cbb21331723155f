package tasks;

import com.google.android.gms.tasks.TaskCompletionSource;

/** The task that Tasks.call completes (a TaskCompletionSource). */
public final class TaskResult {
    public final TaskCompletionSource<Object> source = new TaskCompletionSource<>();

    public final void setResult(Object result) {
        source.setResult(result);
    }

    public final void setError(Exception e) {
        source.setException(e);
    }
}
