/*
 * Immutable wrapper around one work key.
 */
package work;

import app.devicesetup.WorkKey;

/** WorkManager's StartStopToken. */
public final class WorkToken {
    public final WorkKey id;

    public WorkToken(WorkKey id) {
        this.id = id;
    }
}
