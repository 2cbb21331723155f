/*
 * Holds one parsed directory; find turns a number into its PhoneKey and reads the entries map with
 * that key.
 */
package app.calls;

import java.util.Map;

/**
 * The customer directory as stored in the rehber file: entries keyed by the last ten digits of a
 * number, when it was fetched, the server's etag and the account's permissions.
 */
public final class DirectorySnapshot {
    public final Map entries;
    public final long fetchedAt;
    public final String etag;
    public final DirectoryPermissions permissions;

    public DirectorySnapshot(Map entries, long fetchedAt, String etag, DirectoryPermissions permissions) {
        this.entries = entries;
        this.fetchedAt = fetchedAt;
        this.etag = etag;
        this.permissions = permissions;
    }

    /** The entry for a number, compared by its last ten digits; null when absent or too short. */
    public final CallerInfo find(String number) {
        // "(555) 010-1234" and "1-555-010-1234" both give the key "5550101234", so both find the
        // same entry.
        String key = number == null ? null : PhoneKey.of(number);
        // Values are cast to CallerInfo, the type DirectoryJson stores.
        return key == null ? null : (CallerInfo) entries.get(key);
    }
}
