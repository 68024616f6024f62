/*
 * Backs AppDatabase with a SQLite schema holding one Forecast table. forecastDao lazily builds a
 * single ForecastDaoImpl per database instance. createOpenHelper hands Room a version-1 delegate
 * that creates, drops and validates that table and relays lifecycle events to the registered
 * mCallbacks. The invalidation tracker watches Forecast so observers learn of writes to it, and
 * clearAllTables empties the table inside a transaction. The CREATE TABLE statement and the
 * expected TableInfo in onValidateSchema describe the same schema and must change together.
 */
package ks.de.kratzer.roomDB;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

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
   * Cached DAO; volatile so a thread that reads it without the lock sees a fully built instance.
   */
  private volatile ForecastDao _forecastDao;

  @Override
  public ForecastDao forecastDao() {
    // Fast path: once the field is set, the DAO is returned without taking the lock.
    if (_forecastDao != null) {
      return _forecastDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because two threads can both pass the first check; only the
        // first one to get the lock builds the DAO.
        if(_forecastDao == null) {
          _forecastDao = new ForecastDaoImpl(this);
        }
        return _forecastDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Forecast has no shadow tables and no views depend on it, so both maps stay empty and only
    // the named table is tracked.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Forecast");
  }

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _config) {
    // Delegate(1) fixes the schema version at 1. The first trailing string is the same identity
    // hash that createAllTables writes into room_master_table; RoomOpenHelper compares the stored
    // value with the given hashes when the database opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(_config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Column names, types, NOT NULL flags and the key must match the expected table built in onValidateSchema
        // below, or that check reports a mismatch. Only id and city_id are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Forecast` (`id` TEXT NOT NULL, `date` INTEGER, `city_id` INTEGER NOT NULL, `city_name` TEXT, `clouds` TEXT, `wind_speed` TEXT, `wind_deg` TEXT, `temp_temp` REAL, `temp_max` REAL, `temp_min` REAL, `temp_pressure` REAL, `temp_sea_level` REAL, `temp_grnd_level` REAL, `temp_humidity` INTEGER, `temp_kf` REAL, `weather_id` INTEGER, `weather_main` TEXT, `weather_description` TEXT, `weather_icon` TEXT, PRIMARY KEY(`id`))");
        // room_master_table stores the schema identity; the fixed id with INSERT OR REPLACE keeps
        // it to a single row even if this runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eb26056c5721a5b4ebc3713198c48912')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The Forecast table is dropped before any mCallbacks entry is called.
        _db.execSQL("DROP TABLE IF EXISTS `Forecast`");
        // mCallbacks may be null when no callbacks were registered, so each relay checks it first;
        // the size is read once before the loop.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Only relays creation to registered callbacks; the tables themselves come from
        // createAllTables.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mDatabase is set before internalInitInvalidationTracker runs and before any mCallbacks entry is called.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // No work is needed after a migration.
      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Removes any FTS synchronisation triggers from the database before migration steps run.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Expected columns, sized for the 19 in Forecast. Per column: name, SQLite type, NOT NULL
        // flag, position in the primary key (1 for id, 0 for every other column) and default value
        // (none).
        final HashMap<String, TableInfo.Column> _columnsForecast = new HashMap<String, TableInfo.Column>(19);
        _columnsForecast.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsForecast.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
        _columnsForecast.put("city_id", new TableInfo.Column("city_id", "INTEGER", true, 0, null, 1));
        _columnsForecast.put("city_name", new TableInfo.Column("city_name", "TEXT", false, 0, null, 1));
        _columnsForecast.put("clouds", new TableInfo.Column("clouds", "TEXT", false, 0, null, 1));
        _columnsForecast.put("wind_speed", new TableInfo.Column("wind_speed", "TEXT", false, 0, null, 1));
        _columnsForecast.put("wind_deg", new TableInfo.Column("wind_deg", "TEXT", false, 0, null, 1));
        _columnsForecast.put("temp_temp", new TableInfo.Column("temp_temp", "REAL", false, 0, null, 1));
        _columnsForecast.put("temp_max", new TableInfo.Column("temp_max", "REAL", false, 0, null, 1));
        _columnsForecast.put("temp_min", new TableInfo.Column("temp_min", "REAL", false, 0, null, 1));
        _columnsForecast.put("temp_pressure", new TableInfo.Column("temp_pressure", "REAL", false, 0, null, 1));
        _columnsForecast.put("temp_sea_level", new TableInfo.Column("temp_sea_level", "REAL", false, 0, null, 1));
        _columnsForecast.put("temp_grnd_level", new TableInfo.Column("temp_grnd_level", "REAL", false, 0, null, 1));
        _columnsForecast.put("temp_humidity", new TableInfo.Column("temp_humidity", "INTEGER", false, 0, null, 1));
        _columnsForecast.put("temp_kf", new TableInfo.Column("temp_kf", "REAL", false, 0, null, 1));
        _columnsForecast.put("weather_id", new TableInfo.Column("weather_id", "INTEGER", false, 0, null, 1));
        _columnsForecast.put("weather_main", new TableInfo.Column("weather_main", "TEXT", false, 0, null, 1));
        _columnsForecast.put("weather_description", new TableInfo.Column("weather_description", "TEXT", false, 0, null, 1));
        _columnsForecast.put("weather_icon", new TableInfo.Column("weather_icon", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are expected; one present in the real table would make the
        // comparison below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysForecast = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesForecast = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoForecast = new TableInfo("Forecast", _columnsForecast, _foreignKeysForecast, _indicesForecast);
        // Reads the table's actual columns, keys and indices from the open database.
        final TableInfo _existingForecast = TableInfo.read(_db, "Forecast");
        // On any difference the failed result carries both descriptions, so a date column found as
        // TEXT instead of INTEGER shows up under Found.
        if (!_infoForecast.equals(_existingForecast)) {
          return new RoomOpenHelper.ValidationResult(false, "Forecast(ks.de.kratzer.data.Forecast).\n"
                  + " Expected:\n" + _infoForecast + "\n"
                  + " Found:\n" + _existingForecast);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "eb26056c5721a5b4ebc3713198c48912", "b73a2a50f12df45e742efd88ebcbaf92");
    // The open helper is built from _config's fields with _openCallback attached. _config.sqliteOpenHelperFactory then
    // creates it.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(_config.context);
    _sqliteConfigBuilder.name(_config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = _config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the delete may block.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // setTransactionSuccessful is reached only if the DELETE succeeds; endTransaction in finally
      // then commits, or rolls back when an exception skipped it.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Forecast`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps ForecastDao to the list of type-converter classes it needs, taken from
    // ForecastDaoImpl.emptyClassList.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ForecastDao.class, ForecastDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }
}
