package app.calls;

import android.telephony.TelephonyCallback;

/**
 * Telephony call-state listener that forwards each state to its owner.
 */
public final class CallStateMonitor extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public final CallStateOwner owner;

    public CallStateMonitor(CallStateOwner owner) {
        this.owner = owner;
    }

    /**
     * Called on the executor the callback was registered with. The state is passed on unchanged.
     */
    public final void onCallStateChanged(int state) {
        this.owner.handleCallState(state);
    }
}
