package insets;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class ViewCompatHelper {
    private ViewCompatHelper() {
    }

    /** ViewCompat.getRootWindowInsets; görünüm bağlı değilse null. */
    public static InsetsCompat rootInsets(View view) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        return insets == null ? null : new InsetsCompat(insets);
    }
}
