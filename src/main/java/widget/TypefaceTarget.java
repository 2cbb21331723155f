package widget;

import android.graphics.Typeface;

/** Receives a loaded typeface (ResourcesCompat.FontCallback). */
public interface TypefaceTarget {
    void applyTypeface(Typeface typeface);
}
