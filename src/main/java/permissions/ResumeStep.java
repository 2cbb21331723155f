/*
 * Immutable record of one setup step to resume; at is in milliseconds.
 */
package permissions;

/** Kurulumda sürdürülecek adım: anahtar, eksik bayrağı ve kayıt zamanı (ms). */
public final class ResumeStep {
    public final String key;
    public final boolean eksik;
    public final long at;

    public ResumeStep(String key, boolean eksik, long at) {
        this.key = key;
        this.eksik = eksik;
        this.at = at;
    }
}
