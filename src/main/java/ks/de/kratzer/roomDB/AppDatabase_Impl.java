package ks.de.kratzer.roomDB;

import androidx.room.b0;
import androidx.room.i0;
import androidx.room.s0;
import androidx.room.z0.g;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ks.de.kratzer.data.ForecastDao;
import ks.de.kratzer.data.ForecastDaoImpl;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile plus the second null check under the lock means at most one ForecastDaoImpl is
   * created, and other threads see it fully built.
   */
  private volatile ForecastDao _forecastDao;

  @Override
  public ForecastDao forecastDao() {
    if (_forecastDao != null) {
      return _forecastDao;
    } else {
      synchronized(this) {
        if(_forecastDao == null) {
          _forecastDao = new ForecastDaoImpl(this);
        }
        return _forecastDao;
      }
    }
  }

  @Override
  protected i0 e() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both maps are empty, and Forecast is the only table name listed.
    return new i0(this, _shadowTablesMap, _viewTables, "Forecast");
  }

  @Override
  protected b.p.a.c_2 f(b0 _config) {
    final s0 _openCallback = new s0(_config, new s0.a_2(1) {
      @Override
      public void a(b.p.a.b_2 _db) {
        // Column names, types, NOT NULL flags and the key must match the expected table built in g
        // below, or that check reports a mismatch. Only id and city_id are NOT NULL.
        _db.g("CREATE TABLE IF NOT EXISTS `Forecast` (`id` TEXT NOT NULL, `date` INTEGER, `city_id` INTEGER NOT NULL, `city_name` TEXT, `clouds` TEXT, `wind_speed` TEXT, `wind_deg` TEXT, `temp_temp` REAL, `temp_max` REAL, `temp_min` REAL, `temp_pressure` REAL, `temp_sea_level` REAL, `temp_grnd_level` REAL, `temp_humidity` INTEGER, `temp_kf` REAL, `weather_id` INTEGER, `weather_main` TEXT, `weather_description` TEXT, `weather_icon` TEXT, PRIMARY KEY(`id`))");
        _db.g("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity string must match the first string passed after this callback below.
        // Change both together when the schema changes.
        _db.g("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eb26056c5721a5b4ebc3713198c48912')");
      }

      @Override
      public void b(b.p.a.b_2 _db) {
        // The Forecast table is dropped before any g_3 entry is called.
        _db.g("DROP TABLE IF EXISTS `Forecast`");
        if (AppDatabase_Impl.this.g_3 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g_3.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.g_3.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(b.p.a.b_2 _db) {
        if (AppDatabase_Impl.this.g_3 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g_3.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.g_3.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(b.p.a.b_2 _db) {
        // Field a is set before p runs and before any g_3 entry is called.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.p(_db);
        if (AppDatabase_Impl.this.g_3 != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g_3.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.g_3.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(b.p.a.b_2 _db) {
      }

      @Override
      public void f(b.p.a.b_2 _db) {
        androidx.room.z0.c_2.a(_db);
      }

      @Override
      protected s0.b_2 g(b.p.a.b_2 _db) {
        // The capacity of 19 matches the 19 columns. true appears only on id and city_id, matching
        // the NOT NULL columns. The 1 in fourth place appears only on id, matching PRIMARY
        // KEY(`id`).
        final HashMap<String, g.a_2> _columnsForecast = new HashMap<String, g.a_2>(19);
        _columnsForecast.put("id", new g.a_2("id", "TEXT", true, 1, null, 1));
        _columnsForecast.put("date", new g.a_2("date", "INTEGER", false, 0, null, 1));
        _columnsForecast.put("city_id", new g.a_2("city_id", "INTEGER", true, 0, null, 1));
        _columnsForecast.put("city_name", new g.a_2("city_name", "TEXT", false, 0, null, 1));
        _columnsForecast.put("clouds", new g.a_2("clouds", "TEXT", false, 0, null, 1));
        _columnsForecast.put("wind_speed", new g.a_2("wind_speed", "TEXT", false, 0, null, 1));
        _columnsForecast.put("wind_deg", new g.a_2("wind_deg", "TEXT", false, 0, null, 1));
        _columnsForecast.put("temp_temp", new g.a_2("temp_temp", "REAL", false, 0, null, 1));
        _columnsForecast.put("temp_max", new g.a_2("temp_max", "REAL", false, 0, null, 1));
        _columnsForecast.put("temp_min", new g.a_2("temp_min", "REAL", false, 0, null, 1));
        _columnsForecast.put("temp_pressure", new g.a_2("temp_pressure", "REAL", false, 0, null, 1));
        _columnsForecast.put("temp_sea_level", new g.a_2("temp_sea_level", "REAL", false, 0, null, 1));
        _columnsForecast.put("temp_grnd_level", new g.a_2("temp_grnd_level", "REAL", false, 0, null, 1));
        _columnsForecast.put("temp_humidity", new g.a_2("temp_humidity", "INTEGER", false, 0, null, 1));
        _columnsForecast.put("temp_kf", new g.a_2("temp_kf", "REAL", false, 0, null, 1));
        _columnsForecast.put("weather_id", new g.a_2("weather_id", "INTEGER", false, 0, null, 1));
        _columnsForecast.put("weather_main", new g.a_2("weather_main", "TEXT", false, 0, null, 1));
        _columnsForecast.put("weather_description", new g.a_2("weather_description", "TEXT", false, 0, null, 1));
        _columnsForecast.put("weather_icon", new g.a_2("weather_icon", "TEXT", false, 0, null, 1));
        final HashSet<g.b_2> _foreignKeysForecast = new HashSet<g.b_2>(0);
        final HashSet<g.d> _indicesForecast = new HashSet<g.d>(0);
        final g _infoForecast = new g("Forecast", _columnsForecast, _foreignKeysForecast, _indicesForecast);
        final g _existingForecast = g.a(_db, "Forecast");
        // Any difference between the expected and the existing table yields a false result. Its
        // message names the entity class and prints both descriptions.
        if (!_infoForecast.equals(_existingForecast)) {
          return new s0.b_2(false, "Forecast(ks.de.kratzer.types.Forecast).\n"
                  + " Expected:\n" + _infoForecast + "\n"
                  + " Found:\n" + _existingForecast);
        }
        return new s0.b_2(true, null);
      }
    }, "eb26056c5721a5b4ebc3713198c48912", "b73a2a50f12df45e742efd88ebcbaf92");
    // The open helper is built from _config's fields with _openCallback attached. _config.a then
    // creates it.
    final b.p.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.p.a.c_2.b_2.a(_config.b);
    _sqliteConfigBuilder.c(_config.c);
    _sqliteConfigBuilder.b(_openCallback);
    final b.p.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.p.a.c_2 _helper = _config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> k() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ForecastDao.class, ForecastDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }
}
