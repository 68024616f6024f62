/*
 * Picks, for one city, the coldest forecast from three hours ago up to the next 07:00 and turns it
 * into a yes/no scraping verdict. The rounded temperature goes to the default shared preferences
 * before any view is touched, so callers that pass null views still leave the value behind.
 */
package ks.de.kratzer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ks.de.kratzer.data.Forecast;
import ks.de.kratzer.weather.WeatherStrings;

/**
 * Decides whether the windows will need scraping by the next morning.
 */
public class ForecastLogic {

    /**
     * Looks at the forecasts of locationId after now minus 3 hours and up to the next 07:00. The
     * coldest of them decides: at or below 0 ℃ means scraping. Its rounded temperature is stored
     * as coldestTemp and shown in the views that are not null. No forecast in that window gives
     * false, and nothing is stored or shown.
     */
    public static boolean shouldKratz(int locationId, List<Forecast> forecasts, TextView debugText, TextView showText, Context context) {
        // The lower bound is exclusive (after) and the upper bound inclusive (!after morning), so
        // a forecast at exactly 07:00 still counts; ForecastLogicTest checks one at morning with
        // 0.0 and expects true.
        Date timeLimit = new Date(new Date().getTime() - 10800_000L);  //3h
        Date morning = WeatherStrings.nextDateAtHour(7);
        Forecast coldest = null;
        for (Forecast forecast : forecasts) {
            // The strict < keeps the first of several equally cold forecasts in list order, so a
            // tie reports the hour of the earlier list entry.
            if (locationId == forecast.getCityId() && forecast.getDate().after(timeLimit)
                    && !forecast.getDate().after(morning)
                    && (coldest == null || forecast.getTemp().getTemperature() < coldest.getTemp().getTemperature())) {
                coldest = forecast;
            }
        }
        if (coldest == null) {
            return false;
        }
        // Math.round rounds half up, so -2.4 gives -2 and 0.4 gives 0. The verdict below uses the
        // unrounded value, so 0.4 stores 0 yet gives no scraping.
        long coldestTemp = Math.round(coldest.getTemp().getTemperature());
        boolean haveToKratz = coldest.getTemp().getTemperature() <= 0;

        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.putLong("coldestTemp", coldestTemp);
        // commit writes synchronously, so a caller reading coldestTemp right after this method
        // returns sees the new value.
        ed.commit();

        if (showText != null) {
            showText.setText(haveToKratz ? R.string.notification_title_service_yes : R.string.notification_title_service_no);
        }
        if (debugText != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(coldest.getDate());
            // The hour label is the hour of the coldest forecast's date in the default time zone,
            // read through Calendar; for a forecast one hour before 07:00 it is 6.
            debugText.setText(String.format(context.getString(R.string.notification_text), coldestTemp)
                    + " " + WeatherStrings.getTimeLabel(calendar.get(Calendar.HOUR_OF_DAY), context));
        }
        return haveToKratz;
    }
}
