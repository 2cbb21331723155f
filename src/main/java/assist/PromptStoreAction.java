/*
 * Function0 that forgets the account's stored entry through the PromptManager's prefs and returns
 * Unit; kind does not change what runs.
 */
package assist;

import app.calls.PromptManager;

import di.AppServices;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Forgets the account's pending ask: kind 0 once the call's customer was saved or the form closed,
 * kind 1 and 2 when the ask has grown stale (older than a day).
 */
public final class PromptStoreAction implements Function0<Unit> {
    public final PromptManager prompts;
    public final String account;
    public final int kind;

    public PromptStoreAction(PromptManager prompts, String account, int kind) {
        this.prompts = prompts;
        this.account = account;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        ((AppServices) prompts.prefs).forget(account);
        return Unit.INSTANCE;
    }
}
