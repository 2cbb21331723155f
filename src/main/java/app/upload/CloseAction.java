/*
 * CloseDecision variant that carries a mode; mode 0 prints as Discard and any other value prints
 * as Resume.
 */
package app.upload;

public final class CloseAction extends CloseDecision {
    /**
     * With no equals override, a new CloseAction(0) is not equal to DISCARD.
     */
    public static final CloseAction DISCARD = new CloseAction(0);
    public static final CloseAction RESUME = new CloseAction(1);
    public final int mode;

    public CloseAction(int mode) {
        this.mode = mode;
    }

    @Override
    public final String toString() {
        switch (this.mode) {
            case 0:
                return "Discard";
            default:
                return "Resume";
        }
    }
}
