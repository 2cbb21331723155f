/*
 * Immutable record of one send attempt that round-trips through JSON for the stores. toJson and
 * fromJson use the same keys, so a stored attempt reads back with the same field values. copy
 * derives a new stage or result while keeping the identity fields. The nested SendResult goes
 * through its own toJson and fromJson.
 */
package app.telvatec.notify;

import app.upload.SendStage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One attempt at a claimed message job. epoch is the numeric device id sent as X-Device-Id (0 when
 * the server has not given one yet); attemptId keys the attempt in the stores.
 */
public final class SendAttempt {
    public final long epoch;
    public final long jobId;
    public final String leaseId;
    public final String attemptId;
    public final String body;
    public final String phone;
    public final long createdAt;
    public final SendStage stage;
    public final SendResult result;

    public SendAttempt(long epoch, long jobId, String leaseId, String attemptId, String body, String phone,
                       long createdAt, SendStage stage, SendResult result) {
        this.epoch = epoch;
        this.jobId = jobId;
        this.leaseId = leaseId;
        this.attemptId = attemptId;
        this.body = body;
        this.phone = phone;
        this.createdAt = createdAt;
        this.stage = stage;
        this.result = result;
    }

    /** Bit 7 of mask set keeps a.stage, bit 8 keeps a.result; the other fields are always kept. */
    public static SendAttempt copy(SendAttempt a, SendStage stage, SendResult result, int mask) {
        // Mask 384 keeps both, giving an equal copy. Mask 0 takes both from the arguments, so
        // copy(a, s, null, 0) moves a to stage s and clears its result.
        return new SendAttempt(a.epoch, a.jobId, a.leaseId, a.attemptId, a.body, a.phone, a.createdAt,
                (mask & 128) != 0 ? a.stage : stage, (mask & 256) != 0 ? a.result : result);
    }

    /**
     * stage must not be null because its name is taken. A null leaseId or result is written as
     * JSON null, so every key is always present.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("device", epoch)
                .put("job_id", jobId)
                .put("lease_id", leaseId == null ? JSONObject.NULL : leaseId)
                .put("attempt_id", attemptId)
                .put("body", body)
                .put("phone", phone)
                .put("created_at", createdAt)
                .put("stage", stage.name())
                .put("result", result == null ? JSONObject.NULL : result.toJson());
    }

    public static SendAttempt fromJson(JSONObject o) {
        // A missing number reads as 0 and a missing string as empty. lease_id comes back null both
        // when it is explicit JSON null and when the key is absent, because isNull is true in both
        // cases.
        return new SendAttempt(o.optLong("device"), o.optLong("job_id"),
                o.isNull("lease_id") ? null : o.optString("lease_id"), o.optString("attempt_id"),
                o.optString("body"), o.optString("phone"), o.optLong("created_at"),
                SendStage.valueOf(o.optString("stage", SendStage.INTENT.name())),
                SendResult.fromJson(o.optJSONObject("result")));
    }
}
