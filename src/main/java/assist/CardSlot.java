/*
 * Two slots, listed in entries in declaration order, TOP then FULL; entries is a fixed-size list.
 */
package assist;

/** Where the caller card sits: at the top over other apps, or over the full-screen call screen. Each slot keeps its own saved position. */
public enum CardSlot {
    TOP,
    FULL;

    public static final java.util.List<CardSlot> entries = java.util.Arrays.asList(values());
}
