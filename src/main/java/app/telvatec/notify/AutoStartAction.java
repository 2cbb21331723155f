/*
 * Stateless marker action: all instances compare equal, share one constant hash code and print the
 * same fixed component descriptor.
 */
package app.telvatec.notify;

public final class AutoStartAction implements OemAction {

	@Override public boolean equals(Object obj) { return this == obj || obj instanceof AutoStartAction; }

	@Override public int hashCode() { return 1613970252; }

	@Override public String toString() { return "Component(pkg=com.miui.securitycenter, cls=com.miui.permcenter.autostart.AutoStartManagementActivity)"; }
}
