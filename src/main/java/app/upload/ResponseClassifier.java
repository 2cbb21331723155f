/*
 * Maps a request's stage, HTTP status and optional server error code to a ResponseAction. The
 * checks run in a fixed order: success, then retryable failures, then stages that ignore other
 * failures, then a recognised code, then 401, and last a per-stage default. Because of this order,
 * a 503 that carries a code still gives RETRY.
 */
package app.upload;

import kotlin.text.Regex;

public abstract class ResponseClassifier {
    /**
     * Captures the value of a code field made only of lowercase letters and underscores, so
     * "code": "lease_lost" yields lease_lost.
     */
    public static final Regex CODE_PATTERN = new Regex("\"code\"\\s*:\\s*\"([a-z_]+)\"");

    public static final ResponseAction classify(RequestStage requestStage, int statusCode, String code) {
        ResponseAction responseAction = ResponseAction.OK;
        if (200 <= statusCode && statusCode < 300) {
            return responseAction;
        }
        // Status 0 or below, any 5xx, 408 and 429 are retried at every stage before the error code
        // is looked at.
        if (statusCode <= 0 || statusCode >= 500 || statusCode == 408 || statusCode == 429) {
            return ResponseAction.RETRY;
        }
        // For cleanup and live close, any other non-2xx status counts as OK.
        if (requestStage == RequestStage.CLEANUP || requestStage == RequestStage.LIVE_CLOSE) {
            return responseAction;
        }
        boolean live = requestStage == RequestStage.LIVE_OPEN || requestStage == RequestStage.LIVE_SAMPLE;
        // A known server error code decides first; otherwise the HTTP status does
        if (code != null) {
            switch (code) {
                case "session_expired":
                    return ResponseAction.KEEP;
                case "result_conflict":
                    return ResponseAction.RECONCILE;
                case "clock_skew":
                    return ResponseAction.WARN_CONTINUE;
                case "device_revoked":
                    if (requestStage == RequestStage.RESULT) {
                        return ResponseAction.PARK;
                    }
                    return live ? ResponseAction.STOP_TRACKING : ResponseAction.STOP_NEW_WORK;
                case "job_gone":
                case "job_cancelled":
                // These three codes decide the action only at BEGIN; at other stages they fall
                // through to the status rules, so RESULT with 409 gives RECONCILE.
                case "lease_lost":
                    if (requestStage == RequestStage.BEGIN) {
                        return ResponseAction.DROP_NOT_SENT;
                    }
                    break;
                case "license_expired":
                case "license_suspended":
                    return live ? ResponseAction.STOP_TRACKING : ResponseAction.HOLD;
                case "client_update_required":
                    return ResponseAction.UPDATE_REQUIRED;
                case "live_tracking_disabled":
                case "session_not_found":
                case "session_closed":
                case "client_session_conflict":
                    if (live) {
                        return ResponseAction.STOP_TRACKING;
                    }
                    break;
                case "sms_sender_required":
                    // This relies on CLAIM and BEGIN being the first two RequestStage constants,
                    // so reordering that enum changes this mapping.
                    int ordinal = requestStage.ordinal();
                    if (ordinal == 0) {
                        return ResponseAction.NOT_SENDER;
                    }
                    if (ordinal == 1) {
                        return ResponseAction.DROP_NOT_SENT;
                    }
                    break;
                default:
                    break;
            }
        }
        // Reached when the code is null, is not recognised, or is a stage-dependent code that did
        // not apply.
        if (statusCode == 401) {
            return ResponseAction.KEEP;
        }
        switch (requestStage) {
            case CLAIM:
            case RECONCILE:
                return ResponseAction.HOLD;
            case BEGIN:
                if (statusCode == 403) {
                    return ResponseAction.HOLD;
                }
                return ResponseAction.DROP_NOT_SENT;
            // At RESULT a 403 holds, while any other status, such as 400 or 409, asks for
            // reconciliation.
            case RESULT:
                if (statusCode == 403) {
                    return ResponseAction.HOLD;
                }
                return ResponseAction.RECONCILE;
            case LIVE_OPEN:
                return ResponseAction.STOP_TRACKING;
            // LIVE_SAMPLE stops tracking only on 403, 404 or 409; a 400 warns and sampling
            // continues.
            case LIVE_SAMPLE:
                if (statusCode != 403 && statusCode != 404 && statusCode != 409) {
                    return ResponseAction.WARN_CONTINUE;
                }
                return ResponseAction.STOP_TRACKING;
            case LIVE_CLOSE:
            case CLEANUP:
                return responseAction;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }
}
