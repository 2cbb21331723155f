/*
 * One class in two roles, chosen by the factory: lease makes a tracker lease and attempts makes
 * the three-file SMS attempt store. The store methods cast primary, secondary and tertiary to
 * KeyValueStore, so they belong only to instances from attempts. writeEntry and decodeAll are the
 * write and read paths, and decodeAll moves entries it cannot parse to the quarantine file.
 */
package app.sms.session;

import android.content.Context;

import app.storage.KeyValueStore;
import app.telvatec.notify.SendAttempt;
import app.upload.SessionTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three values held together. As a lease from SessionTracker.acquire/runSend, primary is the
 * block's result and release() (also ensureStarted()) ends the lease; the tracker holds pending
 * closings back while leases are out. As the SMS attempt store, primary holds the active attempts
 * and secondary the parked ones (both KeyValueStore).
 */
public class SessionStore {
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    /**
     * Non-null only while a lease is live; swapping it to null under this object's lock means
     * releaseLease runs at most once even if several threads release together.
     */
    private SessionTracker owner;

    public SessionStore(Object primary, Object secondary, Object tertiary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /** A lease of tracker whose block returned result. */
    public static SessionStore lease(SessionTracker tracker, Object result) {
        SessionStore store = new SessionStore(result, null, null);
        store.owner = tracker;
        return store;
    }

    /** Ends the lease (once). */
    public final void release() {
        SessionTracker tracker;
        synchronized (this) {
            tracker = owner;
            owner = null;
        }
        // releaseLease is called after the lock is left, so the tracker's own locking never nests
        // inside this object's monitor.
        if (tracker != null) {
            tracker.releaseLease();
        }
    }

    public final void ensureStarted() {
        // Calling release, ensureStarted or both still ends the lease only once.
        release();
    }

    // --- SMS attempt store (H5): primary active attempts, secondary parked, tertiary quarantine ---

    /** The attempt store: one prefs file each for active, parked and quarantined attempts (key attemptId). */
    public static SessionStore attempts(Context context) {
        return new SessionStore(new KeyValueStore(context, "telvatec_sms_active"),
                new KeyValueStore(context, "telvatec_sms_parked"), new KeyValueStore(context, "telvatec_sms_quarantine"));
    }

    /** Stores the attempt in its current stage as the active entry; throws when the write fails. */
    public final void writeEntry(SendAttempt a) {
        String encoded;
        try {
            encoded = a.toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // putPair commits synchronously, so false means the disk write failed and the attempt has
        // no stored record.
        if (!((KeyValueStore) primary).putPair(a.attemptId, encoded)) {
            throw new IllegalStateException("Girişim kaydı cihaza yazılamadı");
        }
    }

    /** The parked form of an attempt: the attempt with its last active entry (active, may be null). */
    public static String encodeEntry(SendAttempt a, String active) {
        // JSON null keeps the active key present when there is no active entry, since put with a
        // plain null would remove it.
        try {
            JSONObject o = a.toJson();
            o.put("active", active == null ? JSONObject.NULL : active);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public final List<SendAttempt> listPendingEntries() {
        return decodeAll((KeyValueStore) primary);
    }

    public final List<SendAttempt> listEntries() {
        return decodeAll((KeyValueStore) secondary);
    }

    public final KeyValueStore getQuarantine() {
        return (KeyValueStore) tertiary;
    }

    /** Unreadable entries are moved to the quarantine store. */
    private List<SendAttempt> decodeAll(KeyValueStore store) {
        // keys returns a copy, so deleting a bad entry inside the loop does not disturb it. An
        // entry leaves its store only after the quarantine write commits, so a failed move keeps
        // it to be found on the next read. Order follows a HashSet and is not stable.
        List<SendAttempt> list = new ArrayList<>();
        for (String key : store.keys()) {
            String raw = store.getString(key);
            // A key removed after keys was taken reads as null and is skipped.
            if (raw == null) continue;
            try {
                list.add(SendAttempt.fromJson(new JSONObject(raw)));
            } catch (JSONException | IllegalArgumentException e) {
                if (getQuarantine().putPair(key, raw)) store.putPair(key, null);
            }
        }
        return list;
    }
}
