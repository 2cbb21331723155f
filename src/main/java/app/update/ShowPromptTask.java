/*
 * Runnable whose run picks its action by kind: only kind 14 is handled, and it calls
 * showUpdatePrompt on target, which must be an UpdatePrompt; any other kind throws
 * IllegalStateException.
 */
package app.update;

/** Runnables told apart by kind. 14: shows the update prompt for the latest check. */
public final class ShowPromptTask implements Runnable {
    public final int kind;
    public final Object target;

    public ShowPromptTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 14:
                ((UpdatePrompt) target).showUpdatePrompt();
                return;
            default:
                throw new IllegalStateException("ShowPromptTask kind " + kind);
        }
    }
}
