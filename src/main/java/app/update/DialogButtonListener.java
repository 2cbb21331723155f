/*
 * Click handler for the required-update dialog's buttons; kind chooses between starting update
 * preparation and running the update check again.
 */
package app.update;

import android.view.View;

public final class DialogButtonListener implements android.view.View.OnClickListener {
    public final UpdatePrompt controller;
    public final int kind;

    public DialogButtonListener(UpdatePrompt controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        // 0: update button, otherwise: check again
        switch (kind) {
            case 0: {
                controller.checkForUpdates();
                break;
            }
            default: {
                // Any kind other than 0 lands here, such as the 1 given to the neutral button.
                UpdateChecker.checkAsync(controller.activity);
                break;
            }
        }
    }
}
