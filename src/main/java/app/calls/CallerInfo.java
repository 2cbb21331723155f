package app.calls;

/** One directory entry for a caller: name (null when several customers share the number), count, last order. */
public final class CallerInfo {
    public final String name;
    public final int count;
    public final String orderNo;
    public final String statusLabel;

    public CallerInfo(String name, int count, String orderNo, String statusLabel) {
        this.name = name;
        this.count = count;
        this.orderNo = orderNo;
        this.statusLabel = statusLabel;
    }
}
