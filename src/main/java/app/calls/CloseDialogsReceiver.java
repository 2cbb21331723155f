package app.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Registered while a card is shown: closing the system dialogs (home, recents) hides the card. */
public final class CloseDialogsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CallCardManager.logEvent(context, "sistem_diyaloglari", intent.getStringExtra("reason"));
    }
}
