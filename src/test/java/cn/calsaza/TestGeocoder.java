package cn.calsaza;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadow (@Config(shadows = TestGeocoder.class)): every Geocoder answers with the addresses set
 * here (null: the lookup fails, as with no network); Robolectric's own shadow keeps them per instance,
 * out of reach of the code's own Geocoders.
 */
@Implements(Geocoder.class)
public class TestGeocoder {
    public static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (addresses == null) throw new IOException("lookup failed");
        return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
    }
}
