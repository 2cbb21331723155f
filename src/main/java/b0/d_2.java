package b0;

import android.location.LocationManager;

import androidx.core.location.LocationManagerCompat;

/** androidx.core.location.LocationManagerCompat under its shrunk name. */
public final class d_2 {
    private d_2() {
    }

    /** LocationManagerCompat.isLocationEnabled. */
    public static boolean a(LocationManager locationManager) {
        return LocationManagerCompat.isLocationEnabled(locationManager);
    }
}
