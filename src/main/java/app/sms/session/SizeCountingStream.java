/*
 * Discards the bytes and keeps only their total in count.
 */
package app.sms.session;

import java.io.OutputStream;

/** Firebase's LengthCountingOutputStream: counts the bytes written. */
public final class SizeCountingStream extends OutputStream {
    public long count;

    @Override
    public void write(int b) {
        count++;
    }

    @Override
    public void write(byte[] b) {
        count += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // Same bounds rule as OutputStream.write; off + len < 0 catches int overflow, as off 10
        // with len Integer.MAX_VALUE wraps negative.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        count += len;
    }
}
