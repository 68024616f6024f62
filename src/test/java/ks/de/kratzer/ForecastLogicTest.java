/*
 * Robolectric tests for ForecastLogic.shouldKratz and WeatherStrings.nextDateAtHour. Forecasts are
 * placed relative to the next 07:00, so each one falls inside or outside the window at any run
 * hour. Each case checks the verdict, the stored coldestTemp and the text set on the views.
 */
package ks.de.kratzer;

import static ks.de.kratzer.TestSupport.atEveryHourFarFromUtc;
import static ks.de.kratzer.TestSupport.context;
import static ks.de.kratzer.TestSupport.localHour;
import static ks.de.kratzer.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ks.de.kratzer.data.Forecast;
import ks.de.kratzer.data.TemperatureInfo;
import ks.de.kratzer.weather.WeatherStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForecastLogicTest {

    private static final long HOUR = 3600_000L;
    /**
     * Computed when the test instance is created. shouldKratz computes its own morning later, and
     * the two match unless 07:00 passes in between.
     */
    private final long morning = WeatherStrings.nextDateAtHour(7).getTime();
    private final TextView debugText = new TextView(context());
    private final TextView showText = new TextView(context());

    private static Forecast forecast(int cityId, long time, double temperature) {
        Forecast forecast = new Forecast();
        forecast.setCityId(cityId);
        forecast.setDate(new Date(time));
        TemperatureInfo temp = new TemperatureInfo();
        temp.setTemperature(temperature);
        forecast.setTemp(temp);
        return forecast;
    }

    /**
     * Always asks for city 7, so forecasts for other ids show that filtering by city works.
     */
    private boolean shouldKratz(Forecast... forecasts) {
        return ForecastLogic.shouldKratz(7, new ArrayList<>(Arrays.asList(forecasts)), debugText, showText, context());
    }

    @Test
    public void freezingBeforeTheNextMorningMeansScraping() {
        // Trace: city 8 at -9 is dropped by id, -8 at morning plus one hour is past 07:00, and -7
        // from four hours ago is before the three-hour limit. Of 3.0 and -2.4 the colder wins,
        // stored as -2 at hour 6.
        assertTrue(shouldKratz(
                forecast(7, morning - 2 * HOUR, 3.0),
                forecast(7, morning - HOUR, -2.4),
                forecast(7, morning + HOUR, -8.0),
                forecast(8, morning - HOUR, -9.0),
                forecast(7, System.currentTimeMillis() - 4 * HOUR, -7.0)));
        // The default 100 cannot be a rounded forecast here, so a missing key would fail the
        // check.
        assertEquals(-2, prefs().getLong("coldestTemp", 100));
        assertEquals("Scrape the car windows tomorrow morning!", showText.getText().toString());
        assertEquals("Coldest until morning: -2 ℃ at 6 o'clock", debugText.getText().toString());
        // The service passes no views.
        assertTrue(ForecastLogic.shouldKratz(7, Arrays.asList(forecast(7, morning, 0.0)), null, null, context()));
    }

    @Test
    public void freezingOnlyAfterTheMorningOrElsewhereMeansNoScraping() {
        // Only the 0.4 forecast is in the window. It stores 0 yet gives no scraping, which shows
        // the verdict uses the unrounded value.
        assertFalse(shouldKratz(
                forecast(7, morning - HOUR, 0.4),
                forecast(7, morning + HOUR, -5.0),
                forecast(8, morning - HOUR, -5.0)));
        assertEquals(0, prefs().getLong("coldestTemp", 100));
        assertEquals("No scraping tomorrow morning.", showText.getText().toString());
    }

    @Test
    public void noForecastInTheWindowStoresAndShowsNothing() {
        List<Forecast> outside = Arrays.asList(
                forecast(7, System.currentTimeMillis() - 4 * HOUR, -3.0),
                forecast(7, morning + HOUR, -3.0));
        assertFalse(ForecastLogic.shouldKratz(7, outside, debugText, showText, context()));
        assertFalse(prefs().contains("coldestTemp"));
        // Fresh TextViews start empty, so empty text proves nothing was set.
        assertEquals("", showText.getText().toString());
        assertEquals("", debugText.getText().toString());
    }

    @Test
    public void theNextDateAtAnHourIsThatLocalHourWithinADayInEveryZone() {
        // For every hour the helper hands over, the next date may equal now but must lie less than
        // a day ahead and carry that local hour.
        atEveryHourFarFromUtc(hour -> {
            long now = System.currentTimeMillis();
            long next = WeatherStrings.nextDateAtHour(hour).getTime();
            assertTrue(hour + ": " + (next - now), next >= now && next < now + 24 * HOUR);
            assertEquals(hour, localHour(next));
        });
    }
}
