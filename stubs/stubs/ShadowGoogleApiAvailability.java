/*
 * Reports only SUCCESS or SERVICE_MISSING from a Device flag and ignores minApkVersion, unlike the
 * real check.
 */
package stubs;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN (Robolectric shadow) for the device's Play services install: availability is
 * Device.playServices (0 = SUCCESS, else 1 = SERVICE_MISSING).
 */
@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return Device.playServices ? 0 : 1;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return Device.playServices ? 0 : 1;
    }
}
