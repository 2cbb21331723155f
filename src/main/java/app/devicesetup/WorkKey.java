/*
 * A value key: two instances are equal when both the spec id and the generation match, so ("a", 1)
 * and ("a", 2) differ.
 */
package app.devicesetup;

/** WorkManager's WorkGenerationalId: the spec id and its generation. */
public final class WorkKey {
    public final String workSpecId;
    public final int generation;

    public WorkKey(String workSpecId, int generation) {
        this.workSpecId = workSpecId;
        this.generation = generation;
    }

    @Override
    public boolean equals(Object o) {
        // workSpecId must be non-null, because equals and hashCode both dereference it.
        return o instanceof WorkKey && ((WorkKey) o).workSpecId.equals(workSpecId) && ((WorkKey) o).generation == generation;
    }

    @Override
    public int hashCode() {
        return workSpecId.hashCode() * 31 + generation;
    }
}
