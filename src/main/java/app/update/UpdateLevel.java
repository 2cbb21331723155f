/*
 * How far the running app trails a release, as graded by ReleaseVersion.
 */
package app.update;

public enum UpdateLevel {
    CURRENT,
    OPTIONAL,
    REQUIRED
}
