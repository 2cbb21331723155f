/*
 * Holds one call outcome and turns it into JSON; toJson builds a new object on every call, so
 * callers may change the result freely.
 */
package assist;

import org.json.JSONException;
import org.json.JSONObject;

/** One call outcome waiting in the kuyruk queue for upload: when, the device's event id, the number and answered/missed/rejected. */
public final class CallLogEntry {
    public final long occurredAt;
    public final String deviceEventId;
    public final String phone;
    public final String outcome;

    public CallLogEntry(long occurredAt, String deviceEventId, String phone, String outcome) {
        this.occurredAt = occurredAt;
        this.deviceEventId = deviceEventId;
        this.phone = phone;
        this.outcome = outcome;
    }

    /** The queue file's and the server's shape: {device_event_id, phone, outcome, occurred_at}. */
    public final JSONObject toJson() {
        try {
            return new JSONObject().put("device_event_id", deviceEventId).put("phone", phone)
                    .put("outcome", outcome).put("occurred_at", occurredAt);
        } catch (JSONException e) {
            // A null deviceEventId, phone or outcome is not written as JSON null: put with a null
            // value leaves that key out. The checked JSONException is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
