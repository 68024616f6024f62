package ks.de.kratzer.roomDB;

import androidx.room.q0;

import ks.de.kratzer.data.ForecastDao;

/**
 * AppDatabase_Impl supplies forecastDao. DatabaseProvider creates the instance.
 */
public abstract class AppDatabase extends q0 {

    public abstract ForecastDao forecastDao();

}
