package gameplay.casinomobile.hephaestuslib.data.local.defaultstoragemodule;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class DefaultAppDatabase_Impl extends DefaultAppDatabase {
  private volatile ConfigDataDao _configDataDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `configData` (`configKey` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`configKey`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Identity hash stored at creation; later opens compare it with the first hash passed
        // below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd2728aeccd4c940fcd6a99b5a5ff7647')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `configData`");
        if (mCallbacks != null) {
          // Each callback is only null-checked here.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Kept before the tracker starts, which is given this same database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments: name, type, not-null, primary key position (1 for configKey, 0
        // otherwise), default, origin.
        final HashMap<String, TableInfo.Column> _columnsConfigData = new HashMap<String, TableInfo.Column>(2);
        _columnsConfigData.put("configKey", new TableInfo.Column("configKey", "TEXT", true, 1, null, 1));
        _columnsConfigData.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigData = new TableInfo("configData", _columnsConfigData, _foreignKeysConfigData, _indicesConfigData);
        final TableInfo _existingConfigData = TableInfo.read(_db, "configData");
        // Any difference in columns, keys or indices makes validation fail, reporting expected and
        // found tables.
        if (! _infoConfigData.equals(_existingConfigData)) {
          return new RoomOpenHelper.ValidationResult(false, "configData(gameplay.casinomobile.hephaestuslib.data.local.defaultstoragemodule.ConfigData).\n"
                  + " Expected:\n" + _infoConfigData + "\n"
                  + " Found:\n" + _existingConfigData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d2728aeccd4c940fcd6a99b5a5ff7647", "493a9e8cb15c761ea0739240940d6703");
    final Context _context = configuration.context;
    final SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(_context);
    _builder.name(configuration.name);
    _builder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _builder.build();
    final SupportSQLiteOpenHelper _helper = ((FrameworkSQLiteOpenHelperFactory) configuration.sqliteOpenHelperFactory).create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only configData is watched for invalidation.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "configData");
  }

  @Override
  public void clearAllTables() {
    // Deleting, checkpointing and vacuuming are blocking work, so the main thread is refused.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `configData`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and the conditional VACUUM run in finally, so they follow a failed delete
      // as well.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ConfigDataDao configDataDao() {
    // Double-checked locking: the volatile field lets the unlocked read skip the lock once set,
    // and the locked recheck builds only one DAO.
    if (_configDataDao != null) {
      return _configDataDao;
    } else {
      synchronized(this) {
        if(_configDataDao == null) {
          _configDataDao = new ConfigDataDao_Impl(this);
        }
        return _configDataDao;
      }
    }
  }
}
