/*
 * Fetches a five-day weather forecast as JSON over HTTPS, either for the city name stored in
 * preferences or for the given coordinates, and returns the parsed object or null. The API key
 * travels in a request header instead of the query. Every failure returns null, which
 * WeatherFragment turns into a not-found toast.
 */
package ks.de.kratzer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class RemoteFetch {
    public static JSONObject getForecastJson(String apiKey, String lon, String lat, Context context) {
        JSONObject j = null;
        Log.d("RemoteFetch", "################## getForecastJSON");
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // With the key unset this reads false, so the city name path is taken.
            boolean switchLocation = prefs.getBoolean("switch_gps", false);
            String units = "metric";
            // For locale de_DE, lang is "de" and country is "DE", so the city Berlin becomes
            // q=Berlin,DE.
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            URL url = null;
            //Is GPS coordinate or location name
            if (!switchLocation ) {
                // Encoding keeps spaces and non-ASCII letters valid in the query; for example,
                // "Bad Tölz" becomes "Bad+T%C3%B6lz".
                String locationPref = URLEncoder.encode(prefs.getString("location_pref", "Berlin"), "UTF-8");
                url = new URL(String.format("https://api.openweathermap.org/data/2.5/forecast?q=%s,%s&units=%s&lang=%s",
                        locationPref, country, units, lang));
            } else {
                url = new URL(String.format("https://api.openweathermap.org/data/2.5/forecast?lon=%s&lat=%s&units=%s&lang=%s",
                        lon, lat, units, lang));
            }

            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();
            Log.d("RemoteFetch", "################## url: " + url);
            connection.addRequestProperty("x-api-key", apiKey);

            // getInputStream throws for HTTP status 400 and above, so error responses end in the
            // catch and return null.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));

            StringBuffer json = new StringBuffer(1024);
            String line = "";
            while ((line = reader.readLine()) != null)
                json.append(line).append("\n");
            reader.close();

            j = new JSONObject(json.toString());

            // any code other than 200 means the request was not successful
            if (j.getInt("cod") != 200) {
                return null;
            }
        } catch (Exception e) {
            // Network, HTTP and JSON failures all give the same null, so the caller cannot tell
            // them apart.
            Log.e("RemoteFetch", "getForecastJSON", e);
            return null;
        }
        return j;
    }
}
