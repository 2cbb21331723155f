/*
 * Persists at most one TrackingRun as a JSON string under a single prefs key. toJson and
 * loadTrackingRun mirror each other field by field: null strings are stored as JSON null and read
 * back as null. Writes use commit, so they finish before the method returns; saveTrackingRun
 * ignores the result, while writeTrackingRun turns a failed write into an exception.
 */
package app.devicesetup;

import android.content.Context;
import android.content.SharedPreferences;

import app.upload.ActiveClosing;
import app.upload.BootTime;
import app.upload.TrackingRun;

import org.json.JSONException;
import org.json.JSONObject;

/** Stores the one current location-sharing run (SharedPreferences "konum_turu", key "run", as JSON). */
public final class RunTracker {
    private final SharedPreferences prefs;

    public RunTracker(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("konum_turu", Context.MODE_PRIVATE);
    }

    /** The stored run, or null (also when the stored text cannot be read). */
    public TrackingRun loadTrackingRun() {
        // If no run is stored, or discardRun has removed it, the result is null.
        String text = prefs.getString("run", null);
        if (text == null) return null;
        try {
            JSONObject j = new JSONObject(text);
            // This key is optional; when it is absent, the run has no startedBoot.
            JSONObject boot = j.optJSONObject("startedBoot");
            // runId, phase and seqReserved are required, and so is elapsedMs inside startedBoot;
            // if any is missing, JSONException is thrown and the result is null.
            return new TrackingRun(j.getString("runId"), str(j, "accountKey"), str(j, "epoch"), str(j, "tokenHash"),
                    str(j, "liveSessionId"), str(j, "priority"), ActiveClosing.valueOf(j.getString("phase")),
                    j.getLong("seqReserved"),
                    boot == null ? null : new BootTime(str(boot, "bootId"), boot.getLong("elapsedMs")));
        } catch (JSONException | IllegalArgumentException e) {
            // IllegalArgumentException comes from valueOf on an unknown phase name; either failure
            // reads as null.
            return null;
        }
    }

    /** The stored run; ACTIVE or CLOSING (the caller checks the phase). */
    public TrackingRun activeSession() {
        return loadTrackingRun();
    }

    /** Stores the run; a failed write is not reported. */
    public void saveTrackingRun(TrackingRun run) {
        prefs.edit().putString("run", toJson(run)).commit();
    }

    /** Stores the run; throws IllegalStateException when the write fails. */
    public void writeTrackingRun(TrackingRun run) {
        if (!prefs.edit().putString("run", toJson(run)).commit()) {
            throw new IllegalStateException("tracking run not written");
        }
    }

    /** Removes the stored run if it is the one with this id. */
    public void discardRun(String runId) {
        TrackingRun stored = loadTrackingRun();
        // An unreadable stored run also reads as null here, so it is removed as well; a run with
        // another id is kept.
        if (stored == null || stored.runId.equals(runId)) {
            prefs.edit().remove("run").commit();
        }
    }

    /** Marks an ACTIVE run CLOSING, so the background closer ends it on the server. */
    public void closeSession(TrackingRun run) {
        if (run.phase == ActiveClosing.ACTIVE) {
            // Writes the passed run in place of whatever is stored; a run already CLOSING is left
            // as it is.
            saveTrackingRun(run.withPhase(ActiveClosing.CLOSING));
        }
    }

    private static String str(JSONObject j, String key) {
        // A missing key and a JSON null both give null, which matches the JSONObject.NULL that
        // toJson writes.
        return j.isNull(key) ? null : j.optString(key);
    }

    private static String toJson(TrackingRun run) {
        try {
            // Null strings are written as JSONObject.NULL so the key stays present, because put
            // with a plain null would remove it. The phase is stored by name() to match the
            // valueOf used when loading.
            JSONObject j = new JSONObject()
                    .put("runId", run.runId)
                    .put("accountKey", run.accountKey == null ? JSONObject.NULL : run.accountKey)
                    .put("epoch", run.epoch == null ? JSONObject.NULL : run.epoch)
                    .put("tokenHash", run.tokenHash == null ? JSONObject.NULL : run.tokenHash)
                    .put("liveSessionId", run.liveSessionId == null ? JSONObject.NULL : run.liveSessionId)
                    .put("priority", run.priority == null ? JSONObject.NULL : run.priority)
                    .put("phase", run.phase.name())
                    .put("seqReserved", run.seqReserved);
            if (run.startedBoot != null) {
                j.put("startedBoot", new JSONObject()
                        .put("bootId", run.startedBoot.bootId == null ? JSONObject.NULL : run.startedBoot.bootId)
                        .put("elapsedMs", run.startedBoot.elapsedMs));
            }
            return j.toString();
        } catch (JSONException e) {
            // put declares the checked JSONException, so it is rethrown here as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
