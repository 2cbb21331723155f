/*
 * key names the scope in the report's verdicts object.
 */
package app.readiness;

/** Hazırlık kararı verilen işlev alanları. */
public enum ReportScope {
    CALLS("calls"),
    LOCATION("location"),
    SMS("sms");

    public final String key;

    ReportScope(String key) {
        this.key = key;
    }
}
