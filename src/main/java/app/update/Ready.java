/*
 * Immutable wrapper around one AppRelease, equal to another when the wrapped releases are equal.
 */
package app.update;

public final class Ready {
    public final AppRelease release;

    public Ready(AppRelease release) {
        this.release = release;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Ready)) return false;
        Ready that = (Ready) o;
        if (!java.util.Objects.equals(this.release, that.release)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Needs a non-null release, while equals accepts null.
        return release.hashCode();
    }

    @Override
    public String toString() {
        return "Ready(release=" + release + ")";
    }
}
