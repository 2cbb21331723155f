/*
 * Adds to the inherited services a lookup of the current key and a way to change prompt records
 * while holding PromptManager.LOCK, so changes made through submit never interleave.
 */
package keyed;

import android.content.Context;

import app.calls.CallSyncHelper;
import app.calls.PromptManager;

import di.AppServices;

import kotlin.jvm.functions.Function0;

/** The call host seen as a store keyed by the signed-in account (host.CallHost). */
public class KeyedStore extends AppServices {
    public KeyedStore(Context context) {
        super(context);
    }

    /** The signed-in account whose prompt records are current, or null. */
    public final String currentKey() {
        return CallSyncHelper.currentAccount(context);
    }

    /** Runs a prompt-store change under the prompt lock; true once it has run. */
    public final boolean submit(Function0 action) {
        synchronized (PromptManager.LOCK) {
            // An exception from the action releases the lock and reaches the caller; true is
            // returned only when the action completes.
            action.invoke();
        }
        return true;
    }
}
