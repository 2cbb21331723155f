package app.calls;

import android.content.Context;
import android.telephony.TelephonyManager;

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
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            CallCardManager.callStateReceived = true;
        } else if (CallCardManager.callStateReceived) {
            CallCardManager.callStateReceived = false;
            CallCardManager.logEvent(context, "arama_bitti", "telefon");
        }
    }
}
