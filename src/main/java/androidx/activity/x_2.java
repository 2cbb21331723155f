package androidx.activity;

import android.view.WindowManager;

/** API 28 outline: lets the overlay extend into the display cutout (LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES). */
public final class x_2 {
    private x_2() {
    }

    public static void s(WindowManager.LayoutParams params) {
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
