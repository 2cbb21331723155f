/*
 * Makes set and setException public so that code outside can complete the future; each returns
 * true only when that call completed it, and false if the future was already done or cancelled.
 */
package futures;

import androidx.concurrent.futures.AbstractResolvableFuture;

/** A ListenableFuture completed from outside (androidx.concurrent ResolvableFuture). */
public class CompletableValue extends AbstractResolvableFuture<Object> {
    @Override
    public boolean set(Object value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }
}
