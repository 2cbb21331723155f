/*
 * Immutable description of one published release: its version pair, display name, APK location and
 * expected SHA-256, compared field by field.
 */
package app.update;

public final class AppRelease {
    public final ReleaseVersion version;
    public final String name;
    public final String apkUrl;
    public final String sha256;

    public AppRelease(ReleaseVersion version, String name, String apkUrl, String sha256) {
        this.version = version;
        this.name = name;
        this.apkUrl = apkUrl;
        this.sha256 = sha256;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppRelease)) return false;
        AppRelease that = (AppRelease) o;
        // Objects.equals treats fields that are null on both sides as equal.
        if (!java.util.Objects.equals(this.version, that.version)) return false;
        if (!java.util.Objects.equals(this.name, that.name)) return false;
        if (!java.util.Objects.equals(this.apkUrl, that.apkUrl)) return false;
        if (!java.util.Objects.equals(this.sha256, that.sha256)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // version and name are dereferenced here, so hashCode needs both to be non-null; apkUrl
        // and sha256 count as 0 when null.
        int result = version.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + (apkUrl != null ? apkUrl.hashCode() : 0);
        result = 31 * result + (sha256 != null ? sha256.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AppRelease(version=" + version + ", name=" + name + ", apkUrl=" + apkUrl + ", sha256=" + sha256 + ")";
    }
}
