/*
 * Pairs an id with its Constraints; controllers test the spec with isConstrained and track its
 * constraints.
 */
package app.devicesetup;

import work.Constraints;

/** WorkManager's WorkSpec, with the parts the constraint trackers read. */
public class WorkSpec {
    public final String id;
    public final Constraints constraints;

    public WorkSpec(String id, Constraints constraints) {
        this.id = id;
        this.constraints = constraints;
    }

    @Override
    public String toString() {
        // Only the id is printed.
        return "{WorkSpec: " + id + "}";
    }
}
