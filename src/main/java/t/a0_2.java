package t;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/** NotificationManagerCompat under its shrunk name: b is the platform manager, b(id, n) notify, a(id) cancel. */
public class a0_2 {
    public final NotificationManager b;
    private final NotificationManagerCompat compat;

    public a0_2(Context context) {
        this.compat = NotificationManagerCompat.from(context);
        this.b = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final void b(int id, Notification notification) {
        compat.notify(id, notification);
    }

    public final void a(int id) {
        compat.cancel(id);
    }
}
