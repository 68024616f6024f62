/*
 * Holds the temperature and air readings of one forecast as nullable Doubles, with humidity as a
 * plain int that starts at 0. It is Serializable, so a Forecast holding it can be serialized with
 * it. ForecastDaoImpl stores its eight fields in the temp_ columns and rebuilds the object only
 * when one of them is non-NULL.
 */
package ks.de.kratzer.data;

import java.io.Serializable;

public class TemperatureInfo  implements Serializable {

    Double temperature;

    Double maxTemp;

    Double minTemp;

    Double pressure;

    Double seaLevel;


    Double groundLevel;


    /**
     * Because humidity is primitive, it cannot be null, so any stored TemperatureInfo writes a
     * value to temp_humidity and is rebuilt on load.
     */
    int humidity;


    Double temperatureFactor;

    public TemperatureInfo() {
    }

    public Double getGroundLevel() {
        return groundLevel;
    }

    public int getHumidity() {
        return humidity;
    }

    public Double getMaxTemp() {
        return maxTemp;
    }

    public Double getMinTemp() {
        return minTemp;
    }

    public Double getPressure() {
        return pressure;
    }

    public Double getSeaLevel() {
        return seaLevel;
    }

    public Double getTemperature() {
        return temperature;
    }

    public Double getTemperatureFactor() {
        return temperatureFactor;
    }

    public void setGroundLevel(Double groundLevel) {
        this.groundLevel = groundLevel;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setMaxTemp(Double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setMinTemp(Double minTemp) {
        this.minTemp = minTemp;
    }

    public void setPressure(Double pressure) {
        this.pressure = pressure;
    }

    public void setSeaLevel(Double seaLevel) {
        this.seaLevel = seaLevel;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public void setTemperatureFactor(Double temperatureFactor) {
        this.temperatureFactor = temperatureFactor;
    }
}
