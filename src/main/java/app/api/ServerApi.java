package app.api;

import app.net.HttpResult;

import org.json.JSONObject;

/** The live API's calls as the sample and heartbeat tasks make them (LiveApi). */
public final class ServerApi {
    private ServerApi() {
    }

    public static HttpResult request(String method, String path, String token, JSONObject body, Long deviceId) {
        ApiResponse r = LiveApi.request(method, path, token, body, deviceId);
        return new HttpResult(r.status, r.body, r.errorCode);
    }

    public static JSONObject locationToJson(Fix fix) {
        return LiveApi.locationToJson(fix);
    }

    public static app.notify.ApiResponse sendLocation(String token, String sessionId, String sampleId, long seq, Fix fix, Long deviceId) {
        return LiveApi.sendLocation(token, sessionId, sampleId, seq, fix, deviceId);
    }

    public static app.notify.ApiResponse sendHeartbeat(String token, String sessionId, String heartbeatId, Long deviceId) {
        return LiveApi.sendHeartbeat(token, sessionId, heartbeatId, deviceId);
    }
}
