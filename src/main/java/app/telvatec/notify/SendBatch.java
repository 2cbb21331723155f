/*
 * Tracks the part confirmations of one multipart SMS. gate receives each sent broadcast and passes
 * whether its result code is RESULT_OK to onPartSent. onPartSent counts down latch and raises
 * pending on success. When the last part is confirmed, the whole message is recorded once in the
 * shared counter, as sent or as failed.
 */
package app.telvatec.notify;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sms.sink.SmsSink;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A multipart SMS handed to SmsManager: latch counts down once per part confirmation, pending counts
 * the parts confirmed as sent (RESULT_OK); gate is the runtime receiver of the per-part sent intents.
 */
public final class SendBatch {
    public final SmsSink listener;
    public final CountDownLatch latch;
    public final AtomicInteger pending = new AtomicInteger();
    public final BroadcastReceiver gate;
    public final int total;

    public SendBatch(SmsSink listener, int total) {
        this.listener = listener;
        this.total = total;
        this.latch = new CountDownLatch(total);
        this.gate = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPartSent(getResultCode() == Activity.RESULT_OK);
            }
        };
    }

    void onPartSent(boolean ok) {
        // Once the latch is at zero, later confirmations, such as a repeated broadcast, change
        // nothing.
        if (latch.getCount() == 0) return;
        int sent = ok ? pending.incrementAndGet() : pending.get();
        latch.countDown();
        // Every part must be OK. With total 3 and one part failing, sent ends at 2 and the message
        // counts as failed. With total 0 the latch starts at zero, so nothing is ever counted.
        if (latch.getCount() == 0) {
            DeviceUtils.SmsCounter counter = DeviceUtils.smsCounter;
            synchronized (counter) {
                if (sent == total) counter.sent++;
                else counter.failed++;
            }
        }
    }
}
