/*
 * Immutable value holder: all six values are set at construction, and nothing in the class changes
 * them.
 */
package app.calls;

/**
 * Screen and lock state read when a card is about to be shown. useBanner: the call arrives as a
 * heads-up banner (device unlocked); preferFullScreen may force the full-screen layout.
 */
public final class ScreenMetrics {
    /**
     * Height in physical pixels; density is the factor that converts dp into these pixels, as
     * DpConverter does.
     */
    public final int heightPx;
    public final float density;
    public final float fontScale;
    public final boolean locked;
    public final boolean useBanner;
    /**
     * This flag is boxed, so unlike the other flags it can be null.
     */
    public final Boolean preferFullScreen;

    public ScreenMetrics(int heightPx, float density, float fontScale, boolean locked, boolean useBanner, Boolean preferFullScreen) {
        this.heightPx = heightPx;
        this.density = density;
        this.fontScale = fontScale;
        this.locked = locked;
        this.useBanner = useBanner;
        this.preferFullScreen = preferFullScreen;
    }

    @Override
    public String toString() {
        // Prints every field except preferFullScreen, with heightPx followed by a px suffix.
        return "ekran=" + heightPx + "px yogunluk=" + density + " yazi=" + fontScale + " kilitli=" + locked + " banner=" + useBanner;
    }
}
