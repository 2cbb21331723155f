/*
 * Immutable value holding one position fix: latitude and longitude, optional accuracy, heading and
 * speed, and a capture time. Equality, hashing and text form all cover the six fields.
 */
package app.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/** One captured location fix. */
public final class Fix {
    public final double lat, lng;
    @Nullable public final Double accuracy, heading, speed;
    public final long capturedAtMs;

    public Fix(double lat, double lng, @Nullable Double accuracy, @Nullable Double heading,
               @Nullable Double speed, long capturedAtMs) {
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.heading = heading;
        this.speed = speed;
        this.capturedAtMs = capturedAtMs;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Fix)) {
            return false;
        }
        Fix other = (Fix) o;
        // Double.compare is used instead of ==, so NaN matches NaN and 0.0 differs from -0.0. This
        // agrees with Double.hashCode below.
        if (Double.compare(lat, other.lat) != 0) {
            return false;
        }
        if (Double.compare(lng, other.lng) != 0) {
            return false;
        }
        // The optional fields are boxed Doubles compared with Objects.equals, so two nulls match
        // and a null never matches a value.
        if (!Objects.equals(accuracy, other.accuracy)) {
            return false;
        }
        if (!Objects.equals(heading, other.heading)) {
            return false;
        }
        if (!Objects.equals(speed, other.speed)) {
            return false;
        }
        return capturedAtMs == other.capturedAtMs;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier chain over the same fields that equals compares, with each null
        // optional adding 0. Equal fixes therefore always hash alike.
        int result = Double.hashCode(lat) * 31;
        result = (Double.hashCode(lng) + result) * 31;
        result = (result + (accuracy == null ? 0 : accuracy.hashCode())) * 31;
        result = (result + (heading == null ? 0 : heading.hashCode())) * 31;
        result = (result + (speed != null ? speed.hashCode() : 0)) * 31;
        return Long.hashCode(capturedAtMs) + result;
    }

    @NonNull
    @Override
    public final String toString() {
        return "Fix(lat=" + lat + ", lng=" + lng + ", accuracy=" + accuracy + ", heading=" + heading
                + ", speed=" + speed + ", capturedAtMs=" + capturedAtMs + ")";
    }
}
