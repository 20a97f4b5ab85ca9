package gameplay.casinomobile.hephaestuslib.data.local.defaultstoragemodule;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ConfigDataDao_Impl implements ConfigDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ConfigData> __insertionAdapterOfConfigData;

  public ConfigDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfigData = new EntityInsertionAdapter<ConfigData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a write to an existing configKey overwrite that row instead of failing.
        return "INSERT OR REPLACE INTO `configData` (`configKey`,`data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ConfigData value) {
        // Null fields bind SQL NULL, but the table declares configKey NOT NULL.
        if (value.getKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getKey());
        }
        if (value.getData() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getData());
        }
      }
    };
  }

  @Override
  public String getItem(String key) {
    final String _sql = "SELECT data FROM configData WHERE configKey = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    // Stays null when no row matches, and also when the stored data is null.
    String _result = null;
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      if (_cursor.moveToFirst()) {
        final String _tmp;
        _tmp = _cursor.getString(0);
        _result = _tmp;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long setItem(ConfigData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs in its own transaction, committed only if the insert returns.
      long _result = __insertionAdapterOfConfigData.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
