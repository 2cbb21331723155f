/*
 * Value key that pairs a TrackingState with a generation and marks which run owns the shared
 * tracker status. Two keys are equal when their cores match under r5.g_2.a and their generations
 * are equal. hashCode combines both fields with the usual multiplier of 31.
 */
package app.api;

public final class RunKey {
    public final TrackingState core;
    public final int generation;

    public RunKey(TrackingState core, int generation) {
        this.core = core;
        this.generation = generation;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RunKey)) {
            return false;
        } else {
            RunKey that = (RunKey) other;
            if (!r5.g_2.a(this.core, that.core)) {
                return false;
            } else {
                return this.generation == that.generation;
            }
        }
    }

    @Override
    public final int hashCode() {
        int result = this.core.hashCode();
        result = result * 31 + Integer.hashCode(this.generation);
        return result;
    }

    @Override
    public final String toString() {
        return "Run(core=" + this.core + ", gen=" + this.generation + ")";
    }
}
