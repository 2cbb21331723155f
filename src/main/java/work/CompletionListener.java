/*
 * Callback told when work finishes and whether it needs to be rescheduled.
 */
package work;

import app.devicesetup.WorkKey;

/** WorkManager's ExecutionListener. */
public interface CompletionListener {
    void onFinished(WorkKey key, boolean needsReschedule);
}
