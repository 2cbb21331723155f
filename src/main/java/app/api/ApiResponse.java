package app.api;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Decoded API reply: HTTP status, JSON body and the error code, when present. */
public final class ApiResponse {
    public final int status;
    @Nullable public final JSONObject body;
    @Nullable public final String errorCode;

    /**
     * The parameter order differs from the field order: body, error code, then status.
     */
    public ApiResponse(@Nullable JSONObject body, @Nullable String errorCode, int status) {
        this.status = status;
        this.body = body;
        this.errorCode = errorCode;
    }

    /** The field order, as LiveApi.request builds it. */
    public ApiResponse(int status, @Nullable JSONObject body, @Nullable String errorCode) {
        this(body, errorCode, status);
    }
}
