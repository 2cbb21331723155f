/*
 * Keeps the application context and never the context passed in, so holding this object does not
 * keep an activity alive.
 */
package holders;

import android.content.Context;

/** Base of the call host (host.CallHost): the application context it works in. */
public class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context.getApplicationContext();
    }
}
