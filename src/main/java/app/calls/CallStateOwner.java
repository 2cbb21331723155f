package app.calls;

import android.content.Context;

/**
 * Receives the call states while a card is shown: once the call has left IDLE, its return to
 * IDLE hides the card.
 */
public final class CallStateOwner {
    public final Context context;
    public final int kind;

    public CallStateOwner(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public final void handleCallState(int state) {
        if (state != 0) {
            CallCardManager.callStateReceived = true;
        } else if (CallCardManager.callStateReceived) {
            CallCardManager.callStateReceived = false;
            CallCardManager.logEvent(context, "arama_bitti", "telefon");
        }
    }
}
