/*
 * An immutable box for one untyped reference that callers read back through the public field.
 */
package async;

/** Holds the future of a submitted task. */
public final class FutureHolder {
    public final Object future;

    public FutureHolder(Object future) {
        this.future = future;
    }
}
