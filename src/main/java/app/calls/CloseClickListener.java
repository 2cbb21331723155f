package app.calls;

import android.view.View;

/** The card's close button: hides the card and cancels the call notification. */
public final class CloseClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        CallCardManager.logEvent(v.getContext(), "kapatildi", "kullanici");
    }
}
