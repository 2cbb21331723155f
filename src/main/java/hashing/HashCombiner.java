package hashing;

/** Data-class hashCode steps: (accumulator + hash(value)) * multiplier. */
public final class HashCombiner {
    private HashCombiner() {
    }

    public static int combineBoolean(int accumulator, int multiplier, boolean value) {
        return (accumulator + Boolean.hashCode(value)) * multiplier;
    }

    public static int combineInt(int value, int accumulator, int multiplier) {
        return (accumulator + Integer.hashCode(value)) * multiplier;
    }
}
