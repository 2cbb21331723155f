/*
 * Immutable holder of two long values, s and e, without equality.
 */
package app.telvatec.notify;

public final class Span {
    public final long s, e;

    public Span(long s, long e) { this.s = s; this.e = e; }
}
