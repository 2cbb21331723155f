/*
 * Reads the active SIM subscriptions and decides which one outgoing messages can use. simSlots
 * turns each active subscription into a SimSlot and gives an empty list whenever the subscriptions
 * can't be read. readiness checks the permissions, then picks a slot from that list or reports why
 * none can be used.
 */
package sim;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import androidx.core.content.ContextCompat;

import app.telvatec.notify.BlockReason;
import app.telvatec.notify.Blocked;
import app.telvatec.notify.LookupResult;
import app.telvatec.notify.SimReady;
import app.telvatec.notify.SimSlot;

import java.util.ArrayList;
import java.util.List;

/** The phone's active SIMs and which one the gateway sends with. */
public final class SimUtils {
    private SimUtils() {}

    /** Active subscriptions; empty without READ_PHONE_STATE. */
    public static List<SimSlot> simSlots(Context context) {
        List<SimSlot> slots = new ArrayList<>();
        // getActiveSubscriptionInfoList needs this permission, so without it an empty list comes
        // back before any call is made.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return slots;
        }
        SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
        List<SubscriptionInfo> infos;
        try {
            infos = manager == null ? null : manager.getActiveSubscriptionInfoList();
        } catch (SecurityException e) {
            // A SecurityException is treated the same as having no list.
            infos = null;
        }
        if (infos == null) return slots;
        for (SubscriptionInfo info : infos) {
            // The carrier name may be null; it stays null rather than becoming the text "null".
            CharSequence carrier = info.getCarrierName();
            slots.add(new SimSlot(info.getSubscriptionId(), info.getSimSlotIndex(), carrier == null ? null : carrier.toString()));
        }
        return slots;
    }

    /**
     * SimReady with the SIM to send with, or Blocked: no SMS permission, no SIM, several SIMs and none
     * chosen, or the chosen subscription (selected) is not installed.
     */
    public static LookupResult readiness(Context context, Integer selected) {
        // Both permissions are required: one to send and one to read the subscriptions.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return new Blocked(BlockReason.NO_PERMISSION);
        }
        List<SimSlot> slots = simSlots(context);
        // Having no readable subscriptions counts as no SIM, including a missing manager or a
        // SecurityException.
        if (slots.isEmpty()) return new Blocked(BlockReason.NO_SIM);
        if (selected == null) {
            // Without a choice, only a single SIM is usable: one slot gives SimReady, and two or
            // more give SIM_NOT_SELECTED.
            return slots.size() == 1 ? new SimReady(slots.get(0)) : new Blocked(BlockReason.SIM_NOT_SELECTED);
        }
        for (SimSlot slot : slots) {
            // The first slot whose subscription id equals selected wins; with subscriptions 1 and
            // 2 and selected 3, the loop ends and SELECTED_SIM_MISSING is returned.
            if (slot.subscriptionId == selected) return new SimReady(slot);
        }
        return new Blocked(BlockReason.SELECTED_SIM_MISSING);
    }
}
