package app.telvatec.notify;

/** An OEM settings screen to open: AutoStartAction (an explicit component) or BatteryAction (an action). */
public interface OemAction {
}
