/*
 * Carries the SimSlot chosen for sending, as a LookupResult answer.
 */
package app.telvatec.notify;

/** The SIM to send with. */
public final class SimReady implements LookupResult {
    public final SimSlot sim;

    public SimReady(SimSlot sim) { this.sim = sim; }
}
