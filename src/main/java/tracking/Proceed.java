/*
 * An alias for the ContinueResult singleton, so identity checks under either name agree.
 */
package tracking;

import app.api.ContinueResult;

/** The "tracking goes on" outcome (ContinueResult.INSTANCE). */
public final class Proceed {
    public static final ContinueResult INSTANCE = ContinueResult.INSTANCE;

    private Proceed() {
    }
}
