/*
 * Built from a context, it creates one PromptManager and uses it for all store access. remember
 * serializes a pending ask to JSON and writes it under the account's key. forget removes the ask
 * through the manager and cancels its notification, and reset does the same for the signed-in
 * account. The write takes PromptManager.LOCK so it does not interleave with other code holding
 * that lock.
 */
package di;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import app.calls.AskPending;
import app.calls.CallSyncHelper;
import app.calls.PromptManager;

import holders.ContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The prompt-store side of the call host (host.CallHost): keeps the pending ask ("bekleyen" in
 * "hatip_arayan_soru", in the shape PromptManager.loadPending reads) and forgets it.
 */
public class AppServices extends ContextHolder {
    /** The kind 0 PromptManager over the "hatip_arayan_soru" preferences. */
    public final PromptManager promptManager;

    public AppServices(Context context) {
        super(context);
        this.promptManager = new PromptManager(this.context);
    }

    /** Stores the pending ask under its account, replacing an earlier one. */
    public final void remember(AskPending pending) {
        try {
            // Enums are stored by name and a missing draft as JSON null, so every key is always
            // present in the saved object.
            JSONObject o = new JSONObject()
                    .put("number", pending.number)
                    .put("dir", pending.direction.name())
                    .put("floor", pending.floor)
                    .put("at", pending.timestamp)
                    .put("stage", pending.stage.name())
                    .put("draft", pending.draft != null ? pending.draft : JSONObject.NULL);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            synchronized (PromptManager.LOCK) {
                ((SharedPreferences) promptManager.target).edit()
                        .putString(PromptManager.keyFor(pending.account, "bekleyen"), o.toString()).apply();
            }
        } catch (JSONException e) {
            // A JSON failure here is rethrown unchecked, so callers need no handler for it.
            throw new IllegalStateException(e);
        }
    }

    /** Forgets the account's pending ask and takes its notification (4202) away. */
    public final void forget(String account) {
        promptManager.removePending(account);
        NotificationManagerCompat.from(context).cancel(4202);
    }

    /** Drops the signed-in account's pending ask and its notification before a new ask. */
    public final void reset() {
        // With nobody signed in there is nothing to forget, and the notification is left
        // unchanged.
        String account = CallSyncHelper.currentAccount(context);
        if (account != null) {
            forget(account);
        }
    }
}
