/*
 * Robolectric tests of RemoteFetch.getForecastJson against a WeatherServer with two cities. Its
 * arguments are the app id string, then longitude, then latitude. The switch_gps preference
 * decides whether the location_pref name or the coordinates pick the city.
 */
package ks.de.kratzer;

import static ks.de.kratzer.TestSupport.city;
import static ks.de.kratzer.TestSupport.context;
import static ks.de.kratzer.TestSupport.prefs;
import static ks.de.kratzer.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteFetchTest {

    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = server(city(11, "Hamburg", 53.55, 9.99, 5), city(12, "München", 48.14, 11.58, -3));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Note the order: longitude comes before latitude, both as strings.
     */
    private JSONObject fetch(String lon, String lat) {
        return RemoteFetch.getForecastJson(context().getString(R.string.open_weather_maps_app_id_1), lon, lat, context());
    }

    @Test
    public void byNameReturnsTheCitysForecast() throws Exception {
        prefs().edit().putBoolean("switch_gps", false).putString("location_pref", "münchen").commit();
        // The name is given in lower case and the coordinates point at Hamburg, yet München comes
        // back, so with GPS off the lookup is by name and ignores case.
        JSONObject json = fetch("9.99", "53.55");
        assertEquals(200, json.getInt("cod"));
        assertEquals("München", json.getJSONObject("city").getString("name"));
        assertEquals(40, json.getJSONArray("list").length());
    }

    @Test
    public void byCoordinatesWithGpsOnReturnsTheNearestCity() throws Exception {
        prefs().edit().putBoolean("switch_gps", true).putString("location_pref", "München").commit();
        // With GPS on, the München name is ignored and 53.3, 10.2 selects the nearest city,
        // Hamburg with id 11.
        JSONObject json = fetch("10.2", "53.3");
        assertEquals(11, json.getJSONObject("city").getInt("id"));
    }

    @Test
    public void unknownNameReturnsNull() {
        prefs().edit().putBoolean("switch_gps", false).putString("location_pref", "Atlantis").commit();
        // An unknown name gives null rather than an error object.
        assertNull(fetch("0.0", "0.0"));
    }
}
