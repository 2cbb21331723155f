/*
 * Callback that processes one Intent.
 */
package messaging;

import android.content.Intent;

/** Handles one intent. */
public interface IntentHandler {
    void handle(Intent intent);
}
