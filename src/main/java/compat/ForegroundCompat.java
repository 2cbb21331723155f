package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Service.startForeground(42, ...) with the location foreground-service type (API 29+). */
public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    public static void startForegroundApi29(Service service, Notification notification) {
        service.startForeground(42, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
    }

    public static void startForegroundApi34(Service service, Notification notification) {
        service.startForeground(42, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
    }
}
