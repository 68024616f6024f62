/*
 * Shows a horizontal list of forecasts for one city and keeps it in step with a local database and
 * the remote service. On creation it loads stored forecasts in the background. When the list is
 * still empty, it fetches either through a GPS fix via GpsTracker or directly at coordinates 0,0.
 * Network work runs on a worker thread and the JSON is posted back through the handler, where
 * parseForecastJson builds Forecast objects, stores each one and saves the city to preferences.
 * Both the database path and the fetch path then keep one entry per date for locationId, drop
 * entries older than three hours, sort by date, refresh the rows, and pass the uncut list to
 * ForecastLogic.shouldKratz.
 */
package ks.de.kratzer;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ks.de.kratzer.data.Forecast;
import ks.de.kratzer.data.TemperatureInfo;
import ks.de.kratzer.data.WeatherDetails;
import ks.de.kratzer.roomDB.DatabaseProvider;
import ks.de.kratzer.ui.ForecastAdapter;
import ks.de.kratzer.weather.WeatherStrings;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFragment extends Fragment {

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. fetchWeatherForLocation posts results through it, so views change on that
     * thread.
     */
    Handler handler;
    TextView locationText;
    TextView debugText;
    TextView showText;
    Typeface weatherTypeface;
    Button refreshButton;
    /**
     * Read from preferences in onCreate, where it is 0 when unset, and replaced by the city id of
     * each parsed response. removeDuplicateDates keeps only forecasts with this id.
     */
    int locationId;
    String locationName;
    /**
     * Shared working list. The filter methods replace it with a new list instead of changing it in
     * place, so a reference taken earlier keeps the old contents.
     */
    ArrayList<Forecast> forecasts = new ArrayList<>();
    RecyclerView forecastList;
    /**
     * Set from outside through setGpsTracker; while it is null, onCreateView fetches at
     * coordinates 0,0.
     */
    GpsTracker gpsTracker;

    public WeatherFragment() {
        handler = new Handler();
    }

    /**
     * Keeps only entries of locationId, one per Date. When two entries share a date, the later one
     * in the list wins because put replaces the earlier value. For example, a stored 12:00 entry
     * followed by a freshly parsed 12:00 entry leaves the parsed one. The HashMap loses the order,
     * so callers sort afterwards.
     */
    private void removeDuplicateDates() {
        HashMap<Date, Forecast> hashMap = new HashMap<>();
        for (Forecast forecast : forecasts) {
            if (locationId == forecast.getCityId()) {
                hashMap.put(forecast.getDate(), forecast);
            }
        }
        forecasts = new ArrayList<>(hashMap.values());
    }

    /**
     * Keeps entries strictly after now minus 10,800,000 ms. At 15:00 the limit is 12:00, so a
     * 12:00 entry is dropped and a 15:00 entry stays. Equal dates also collapse here, and the
     * order is lost.
     */
    private void removeOldForecasts() {
        HashMap<Date, Forecast> hashMap = new HashMap<>();
        Date now = new Date();
        Date timeLimit = new Date(now.getTime() - 10800_000L);  //3h
        for (Forecast forecast : forecasts) {
            if (forecast.getDate().after(timeLimit)) {
                hashMap.put(forecast.getDate(), forecast);
            }
        }
        forecasts = new ArrayList<>(hashMap.values());
    }

    private void loadForecastsFromDb() {
        class LoadForecastsTask extends AsyncTask<Void, Void, List<Forecast>> {

            @Override
            protected List<Forecast> doInBackground(Void... voids) {
                // Loads stored forecasts of every city off the UI thread; filtering by city
                // happens later in onPostExecute.
                List<Forecast> forecastsList = DatabaseProvider.getInstance(getContext()
                        .getApplicationContext())
                        .getDatabase()
                        .forecastDao()
                        .loadAll();
                return forecastsList;
            }

            @Override
            protected void onPostExecute(List<Forecast> dbForecasts) {
                super.onPostExecute(dbForecasts);
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                // Runs on the UI thread and appends to whatever forecasts already holds, which can
                // include entries parsed from a fetch that finished first.
                forecasts.addAll(dbForecasts);
                removeDuplicateDates();
                sortByDate();
                // removeOldForecasts assigns a new list, so this reference keeps the deduplicated,
                // sorted list, including entries older than three hours, for shouldKratz.
                ArrayList<Forecast> forecastsBeforeCutoff = forecasts;
                removeOldForecasts();
                // Sorted again because the HashMap in removeOldForecasts dropped the order.
                sortByDate();
                ForecastAdapter forecastAdapter = (ForecastAdapter)
                        forecastList.getAdapter();
                if (forecastAdapter != null) {
                    forecastAdapter.replaceForecasts(forecasts);
                    Log.d("HLVFragment", "+#+#+#+#+#+#+#+#+# maxSize: " + forecasts.size());
                    int i = 0;
                    boolean updateLocationText = false;
                    for (Forecast forecast : forecasts) {
                        updateItemView(dateFormat, forecastAdapter, i, forecast);
                        Log.d("HLVFragment", "DB: " + forecast.getDate() + " " + forecast.getCityName() + " " + i);
                        // After removeDuplicateDates every remaining entry has locationId, so the
                        // first forecast sets the text.
                        if (!updateLocationText && locationId == forecast.getCityId()) {
                            locationText.setText(forecast.getCityName());
                            updateLocationText = true;
                        }
                        i++;
                    }
                }
                if (forecasts.size() > 0) {
                    // Reached only when at least one recent forecast remains, yet shouldKratz
                    // receives the uncut list.
                    ForecastLogic.shouldKratz(locationId, forecastsBeforeCutoff, debugText, showText, getContext().getApplicationContext());
                }
            }
        }
        LoadForecastsTask lft = new LoadForecastsTask();
        lft.execute();
    }

    /**
     * Expects city.id, city.name and a list whose entries each carry weather[0], main (including
     * sea_level and grnd_level), clouds, wind and dt. A missing field stops the loop in the catch,
     * and entries handled before it stay added to forecasts and saved.
     */
    private void parseForecastJson(JSONObject json) {
        try {
            int cityId = json.getJSONObject("city").getInt("id");
            String cityName = json.getJSONObject("city").getString("name");
            // A matching response changes nothing: no preferences, no list entries, no database
            // rows.
            if (6295630 == cityId || "erde".equalsIgnoreCase(cityName) || "earth".equalsIgnoreCase(cityName)) {
                Log.w("HLVFragment", "Earth weather. Will be skipped.");
                return;
            }
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            ForecastAdapter forecastAdapter = (ForecastAdapter) forecastList.getAdapter();
            for (int i = 0; i < json.getJSONArray("list").length(); i++) {
                JSONObject weather = json.getJSONArray("list").getJSONObject(i).getJSONArray("weather").getJSONObject(0);
                JSONObject main = json.getJSONArray("list").getJSONObject(i).getJSONObject("main");
                JSONObject cloudsJSON = json.getJSONArray("list").getJSONObject(i).getJSONObject("clouds");
                JSONObject windJSON = json.getJSONArray("list").getJSONObject(i).getJSONObject("wind");
                Forecast forecast = new Forecast();

                // dt is in seconds and Date wants milliseconds; for example, dt 3600 becomes
                // 3,600,000 ms.
                forecast.setDate(new Date(json.getJSONArray("list").getJSONObject(i).getLong("dt") * 1000L));
                forecast.setCityId(cityId);
                forecast.computeId();
                forecast.setCityName(cityName);
                forecast.setClouds(cloudsJSON.getString("all"));

                TemperatureInfo temp = new TemperatureInfo();
                temp.setTemperature(main.getDouble("temp"));
                temp.setMaxTemp(main.getDouble("temp_max"));
                temp.setMinTemp(main.getDouble("temp_min"));
                temp.setPressure(main.getDouble("pressure"));
                temp.setSeaLevel(main.getDouble("sea_level"));
                temp.setGroundLevel(main.getDouble("grnd_level"));
                temp.setHumidity(main.getInt("humidity"));
                temp.setTemperatureFactor(main.getDouble("temp_kf"));
                forecast.setTemp(temp);
                WeatherDetails wd = new WeatherDetails();
                wd.setWeatherId(weather.getInt("id"));
                wd.setWeatherDescription(weather.getString("description"));
                wd.setWeatherMain(weather.getString("main"));
                wd.setWeatherIcon(weather.getString("icon"));
                forecast.setWeather(wd);
                forecast.setWindDeg(windJSON.getString("deg"));
                forecast.setWindSpeed(windJSON.getString("speed"));
                // Setting locationId on the first entry, before removeDuplicateDates filters by
                // it, lets the new forecasts survive the filter. The saved name and id are what
                // onCreate reads next time.
                if (i == 0) {
                    locationText.setText(forecast.getCityName());
                    locationId = forecast.getCityId();
                    locationName = forecast.getCityName();
                    SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    ed.putString(getString(R.string.pref_location_pref), locationName);
                    ed.putInt(getString(R.string.pref_location_pref_id), locationId);
                    ed.commit();
                }
                // Starts one background insert per entry; the in-memory list does not wait for it.
                saveForecast(forecast);
                forecasts.add(forecast);
            } //END OF FOR

            removeDuplicateDates();
            sortByDate();
            ArrayList<Forecast> forecastsBeforeCutoff = forecasts;
            removeOldForecasts();
            sortByDate();
            boolean updateLocationInfo = false;

            if (forecastAdapter != null) {

                Log.d("HLVFragment", "setList");
                forecastAdapter.replaceForecasts(forecasts);
                // notifyDataSetChanged rebinds every row; the loop below then also writes into the
                // rows currently attached.
                forecastAdapter.notifyDataSetChanged();
            }
            int i = 0;
            for (Forecast forecast : forecasts) {
                updateItemView(dateFormat, forecastAdapter, i, forecast);
                if (!updateLocationInfo && locationId == forecast.getCityId()) {
                    locationText.setText(forecast.getCityName());
                    updateLocationInfo = true;
                }
                i++;
            }
            if (forecasts.size() > 0) {
                ForecastLogic.shouldKratz(locationId, forecastsBeforeCutoff, debugText, showText, getContext().getApplicationContext());
            }
        } catch (Exception e) {
            // Any failure also stops the refresh animation here, and the posted runnable calls
            // stopRefreshAnimation again after this returns.
            Log.e("HLVFragment", "One or more fields not found in the JSON data: " + e);
            stopRefreshAnimation();
        }
    }

    /**
     * Each call starts its own task; by default AsyncTask runs tasks one after another on a single
     * background thread.
     */
    private void saveForecast(Forecast forecast) {
        class SaveForecastTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                DatabaseProvider.getInstance(getContext()
                        .getApplicationContext())
                        .getDatabase()
                        .forecastDao()
                        .insert(forecast);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }
        SaveForecastTask forecastsTask = new SaveForecastTask();
        forecastsTask.execute();
    }

    /**
     * Ascending by date; for example, 18:00, 12:00, 15:00 becomes 12:00, 15:00, 18:00.
     */
    private void sortByDate() {
        Collections.sort(forecasts, new Comparator<Forecast>() {
            @Override
            public int compare(Forecast o1, Forecast o2) {
                return o1.getDate().compareTo(o2.getDate());
            }
        });
    }

    /**
     * Checks the first compound drawable, the left or start one. setOneShot(true) makes a running
     * animation stop after its current pass instead of looping.
     */
    private void stopRefreshAnimation() {
        if (refreshButton != null && refreshButton.getCompoundDrawables()[0] != null && refreshButton.getCompoundDrawables()[0] instanceof AnimationDrawable) {
            AnimationDrawable refreshAnimation = (AnimationDrawable) refreshButton.getCompoundDrawables()[0];
            if (refreshAnimation != null) {
                refreshAnimation.setOneShot(true);
            }
        } else {
            Log.d("HLVFragment", ">>>>>>>>>>>>>>>> CANNOT stopRefreshButtonAnimation");
        }
    }

    /**
     * i indexes the RecyclerView's attached child views. If a child exists at that index, its
     * holder is written directly: tempText gets the humidity text and symbolText gets the icon
     * plus the rounded temperature. Otherwise notifyItemChanged lets the adapter rebind position
     * i.
     */
    private void updateItemView(DateFormat dateFormat, ForecastAdapter
            forecastAdapter, int i, Forecast forecast) {
        View viewByPosition = forecastList.getChildAt(i);
        if (viewByPosition != null) {
            ForecastAdapter.ForecastViewHolder vh = (ForecastAdapter.ForecastViewHolder) forecastList
                    .getChildViewHolder(viewByPosition);
            if (vh != null) {
                Double temperature = forecast.getTemp().getTemperature();
                String temperatureStr = " ℃";
                if (temperature != null) {
                    // %.0f rounds, so 12.6 gives "13 ℃"; a null temperature leaves just " ℃".
                    temperatureStr = String.format("%.0f", temperature) + " ℃";
                }
                Resources resources = getResources();
                vh.tempText.setText(String.format(resources.getString(R.string.weather_humidity), (forecast.getTemp().getHumidity())));

                vh.symbolText.setTypeface(weatherTypeface);
                vh.symbolText.setText(WeatherStrings.getWeatherIcon(
                        forecast.getWeather().getWeatherId(),
                        0,
                        0, forecast.getDate().getTime(), getContext(), forecast.getWeather().getWeatherIcon()) + " "
                        + temperatureStr);
                vh.dateText.setText(dateFormat.format(forecast.getDate()));
            }
        } else {
            forecastAdapter.notifyItemChanged(i);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views are looked up in the hosting activity's layout, not in this fragment's view,
        // so they must exist there.
        debugText = getActivity().findViewById(R.id.debugText);
        showText = getActivity().findViewById(R.id.showText);
        locationText = getActivity().findViewById(R.id.locationText);
        refreshButton = getActivity().findViewById(R.id.detail_refresh_btn);
        Log.d("HLVFragment", "debugText: " + debugText);
    }

    public GpsTracker getGpsTracker() {
        return gpsTracker;
    }

    /**
     * Reads the whole asset as UTF-8 text and returns null on any error.
     */
    public String readWeatherIconsAsset() {
        String jsonStr;
        try {
            InputStream is = getActivity().getAssets().open("weatherIcons.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonStr = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonStr;
    }

    public void setGpsTracker(GpsTracker gpsTracker) {
        this.gpsTracker = gpsTracker;
    }

    /**
     * The network call runs on a new thread because Android forbids network access on the main
     * thread. Both outcomes are posted back through the handler so that the toast, parsing and
     * animation changes happen on the handler's thread.
     */
    public void fetchWeatherForLocation(Double lon, Double lat) {
        try {
            Thread th = new Thread() {
                @Override
                public void run() {
                    // If getActivity() returns null when the thread starts, it ends without a request or a
                    // toast.
                    if (getActivity() != null) {
                        // Coordinates are passed as text, for example 13.4 becomes "13.4" and 0d
                        // becomes "0.0"; RemoteFetch ignores them when switch_gps is off and
                        // queries by city name instead.
                        final JSONObject json = RemoteFetch.getForecastJson(
                                getActivity().getString(R.string.open_weather_maps_app_id_1), Double.toString(lon),
                                Double.toString(lat), getContext());
                        if (json == null) {
                            handler.post(new Runnable() {
                                public void run() {
                                    Log.e("HLVFragment", "Place not found.");
                                    // The user may have left the screen since the thread started.
                                    if (getActivity() != null) {
                                        Toast.makeText(getContext(),
                                                getActivity().getString(R.string.toast_place_not_found),
                                                Toast.LENGTH_LONG).show();
                                    }
                                    stopRefreshAnimation();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                public void run() {
                                    parseForecastJson(json);
                                    stopRefreshAnimation();
                                }
                            });
                        }
                    }
                }
            };
            th.start();
        } catch (Exception e) {
            Log.e("HLVFragment", "updateForecastWeatherData", e);
            stopRefreshAnimation();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Name defaults to Berlin and is trimmed; the id defaults to 0 when unset.
        locationName = sp.getString(getString(R.string.pref_location_pref), "Berlin").trim();
        locationId = sp.getInt(getString(R.string.pref_location_pref_id), 0);
        // Runs in the background, so its results are merged in onPostExecute and not in this
        // method.
        loadForecastsFromDb();

        try {
            // Parsed only so that a JSONException is printed when the asset is not valid JSON; the
            // object is discarded.
            new JSONObject(readWeatherIconsAsset());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getActivity().setTitle(getString(R.string.app_name));
        AssetManager am = getActivity().getAssets();
        // updateItemView applies this typeface to the symbol text.
        weatherTypeface = Typeface.createFromAsset(am, "weather.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_horizontal_list_view, container, false);
        forecastList = view.findViewById(R.id.cardView);
        forecastList.setHasFixedSize(false);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.HORIZONTAL);

        if ((forecasts.size() >= 0) && forecastList != null) {
            removeDuplicateDates();
            removeOldForecasts();
            sortByDate();
            // The adapter starts with whatever forecasts holds at this point; later results reach
            // it through replaceForecasts.
            ForecastAdapter forecastAdapter = new ForecastAdapter(getContext(), forecasts);
            forecastList.setAdapter(forecastAdapter);
        }

        if (forecasts.size() == 0) {
            // With a tracker that found an enabled provider, the fetch starts from its
            // onLocationChanged callback. Otherwise it starts at 0,0, which only reaches the
            // request when switch_gps is on.
            if ((gpsTracker != null) && gpsTracker.providerFound) {
                gpsTracker.updateLocation();
            } else {
                fetchWeatherForLocation(0d, 0d);
            }
        }
        // Horizontal layout manager, set after the adapter and the initial fetch decision.
        forecastList.setLayoutManager(manager);
        return view;
    }

}
