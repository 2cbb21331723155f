/*
 * A Handler whose messages run on the given looper's thread. The one-argument constructor uses
 * kind 0.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;

/** A Handler bound to a looper (the int selects the merged variant; all post plainly). */
public class LooperHandler extends Handler {
    public final int kind;

    public LooperHandler(Looper looper) {
        this(looper, 0);
    }

    public LooperHandler(Looper looper, int kind) {
        super(looper);
        this.kind = kind;
    }
}
