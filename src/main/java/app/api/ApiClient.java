package app.api;

import org.json.JSONObject;

/**
 * The live API as the location code holds it (LiveApi implements it; LocationSuppliers kind 9
 * gives the instance): the server's live support as an instance call, the raw request and the end
 * of a live session as static calls.
 */
public interface ApiClient {
    Boolean checkLiveSupport(String token);

    static ApiResponse request(String method, String path, String token, JSONObject body, Long deviceId) {
        return LiveApi.request(method, path, token, body, deviceId);
    }

    static app.notify.ApiResponse endLiveSession(Long deviceId, String token, String sessionId) {
        return LiveApi.endLocation(deviceId, token, sessionId);
    }
}
