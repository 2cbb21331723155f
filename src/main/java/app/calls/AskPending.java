/*
 * Immutable value for one pending call: account, number, direction, floor, timestamp, stage and an
 * optional draft. The constructor and copy are the only ways to build one. copy derives a new
 * instance from an existing one, and equals, hashCode and toString each cover all seven fields in
 * the same order.
 */
package app.calls;

/**
 * Sorma akışında bekleyen bir arama.
 */
public final class AskPending {
    public final String account;
    public final String number;
    public final CallDirection direction;
    public final long floor;
    public final long timestamp;
    public final AskStage stage;
    public final String draft;

    public AskPending(String account, String number, CallDirection direction, long floor, long timestamp, AskStage stage, String draft) {
        r5.g_2.e("account", account);
        r5.g_2.e("direction", direction);
        r5.g_2.e("stage", stage);
        this.account = account;
        this.number = number;
        this.direction = direction;
        this.floor = floor;
        this.timestamp = timestamp;
        this.stage = stage;
        this.draft = draft;
    }

    /** mask'te 32 biti varsa aşama, 64 biti varsa taslak eskisinden alınır. */
    public static AskPending copy(AskPending copy, AskStage stage, String draft, int mask) {
        // account, number, direction, floor and timestamp always come from the source. Stage and
        // draft come from the arguments unless mask bit 32 or 64 picks the source's value instead.
        // For example, mask 32 with draft "x" keeps the old stage and sets draft to "x".
        String account = copy.account;
        String number = copy.number;
        CallDirection direction = copy.direction;
        long floor = copy.floor;
        long at = copy.timestamp;
        if ((mask & 32) != 0) {
            stage = copy.stage;
        }
        if ((mask & 64) != 0) {
            draft = copy.draft;
        }
        r5.g_2.e("account", account);
        r5.g_2.e("direction", direction);
        r5.g_2.e("stage", stage);
        return new AskPending(account, number, direction, floor, at, stage, draft);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AskPending)) {
            return false;
        }
        AskPending other = (AskPending) o;
        if (!r5.g_2.a(account, other.account)) {
            return false;
        }
        if (!r5.g_2.a(number, other.number)) {
            return false;
        }
        if (direction != other.direction) {
            return false;
        }
        if (floor != other.floor) {
            return false;
        }
        if (timestamp != other.timestamp) {
            return false;
        }
        if (stage != other.stage) {
            return false;
        }
        // draft is compared last; direction and stage are enum fields, so != compares the
        // constants directly.
        return r5.g_2.a(draft, other.draft);
    }

    @Override
    public final int hashCode() {
        // Folds the seven fields with multiplier 31 in the order equals checks them, so equal
        // instances hash alike; a null draft adds 0.
        int result = (account.hashCode() * 31 + number.hashCode()) * 31;
        result = (direction.hashCode() + result) * 31;
        result = (Long.hashCode(floor) + result) * 31;
        result = (Long.hashCode(timestamp) + result) * 31;
        result = (stage.hashCode() + result) * 31;
        return result + (draft == null ? 0 : draft.hashCode());
    }

    @Override
    public final String toString() {
        return "AskPending(account=" + account + ", number=" + number + ", direction=" + direction + ", floor=" + floor
                + ", at=" + timestamp + ", stage=" + stage + ", draft=" + draft + ")";
    }
}
