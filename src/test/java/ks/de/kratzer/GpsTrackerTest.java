/*
 * Robolectric tests for location by GPS. They turn switch_gps on, serve two cities from a
 * WeatherServer and feed fixes through the shadow LocationManager. With the permission granted, a
 * fix must lead to the nearest city's forecast and to stored LAT/LON. Without it, only a
 * permission request must happen.
 */
package ks.de.kratzer;

import static ks.de.kratzer.TestSupport.city;
import static ks.de.kratzer.TestSupport.context;
import static ks.de.kratzer.TestSupport.prefs;
import static ks.de.kratzer.TestSupport.server;
import static ks.de.kratzer.TestSupport.text;
import static ks.de.kratzer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackerTest {

    private WeatherServer server;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        // With GPS on, the fetch uses the coordinates and ignores the location name.
        prefs().edit().putBoolean("switch_gps", true).commit();
        server = server(city(41, "Kiel", 54.32, 10.14, 3.0), city(42, "Passau", 48.57, 13.43, -1.0));
        locationManager = shadowOf(context().getSystemService(LocationManager.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFixIsStoredAndFetchesTheNearestCity() throws Exception {
        // Granted before the activity is built, so onCreate does not request it and the tracker
        // can register for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.6);
        fix.setLongitude(13.5);
        // 48.6, 13.5 lies next to Passau (48.57, 13.43) and far from Kiel, so the nearest-city
        // lookup must pick Passau.
        locationManager.simulateLocation(fix);
        RecyclerView list = activity.findViewById(R.id.cardView);
        // 40 rows means the whole forecast list has reached the adapter.
        waitFor(() -> list.getAdapter().getItemCount() == 40);
        assertEquals("Passau", text(activity.getWindow().getDecorView(), R.id.locationText));
        // The fix is stored as decimal strings under LAT and LON in the default preferences.
        assertEquals("48.6", prefs().getString("LAT", null));
        assertEquals("13.5", prefs().getString("LON", null));
    }

    @Test
    public void withoutThePermissionNothingIsRequested() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The last permission request must be for fine location, and no listener may be
        // registered, so no fix can be stored.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(locationManager.getRequestLocationUpdateListeners().isEmpty());
        assertNull(prefs().getString("LAT", null));
        assertNull(prefs().getString("LON", null));
    }
}
