package app.api;

import android.content.Context;
import android.os.Build;

import app.upload.SessionProvider;
import app.upload.SessionSnapshot;
import app.upload.TrackingRun;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

/**
 * The location service's one-argument callbacks, chosen by kind.
 * 5 (target LiveSessionManager): invoke(Long) stores a new seq reservation on the current run
 *   (throws IllegalStateException when the write fails).
 * 6 (target Context): invoke(SessionSnapshot) registers this phone with the server (POST /device/register);
 *   returns the state with its device id (also stored with the session), or null when none came.
 */
public final class LiveSessionCallbacks implements Function1 {
    public final int kind;
    public final Object target;

    public LiveSessionCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 5: {
                LiveSessionManager lsm = (LiveSessionManager) target;
                long reserved = ((Number) value).longValue();
                synchronized (LiveSessionManager.LOCK) {
                    TrackingRun current = lsm.currentSession;
                    TrackingRun stored = lsm.store.loadTrackingRun();
                    if (current != null && stored != null && Objects.equals(stored.runId, current.runId)) {
                        TrackingRun updated = TrackingRun.copy(stored, null, reserved, 383);
                        lsm.store.writeTrackingRun(updated);
                        lsm.currentSession = TrackingRun.copy(current, null, reserved, 383);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                // POST /device/register {name} -> {device_id}; the id is kept with the session.
                SessionSnapshot state = (SessionSnapshot) value;
                if (state.deviceId == null) return null;
                ApiResponse r;
                try {
                    r = LiveApi.request("POST", "/device/register", state.deviceId,
                            new JSONObject().put("name", Build.MODEL), null);
                } catch (JSONException e) {
                    return null;
                }
                if (r.status < 200 || r.status >= 300 || r.body == null || !r.body.has("device_id")) return null;
                SessionSnapshot registered = state.withServer(r.body.optLong("device_id"), state.simId);
                SessionProvider.session((Context) target).update(state, registered);
                return registered;
            }
            default:
                throw new IllegalStateException("LiveSessionCallbacks kind " + kind);
        }
    }
}
