/*
 * Function0 that performs one send and returns the SendBatch that will collect its confirmations.
 * invoke first writes the attempt to the session store, then registers the batch's receiver for an
 * action unique to the attempt. It then builds one sent PendingIntent per part and hands the parts
 * to the SmsManager of the slot's subscription. The receiver is unregistered here only when
 * handing off throws; otherwise the batch, with its gate still registered, goes back to the
 * caller.
 */
package app.telvatec.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import androidx.core.content.ContextCompat;

import app.sms.session.SessionStore;
import app.sms.sink.SmsSink;
import app.sync.SyncHelper;

import java.util.ArrayList;

/**
 * Sends one attempt's parts through the SmsManager of the chosen SIM, with one sent PendingIntent per
 * part delivered to the batch's runtime receiver. Runs inside SessionTracker.runSend; the attempt is
 * stored in its SENDING stage before the radio is used.
 */
public final class SendTask implements kotlin.jvm.functions.Function0<SendBatch> {
    public static final String ACTION_SENT = "com.telvatec.app.SMS_SENT";

    public final SyncHelper deps;
    public final SendAttempt attempt;
    public final SimSlot slot;
    public final SendAttempt original;
    public final ArrayList<String> parts;

    public SendTask(SyncHelper deps, SendAttempt attempt, SimSlot slot, SendAttempt original, ArrayList<String> parts) {
        this.deps = deps;
        this.attempt = attempt;
        this.slot = slot;
        this.original = original;
        this.parts = parts;
    }

    @Override
    public SendBatch invoke() {
        // deps.store and deps.app are cast. If they are not an SmsSink and a SessionStore, a
        // ClassCastException ends the call before anything is sent.
        SmsSink sink = (SmsSink) deps.store;
        Context context = sink.context;
        ((SessionStore) deps.app).writeEntry(attempt);
        SendBatch batch = new SendBatch(sink, parts.size());
        // Suffixing the attemptId keeps one attempt's sent broadcasts from reaching another
        // attempt's receiver.
        String action = ACTION_SENT + "." + attempt.attemptId;
        ContextCompat.registerReceiver(context, batch.gate, new IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED);
        try {
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            for (int i = 0; i < parts.size(); i++) {
                Intent intent = new Intent(action).setPackage(context.getPackageName()).putExtra("part", i);
                // The request code i keeps each part's PendingIntent separate. With a single code,
                // intents that differ only in extras would collapse into one, and
                // FLAG_UPDATE_CURRENT would leave it with the last part index.
                sentIntents.add(PendingIntent.getBroadcast(context, i, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            SmsManager manager = SmsManager.getSmsManagerForSubscriptionId(slot.subscriptionId);
            manager.sendMultipartTextMessage(attempt.phone, null, parts, sentIntents, null);
        } catch (RuntimeException e) {
            // Unregistering before rethrowing means no receiver is left waiting for broadcasts
            // that will never come.
            context.unregisterReceiver(batch.gate);
            throw e;
        }
        // queued grows only after sendMultipartTextMessage returned without throwing.
        DeviceUtils.SmsCounter counter = DeviceUtils.smsCounter;
        synchronized (counter) {
            counter.queued++;
        }
        return batch;
    }
}
