/*
 * ReadinessEvaluator gives every constant a status in this declaration order; key names the check
 * in the report and is the lookup key into the snapshot's permissions map for checks without a
 * dedicated field.
 */
package app.readiness;

/** Hazırlık denetimleri; anahtarlar izin anahtarları ve HatipReadiness.openSetting türleridir. */
public enum ReadinessCheck {
    LOCATION("location"),
    LOCATION_ON("location_on"),
    SMS("sms"),
    PHONE("phone"),
    CALL_LOG("call_log"),
    CONTACTS("contacts"),
    NOTIFICATIONS("notifications"),
    OVERLAY("overlay"),
    CALLER_ID("caller_id"),
    BATTERY("battery"),
    USAGE("usage"),
    UNUSED("unused"),
    DATA_SAVER("data_saver"),
    VENDOR("vendor");

    public final String key;

    ReadinessCheck(String key) {
        this.key = key;
    }
}
