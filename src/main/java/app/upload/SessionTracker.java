/*
 * Holds the current session snapshot and the sessions still to be closed, mirrored as one JSON
 * string under the key "session" in the KeyValueStore. Every method takes the reentrant lock, so
 * each check and write is atomic against the others. Changes go through write, which commits to
 * storage before touching memory. acquire and runSend run a block only while a given snapshot is
 * current and count a lease, which awaitLeases waits on before closings are sent.
 */
package app.upload;

import app.hatip.core.SessionRecord;
import app.hatip.core.SessionWriteException;
import app.result.Outcome;
import app.sms.session.SessionStore;
import app.storage.KeyValueStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in session of this phone (one per process, see SessionProvider), kept in
 * SharedPreferences so it survives restarts. Sessions replaced by open() or ended by
 * clearAuthentication() stay as closings until SessionProvider.prefetch has closed them on the
 * server; their epochs stay in knownEpochs until then.
 */
public final class SessionTracker {
    private static final String KEY = "session";

    /**
     * Reentrant because update and acquire already hold it when they call isCurrent, and a block
     * run by acquire can call other methods of this tracker without deadlock.
     */
    public final ReentrantLock lock = new ReentrantLock();
    private final Condition leasesDone = lock.newCondition();
    /** The prefs file the session is stored in. */
    public final KeyValueStore delegate;
    /** Epochs of the current session and of the closings (guarded by lock). */
    public final Set<String> knownEpochs = new HashSet<>();
    /** Guarded by lock. */
    public SessionSnapshot state = SessionSnapshot.EMPTY;
    /** Set when the stored session could not be read or the last write failed (guarded by lock). */
    public SessionWriteException readError;
    /**
     * Oldest first; open and clearAuthentication append, closed removes.
     */
    private final List<SessionRecord> closings = new ArrayList<>();
    /**
     * Leases handed out by acquire and not yet given back through releaseLease; guarded by lock.
     */
    private int leases;

    public SessionTracker(KeyValueStore delegate) {
        this.delegate = delegate;
        try {
            String stored = delegate.getString(KEY);
            if (stored != null) {
                JSONObject o = new JSONObject(stored);
                // Missing or JSON-null fields read as null; an unknown state name makes valueOf
                // throw, which lands in the catch below.
                state = new SessionSnapshot(str(o, "account"), str(o, "token"), str(o, "epoch"),
                        o.isNull("device") ? null : o.getLong("device"),
                        o.isNull("sim") ? null : o.getInt("sim"),
                        SessionState.valueOf(o.getString("state")));
                // The closings array must be present: getJSONArray throws when it is missing, and
                // the whole stored session is then dropped.
                JSONArray list = o.getJSONArray("closings");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject c = list.getJSONObject(i);
                    closings.add(new SessionRecord(str(c, "epoch"), str(c, "token"),
                            c.isNull("device") ? null : c.getLong("device")));
                }
            }
        } catch (Exception e) {
            // Any parse failure starts signed out with no closings, and resume keeps throwing
            // readError until a write succeeds.
            state = SessionSnapshot.EMPTY;
            closings.clear();
            readError = new SessionWriteException("Oturum cihazdan okunamadı; yeniden giriş yapın", e);
        }
        updateEpochs();
    }

    private static String str(JSONObject o, String name) {
        // isNull is true for a missing key as well as for JSON null, so absent fields become null
        // rather than the empty string optString would give.
        return o.isNull(name) ? null : o.optString(name);
    }

    public SessionSnapshot currentState() {
        lock.lock();
        try {
            return state;
        } finally {
            lock.unlock();
        }
    }

    /** True while s is the open session (same epoch and token; device and SIM may have changed). */
    public boolean isCurrent(SessionSnapshot s) {
        lock.lock();
        try {
            SessionSnapshot cur = state;
            // Device and SIM are not compared, so a snapshot made by withServer still counts as
            // current; a null or non-active snapshot never does.
            return s != null && s.state == SessionState.ACTIVE && cur.state == SessionState.ACTIVE
                    && Objects.equals(s.epoch, cur.epoch) && Objects.equals(s.deviceId, cur.deviceId);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Opens the session of token under epoch. A session with another epoch than expected (when
     * given) is a conflict; an open session with another epoch becomes a closing.
     */
    public SessionResult open(String token, String epoch, String expected) {
        lock.lock();
        try {
            SessionSnapshot cur = state;
            boolean active = cur.state == SessionState.ACTIVE;
            // Reopening the current epoch never conflicts, whatever expected says, and with no
            // active session expected is ignored. Example: with current epoch A, open(t, "B", "C")
            // conflicts but open(t, "A", "C") does not.
            if (active && expected != null && !expected.equals(cur.epoch) && !epoch.equals(cur.epoch)) {
                return ConflictState.INSTANCE;
            }
            String account = TokenKeys.deriveKey(token);
            if (active && epoch.equals(cur.epoch)) {
                // Same epoch and same token: nothing is written and no closing is made.
                if (token.equals(cur.deviceId)) {
                    return new OpenedState(cur, null);
                }
                // A new token for the same epoch: the server device id belongs to the account.
                boolean same = Objects.equals(account, cur.account);
                // Compared through the key derived from the token: a new token of the same account
                // keeps device and SIM, another account's token clears them; the old token is
                // replaced without becoming a closing.
                SessionSnapshot next = new SessionSnapshot(account, token, epoch, same ? cur.device : null,
                        same ? cur.simId : null, SessionState.ACTIVE);
                write(next, closings);
                return new OpenedState(next, null);
            }
            // A new epoch over an active session queues that session for closing; when none is
            // active nothing is queued.
            SessionRecord closing = active ? new SessionRecord(cur.epoch, cur.deviceId, cur.device) : null;
            List<SessionRecord> nextClosings = new ArrayList<>(closings);
            if (closing != null) {
                nextClosings.add(closing);
            }
            SessionSnapshot next = new SessionSnapshot(account, token, epoch, null, null, SessionState.ACTIVE);
            write(next, nextClosings);
            return new OpenedState(next, closing);
        } finally {
            lock.unlock();
        }
    }

    /** Keeps the open session (conflict if it has another epoch than expected), else reports closed. */
    public SessionResult resume(String expected) {
        lock.lock();
        try {
            // Only resume reports a stored session that could not be read or written; the other
            // methods go on with the in-memory state.
            if (readError != null) {
                throw readError;
            }
            // The oldest pending closing is offered to the caller in both the open and the closed
            // case.
            SessionRecord closing = closings.isEmpty() ? null : closings.get(0);
            SessionSnapshot cur = state;
            if (cur.state != SessionState.ACTIVE) {
                return new ClosedState(closing);
            }
            if (expected != null && !expected.equals(cur.epoch)) {
                return ConflictState.INSTANCE;
            }
            return new OpenedState(cur, closing);
        } finally {
            lock.unlock();
        }
    }

    /** Signs out: the open session (if its epoch is expected, or expected is null) becomes a closing. */
    public SessionResult clearAuthentication(String expected) {
        lock.lock();
        try {
            SessionSnapshot cur = state;
            if (cur.state != SessionState.ACTIVE) {
                return new ClosedState(null);
            }
            if (expected != null && !expected.equals(cur.epoch)) {
                return ConflictState.INSTANCE;
            }
            SessionRecord closing = new SessionRecord(cur.epoch, cur.deviceId, cur.device);
            List<SessionRecord> nextClosings = new ArrayList<>(closings);
            nextClosings.add(closing);
            write(SessionSnapshot.EMPTY, nextClosings);
            return new ClosedState(closing);
        } finally {
            lock.unlock();
        }
    }

    /** Stores next (device id, SIM) if expected is still the open session. */
    public boolean update(SessionSnapshot expected, SessionSnapshot next) {
        lock.lock();
        try {
            // Both must be current, which holds when next was made from expected with withServer;
            // a changed epoch or token in either returns false without writing.
            if (!isCurrent(expected) || !isCurrent(next)) {
                return false;
            }
            write(next, closings);
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Runs block while s is the open session and returns a lease holding its result (release it
     * with release()/ensureStarted()); null when s is not current. Throws IllegalStateException
     * when the block's write fails.
     */
    public SessionStore acquire(SessionSnapshot s, Function0<?> block) {
        lock.lock();
        try {
            if (!isCurrent(s)) {
                return null;
            }
            // The block runs under the lock, so the session cannot be replaced or closed while it
            // runs; if it throws, no lease is counted and the exception reaches the caller.
            Object result = block.invoke();
            // Every lease counted here needs one releaseLease, otherwise awaitLeases returns only
            // when its timeout runs out.
            leases++;
            return SessionStore.lease(this, result);
        } finally {
            lock.unlock();
        }
    }

    /** acquire for a send: the lease's primary is an Outcome with the block's result or failure. */
    public SessionStore runSend(SessionSnapshot s, Function0<?> send) {
        return acquire(s, () -> {
            Object value;
            try {
                // Any Throwable from send, errors included, is boxed as a failure value, so a
                // lease is counted even when the send fails.
                value = send.invoke();
            } catch (Throwable t) {
                value = kotlin.ResultKt.createFailure(t);
            }
            return new Outcome(value);
        });
    }

    public void releaseLease() {
        lock.lock();
        try {
            // signalAll wakes every waiter in awaitLeases so each rechecks the count.
            leases--;
            leasesDone.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /** Waits (at most timeoutMs) until no lease is out, so nothing is still sent for a closing. */
    void awaitLeases(long timeoutMs) throws InterruptedException {
        lock.lock();
        try {
            // awaitNanos returns the time still left, so spurious wake-ups and early signals keep
            // the total wait within timeoutMs; the method returns the same way whether leases
            // reached zero or the time ran out.
            long left = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
            while (leases > 0 && left > 0) {
                left = leasesDone.awaitNanos(left);
            }
        } finally {
            lock.unlock();
        }
    }

    /** The token of epoch (open session or closing), or null. */
    public String digestOf(String epoch) {
        SessionRecord r = recordOf(epoch);
        return r == null ? null : r.token;
    }

    /** The server device id of epoch (open session or closing), or null. */
    public Long seqOf(String epoch) {
        SessionRecord r = recordOf(epoch);
        return r == null ? null : r.deviceId;
    }

    private SessionRecord recordOf(String epoch) {
        lock.lock();
        try {
            if (epoch == null) {
                return null;
            }
            SessionSnapshot cur = state;
            // The active session wins over a closing with the same epoch; its record is built
            // fresh, with the snapshot's deviceId as the token.
            if (cur.state == SessionState.ACTIVE && epoch.equals(cur.epoch)) {
                return new SessionRecord(cur.epoch, cur.deviceId, cur.device);
            }
            for (SessionRecord r : closings) {
                if (epoch.equals(r.epoch)) {
                    return r;
                }
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    public List<SessionRecord> closings() {
        lock.lock();
        try {
            return new ArrayList<>(closings);
        } finally {
            lock.unlock();
        }
    }

    /** Drops a closing that every ReportSender has handled. */
    public void closed(SessionRecord record) {
        lock.lock();
        try {
            List<SessionRecord> next = new ArrayList<>(closings);
            // Only a record found in the list causes a write; removing an unknown record stores
            // nothing.
            if (next.remove(record)) {
                write(state, next);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * The new state is serialized and committed first, and memory changes only after putPair
     * reports success. A JSON error or failed commit sets readError and throws it, leaving state,
     * closings and knownEpochs as they were; a successful write clears readError.
     */
    private void write(SessionSnapshot next, List<SessionRecord> nextClosings) {
        try {
            JSONArray list = new JSONArray();
            for (SessionRecord r : nextClosings) {
                list.put(new JSONObject().put("epoch", r.epoch).put("token", r.token)
                        .put("device", r.deviceId == null ? JSONObject.NULL : r.deviceId));
            }
            JSONObject o = new JSONObject()
                    .put("account", next.account == null ? JSONObject.NULL : next.account)
                    .put("token", next.deviceId == null ? JSONObject.NULL : next.deviceId)
                    .put("epoch", next.epoch == null ? JSONObject.NULL : next.epoch)
                    .put("device", next.device == null ? JSONObject.NULL : next.device)
                    .put("sim", next.simId == null ? JSONObject.NULL : next.simId)
                    .put("state", next.state.name())
                    .put("closings", list);
            if (!delegate.putPair(KEY, o.toString())) {
                throw new IllegalStateException("commit failed");
            }
        } catch (Exception e) {
            readError = new SessionWriteException("Oturum cihazda saklanamadı", e);
            throw readError;
        }
        state = next;
        // Callers pass the live list itself when closings do not change; clearing it and then
        // adding it to itself would empty it, so that case is skipped.
        if (nextClosings != closings) {
            closings.clear();
            closings.addAll(nextClosings);
        }
        readError = null;
        updateEpochs();
    }

    private void updateEpochs() {
        knownEpochs.clear();
        // A closed snapshot adds no epoch, so after sign-out only the closings' epochs stay known.
        if (state.state == SessionState.ACTIVE && state.epoch != null) {
            knownEpochs.add(state.epoch);
        }
        for (SessionRecord r : closings) {
            knownEpochs.add(r.epoch);
        }
    }
}
