/*
 * Scales dp by the display density with no rounding: 16 dp at density 2.5 gives 40.0 px, boxed as
 * a Float.
 */
package app.calls;

import android.content.Context;

/** Converts dp to pixels with the context's display density. */
public final class DpConverter {
    public final Context context;
    public final int kind;

    public DpConverter(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public Float toPx(float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
