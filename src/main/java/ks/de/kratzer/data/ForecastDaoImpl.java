/*
 * Saves Forecast objects to a SQLite table named Forecast and reads them back, using Room's
 * support classes. Each forecast becomes one flat row of 19 columns: its own fields, then the
 * TemperatureInfo fields under temp_ names and the WeatherDetails fields under weather_ names.
 * insert runs the INSERT OR REPLACE statement held by insertionAdapter inside a transaction.
 * loadAll runs a plain SELECT and rebuilds each nested object from its columns. Writing and
 * reading follow one convention: a null nested object is written as all-NULL columns, and a group
 * of all-NULL columns is read back as null.
 */
package ks.de.kratzer.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ks.de.kratzer.data.convert.DateConverters;

/**
 * Every column is mapped explicitly here. A field added to Forecast, TemperatureInfo or
 * WeatherDetails therefore needs a column in the INSERT text, a bind call and a cursor read, or it
 * is neither saved nor loaded.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ForecastDaoImpl implements ForecastDao {
  // Builds the statement adapters, and insert and loadAll use it to run their transactions and
  // queries.
  private final RoomDatabase database;

  // Holds the compiled INSERT statement for reuse; each insert call binds one entity through bind
  // below and executes it.
  private final EntityInsertionAdapter<Forecast> insertionAdapter;

  /**
   * Creates the DAO on top of the given database.
   */
  public ForecastDaoImpl(RoomDatabase database) {
    this.database = database;
    // The anonymous subclass supplies the SQL text and the binding for each entity. Room's base
    // class acquires the shared statement, calls bind, executes it and releases it.
    this.insertionAdapter = new EntityInsertionAdapter<Forecast>(database) {
      @Override
      public String createQuery() {
        // The column list fixes the bind positions 1 to 19 used below. OR REPLACE makes SQLite
        // delete any existing row that clashes with the new one on a unique or primary key and
        // then insert, so saving such a row again replaces it instead of failing.
        return "INSERT OR REPLACE INTO `Forecast` (`id`,`date`,`city_id`,`city_name`,`clouds`,`wind_speed`,`wind_deg`,`temp_temp`,`temp_max`,`temp_min`,`temp_pressure`,`temp_sea_level`,`temp_grnd_level`,`temp_humidity`,`temp_kf`,`weather_id`,`weather_main`,`weather_description`,`weather_icon`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Forecast entity) {
        // Position 1 takes the id that Forecast.getId builds from city and date, e.g. city 42 at
        // 1600000000000 ms binds "42_1600000000000"; building it needs a non-null date.
        if (entity.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getId());
        }

        final Long _tmp;
        // The date is stored as the Long that DateConverters.toTimestamp returns, and a null Long
        // is stored as SQL NULL.
        _tmp = DateConverters.toTimestamp(entity.getDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // cityId is a primitive int, so it is bound directly and never stored as NULL; an unset
        // city id is stored as 0.
        stmt.bindLong(3, entity.getCityId());
        if (entity.getCityName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getCityName());
        }
        // Clouds and wind values are stored as text exactly as the strings hold them, with no
        // parsing on either side.
        if (entity.getClouds() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getClouds());
        }
        if (entity.getWindSpeed() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getWindSpeed());
        }
        if (entity.getWindDeg() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getWindDeg());
        }

        // The nested TemperatureInfo fills positions 8 to 15. Each Double is checked on its own,
        // so a partly filled object stores NULL only in its missing columns.
        final TemperatureInfo _tmpTemp = entity.getTemp();
        if (_tmpTemp != null) {
          if (_tmpTemp.getTemperature() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindDouble(8, _tmpTemp.getTemperature());
          }
          if (_tmpTemp.getMaxTemp() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindDouble(9, _tmpTemp.getMaxTemp());
          }
          if (_tmpTemp.getMinTemp() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindDouble(10, _tmpTemp.getMinTemp());
          }
          if (_tmpTemp.getPressure() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindDouble(11, _tmpTemp.getPressure());
          }
          if (_tmpTemp.getSeaLevel() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindDouble(12, _tmpTemp.getSeaLevel());
          }
          if (_tmpTemp.getGroundLevel() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindDouble(13, _tmpTemp.getGroundLevel());
          }
          // Humidity is an int and is bound without a null check, so any non-null TemperatureInfo
          // writes a number here, 0 if never set. That is why loadAll rebuilds such an object even
          // when all its Double fields are null.
          stmt.bindLong(14, _tmpTemp.getHumidity());
          if (_tmpTemp.getTemperatureFactor() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindDouble(15, _tmpTemp.getTemperatureFactor());
          }
        } else {
          // With no TemperatureInfo, all eight temp columns become NULL, which is the case loadAll
          // maps back to a null temp.
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }

        // WeatherDetails fills positions 16 to 19 the same way, with the int weatherId bound
        // directly, as 0 when unset.
        final WeatherDetails _tmpWeather = entity.getWeather();
        if (_tmpWeather != null) {
          stmt.bindLong(16, _tmpWeather.getWeatherId());
          if (_tmpWeather.getWeatherMain() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpWeather.getWeatherMain());
          }
          if (_tmpWeather.getWeatherDescription() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpWeather.getWeatherDescription());
          }
          if (_tmpWeather.getWeatherIcon() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpWeather.getWeatherIcon());
          }
        } else {
          // Four NULLs here make loadAll return this forecast with a null weather.
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<Forecast>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Forecast` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Forecast entity) {
        if (entity.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getId());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<Forecast>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Forecast` SET `id` = ?,`date` = ?,`city_id` = ?,`city_name` = ?,`clouds` = ?,`wind_speed` = ?,`wind_deg` = ?,`temp_temp` = ?,`temp_max` = ?,`temp_min` = ?,`temp_pressure` = ?,`temp_sea_level` = ?,`temp_grnd_level` = ?,`temp_humidity` = ?,`temp_kf` = ?,`weather_id` = ?,`weather_main` = ?,`weather_description` = ?,`weather_icon` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Forecast entity) {
        if (entity.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getId());
        }

        final Long _tmp;
        _tmp = DateConverters.toTimestamp(entity.getDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, entity.getCityId());
        if (entity.getCityName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getCityName());
        }
        if (entity.getClouds() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getClouds());
        }
        if (entity.getWindSpeed() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getWindSpeed());
        }
        if (entity.getWindDeg() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getWindDeg());
        }

        final TemperatureInfo _tmpTemp = entity.getTemp();
        if (_tmpTemp != null) {
          if (_tmpTemp.getTemperature() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindDouble(8, _tmpTemp.getTemperature());
          }
          if (_tmpTemp.getMaxTemp() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindDouble(9, _tmpTemp.getMaxTemp());
          }
          if (_tmpTemp.getMinTemp() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindDouble(10, _tmpTemp.getMinTemp());
          }
          if (_tmpTemp.getPressure() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindDouble(11, _tmpTemp.getPressure());
          }
          if (_tmpTemp.getSeaLevel() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindDouble(12, _tmpTemp.getSeaLevel());
          }
          if (_tmpTemp.getGroundLevel() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindDouble(13, _tmpTemp.getGroundLevel());
          }
          stmt.bindLong(14, _tmpTemp.getHumidity());
          if (_tmpTemp.getTemperatureFactor() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindDouble(15, _tmpTemp.getTemperatureFactor());
          }
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }

        final WeatherDetails _tmpWeather = entity.getWeather();
        if (_tmpWeather != null) {
          stmt.bindLong(16, _tmpWeather.getWeatherId());
          if (_tmpWeather.getWeatherMain() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpWeather.getWeatherMain());
          }
          if (_tmpWeather.getWeatherDescription() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpWeather.getWeatherDescription());
          }
          if (_tmpWeather.getWeatherIcon() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpWeather.getWeatherIcon());
          }
        } else {
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
        if (entity.getId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, entity.getId());
        }
      }
    };
  }

  @Override
  public void insert(Forecast forecast) {
    // Room rejects this blocking call while a suspending transaction is active on the thread.
    database.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. setTransactionSuccessful must come after the insert
    // and before endTransaction for the row to commit. If insert throws, the finally block ends
    // the transaction without that call and the write is rolled back.
    database.beginTransaction();
    try {
      insertionAdapter.insert(forecast);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Forecast> loadAll() {
    // Reads every row with no ORDER BY, so the list comes in whatever order SQLite returns. SQLite
    // matches table names without regard to case, so forecast names the same table as `Forecast`
    // in the INSERT.
    final String _sql = "SELECT * FROM forecast";
    // The query has zero bind arguments. The pooled statement obtained here must be released,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // Passes false for Room's cursor-copy option and null for the cancellation signal.
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a named column is missing from the result, so a table lacking any of these 19 columns
      // fails before any row is read.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfCityId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfCityName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfClouds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "clouds");
      final int _cursorIndexOfWindSpeed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "wind_speed");
      final int _cursorIndexOfWindDeg = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "wind_deg");
      final int _cursorIndexOfTemperature = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "temp_temp");
      final int _cursorIndexOfMaxTemp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "temp_max");
      final int _cursorIndexOfMinTemp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "temp_min");
      final int _cursorIndexOfPressure = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "temp_pressure");
      final int _cursorIndexOfSeaLevel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "temp_sea_level");
      final int _cursorIndexOfGroundLevel = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "temp_grnd_level");
      final int _cursorIndexOfHumidity = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "temp_humidity");
      final int _cursorIndexOfTemperatureFactor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "temp_kf");
      final int _cursorIndexOfWeatherId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "weather_id");
      final int _cursorIndexOfWeatherMain = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "weather_main");
      final int _cursorIndexOfWeatherDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "weather_description");
      final int _cursorIndexOfWeatherIcon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "weather_icon");
      // Sized to the row count up front; an empty table gives an empty list, not null.
      final List<Forecast> _result = new ArrayList<Forecast>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Forecast _item;
        final TemperatureInfo _tmpTemp;
        // A TemperatureInfo is created only when at least one of its eight columns holds a value.
        // For example, a row with temp_temp NULL and temp_humidity 55 gets an object with
        // temperature null and humidity 55; all eight NULL gives a null temp.
        if (! (_cursor.isNull(_cursorIndexOfTemperature) && _cursor.isNull(_cursorIndexOfMaxTemp) && _cursor.isNull(_cursorIndexOfMinTemp) && _cursor.isNull(_cursorIndexOfPressure) && _cursor.isNull(_cursorIndexOfSeaLevel) && _cursor.isNull(_cursorIndexOfGroundLevel) && _cursor.isNull(_cursorIndexOfHumidity) && _cursor.isNull(_cursorIndexOfTemperatureFactor))) {
          _tmpTemp = new TemperatureInfo();
          final Double _tmpTemperature;
          // Each Double column is tested for NULL first, because getDouble returns a primitive and
          // cannot report NULL.
          if (_cursor.isNull(_cursorIndexOfTemperature)) {
            _tmpTemperature = null;
          } else {
            _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
          }
          _tmpTemp.setTemperature(_tmpTemperature);
          final Double _tmpMaxTemp;
          if (_cursor.isNull(_cursorIndexOfMaxTemp)) {
            _tmpMaxTemp = null;
          } else {
            _tmpMaxTemp = _cursor.getDouble(_cursorIndexOfMaxTemp);
          }
          _tmpTemp.setMaxTemp(_tmpMaxTemp);
          final Double _tmpMinTemp;
          if (_cursor.isNull(_cursorIndexOfMinTemp)) {
            _tmpMinTemp = null;
          } else {
            _tmpMinTemp = _cursor.getDouble(_cursorIndexOfMinTemp);
          }
          _tmpTemp.setMinTemp(_tmpMinTemp);
          final Double _tmpPressure;
          if (_cursor.isNull(_cursorIndexOfPressure)) {
            _tmpPressure = null;
          } else {
            _tmpPressure = _cursor.getDouble(_cursorIndexOfPressure);
          }
          _tmpTemp.setPressure(_tmpPressure);
          final Double _tmpSeaLevel;
          if (_cursor.isNull(_cursorIndexOfSeaLevel)) {
            _tmpSeaLevel = null;
          } else {
            _tmpSeaLevel = _cursor.getDouble(_cursorIndexOfSeaLevel);
          }
          _tmpTemp.setSeaLevel(_tmpSeaLevel);
          final Double _tmpGroundLevel;
          if (_cursor.isNull(_cursorIndexOfGroundLevel)) {
            _tmpGroundLevel = null;
          } else {
            _tmpGroundLevel = _cursor.getDouble(_cursorIndexOfGroundLevel);
          }
          _tmpTemp.setGroundLevel(_tmpGroundLevel);
          final int _tmpHumidity;
          // Humidity is read into an int with no NULL test, matching the primitive field; this
          // line runs only when some temp column is non-NULL.
          _tmpHumidity = _cursor.getInt(_cursorIndexOfHumidity);
          _tmpTemp.setHumidity(_tmpHumidity);
          final Double _tmpTemperatureFactor;
          if (_cursor.isNull(_cursorIndexOfTemperatureFactor)) {
            _tmpTemperatureFactor = null;
          } else {
            _tmpTemperatureFactor = _cursor.getDouble(_cursorIndexOfTemperatureFactor);
          }
          _tmpTemp.setTemperatureFactor(_tmpTemperatureFactor);
        }  else  {
          _tmpTemp = null;
        }
        final WeatherDetails _tmpWeather;
        // The same rule applies to the weather group: weather stays null only when all four
        // columns are NULL.
        if (! (_cursor.isNull(_cursorIndexOfWeatherId) && _cursor.isNull(_cursorIndexOfWeatherMain) && _cursor.isNull(_cursorIndexOfWeatherDescription) && _cursor.isNull(_cursorIndexOfWeatherIcon))) {
          _tmpWeather = new WeatherDetails();
          final int _tmpWeatherId;
          // weatherId is read as an int with no NULL test, like humidity.
          _tmpWeatherId = _cursor.getInt(_cursorIndexOfWeatherId);
          _tmpWeather.setWeatherId(_tmpWeatherId);
          final String _tmpWeatherMain;
          if (_cursor.isNull(_cursorIndexOfWeatherMain)) {
            _tmpWeatherMain = null;
          } else {
            _tmpWeatherMain = _cursor.getString(_cursorIndexOfWeatherMain);
          }
          _tmpWeather.setWeatherMain(_tmpWeatherMain);
          final String _tmpWeatherDescription;
          if (_cursor.isNull(_cursorIndexOfWeatherDescription)) {
            _tmpWeatherDescription = null;
          } else {
            _tmpWeatherDescription = _cursor.getString(_cursorIndexOfWeatherDescription);
          }
          _tmpWeather.setWeatherDescription(_tmpWeatherDescription);
          final String _tmpWeatherIcon;
          if (_cursor.isNull(_cursorIndexOfWeatherIcon)) {
            _tmpWeatherIcon = null;
          } else {
            _tmpWeatherIcon = _cursor.getString(_cursorIndexOfWeatherIcon);
          }
          _tmpWeather.setWeatherIcon(_tmpWeatherIcon);
        }  else  {
          _tmpWeather = null;
        }
        // The Forecast itself is filled last, once both nested objects are ready.
        _item = new Forecast();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        // setId ignores its argument, so the stored id text is not kept. getId later rebuilds the
        // same value from the city id and date set below.
        _item.setId(_tmpId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        // DateConverters.toDate turns the stored Long, or null for a NULL column, back into a
        // Date.
        _item.setDate(DateConverters.toDate(_tmp));
        final int _tmpCityId;
        _tmpCityId = _cursor.getInt(_cursorIndexOfCityId);
        _item.setCityId(_tmpCityId);
        final String _tmpCityName;
        if (_cursor.isNull(_cursorIndexOfCityName)) {
          _tmpCityName = null;
        } else {
          _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
        }
        _item.setCityName(_tmpCityName);
        final String _tmpClouds;
        if (_cursor.isNull(_cursorIndexOfClouds)) {
          _tmpClouds = null;
        } else {
          _tmpClouds = _cursor.getString(_cursorIndexOfClouds);
        }
        _item.setClouds(_tmpClouds);
        final String _tmpWindSpeed;
        if (_cursor.isNull(_cursorIndexOfWindSpeed)) {
          _tmpWindSpeed = null;
        } else {
          _tmpWindSpeed = _cursor.getString(_cursorIndexOfWindSpeed);
        }
        _item.setWindSpeed(_tmpWindSpeed);
        final String _tmpWindDeg;
        if (_cursor.isNull(_cursorIndexOfWindDeg)) {
          _tmpWindDeg = null;
        } else {
          _tmpWindDeg = _cursor.getString(_cursorIndexOfWindDeg);
        }
        _item.setWindDeg(_tmpWindDeg);
        _item.setTemp(_tmpTemp);
        _item.setWeather(_tmpWeather);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to Room's pool whether the mapping
      // finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an immutable empty list of classes that callers cannot add to.
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }
}
