package app.calls;

import android.telephony.PhoneStateListener;

/** Call-state listener before API 31; forwards each state to its owner. */
public final class CallStateListener extends PhoneStateListener {
    public final CallStateOwner owner;

    public CallStateListener(CallStateOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        owner.handleCallState(state);
    }
}
