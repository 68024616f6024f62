/*
 * Runs the scheduled weather check: it fetches a forecast, stores it, decides whether scraping is
 * needed and posts a notification. onStartJob hands off to a worker thread, which calls
 * fetchWeather and then parseForecast. parseForecast builds Forecast objects from the JSON, saves
 * each one asynchronously and narrows them to the stored city and to recent times. It then asks
 * ForecastLogic.shouldKratz for a verdict and calls showNotification. parseForecast always ends by
 * calling ServiceUtil.scheduleJob, so the next run is queued even when the fetch or the parsing
 * fails.
 */
package ks.de.kratzer.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ks.de.kratzer.ForecastLogic;
import ks.de.kratzer.MainActivity;
import ks.de.kratzer.R;
import ks.de.kratzer.RemoteFetch;
import ks.de.kratzer.data.Forecast;
import ks.de.kratzer.data.TemperatureInfo;
import ks.de.kratzer.data.WeatherDetails;
import ks.de.kratzer.roomDB.DatabaseProvider;

import org.json.JSONObject;

public class TemperatureCheckService extends JobService {

    private static final String TAG = TemperatureCheckService.class.getSimpleName();

    /**
     * Keys by date, so when two forecasts share a date only the later one in the input survives.
     * The returned list follows HashMap order, not input or date order.
     */
    private List<Forecast> filterByCity(List<Forecast> forecasts, int cityID) {

        HashMap<Date, Forecast> hashMap = new HashMap<>();
        for (Forecast f : forecasts) {

            if (cityID == f.getCityId()) {
                hashMap.put(f.getDate(), f);
            }
        }
        return new ArrayList<>(hashMap.values());
    }

    /**
     * Keeps only forecasts dated strictly after three hours before now, with the same per-date
     * deduplication and no ordering. Example: at 12:00 a 09:00 forecast is dropped and a 09:01 one
     * is kept.
     */
    private List<Forecast> filterRecent(List<Forecast> forecasts) {

        HashMap<Date, Forecast> hashMap = new HashMap<>();
        Date startOn = new Date();
        long MILLIS = 1000;
        // Keep forecasts from 3 hours ago on.
        long SHIFT_HOUR = 60 * 60 * 3;
        long startTime = startOn.getTime() - (SHIFT_HOUR * MILLIS);
        Date threeHoursAgo = new Date(startTime);
        for (Forecast f : forecasts) {
            Date forecastDate = f.getDate();
            boolean after = forecastDate.after(threeHoursAgo);
            if (after) {
                hashMap.put(f.getDate(), f);
            }
        }
        return new ArrayList<>(hashMap.values());
    }

    private void startWork(final JobParameters jobParameters) {
        // Fetching and parsing run off the main thread. jobFinished gets false because the next
        // run comes from ServiceUtil.scheduleJob, not from a system retry.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchWeather(jobParameters);
                // signal the system we've finished that work
                jobFinished(jobParameters, false);
            }
        });
        thread.start();
    }

    /**
     * Posts only when notifications are on. A scraping verdict always posts; a no-scraping verdict
     * posts unless the no-scratch setting is on. Otherwise it returns before a channel or
     * notification is touched.
     */
    private void showNotification(boolean haveToKratz) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        boolean showNoti = sharedPref.getBoolean(getString(R.string.settings_notification), true);
        // Negated, so a stored true suppresses the no-scraping notification.
        boolean showNotiNoScratch = !sharedPref.getBoolean(getString(R.string.settings_notification_no_scratch), false);
        boolean vibrate = sharedPref.getBoolean(getString(R.string.settings_notifications_vibrate), false);
        String ringtone = sharedPref.getString(getString(R.string.settings_notification_ringtone), "");

        Log.d(TAG, ">>>>>>>>>>>>>>>> showNotification: " + showNoti);
        Log.d(TAG, ">>>>>>>>> showNotificationNoKratz: " + showNotiNoScratch);
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>> haveToKratz: " + haveToKratz);
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> ringtone: " + ringtone);

        // Example: with notifications on and the no-scratch setting on, a false verdict returns
        // here and a true verdict goes on to post.
        if (!showNoti || (!showNotiNoScratch && !haveToKratz)) {
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> EXXXXIT");
            return;
        }

        Uri ringtoneUri;
        // An empty stored value means no ringtone was chosen, so the system default notification
        // sound is used.
        if (ringtone.isEmpty()) {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            ringtoneUri = Uri.parse(ringtone);
        }
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // The id of the channel.
        String id = "kratzer_01";

        NotificationManager man = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from API 26 on. Creating a channel with an id that already exists only
        // updates its name and description, so the sound and vibration set here apply only when
        // the channel is first made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_title);
            String description = getString(R.string.notification_channel_text);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.setSound(ringtoneUri, audioAttributes);
            mChannel.setLightColor(android.graphics.Color.GREEN);
            mChannel.enableVibration(vibrate);

            man.createNotificationChannel(mChannel);
        }

        // Falls back to 100 when nothing is stored under this key; the value is formatted into the
        // notification text.
        long coldestTemp = sharedPref.getLong("coldestTemp", 100);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);
        builder.setAutoCancel(true);
        // -1 equals DEFAULT_ALL, meaning default sound, vibration and lights. From API 26 on the
        // channel settings govern these instead.
        builder.setDefaults(-1);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_kratzer);
        builder.setTicker("Kratzer");
        builder.setContentTitle((haveToKratz) ? getString(R.string.notification_title_service_yes) : getString(R.string.notification_title_service_no));
        builder.setContentText(String.format(getString(R.string.notification_text), coldestTemp));
        builder.setContentInfo(getString(R.string.notification_info));
        PendingIntent pending = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pending);

        // The id is fixed at 1, so each post replaces the previous notification.
        man.notify(1, builder.build());
    }

    /**
     * Coordinates fall back to "0" when no value is stored. A null JSON result is still passed on,
     * so parseForecast can schedule the next run.
     */
    private void fetchWeather(JobParameters jobParameters) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String LAT = "0";
        String LON = "0";
        if (sharedPref != null) {
            LON = sharedPref.getString("LON", "0");
            LAT = sharedPref.getString("LAT", "0");
        }
        Log.d(TAG, "LON: " + LON);
        Log.d(TAG, "LAT: " + LAT);

        String apiKey = getString(R.string.open_weather_maps_app_id_1);
        JSONObject jsonObject = RemoteFetch.getForecastJson(apiKey, LON, LAT, this);
        if (jsonObject != null) {
            Log.d(TAG, jsonObject.toString());
        } else {
            Log.e(TAG, "getForecastJSON: json is null");
        }
        parseForecast(jsonObject);
    }

    private void parseForecast(JSONObject jsonObject) {

        if (jsonObject != null) {
            try {

                List<Forecast> forecasts = new ArrayList<>();
                // We store the location prefs here.
                int preferredLocation = 0;

                // Setup the city for the forecasts.
                int cityId = jsonObject.getJSONObject("city").getInt("id");
                String cityName = jsonObject.getJSONObject("city").getString("name");

                // The list array is read again on each pass. A missing or wrongly typed field
                // throws JSONException, which is caught below and skips the notification.
                // Forecasts saved before the failure stay saved.
                for (int i = 0; i < jsonObject.getJSONArray("list").length(); i++) {

                    JSONObject singleForecast = jsonObject.getJSONArray("list").getJSONObject(i);
                    JSONObject weatherJson = singleForecast.getJSONArray("weather").getJSONObject(0);
                    JSONObject mainJson = singleForecast.getJSONObject("main");
                    JSONObject cloudsJson = singleForecast.getJSONObject("clouds");
                    JSONObject windJson = singleForecast.getJSONObject("wind");

                    Forecast forecast = new Forecast();
                    // dt is in seconds and Date takes milliseconds, so 1600000000 becomes
                    // 1600000000000.
                    forecast.setDate(new Date(singleForecast.getLong("dt") * 1000));
                    forecast.setCityId(cityId);
                    forecast.computeId();
                    forecast.setCityName(cityName);
                    forecast.setClouds(cloudsJson.getString("all"));

                    TemperatureInfo tempInfo = new TemperatureInfo();
                    tempInfo.setTemperature(mainJson.getDouble("temp"));
                    tempInfo.setMaxTemp(mainJson.getDouble("temp_max"));
                    tempInfo.setMinTemp(mainJson.getDouble("temp_min"));

                    tempInfo.setPressure(mainJson.getDouble("pressure"));
                    tempInfo.setSeaLevel(mainJson.getDouble("sea_level"));
                    tempInfo.setGroundLevel(mainJson.getDouble("grnd_level"));

                    tempInfo.setHumidity(mainJson.getInt("humidity"));
                    tempInfo.setTemperatureFactor(mainJson.getDouble("temp_kf"));
                    forecast.setTemp(tempInfo);

                    WeatherDetails weatherDetails = new WeatherDetails();
                    weatherDetails.setWeatherId(weatherJson.getInt("id"));
                    weatherDetails.setWeatherDescription(weatherJson.getString("description"));
                    weatherDetails.setWeatherMain(weatherJson.getString("main"));
                    weatherDetails.setWeatherIcon(weatherJson.getString("icon"));
                    forecast.setWeather(weatherDetails);

                    forecast.setWindDeg(windJson.getString("deg"));
                    forecast.setWindSpeed(windJson.getString("speed"));

                    // The first forecast sets the default location.
                    if (i == 0) {
                        // Every forecast carries the same city id from the city object, so the
                        // first one fixes the filter key. With an empty list the key stays 0 and
                        // no preferences are written.
                        preferredLocation = forecast.getCityId();

                        // Store the prefs for this newly fetched city information.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        editor.putString(getString(R.string.pref_location_pref), forecast.getCityName());
                        editor.putInt(getString(R.string.pref_location_pref_id), forecast.getCityId());
                        // commit writes synchronously on this worker thread and returns only after
                        // the write is done.
                        editor.commit();
                    }
                    // The insert is started but not awaited, so rows may still be written after
                    // the notification is shown.
                    saveForecast(forecast);
                    forecasts.add(forecast);
                }

                // Now filter by cityId, skipping all that is not of our city.
                List<Forecast> cityForecasts = filterByCity(forecasts, preferredLocation);
                // sort by date (time and date)
                sortByDate(cityForecasts);
                // Now remove all entries older than three hours.
                List<Forecast> recent = filterRecent(cityForecasts);
                // Sorted by date (time and date) ascending - last is the max.
                sortByDate(recent);

                boolean haveToKratz = false;
                // The verdict is computed only when some forecast is recent, and shouldKratz
                // receives cityForecasts. If nothing is recent, haveToKratz stays false and a
                // no-scraping notification may still be posted.
                if (recent.size() > 0) {
                    haveToKratz = ForecastLogic.shouldKratz(preferredLocation, cityForecasts,  null, null, this);
                }

                Log.e(TAG, "haveToKratz: " + haveToKratz);
                showNotification(haveToKratz);

            } catch (Exception e) {
                Log.e(TAG, "One or more fields not found in the JSON data: " + e);
            }
        }
        ServiceUtil.scheduleJob(this);
    }

    /**
     * Each call starts its own AsyncTask for one forecast, and the insert runs in doInBackground
     * on the AsyncTask background executor.
     */
    private void saveForecast(final Forecast forecast) {

        class SaveForecastTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... voids) {
                // Save to database
                DatabaseProvider.getInstance(getApplicationContext()).getDatabase().forecastDao().insert(forecast);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }

        SaveForecastTask saveTask = new SaveForecastTask();
        saveTask.execute();
    }

    /**
     * Sorts the list in place by ascending date and returns that same list. A forecast with a null
     * date would throw inside compare.
     */
    private List<Forecast> sortByDate(List<Forecast> list) {
        Collections.sort(list, new Comparator<Forecast>() {
            public int compare(Forecast o1, Forecast o2) {
                Date one = o1.getDate();
                Date two = o2.getDate();
                return one.compareTo(two);
            }
        });
        return list;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, ">>>>>>>>>>>>>>>> onStartJob");
        startWork(params);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, ">>>>>>>>>>>>>>>> onStopJob");
        return true;
    }
}
