package app.calls;

import kotlin.jvm.functions.Function0;

/** What PromptManager kind 2 (the ringing-customer path of a phone-state event) works against. */
public interface CallbackController {
    void setInCall(boolean inCall);

    String currentAccount();

    /** The call has ended (signed in). */
    void onIdle();

    boolean isEnabled(String account);

    DirectorySnapshot directory(String account);

    /** Whether the customer card or notification can be shown at all. */
    boolean canShow();

    void post(Function0 action);
}
