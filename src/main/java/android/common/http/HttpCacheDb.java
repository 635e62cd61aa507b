/*
 * Stores string values by string key in a single SQLite table through static methods. init must
 * run first to create the open helper. Each operation then opens the database, does its work under
 * one lock and closes it again. insertOrUpdate updates by key and inserts only when no row
 * changed; query returns the first matching value; remove deletes by key; clearCacheDb empties the
 * table.
 */
package android.common.http;

import android.common.log.Logger;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HttpCacheDb {

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private SQLiteDatabase db;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Kept so that close can release the database handed to onCreate, which is set only
			// when the table is created in this process.
			this.db = db;
			db.execSQL("CREATE TABLE "
					+ CacheDataTableMetaData.TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY, " + CacheDataTableMetaData.KEY
					+ " TEXT, " + CacheDataTableMetaData.VALUE + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table, so all cached entries are lost on a version change.
			db.execSQL("DROP TABLE IF EXISTS "
					+ CacheDataTableMetaData.TABLE_NAME);
			onCreate(db);
		}

		public synchronized void close() {
			if (db != null) {
				db.close();
			}
			super.close();
		}
	}

	private static final class CacheDataTableMetaData {

		public static final String TABLE_NAME = "cachedata";
		public static final String KEY = "key";
		public static final String VALUE = "value";
	}

	private static final String DATABASE_NAME = "HttpCache.db";
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper _openHelper = null;
	private final static Object _sync = new Object();

	public static void init(Context context) {
		_openHelper = new DatabaseHelper(context);
	}

	public static void close() {
		synchronized (_sync) {
			if (_openHelper != null) {
				_openHelper.close();
				_openHelper = null;
			}
		}
	}

	private static final String _querySql = "select value from "
			+ CacheDataTableMetaData.TABLE_NAME + " where key = ?";

	public static String query(String key) {
		synchronized (_sync) {
			String json = null;
			// query, insertOrUpdate and clearCacheDb use the helper with no null check, so init
			// must have run, and run again after close.
			SQLiteDatabase db = _openHelper.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery(_querySql, new String[] { key });

				if (c != null) {
					// Null is returned when no row matches, when the column is null, or when the
					// query throws.
					if (c.moveToFirst() && !c.isNull(0)) {
						json = c.getString(0);
					}
				}
			} catch (Exception e) {
			} finally {
				if (c != null)
					c.close();
				db.close();
			}

			return json;
		}
	}

	public static void insertOrUpdate(String key, String value) {

		if (value == null) {
			Logger.error("HttpCacheDB", "value == null");
			return;
		}

		synchronized (_sync) {
			ContentValues cv = new ContentValues();
			cv.put(CacheDataTableMetaData.VALUE, value);

			SQLiteDatabase db = _openHelper.getWritableDatabase();
			if (db != null) {

				int count = db.update(CacheDataTableMetaData.TABLE_NAME, cv,
						CacheDataTableMetaData.KEY + " = ?", new String[] { key });
				// Example: the first call for key "a" updates zero rows, so a row with key "a" is
				// inserted; a second call updates that row instead.
				if (count <= 0) {
					cv.put(CacheDataTableMetaData.KEY, key);
					db.insert(CacheDataTableMetaData.TABLE_NAME, null, cv);
				}
			

				db.close();
			}
		}
	}

	public static void remove(String key) {

		synchronized (_sync) {
			// remove does nothing when init has not run or when close has cleared the helper.
			if (_openHelper != null) {
				SQLiteDatabase db = _openHelper.getWritableDatabase();
				db.delete(CacheDataTableMetaData.TABLE_NAME, CacheDataTableMetaData.KEY
						+ " = ?", new String[] { key });
				db.close();
			}

		}

	}
	
	public static void clearCacheDb() {
		synchronized (_sync) {
			SQLiteDatabase db = _openHelper.getWritableDatabase();
			db.delete(CacheDataTableMetaData.TABLE_NAME, null,null);
			db.close();
		}
		
		
	}

}
