package app.calls;

/** Default y offset of the card and its style: compact paddings, expanded into the cutout area. */
public final class CardSpec {
    public final int offsetY;
    public final boolean compact;
    public final boolean expanded;

    public CardSpec(int offsetY, boolean compact, boolean expanded) {
        this.offsetY = offsetY;
        this.compact = compact;
        this.expanded = expanded;
    }

    @Override
    public String toString() {
        return "CardSpec(offsetY=" + offsetY + ", compact=" + compact + ", expanded=" + expanded + ")";
    }
}
