/*
 * Holds one weather forecast for a city at one time: plain fields with getters and setters, plus a
 * nested TemperatureInfo and WeatherDetails that ForecastDaoImpl spreads over table columns. Its
 * id is never stored; each getId call rebuilds it from cityId and date, so the date must be set
 * before the id is used.
 */
package ks.de.kratzer.data;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

public class Forecast  implements Serializable {

    /**
     * Also feeds getId, so changing the date or city changes the id.
     */
    Date date;

    int cityId;

    String cityName;

    String clouds;

    String windSpeed;

    String windDeg;

    TemperatureInfo temp;

    WeatherDetails weather;

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getClouds() {
        return clouds;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Joins the city id and the date in epoch milliseconds with an underscore, e.g. city 42 at
     * 1600000000000 ms gives "42_1600000000000"; a null date throws NullPointerException.
     */
    @NonNull
    public String getId() {

        String id = getCityId() +"_"+ getDate().getTime();
        return id;
    }

    public TemperatureInfo getTemp() {
        return temp;
    }

    public WeatherDetails getWeather() {
        return weather;
    }

    public String getWindDeg() {
        return windDeg;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setClouds(String clouds) {
        this.clouds = clouds;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    // The id is always derived from city and date, so a given value is ignored.
    public void setId(@NonNull String id) {
    }

    public void computeId(){
        String id = getCityId() +"_"+ getDate().getTime();
    }


    public void setTemp(TemperatureInfo temp) {
        this.temp = temp;
    }

    public void setWeather(WeatherDetails weather) {
        this.weather = weather;
    }

    public void setWindDeg(String windDeg) {
        this.windDeg = windDeg;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }
}
