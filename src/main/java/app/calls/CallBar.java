package app.calls;

import android.content.Context;
import android.widget.LinearLayout;

/** The in-call bar view while one is shown (set by CallScreenHub.render). */
public final class CallBar {
    public static LinearLayout layout = null;

    private CallBar() {
    }

    public static void hide(Context context) {
        CallScreenHub.hide();
    }
}
