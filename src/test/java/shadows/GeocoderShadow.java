/*
 * Robolectric shadow that makes every Geocoder report itself present. getFromLocation answers from
 * one static address list shared by all instances, cut to maxResults. The resetter puts in a fresh
 * empty list, so addresses set in one test are gone in the next.
 */
package shadows;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Android's geocoding service for every Geocoder (Robolectric's ShadowGeocoder keeps one list per instance). */
@Implements(Geocoder.class)
public class GeocoderShadow {
    public static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // subList returns a view of the shared list rather than a copy; maxResults 1 over two
        // stored addresses yields only the first.
        return addresses.subList(0, Math.min(maxResults, addresses.size()));
    }

    @Resetter
    public static void reset() {
        addresses = new ArrayList<>();
    }
}
