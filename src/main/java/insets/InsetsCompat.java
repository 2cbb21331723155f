package insets;

import androidx.core.view.WindowInsetsCompat;

/** Kök pencere içlikleri; visibility.isVisible(tür) WindowInsetsCompat.isVisible'dır. */
public final class InsetsCompat {
    public final WindowInsetsCompat visibility;

    public InsetsCompat(WindowInsetsCompat insets) {
        this.visibility = insets;
    }
}
