/*
 * A deferred merge: the constructor captures the entries, store and account, and invoke later
 * passes them to the static AssistStorage.mergeQueue in one call. It returns Unit so it fits
 * Kotlin's no-argument function type.
 */
package assist;

import app.calls.AssistStorage;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Kind 0: adds the saved customer's call outcomes to the account's upload queue (AssistStorage.mergeQueue). */
public final class SessionInitAction implements Function0<Unit> {
    public final List entries;
    public final AssistStorage storage;
    public final String account;
    public final int kind;

    public SessionInitAction(List entries, AssistStorage storage, String account, int kind) {
        this.entries = entries;
        this.storage = storage;
        this.account = account;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        AssistStorage.mergeQueue(storage, account, entries);
        return Unit.INSTANCE;
    }
}
