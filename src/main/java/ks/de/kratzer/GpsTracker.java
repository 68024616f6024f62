/*
 * Reads the device position from the network and GPS providers while the switch_gps preference is
 * on, which defaults to true here. It stores the position as LAT and LON strings in the default
 * shared preferences and passes each fix to a WeatherFragment. updateLocation registers this
 * object with every enabled provider when fine location permission is granted, and it takes the
 * last known fix at once. onLocationChanged saves the new fix, asks the fragment to fetch weather,
 * then unregisters through stopUsingGps, so the first callback ends updates from both providers.
 */
package ks.de.kratzer;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

public final class GpsTracker implements LocationListener {

    private final Context context;
    // flag for GPS status
    public boolean gpsEnabled = false;
    /**
     * Both start at 0.0, which updateLocation reads as no fix yet. Each provider read overwrites
     * them and nothing resets them, so they keep the last fix between calls.
     */
    double latitude, longitude;
    // flag for network status
    boolean networkEnabled = false;
    // set once any location provider is enabled
    boolean providerFound = false;
    /**
     * Holds the result of the last getLastKnownLocation call, and updateLocation returns it. It
     * stays unchanged when the preference is off or permission is missing.
     */
    Location location;
    /**
     * Null until updateLocation passes the preference check, which is why stopUsingGps tests it.
     */
    protected LocationManager locationManager;
    /**
     * May be null or any Fragment; only a WeatherFragment is asked to fetch weather.
     */
    private final Fragment fragment;

    public GpsTracker(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        // Construction already queries the providers, may register for updates, and writes
        // LAT/LON once it has a fix.
        updateLocation();
    }

    /**
     * Queries both providers on every call and registers again for each enabled one, so calling it
     * after onLocationChanged starts a new one-fix cycle.
     */
    public Location updateLocation() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean switchGPSLocation = prefs.getBoolean("switch_gps", true);
        if (!switchGPSLocation) {
            return location;
        }
        try {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            Log.v("isGPSEnabled", "=" + gpsEnabled);
            // getting network status
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.v("GPSTracker", "=" + networkEnabled);
            // providerFound is set here and never cleared; WeatherFragment reads it to choose
            // between this method and a direct fetch.
            if (gpsEnabled || networkEnabled) {
                providerFound = true;
                // if network is enabled get lat/long from the network provider
                if (networkEnabled) {
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        // Cleared so that the result reflects only this provider's last fix and
                        // not the previous call's.
                        location = null;
                        // Minimum of 10,800,000 ms (3 h) and 5000 m between updates; callbacks go
                        // to the looper of the calling thread.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                10800_000L, // 3h
                                5000,
                                this);
                        Log.d("GPSTracker", "Network");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (gpsEnabled) {
                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        // When both providers are enabled, GPS runs second and replaces the
                        // network result. If GPS has no last fix, the method returns null while
                        // latitude and longitude keep the network values.
                        location = null;
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                10800_000L, // 3h
                                5000,
                                this);
                        Log.d("GPSTracker", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                Log.d("GPSTracker", Double.toString(latitude));
                                Log.d("GPSTracker", Double.toString(longitude));
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as a SecurityException, is only printed; coordinates read before
            // it are still saved below.
            e.printStackTrace();
        }
        // save values to preferences once a fix has been read: without one, the coordinates
        // saved before stay. Values are strings, e.g. "52.52".
        if (latitude != 0.0 || longitude != 0.0) {
            saveCoordinates(prefs);
        }
        return location;
    }

    /**
     * commit blocks until the write finishes, so a reader of LAT and LON right after this call
     * sees the new values; its boolean result is not checked.
     */
    private void saveCoordinates(SharedPreferences prefs) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("LON", Double.toString(longitude));
        ed.putString("LAT", Double.toString(latitude));
        // Commit the edits!
        ed.commit();
    }

    /**
     * Stop using GPS listener
     * Calling this function will stop using GPS in your app
     */
    public void stopUsingGps(){
        if(locationManager != null){
            // Unregisters this listener from every provider it was registered with, network and
            // GPS alike.
            locationManager.removeUpdates(GpsTracker.this);
        }
        Log.d("GPSTracker", "stopUsingGPS");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("GPSTracker", ">>>>>>>>>>>>>>>> onLocationChanged ");
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            saveCoordinates(PreferenceManager.getDefaultSharedPreferences(context));
        }
        if (fragment != null) {
            if (fragment instanceof WeatherFragment) {
                WeatherFragment weatherFragment = (WeatherFragment) fragment;
                weatherFragment.fetchWeatherForLocation(longitude, latitude);
            }
        }
        // Updates stop after the first fix; getting another fix needs a new updateLocation call.
        stopUsingGps();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("GPSTracker", ">>>>>>>>>>>>>>>> onProviderDisabled");

    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("GPSTracker", ">>>>>>>>>>>>>>>> onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("GPSTracker", ">>>>>>>>>>>>>>>> onStatusChanged");
    }
}
