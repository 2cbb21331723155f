/*
 * Immutable pair of a display name and an optional Android ID, with value equality and hashing
 * over both fields.
 */
package app.telvatec.notify;

import kotlin.jvm.internal.Intrinsics;

/** Cihaz kimliği: görünen ad ve Android kimliği. */
public final class DeviceIdentity {
    public final String name;
    public final String androidId; // null olabilir
    public DeviceIdentity(String name, String androidId) { this.name = name; this.androidId = androidId; }

    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DeviceIdentity)) return false;
        DeviceIdentity other = (DeviceIdentity) obj;
        if (!Intrinsics.areEqual(name, other.name)) return false;
        if (!Intrinsics.areEqual(androidId, other.androidId)) return false;
        return true;
    }

    @Override public int hashCode() {
        // Name hash times 31 plus androidId hash, with each null counting as 0, so (null, null)
        // hashes to 0 and stays consistent with the null-tolerant equals.
        return (name == null ? 0 : name.hashCode()) * 31 + (androidId != null ? androidId.hashCode() : 0);
    }

    @Override public String toString() { return "DeviceIdentity(name=" + name + ", androidId=" + androidId + ")"; }
}
