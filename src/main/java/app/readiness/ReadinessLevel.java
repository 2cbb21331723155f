/*
 * label is the verdict string ReadinessManager writes under each scope key.
 */
package app.readiness;

/** Bir işlev alanının hazırlık kararı. */
public enum ReadinessLevel {
    READY("ready"),
    LIMITED("limited"),
    BLOCKED("blocked");

    public final String label;

    ReadinessLevel(String label) {
        this.label = label;
    }
}
