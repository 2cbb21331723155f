/*
 * Applies a visibility flag to CallScreenHub as a task; when hiding, only the SAVED, FORM and
 * QUESTION modes fall back to NONE, and other modes are kept.
 */
package app.calls;

import android.os.Handler;

import kotlin.Unit;
import functions.Task;

/** Çağrı ekranının görünürlüğünü ayarlar; gizlenirken soru/form durumunu sıfırlayıp barı kapatır. */
public final class ScreenToggle implements Task {

    public final boolean enabled;

    public ScreenToggle(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final Object call() {
        // The assignment stores the flag before testing it, so showing only sets visible and
        // changes nothing else.
        if (!(CallScreenHub.visible = enabled)) {
            BarMode mode = CallScreenHub.mode;
            if (mode == BarMode.SAVED || mode == BarMode.FORM || mode == BarMode.QUESTION) {
                CallScreenHub.mode = BarMode.NONE;
            }
            Handler handler = CallScreenHub.mainHandler;
            CallScreenHub.hide();
        }
        return Unit.INSTANCE;
    }
}
