/*
 * Zero-argument callback for the update UI: kind 0 posts a ShowPromptTask to the UI thread, and
 * any other kind starts update preparation.
 */
package app.update;

import kotlin.jvm.functions.Function0;

public final class UpdateDialogAction implements Function0 {
    public final UpdatePrompt controller;
    public final int kind;

    public UpdateDialogAction(UpdatePrompt controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                controller.activity.runOnUiThread(new ShowPromptTask(14, controller));
                break;
            }
            default: {
                controller.checkForUpdates();
                break;
            }
        }
        // Function0 must return a value, so Unit is returned.
        return kotlin.Unit.INSTANCE;
    }
}
