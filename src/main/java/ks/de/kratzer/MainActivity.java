/*
 * Builds the main screen: asks for fine location without waiting for the answer, adds or reuses
 * the WeatherFragment in R.id.fragment_container, and gives it a GpsTracker bound to this
 * activity. It also wires the refresh button and schedules the daily job on every start. The
 * menu's only item opens SettingsActivity.
 */
package ks.de.kratzer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import ks.de.kratzer.preferences.SettingsActivity;
import ks.de.kratzer.services.ServiceUtil;

/**
 * Hosts the WeatherFragment with its GpsTracker and schedules the daily check.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Set again on every onCreate; the refresh listener reads this field at click time, so it
     * always uses the current activity's fragment.
     */
    WeatherFragment weatherFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult is not overridden in this class, so onCreate carries on
            // at once whatever the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
        // After a recreation the FragmentManager has restored the fragment already.
        weatherFragment = (WeatherFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (weatherFragment == null) {
            weatherFragment = new WeatherFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, weatherFragment)
                    .commit();
        }
        // A new tracker is built on every onCreate, also when the fragment was restored, so it is
        // always tied to the current activity instance.
        weatherFragment.setGpsTracker(new GpsTracker(this, weatherFragment));

        // The same choice as WeatherFragment.onCreateView makes for its first fetch.
        findViewById(R.id.detail_refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a tracker, or with providerFound false, the fetch gets coordinates 0,0.
                // With switch_gps off, RemoteFetchTest shows that the name in location_pref picks
                // the place, so the zeros do not matter then.
                GpsTracker gpsTracker = weatherFragment.getGpsTracker();
                if ((gpsTracker != null) && gpsTracker.providerFound) {
                    gpsTracker.updateLocation();
                } else {
                    weatherFragment.fetchWeatherForLocation(0d, 0d);
                }
            }
        });

        // Runs on every activity start, so each launch schedules the daily check again.
        ServiceUtil.scheduleJob(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item has no id, and onOptionsItemSelected does not check which item was chosen, so
        // any selection opens the settings.
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
}
