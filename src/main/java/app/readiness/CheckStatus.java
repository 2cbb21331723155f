/*
 * label is the string ReadinessManager writes for each check in the report's checks object.
 */
package app.readiness;

/** Tek bir hazırlık denetiminin sonucu. */
public enum CheckStatus {
    OK("ok"),
    MISSING("missing"),
    NOT_APPLICABLE("na");

    public final String label;

    CheckStatus(String label) {
        this.label = label;
    }
}
