/*
 * Holds only the launcher; work is stopped by passing its token and an int reason to
 * Launcher.stop.
 */
package scheduling;

import work.WorkToken;

/** WorkManager's WorkTimeLimiter: stops work through its launcher when the limit is reached. */
public final class WorkStopper {
    /** WorkLauncher.stopWork(token, reason). */
    public interface Launcher {
        void stop(WorkToken token, int reason);
    }

    public final Launcher launcher;

    public WorkStopper(Launcher launcher) {
        this.launcher = launcher;
    }
}
