/*
 * Immutable value holding one session's account, token, epoch, server device id, SIM and state;
 * SessionTracker stores it and replaces it whole on every change.
 */
package app.upload;

/**
 * One snapshot of the signed-in session. deviceId is the bearer token, device the id the server
 * gave this phone, simId the chosen SIM subscription. Snapshots are never changed; copy makes a new one.
 */
public final class SessionSnapshot {
    /**
     * The signed-out value with every field null and state CLOSED; the tracker starts from it and
     * returns to it on sign-out or an unreadable store.
     */
    public static final SessionSnapshot EMPTY = new SessionSnapshot(null, null, null, null, null, SessionState.CLOSED);

    public final String account;
    public final String deviceId;
    public final String epoch;
    public final Long device;
    public final Integer simId;
    public final SessionState state;

    public SessionSnapshot(String account, String deviceId, String epoch, Long device, Integer simId, SessionState state) {
        this.account = account;
        this.deviceId = deviceId;
        this.epoch = epoch;
        this.device = device;
        this.simId = simId;
        this.state = state;
    }

    /** The same session with the server device id and the SIM replaced. */
    public SessionSnapshot withServer(Long device, Integer simId) {
        // Account, token, epoch and state are kept, so isCurrent still matches the result against
        // the original.
        return new SessionSnapshot(account, deviceId, epoch, device, simId, state);
    }
}
