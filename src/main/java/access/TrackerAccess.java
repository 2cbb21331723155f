package access;

import android.content.Context;

import app.core.AppUtils;
import app.devicesetup.RunTracker;

/** The phone's stored live-tracking run (AppUtils.createLocationRunStore). */
public final class TrackerAccess {
    private TrackerAccess() {
    }

    public static RunTracker from(Context context) {
        return AppUtils.createLocationRunStore(context);
    }
}
