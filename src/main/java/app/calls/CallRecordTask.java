/*
 * Runs one of two stored-ask updates, chosen by which constructor built it; both go through the
 * AppServices held in PromptManager.prefs. The decline path reads, prunes and rewrites the
 * number's DeclineHistory under the shared PromptManager.LOCK. It then forgets the pending ask
 * outside the lock.
 */
package app.calls;

import java.util.Map;

import di.AppServices;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * Kind 0 remembers a copy of the pending ask carrying the given text, cut to 4000 chars.
 * Kind 1 counts one more decline for the number (earlier declines count for 90 days)
 * and forgets the pending ask.
 */
public final class CallRecordTask implements Function0 {
    public final int kind;
    public final PromptManager store;
    public final String number;
    public final AskPending pending;

    public CallRecordTask(PromptManager store, String number, AskPending pending) {
        this.kind = 1;
        this.store = store;
        this.number = number;
        this.pending = pending;
    }

    /**
     * Takes the same parameter types as the other constructor in a different order; here the
     * string is the text stored into the copy, not a number.
     */
    public CallRecordTask(PromptManager store, AskPending pending, String number) {
        this.kind = 0;
        this.store = store;
        this.pending = pending;
        this.number = number;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                PromptManager store = this.store;
                AskPending pending = this.pending;
                String number = this.number;
                ((AppServices) store.prefs).remember(
                        AskPending.copy(pending, null, StringsKt.take(number, 4000), 63));
                break;
            default:
                PromptManager store2 = this.store;
                String number2 = this.number;
                AskPending pending2 = this.pending;
                AppServices prefs = (AppServices) store2.prefs;
                String acc = pending2.number;
                PromptManager manager = prefs.promptManager;
                long now = System.currentTimeMillis();
                Object LOCK = PromptManager.LOCK;
                synchronized (LOCK) {
                    // A null key skips the history update, but the pending ask is still forgotten
                    // below.
                    String key = PromptManager.numberKey(number2, acc);
                    if (key != null) {
                        DeclineHistory history = manager.pruneHistory(number2, now);
                        DeclineRecord r = (DeclineRecord) history.declines.get(key);
                        DeclineRecord p = null;
                        // Example: a record of 2 declines last seen 10 days ago becomes 3, while
                        // one last seen 100 days ago is ignored and the count restarts at 1.
                        if (r != null && now - r.lastAt < 7776000000L) {
                            p = r;
                        }
                        // Expired entries are pruned before the new record is added, so the saved
                        // map holds only live declines plus this one.
                        Map m = history.pruneExpired(now).declines;
                        DeclineRecord DeclineRecord = new DeclineRecord((p != null ? p.declines : 0) + 1, now);
                        Map map = MapsKt.plus(m, new Pair(key, DeclineRecord));
                        manager.saveHistory(number2, new DeclineHistory(map));
                    }
                }
                prefs.forget(number2);
                break;
        }
        return Unit.INSTANCE;
    }
}
