/*
 * Immutable snapshot of four network flags: connected, validated, metered and not roaming. equals
 * compares all four, hashCode folds their Boolean hashes with multiplier 31 so equal states hash
 * equally, and toString lists them by name.
 */
package app.constraints;

public final class NetworkState {
    public final boolean isConnected;
    public final boolean isValidated;
    public final boolean isMetered;
    public final boolean isNotRoaming;

    public NetworkState(boolean isConnected, boolean isValidated, boolean isMetered, boolean isNotRoaming) {
        this.isConnected = isConnected;
        this.isValidated = isValidated;
        this.isMetered = isMetered;
        this.isNotRoaming = isNotRoaming;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NetworkState)) {
            return false;
        }
        NetworkState other = (NetworkState) o;
        if (isConnected != other.isConnected) {
            return false;
        }
        if (isValidated != other.isValidated) {
            return false;
        }
        if (isMetered != other.isMetered) {
            return false;
        }
        return isNotRoaming == other.isNotRoaming;
    }

    @Override
    public final int hashCode() {
        // The fold order is isConnected, isValidated, isMetered, isNotRoaming, the same order
        // equals checks them.
        int hash = ((Boolean.hashCode(isConnected) * 31 + Boolean.hashCode(isValidated)) * 31 + Boolean.hashCode(isMetered)) * 31;
        return Boolean.hashCode(isNotRoaming) + hash;
    }

    @Override
    public final String toString() {
        return "NetworkState(isConnected=" + isConnected + ", isValidated=" + isValidated + ", isMetered=" + isMetered + ", isNotRoaming=" + isNotRoaming + ")";
    }
}
