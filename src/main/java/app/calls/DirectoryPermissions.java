/*
 * Immutable pair of flags that DirectoryJson fills from the directory's "can" object; both are
 * false when that object is absent.
 */
package app.calls;

/** What the account may do from a call, as the directory's "can" object says: add a customer, add an order. */
public final class DirectoryPermissions {
    public final boolean customer;
    public final boolean order;

    public DirectoryPermissions(boolean customer, boolean order) {
        this.customer = customer;
        this.order = order;
    }
}
