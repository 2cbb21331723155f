/*
 * Immutable snapshot of an upload as the server reports it: a status, whether it is final,
 * optional part counts and an optional error. It matches Outcome's fields plus the isFinal flag,
 * and equality and hashing cover all five fields in declaration order.
 */
package app.upload;

import r5.g_2;

public final class ServerView {
    public final String status;
    public final boolean isFinal;
    public final Integer partsSent;
    public final Integer partsTotal;
    public final String error;

    public ServerView(String status, boolean isFinal, Integer partsSent, Integer partsTotal, String error) {
        this.status = status;
        this.isFinal = isFinal;
        this.partsSent = partsSent;
        this.partsTotal = partsTotal;
        this.error = error;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServerView)) {
            return false;
        }
        ServerView serverView = (ServerView) obj;
        if (!g_2.a(this.status, serverView.status)) {
            return false;
        }
        if (this.isFinal != serverView.isFinal) {
            return false;
        }
        if (!g_2.a(this.partsSent, serverView.partsSent)) {
            return false;
        }
        if (!g_2.a(this.partsTotal, serverView.partsTotal)) {
            return false;
        }
        if (!g_2.a(this.error, serverView.error)) {
            return false;
        }
        return true;
    }

    /**
     * Requires a non-null status, and the flag is folded in right after it. Example: status hash
     * s, final true and every other field null gives (s*31 + 1231) * 29791.
     */
    @Override
    public final int hashCode() {
        int finalHash = (this.status.hashCode() * 31 + Boolean.hashCode(this.isFinal)) * 31;
        Integer sent = this.partsSent;
        int sentHash = (finalHash + (sent == null ? 0 : sent.hashCode())) * 31;
        Integer total = this.partsTotal;
        int totalHash = (sentHash + (total == null ? 0 : total.hashCode())) * 31;
        String str = this.error;
        return totalHash + (str != null ? str.hashCode() : 0);
    }

    /**
     * The output labels isFinal as final= rather than by its field name.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ServerView(status=");
        sb.append(this.status);
        sb.append(", final=");
        sb.append(this.isFinal);
        sb.append(", partsSent=");
        sb.append(this.partsSent);
        sb.append(", partsTotal=");
        sb.append(this.partsTotal);
        sb.append(", error=");
        return sb.append(this.error).append(")").toString();
    }
}
