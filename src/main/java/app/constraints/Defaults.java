/*
 * Holds the single met state; it has no equals override, so it compares by identity.
 */
package app.constraints;

/** NONE = ConstraintsMet. */
public final class Defaults {
    public static final ConstraintState NONE = new ConstraintState() {
        @Override
        public String toString() {
            return "ConstraintsMet";
        }
    };

    private Defaults() {
    }
}
