/*
 * Immutable holder of a session's epoch, token and device id; deviceId is boxed, so it can be
 * null.
 */
package app.hatip.core;

/** A session that was replaced or signed out and still has to be closed (app.upload.ReportSender). */
public final class SessionRecord {
    public final String epoch;
    public final String token;
    public final Long deviceId;

    public SessionRecord(String epoch, String token, Long deviceId) {
        this.epoch = epoch;
        this.token = token;
        this.deviceId = deviceId;
    }
}
