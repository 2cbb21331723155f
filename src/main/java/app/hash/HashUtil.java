package app.hash;

/** One step of a Kotlin data-class hashCode: (hash + hashCode of value, 0 for null) * multiplier. */
public final class HashUtil {
    private HashUtil() {}

    public static int combine(int hash, Object value, int multiplier) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
