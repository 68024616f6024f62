/*
 * End-to-end Robolectric tests of MainActivity fetching by name from a WeatherServer. They cover
 * the first fetch and its stored copy, recreation, list replacement, a failing fetch after the
 * user has left, and unknown places. Each test stops its server so that later tests start their
 * own.
 */
package ks.de.kratzer;

import static ks.de.kratzer.TestSupport.city;
import static ks.de.kratzer.TestSupport.prefs;
import static ks.de.kratzer.TestSupport.text;
import static ks.de.kratzer.TestSupport.server;
import static ks.de.kratzer.TestSupport.stored;
import static ks.de.kratzer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ks.de.kratzer.data.Forecast;
import ks.de.kratzer.ui.ForecastAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // As a user sets it in the settings: fetch by name.
        prefs().edit().putBoolean("switch_gps", false).putString("location_pref", "Kiel").commit();
    }

    /**
     * Builds the activity through create, start and resume, then waits for its rows.
     */
    private static RecyclerView startAndWaitForRows() throws Exception {
        return waitForRows(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static RecyclerView waitForRows(MainActivity activity) throws Exception {
        RecyclerView list = activity.findViewById(R.id.cardView);
        // Both checks are needed: the adapter can hold 40 items before the RecyclerView has laid
        // out any child view.
        waitFor(() -> list.getAdapter().getItemCount() == 40 && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void firstStartFetchesSavesAndShowsTheRowsAndALaterStartShowsTheStoredOnes() throws Exception {
        // The first step, now, is the freezing one, so the verdict holds at any hour.
        WeatherServer server = server(city(21, "Kiel", 54.32, 10.14, -1.6, 4.2));
        RecyclerView list = startAndWaitForRows();
        View activity = list.getRootView();
        assertEquals("Kiel", text(activity, R.id.locationText));
        assertEquals("Scrape the car windows tomorrow morning!", text(activity, R.id.showText));
        // The first temperature, -1.6, rounds to -2, and the hour after it depends on when the
        // test runs, so only the prefix is compared.
        assertTrue(text(activity, R.id.debugText).startsWith("Coldest until morning: -2 ℃"));
        View row = list.getChildAt(0);
        assertEquals("☁ -2 ℃", text(row, R.id.weather_symbol));
        assertEquals("Humidity: 80 %", text(row, R.id.weather_temp));
        // The rows are saved in the background, so the test waits until all 40 are stored for city
        // 21.
        waitFor(() -> stored(21).size() == 40);

        server.stop();
        // With the server stopped, the fetch fails and shows the toast, while the rows saved
        // before are still shown for Kiel.
        list = startAndWaitForRows();
        assertEquals("Kiel", text(list.getRootView(), R.id.locationText));
        assertEquals("Place not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreationKeepsOneForecastScreenWhoseRefreshStillFetches() throws Exception {
        WeatherServer server = server(city(23, "Kiel", 54.32, 10.14, 4.0), city(24, "Lübeck", 53.87, 10.69, 3.0));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            waitForRows(controller.get());
            MainActivity activity = controller.recreate().get();
            // A single fragment after recreate shows onCreate reused the restored fragment instead
            // of adding a second one.
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
            View screen = waitForRows(activity).getRootView();
            assertEquals("Kiel", text(screen, R.id.locationText));
            prefs().edit().putString("location_pref", "Lübeck").commit();
            // The click reaches the listener set by the recreated activity, whose fragment now
            // fetches Lübeck by the changed name.
            screen.findViewById(R.id.detail_refresh_btn).performClick();
            waitFor(() -> "Lübeck".equals(text(screen, R.id.locationText)));
        } finally {
            server.stop();
        }
    }

    @Test
    public void replacingTheListShowsTheNewRowsAndDropsTheRest() throws Exception {
        WeatherServer server = server(city(25, "Kiel", 54.32, 10.14, 4.0));
        try {
            RecyclerView list = startAndWaitForRows();
            ForecastAdapter adapter = (ForecastAdapter) list.getAdapter();
            waitFor(() -> stored(25).size() == 40);
            List<Forecast> rows = stored(25);
            for (Forecast row : rows) {
                // The stored objects are changed in place and then handed to replaceForecasts, so
                // the -3 can only appear through that call.
                row.getTemp().setTemperature(-3.0);
            }
            adapter.replaceForecasts(rows);
            waitFor(() -> "☁ -3 ℃".equals(text(list.getChildAt(0), R.id.weather_symbol)));
            adapter.replaceForecasts(rows.subList(0, 2));
            // Replacing 40 rows with 2 must remove the other children, not only update the first
            // ones.
            waitFor(() -> list.getChildCount() == 2);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFetchThatFailsAfterTheUserLeftShowsNothing() throws Exception {
        WeatherServer server = server(city(26, "Kiel", 54.32, 10.14, 4.0));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            waitForRows(controller.get());
            prefs().edit().putString("location_pref", "Atlantis").commit();
            controller.get().findViewById(R.id.detail_refresh_btn).performClick();
            // The refresh has failed and posted its result, which runs once the user has left.
            while (Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getClass().getEnclosingClass() == WeatherFragment.class)) {
                Thread.sleep(20);
            }
            controller.pause().stop().destroy();
            // Running the posted result only after destroy checks that it shows no toast once the
            // screen is gone.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void refreshForAnUnknownPlaceShowsPlaceNotFound() throws Exception {
        WeatherServer server = server(city(22, "Kiel", 54.32, 10.14, 4.0));
        try {
            RecyclerView list = startAndWaitForRows();
            prefs().edit().putString("location_pref", "Atlantis").commit();
            list.getRootView().findViewById(R.id.detail_refresh_btn).performClick();
            // A name the server does not know makes the refresh show the "Place not found" toast.
            waitFor(() -> "Place not found".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }
}
