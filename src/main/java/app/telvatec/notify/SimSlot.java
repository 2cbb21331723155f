/*
 * Immutable SIM description. subscriptionId is what SendTask passes to
 * SmsManager.getSmsManagerForSubscriptionId to choose the radio.
 */
package app.telvatec.notify;

/** An active SIM: subscription id, 0-based slot index, carrier name (may be null). */
public final class SimSlot {
    public final int subscriptionId;
    public final int slotIndex;
    public final String carrierName;

    public SimSlot(int subscriptionId, int slotIndex, String carrierName) {
        this.subscriptionId = subscriptionId;
        this.slotIndex = slotIndex;
        this.carrierName = carrierName;
    }
}
