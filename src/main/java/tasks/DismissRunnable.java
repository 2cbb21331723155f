/*
 * A Runnable whose work is chosen by kind; only kind 4 acts, and it uses CallCardManager's static
 * card state.
 */
package tasks;

import app.calls.CallCardManager;

/** Main-thread tasks by kind; 4 hides the overlay card when its time is up. */
public final class DismissRunnable implements Runnable {
    public final int kind;

    public DismissRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kinds other than 4 return without doing anything.
        if (kind == 4) {
            if (CallCardManager.cardView != null) {
                CallCardManager.logEvent(CallCardManager.cardView.getContext(), "zaman_asimi", "kart");
            } else {
                CallCardManager.hideCard();
            }
        }
    }
}
