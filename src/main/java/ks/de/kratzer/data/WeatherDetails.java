/*
 * Holds a forecast's weather condition: a numeric id, a main text, a description and an icon
 * value. ForecastDaoImpl stores these in the weather_ columns, and ForecastAdapter passes the id
 * and icon to WeatherStrings.getWeatherIcon.
 */
package ks.de.kratzer.data;

public class WeatherDetails {

    /**
     * An int, so it reads 0 until set and is never stored as NULL.
     */
    int weatherId;


    String weatherMain;


    String weatherDescription;

    String weatherIcon;


    public WeatherDetails() {
    }

    public String getWeatherDescription() {
        return weatherDescription;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public int getWeatherId() {
        return weatherId;
    }

    public String getWeatherMain() {
        return weatherMain;
    }

    public void setWeatherDescription(String weatherDescription) {
        this.weatherDescription = weatherDescription;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }

    public void setWeatherMain(String weatherMain) {
        this.weatherMain = weatherMain;
    }
}
