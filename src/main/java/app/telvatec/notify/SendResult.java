/*
 * Immutable send outcome with a JSON form. The part counts and the reason may be null, and they
 * are written as explicit JSON nulls.
 */
package app.telvatec.notify;

import org.json.JSONException;
import org.json.JSONObject;

/** Result of one send: status, parts confirmed, parts in all, and the failure reason. */
public final class SendResult {
    public final SendStatus status;
    public final Integer sent;
    public final Integer total;
    public final String reason;

    public SendResult(SendStatus status, Integer sent, Integer total, String reason) {
        this.status = status;
        this.sent = sent;
        this.total = total;
        this.reason = reason;
    }

    /** Wire form: {status, parts_sent, parts_total, error}. */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("status", status.name().toLowerCase(java.util.Locale.ROOT))
                .put("parts_sent", sent == null ? JSONObject.NULL : sent)
                .put("parts_total", total == null ? JSONObject.NULL : total)
                .put("error", reason == null ? JSONObject.NULL : reason);
    }

    public static SendResult fromJson(JSONObject o) {
        if (o == null) return null;
        // A null object gives null. The status is upper-cased back, so a missing or unknown status
        // makes valueOf throw. An absent count or error key reads as null.
        return new SendResult(SendStatus.valueOf(o.optString("status").toUpperCase(java.util.Locale.ROOT)),
                o.isNull("parts_sent") ? null : o.optInt("parts_sent"),
                o.isNull("parts_total") ? null : o.optInt("parts_total"),
                o.isNull("error") ? null : o.optString("error"));
    }
}
