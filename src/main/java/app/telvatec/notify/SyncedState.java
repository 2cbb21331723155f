/*
 * Immutable value pairing a session snapshot with a sender flag. Two instances are equal when
 * their snapshots are equal and their flags match.
 */
package app.telvatec.notify;

import app.upload.SessionSnapshot;

import kotlin.jvm.internal.Intrinsics;

/** Senkronlanmış oturum durumu ve gönderici bayrağı. */
public final class SyncedState {
    public final SessionSnapshot state;
    public final boolean sender;

    public SyncedState(SessionSnapshot state, boolean sender) { this.state = state; this.sender = sender; }

    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SyncedState)) return false;
        SyncedState other = (SyncedState) obj;
        if (!Intrinsics.areEqual(state, other.state)) return false;
        return sender == other.sender;
    }

    @Override public int hashCode() {
        // Snapshot hash times 31, plus the flag hash (1231 for true, 1237 for false); state must
        // be non-null here.
        return state.hashCode() * 31 + Boolean.hashCode(sender);
    }

    @Override public String toString() { return "Synced(state=" + state + ", sender=" + sender + ")"; }
}
