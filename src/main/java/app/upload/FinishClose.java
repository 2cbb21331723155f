/*
 * CloseDecision variant that carries an optional token and is compared and hashed on that token
 * alone, with a null token hashing to 0.
 */
package app.upload;

import r5.g_2;

public final class FinishClose extends CloseDecision {
    public final String token;

    public FinishClose(String token) {
        this.token = token;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FinishClose)) {
            return false;
        }
        if (!g_2.a(this.token, ((FinishClose) obj).token)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String str = this.token;
        if (str == null) {
            return 0;
        }
        return str.hashCode();
    }

    /**
     * Prints one of two markers that show whether the token is null, so the token text itself
     * never appears in the string.
     */
    @Override
    public final String toString() {
        return "FinishClose(token=" + (this.token == null ? "yok" : "var") + ")";
    }
}
