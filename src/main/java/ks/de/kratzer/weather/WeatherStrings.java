/*
 * Turns hours and weather codes into display strings. getTimeLabel names an hour on a twelve-hour
 * clock, and nextDateAtHour finds when a local hour next comes round by working in UTC hours of
 * the day. getWeatherIcon picks an icon string through lookupString, which resolves a string
 * resource by name, and falls back to a text for the weather group.
 */
package ks.de.kratzer.weather;

import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.util.Date;

import ks.de.kratzer.R;

public class WeatherStrings {

    /**
     * get Time label from the hour of the day
     *
     * @param number hour of the day
     * @param context the current context
     * @return time label
     */
    public static String getTimeLabel(int number, Context context) {
        // Hours 1 to 11 and 13 to 23 share a label by hour modulo 12, e.g. 15 gives time_3; 0, 12
        // and any value outside 0 to 23 give time_12.
        switch (number) {
            case 1:
            case 13:
                return context.getString(R.string.time_1);
            case 2:
            case 14:
                return context.getString(R.string.time_2);
            case 3:
            case 15:
                return context.getString(R.string.time_3);
            case 4:
            case 16:
                return context.getString(R.string.time_4);
            case 5:
            case 17:
                return context.getString(R.string.time_5);
            case 6:
            case 18:
                return context.getString(R.string.time_6);
            case 7:
            case 19:
                return context.getString(R.string.time_7);
            case 8:
            case 20:
                return context.getString(R.string.time_8);
            case 9:
            case 21:
                return context.getString(R.string.time_9);
            case 10:
            case 22:
                return context.getString(R.string.time_10);
            case 11:
            case 23:
                return context.getString(R.string.time_11);
            default:
                return context.getString(R.string.time_12);
        }
    }

    public static String lookupString(String string, Context context) {
        // getIdentifier returns 0 when no string resource of that name exists in package
        // ks.de.kratzer, which is reported as null.
        int id = context.getResources().getIdentifier(string, "string", "ks.de.kratzer");
        if (id == 0) {
            return null;
        } else {
            return context.getString(id);
        }
    }

    public static Date nextDateAtHour(int hour) {

        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        Date currTime = new Date();
        // convert the local hour to the UTC hour of the day, 0-23
        hour -= dateFormat.getTimeZone().getOffset(currTime.getTime()) / (1000 * 60 * 60);
        // Adding 24 before the modulo wraps negative results, e.g. hour 0 at an offset of +2 h
        // gives -2, then 22. Half-hour offsets are cut to whole hours by the integer division.
        hour = (hour + 24) % 24;

        long millis = currTime.getTime();
        // millis becomes milliseconds since UTC midnight, so currTimeLong is the current UTC hour.
        if(millis > 1000*60*60*24)
            millis = millis % (1000*60*60*24);
        long currTimeLong = millis / (1000*60*60);
        long newTimeMillis = 0;
        // The result keeps the current minutes and seconds: at 22:40 UTC with target UTC hour 6 it
        // adds (24 - 22) + 6 = 8 hours, giving 06:40 the next day; an equal hour returns the
        // current time.
        if (currTimeLong == hour) {
            return currTime;
        }
        if (currTimeLong < hour) {
            newTimeMillis = currTime.getTime() + ((hour - currTimeLong) * 1000 * 60 * 60);
        } else {
            newTimeMillis = currTime.getTime() + (((24 - currTimeLong) + hour) * 1000 * 60 * 60);
        }

        return new Date(newTimeMillis);

    }

    public static String getWeatherIcon(int id, long sunrise, long sunset, long nextTriggerTimeMillis, Context context, String icon) {

        // isDay is true when the trigger time's UTC hour of day is 6 to 16, e.g. 07:30 UTC gives
        // hour 7 and a day icon.
        boolean isDay = false;
        long millis = nextTriggerTimeMillis;
        if(millis > 1000*60*60*24)
            millis = millis % (1000*60*60*24);
        long timeHour = millis / (1000*60*60);
        if (timeHour < 17 && timeHour >= 6) {
            isDay = true;
        }

        String prefix = "wi_";
        String res = "";
        try {
            if (id > 0) {
                // The day_ or night_ part is added only for positive ids outside 700 to 799 and
                // 900 to 999; e.g. id 802 at UTC hour 20 looks up wi_night_ plus icon, while id
                // 741 looks up wi_ plus icon.
                if (id <= 699 || id >= 800) {
                    if (id <= 899 || id >= 1000) {
                        if (isDay) {
                            prefix += "day_";
                        } else {
                            prefix += "night_";
                        }
                    }
                }
                // without a matching icon or weather group the prefix itself is returned
                res = prefix;
                String weather = lookupString(prefix + icon, context);
                if (weather != null) {
                    return weather;
                }
            }
        } catch (Exception e) {
            Log.e("Kratzer", "One or more fields not found in the jsonSymbols: " + e);
        }
        // Reached when no icon resource matched or the lookup threw; ids of 0 or below match no
        // case and return the empty string.
        switch (id / 100) {
            case 2:
                res = context.getString(R.string.weather_thunder);
                break;
            case 3:
                res = context.getString(R.string.weather_drizzle);
                break;
            case 5:
                res = context.getString(R.string.weather_rainy);
                break;
            case 6:
                res = context.getString(R.string.weather_snowy);
                break;
            case 7:
                res = context.getString(R.string.weather_foggy);
                break;
            case 8:
                res = context.getString(R.string.weather_cloudy);
                break;
        }
        return res;
    }
}
