/*
 * Starts a WeatherServer with the cities read from stubs/cities.tsv and fetches by name with GPS
 * off. It launches MainActivity, waits until rows or a toast appear, and prints the title, the
 * three texts, any toast and one line per row.
 */
package ks.de.kratzer;

import static ks.de.kratzer.TestSupport.context;
import static ks.de.kratzer.TestSupport.prefs;
import static ks.de.kratzer.TestSupport.text;
import static ks.de.kratzer.TestSupport.waitFor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Paths;

import ks.de.kratzer.ui.ForecastAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import weatherserver.WeatherServer;

/**
 * The README's start command, left out of the test run: MainActivity under Robolectric, fetching
 * from the weather stand-in with the cities of stubs/cities.tsv for the location name -Dcity, and
 * printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The path is resolved against the working directory.
        WeatherServer server = new WeatherServer(context().getString(R.string.open_weather_maps_app_id_1),
                WeatherServer.readCities(Paths.get("stubs/cities.tsv")));
        prefs().edit().putString("location_pref", System.getProperty("city", "Berlin"))
                .putBoolean("switch_gps", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.cardView);
        // A toast counts as done too, so an unknown city ends the wait instead of waiting for rows
        // that never come.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
        // Stopped before printing; the rows are already in the adapter.
        server.stop();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle() + " ==");
        System.out.println(text(screen, R.id.locationText));
        System.out.println(text(screen, R.id.showText));
        System.out.println(text(screen, R.id.debugText));
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        ForecastAdapter adapter = (ForecastAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets its own new holder bound outside the layout, so rows that are not on
            // screen are printed as well.
            ForecastAdapter.ForecastViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            System.out.println(row.symbolText.getText() + " | " + row.tempText.getText() + " | " + row.dateText.getText());
        }
    }
}
