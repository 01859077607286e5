/*
 * Saves, lists and deletes cached API requests in the api_cache table through Room. Inserts go
 * through an insertion adapter that binds the id, url, request body and status columns. Deletes
 * reuse one shared prepared statement bound to a row id. Reads map every row back into a
 * CachedApiRequest. Each write runs in its own transaction, and every public method first asserts
 * it is not inside a suspending transaction.
 */
package com.valneza.telecaller.autoDialer.data;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valneza.telecaller.autoDialer.data.model.CachedApiRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CachedApiDAO_Impl implements CachedApiDAO {
  // The database every statement and transaction below runs against; all three fields are set once
  // in the constructor.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CachedApiRequest> __insertionAdapterOfCachedApiRequest;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRequest;

  public CachedApiDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachedApiRequest = new EntityInsertionAdapter<CachedApiRequest>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a request with no id yet is given one by the
        // table. OR ABORT makes an insert with an existing id throw instead of replacing the row.
        return "INSERT OR ABORT INTO `api_cache` (`id`,`url`,`requestBody`,`status`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CachedApiRequest value) {
        // The id is bound as a plain long; a value of 0 reaches the SQL and is changed to NULL
        // there.
        stmt.bindLong(1, value.getId());
        // Each nullable string column is bound with bindNull when empty, so it is stored as SQL
        // NULL rather than as text.
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getRequestBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRequestBody());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStatus());
        }
      }
    };
    this.__preparedStmtOfDeleteRequest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM api_cache where id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertRequest(final CachedApiRequest data) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCachedApiRequest.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRequest(final long id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired, bound and released in finally, so it can be reused even
    // when the delete fails. An id that matches no row deletes nothing and raises no error.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRequest.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteRequest.release(_stmt);
    }
  }

  @Override
  public List<CachedApiRequest> getRequest() {
    final String _sql = "SELECT * FROM api_cache";
    // The query takes zero bind arguments. Without ORDER BY, SQL guarantees no row order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop. A missing column throws before any
      // row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfRequestBody = CursorUtil.getColumnIndexOrThrow(_cursor, "requestBody");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // The list is presized to the row count; an empty table yields an empty list rather than
      // null.
      final List<CachedApiRequest> _result = new ArrayList<CachedApiRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CachedApiRequest _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUrl;
        // NULL columns come back as Java null, matching how insertRequest stores null fields.
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        final String _tmpRequestBody;
        if (_cursor.isNull(_cursorIndexOfRequestBody)) {
          _tmpRequestBody = null;
        } else {
          _tmpRequestBody = _cursor.getString(_cursorIndexOfRequestBody);
        }
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _item = new CachedApiRequest(_tmpId,_tmpUrl,_tmpRequestBody,_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because every column maps to a long or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
