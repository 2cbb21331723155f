/*
 * Stores the given Context as is; AppServices builds it with the application context.
 */
package app.sms.sink;

import android.content.Context;

/** The context the SMS sends and their sent-confirmation receivers run in (the application context). */
public final class SmsSink {
    public final Context context;

    public SmsSink(Context context) { this.context = context; }
}
