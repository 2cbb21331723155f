package t;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * NotificationCompat.Builder under its shrunk name: the fields are the builder's content
 * (e title, f text, g content intent, j priority, n category, q visibility, r public version,
 * t timeout, v the notification holding the small icon); b() applies them and builds.
 */
public class p_2 extends NotificationCompat.Builder {
    public final Notification v = new Notification();
    public CharSequence e;
    public CharSequence f;
    public PendingIntent g;
    public int j;
    public String n;
    public int q;
    public Notification r;
    public long t;
    private int setFlags;
    private int clearedFlags;

    public p_2(Context context, String channelId) {
        super(context, channelId);
    }

    public static CharSequence c(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    public final void d(int mask, boolean value) {
        if (value) {
            setFlags |= mask;
            clearedFlags &= ~mask;
        } else {
            clearedFlags |= mask;
            setFlags &= ~mask;
        }
    }

    public final void a(int icon, PendingIntent intent, CharSequence title) {
        addAction(icon, title, intent);
    }

    public final Notification b() {
        if (v.icon != 0) {
            setSmallIcon(v.icon);
        }
        setContentTitle(e);
        setContentText(f);
        setContentIntent(g);
        setPriority(j);
        setCategory(n);
        setVisibility(q);
        setPublicVersion(r);
        if (t != 0L) {
            setTimeoutAfter(t);
        }
        Notification notification = build();
        notification.flags = (notification.flags | setFlags) & ~clearedFlags;
        return notification;
    }
}
