package app.calls;

/** Where the overlay card may be placed vertically, and the log line written when it is shown. */
public final class CardGeometry {
    private CardGeometry() {
    }

    public static Bounds yRange(AdLayout placement, ScreenMetrics metrics, int cardHeight) {
        return new Bounds(0, Math.max(0, metrics.heightPx - cardHeight));
    }

    public static String describe(ScreenMetrics metrics, CallKind kind, long callMillis, AdLayout placement, CardSpec spec, String timestamp, boolean savedPosition) {
        return "kart gosterildi " + timestamp + ": " + placement + " ekran=" + kind + " gecikme=" + callMillis
                + "ms y=" + spec.offsetY + " kayitli_konum=" + savedPosition + " " + metrics;
    }
}
