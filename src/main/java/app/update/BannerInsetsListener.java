/*
 * Applies system-bar insets to the update banner. Each dispatch recomputes the bottom padding from
 * the current top padding, so repeated dispatches don't pile up: top 16 px with a 48 px bar always
 * gives bottom 64 px. kind is stored but never consulted.
 */
package app.update;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Insets listeners told apart by kind. 24: the update banner's bottom padding clears the system bars. */
public final class BannerInsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public BannerInsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The banner's padding is equal on all sides; the bottom one adds the bar height.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingTop() + bars.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }
}
