/*
 * Wraps androidx.work.Constraints; getRequiredNetworkRequest gives null when no specific network
 * request is set, and TrackerBlock treats that as nothing to track.
 */
package work;

import android.net.NetworkRequest;

/** androidx.work.Constraints as a work spec carries them. */
public final class Constraints {
    public final androidx.work.Constraints real;

    public Constraints(androidx.work.Constraints real) {
        this.real = real;
    }

    public final NetworkRequest getRequiredNetworkRequest() {
        return real.getRequiredNetworkRequest();
    }
}
