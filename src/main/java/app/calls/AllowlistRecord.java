package app.calls;

/** A record ordered by its id (LongKeyComparator). */
public final class AllowlistRecord {
    public final Long id;

    public AllowlistRecord(Long id) {
        this.id = id;
    }
}
