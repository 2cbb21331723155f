/*
 * Immutable value that pairs a boot identifier with an elapsed time in milliseconds, and compares
 * and hashes on both fields.
 */
package app.upload;

import r5.g_2;

public final class BootTime {

    public final String bootId;

    public final long elapsedMs;

    public BootTime(String bootId, long elapsedMs) {
        this.bootId = bootId;
        this.elapsedMs = elapsedMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BootTime)) {
            return false;
        }
        BootTime bootTime = (BootTime) obj;
        if (!g_2.a(this.bootId, bootTime.bootId)) {
            return false;
        }
        return this.elapsedMs == bootTime.elapsedMs;
    }

    /**
     * The hash is the bootId hash times 31 plus the elapsed-time hash, and a null bootId counts as
     * 0, so BootTime(null, 0) hashes to 0.
     */
    @Override
    public final int hashCode() {
        String str = this.bootId;
        return Long.hashCode(this.elapsedMs) + ((str == null ? 0 : str.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "BootTime(bootId=" + this.bootId + ", elapsedMs=" + this.elapsedMs + ")";
    }
}
