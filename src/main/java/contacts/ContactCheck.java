/*
 * A one-argument predicate. invoke casts its argument to String, looks up a contact name through
 * the host's context, and answers true only when a name is found.
 */
package contacts;

import app.calls.ContactLookup;

import host.CallHost;

import kotlin.jvm.functions.Function1;

/** Kind 3: whether a number is among the phone's contacts; a failed lookup counts as no. */
public final class ContactCheck implements Function1 {
    public final int kind;
    public final CallHost host;

    public ContactCheck(int kind, CallHost host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public Object invoke(Object number) {
        return ContactLookup.findName(host.context, (String) number) != null;
    }
}
