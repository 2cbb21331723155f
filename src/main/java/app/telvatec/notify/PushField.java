/*
 * Immutable value pairing a sequence number with a token, compared by both fields.
 */
package app.telvatec.notify;

import kotlin.jvm.internal.Intrinsics;

/** Push ile gelen sıra numarası ve token. */
public final class PushField {
    public final long seq;
    public final String token;

    /**
     * The constructor takes token before seq, the reverse of the field order.
     */
    public PushField(String token, long seq) { this.seq = seq; this.token = token; }

    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PushField)) return false;
        PushField other = (PushField) obj;
        if (seq != other.seq) return false;
        if (!Intrinsics.areEqual(token, other.token)) return false;
        return true;
    }

    @Override public int hashCode() {
        long j = seq;
        // Long hash of seq times 31, plus the token hash; the token must be non-null here, while
        // equals accepts null.
        return Long.hashCode(j) * 31 + token.hashCode();
    }

    @Override public String toString() { return "PushField(seq=" + seq + ", token=" + token + ")"; }
}
