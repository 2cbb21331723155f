package h0;

import android.view.WindowManager;

/** API 30 outline: lets a layout-in-screen overlay ignore the system bar insets. */
public final class x_2 {
    private x_2() {
    }

    public static void n(WindowManager.LayoutParams params) {
        params.setFitInsetsTypes(0);
    }
}
