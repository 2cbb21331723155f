/*
 * Answers a ringing directory customer as a Kotlin Function0, which is the type
 * CallStateHelper.post runs on the main thread.
 */
package app.calls;

import android.content.Context;

import app.devicesetup.CallStateHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 1: a directory customer is ringing. The overlay card is shown where overlays are allowed,
 * and the customer notification (4201) always, on the card's channel when a card is up.
 */
public final class CustomerAction implements Function0<Unit> {
    public final int kind;
    public final PromptManager prompts;
    public final CallerInfo customer;

    public CustomerAction(int kind, PromptManager prompts, CallerInfo customer) {
        this.kind = kind;
        this.prompts = prompts;
        this.customer = customer;
    }

    @Override
    public Unit invoke() {
        // prompts.target must be a CallStateHelper, or the cast throws ClassCastException.
        Context context = ((CallStateHelper) prompts.target).context;
        // The notification call below needs the card's outcome, so the overlay has to be tried
        // first.
        boolean card = CallCardManager.showOverlayIfPermitted(context, customer, true);
        CallCardManager.showCallNotification(context, customer, card);
        return Unit.INSTANCE;
    }
}
