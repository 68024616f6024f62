/*
 * Declares the Room database type whose single declared accessor returns a ForecastDao.
 */
package ks.de.kratzer.roomDB;

import androidx.room.RoomDatabase;

import ks.de.kratzer.data.ForecastDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract ForecastDao forecastDao();

}
