/*
 * Holds only a kind and a target object. It has no behavior of its own and implements no
 * interface.
 */
package app.update;

/** Kind 18 is kept by UpdatePrompt (dismissRunnable) and never run. */
public final class DismissAction {
    public final int kind;
    public final Object target;

    public DismissAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
