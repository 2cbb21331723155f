/*
 * Stateless marker action: all instances compare equal, share one constant hash code and print a
 * fixed intent-action descriptor.
 */
package app.telvatec.notify;

public final class BatteryAction implements OemAction {
	@Override public boolean equals(Object obj) { return this == obj || obj instanceof BatteryAction; }
	@Override public int hashCode() { return -1583338728; }
	@Override public String toString() { return "Action(action=com.samsung.android.sm.ACTION_BATTERY)"; }
}
