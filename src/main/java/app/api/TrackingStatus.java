/*
 * Immutable snapshot of live tracking state for the UI, with value equality over all seven fields.
 * The full constructor sets every field. The mask constructor fills defaults for a fresh state.
 * copy builds an updated state from an existing one, again driven by a bit mask. In both mask
 * forms lastSentAt, lastAccuracyM and sent start from fixed values or the caller's values, while
 * on, priority and startBattery come from the source.
 */
package app.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * Live tracking state for the UI.
 */
public final class TrackingStatus {
    public final boolean on;
    @NonNull public final String priority;
    public final long lastSentAt;
    @Nullable public final Integer lastAccuracyM;
    @Nullable public final String error;
    public final int sent;
    @Nullable public final Integer startBattery;

    public TrackingStatus(boolean on, @NonNull String priority, long lastSentAt,
                   @Nullable Integer lastAccuracyM, @Nullable String error, int sent,
                   @Nullable Integer startBattery) {
        this.on = on;
        this.priority = priority;
        this.lastSentAt = lastSentAt;
        this.lastAccuracyM = lastAccuracyM;
        this.error = error;
        this.sent = sent;
        this.startBattery = startBattery;
    }

    /** Copy with a bit mask: a set bit keeps the original value (4: lastSentAt, 8: lastAccuracyM,
     * 0x20: sent); on, priority and startBattery are always kept, error is always replaced. */
    public static TrackingStatus copy(TrackingStatus status, long lastSentAt,
                               @Nullable Integer lastAccuracyM, @Nullable String error, int sent, int mask) {
        boolean on = status.on;
        String priority = status.priority;
        // Example: copy(s, 5000L, 12, null, 3, 0x2C) sets bits 4, 8 and 0x20, so all three of s's
        // values are kept and only error becomes null. With mask 0, 5000, 12 and 3 replace them.
        long newLastSentAt = (mask & 4) != 0 ? status.lastSentAt : lastSentAt;
        Integer newLastAccuracyM = (mask & 8) != 0 ? status.lastAccuracyM : lastAccuracyM;
        int newSent = (mask & 0x20) != 0 ? status.sent : sent;
        Integer startBattery = status.startBattery;
        // error is taken from the argument whatever the mask, so passing null clears an earlier
        // error.
        return new TrackingStatus(on, priority, newLastSentAt, newLastAccuracyM, error, newSent, startBattery);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrackingStatus)) {
            return false;
        }
        TrackingStatus other = (TrackingStatus) o;
        if (on != other.on) {
            return false;
        }
        if (!Objects.equals(priority, other.priority)) {
            return false;
        }
        if (lastSentAt != other.lastSentAt) {
            return false;
        }
        if (!Objects.equals(lastAccuracyM, other.lastAccuracyM)) {
            return false;
        }
        if (!Objects.equals(error, other.error)) {
            return false;
        }
        if (sent != other.sent) {
            return false;
        }
        if (!Objects.equals(startBattery, other.startBattery)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Same 31-multiplier chain as the other value types, over the fields equals compares.
        // priority must be non-null, and null Integers and a null error add 0.
        int result = (Boolean.hashCode(on) * 31 + priority.hashCode()) * 31;
        result = (Long.hashCode(lastSentAt) + result) * 31;
        result = (result + (lastAccuracyM == null ? 0 : lastAccuracyM.hashCode())) * 31;
        result = (result + (error == null ? 0 : error.hashCode())) * 31;
        result = (result + Integer.hashCode(sent)) * 31;
        return result + (startBattery != null ? startBattery.hashCode() : 0);
    }

    @NonNull
    @Override
    public final String toString() {
        return "TrackingStatus(on=" + on + ", priority=" + priority + ", lastSentAt=" + lastSentAt
                + ", lastAccuracyM=" + lastAccuracyM + ", error=" + error + ", sent=" + sent
                + ", startBattery=" + startBattery + ")";
    }

    /** Defaults chosen by the bit mask: on=false (1), priority "high" (2), no error (0x10),
     * no battery (0x40). */
    public TrackingStatus(boolean on, @NonNull String priority, @Nullable String error,
                   @Nullable Integer startBattery, int mask) {
        // lastSentAt, lastAccuracyM and sent always start as 0, null and 0. Example: mask 0x53 (1,
        // 2, 0x10, 0x40) gives on false, "high", no error and no battery whatever the arguments.
        // Mask 0 keeps all four arguments.
        this((mask & 1) != 0 ? false : on, (mask & 2) != 0 ? "high" : priority, 0L, null,
                (mask & 0x10) != 0 ? null : error, 0, (mask & 0x40) != 0 ? null : startBattery);
    }
}
