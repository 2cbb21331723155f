/*
 * Holds the WorkManager that Closeables.cancelById cancels work through.
 */
package work;

import androidx.work.WorkManager;

/** The WorkManager instance work is cancelled through. */
public final class WorkRuntime {
    public final WorkManager manager;

    public WorkRuntime(WorkManager manager) {
        this.manager = manager;
    }
}
