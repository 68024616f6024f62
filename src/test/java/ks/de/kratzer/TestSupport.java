package ks.de.kratzer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.IntConsumer;

import ks.de.kratzer.data.Forecast;
import ks.de.kratzer.roomDB.DatabaseProvider;

import org.robolectric.RuntimeEnvironment;

import weatherserver.WeatherServer;
import weatherserver.WeatherServer.City;

/** The weather stand-in with the app's key, the preferences, the database, and waiting for the app's threads. */
final class TestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** A city whose 3-hour steps repeat temps, all clear sky. */
    static City city(int id, String name, double lat, double lon, double... temps) {
        return new City(id, name, "DE", lat, lon, temps, new int[]{800});
    }

    static WeatherServer server(City... cities) throws Exception {
        return new WeatherServer(context().getString(R.string.open_weather_maps_app_id_1), Arrays.asList(cities));
    }

    /** The delay to the next local hour, in whole hours from now as the daily check counts it. */
    static long hoursUntil(int hour) {
        // Adding 24 before the modulo keeps the result non-negative; for example, at 22:00 with
        // hour 6 it gives (6 - 22 + 24) % 24 = 8. Minutes past the current hour are ignored.
        int hours = (hour - Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // When hour is the current hour the delay is a full day, not zero, so it points at the
        // same hour tomorrow.
        return (hours == 0 ? 24 : hours) * 3600_000L;
    }

    /** Runs check for each local hour in the zones furthest east (UTC+14) and west (UTC-12) of UTC. */
    static void atEveryHourFarFromUtc(IntConsumer check) {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The Etc zones have inverted signs, so Etc/GMT+12 is UTC-12.
            for (String id : new String[]{"Pacific/Kiritimati", "Etc/GMT+12"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                for (int hour = 0; hour < 24; hour++) {
                    check.accept(hour);
                }
            }
        } finally {
            // Restoring the zone in finally keeps a failing check from leaving the changed zone in
            // place for later tests.
            TimeZone.setDefault(zone);
        }
    }

    static int localHour(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until condition holds; fails after 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs every task already posted to the main looper, so results handed back from
            // app threads are delivered before condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which is what ends the loop on timeout.
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The stored forecasts of one city, read off the main thread as Room asks. */
    static List<Forecast> stored(int cityId) throws Exception {
        FutureTask<List<Forecast>> load = new FutureTask<>(() ->
                DatabaseProvider.getInstance(context()).getDatabase().forecastDao().loadAll());
        new Thread(load).start();
        // get blocks until the query ends and rethrows any failure wrapped in ExecutionException.
        List<Forecast> all = load.get();
        List<Forecast> result = new ArrayList<>();
        // loadAll returns the forecasts of every city, so they are filtered here by id.
        for (Forecast forecast : all) {
            if (forecast.getCityId() == cityId) {
                result.add(forecast);
            }
        }
        return result;
    }
}
