/*
 * Keeps string values in an SQLite table of key/value rows and throws ApplicationException for
 * every byte-array and stream operation. Each string operation takes the class-wide _sync lock,
 * gets a database from DatabaseHelper, runs one statement and closes the database before leaving
 * the lock, so no connection is held between calls. The three lookups share _querySql.
 * DatabaseHelper's constructor also opens or creates a file under the storage's internal Databases
 * directory, while the connections the methods use come from SQLiteOpenHelper, which resolves the
 * database name itself.
 */
package android.common.cache;

import android.common.Storage;
import android.common.exception.ApplicationException;
import android.common.log.Logger;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.InputStream;

public class DatabaseCache extends BaseCache {

	private final String _databaseName;
	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper _openHelper = null;
	/**
	 * Static, so every DatabaseCache instance locks on this one object, even when the instances
	 * use different database names.
	 */
	private static Object _sync = new Object();

	/**
	 * LIMIT 0,1 returns at most one matching row, so lookups read one value even if several rows
	 * share a key.
	 */
	private static final String _querySql = "select value from "
			+ CacheDataTableMetaData.TABLE_NAME + " where "
			+ CacheDataTableMetaData.KEY + " = ? LIMIT 0,1";

	public DatabaseCache(Context context, String databaseName, Storage storage) {
		_databaseName = databaseName;
		// Building the helper runs its directory and file setup right away, so constructing the
		// cache already touches storage.
		_openHelper = new DatabaseHelper(context, _databaseName, storage);
	}

	@Override
	public void clear() {
		synchronized (_sync) {
			SQLiteDatabase db = _openHelper.getWritableDatabase();
			db.delete(CacheDataTableMetaData.TABLE_NAME, null, null);
			db.close();
		}
	}

	@Override
	public void remove(String key) {
		synchronized (_sync) {
			SQLiteDatabase db = _openHelper.getWritableDatabase();
			db.delete(CacheDataTableMetaData.TABLE_NAME, CacheDataTableMetaData.KEY
					+ " = ?", new String[] { key });
			db.close();
		}
	}
	
	@Override
	public boolean containsKey(String key) {
		synchronized (_sync) {
			boolean result = false;
			SQLiteDatabase db = _openHelper.getReadableDatabase();
			Cursor c = null;
			try {
				// Any exception from the query makes this return false. The finally block still
				// closes the cursor and the database first.
				c = db.rawQuery(_querySql, new String[] { key });

				if (c != null && c.getCount() > 0) {
					result = true;
				}
			} catch (Exception e) {
				return result;
			} finally {
				if (c != null) {
					c.close();
				}
				db.close();
			}
			return result;
		}
	}

	@Override
	public void addOrUpdate(String key, String value) {
		synchronized (_sync) {
			ContentValues updateValues = new ContentValues();
			updateValues.put(CacheDataTableMetaData.VALUE, value);

			SQLiteDatabase db = _openHelper.getWritableDatabase();
			// Tries an UPDATE first and inserts only when no row matched. A first write of ("k",
			// "v") updates 0 rows and inserts one row; a second write updates that row in place,
			// along with any other rows that have the same key.
			int rowCount = db.update(CacheDataTableMetaData.TABLE_NAME,
					updateValues, CacheDataTableMetaData.KEY + " = ?",
					new String[] { key });
			if (rowCount <= 0) {
				// The key column is added only for the insert, because the update already finds
				// rows by the key.
				updateValues.put(CacheDataTableMetaData.KEY, key);

				db.insert(CacheDataTableMetaData.TABLE_NAME, null, updateValues);
			}

			db.close();
		}
	}

	@Override
	public void addOrUpdate(String key, byte[] value) {
		// This throws instead of skipping the value, so an AggregateCache that holds this cache
		// fails byte-array writes when it reaches this member.
		throw new ApplicationException("DataBaseCache.addOrUpdate", "Not support byte[] type value.");
	}

	@Override
	public void addOrUpdate(String key, InputStream value) {
		throw new ApplicationException("DataBaseCache.addOrUpdate", "Not support InputStream type value.");
	}

	@Override
	public boolean tryGetString(String key,
			OnCacheHitListener onCacheGotListener) {
		synchronized (_sync) {
			boolean isSucceeded = false;
			SQLiteDatabase db = _openHelper.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery(_querySql, new String[] { key });

				// A SQL NULL value counts as a miss, and the listener is not called. The listener
				// runs inside the lock before the cursor closes. If it throws, the catch returns
				// false, because isSucceeded has not been set yet.
				if (c != null && c.moveToFirst() && !c.isNull(0)) {
					String value = c.getString(0);
					onCacheGotListener.onCacheHit(value);
					isSucceeded = true;
				}
			} catch (Exception e) {
				return isSucceeded;
			} finally {
				if (c != null) {
					c.close();
				}
				db.close();
			}

			return isSucceeded;
		}
	}

	@Override
	public boolean tryGetByteArray(String key,
			OnCacheHitListener onCacheGotListener) {
		throw new ApplicationException("DataBaseCache.tryGetByteArray", "Not support byte[] type value.");
	}
	
	@Override
	public boolean tryGetStream(String key, OnCacheHitListener onCacheGotListener) {
		throw new ApplicationException("DataBaseCache.tryGetStream", "Not support stream type value.");
	}

	@Override
	public String getString(String key) {
		synchronized (_sync) {
			String value = null;
			SQLiteDatabase db = _openHelper.getReadableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery(_querySql, new String[] { key });

				// Returns null both for a missing key and for a stored NULL value, and also when
				// the query throws.
				if (c != null && c.moveToFirst() && !c.isNull(0)) {
					value = c.getString(0);
				}
			} catch (Exception e) {
				return value;
			} finally {
				if (c != null) {
					c.close();
				}
				db.close();
			}

			return value;
		}
	}

	@Override
	public byte[] getByteArray(String key) {
		throw new ApplicationException("DataBaseCache.getByteArray", "Not support byte[] type value.");
	}
	
	@Override
	public InputStream getStream(String key) {
		throw new ApplicationException("DataBaseCache.getStream", "Not support stream type value.");
	}
	
	public void clearCacheDb(){
		synchronized (_sync) {
			// Deletes every row, as clear() does, but uses the handle from getReadableDatabase.
			SQLiteDatabase db = _openHelper.getReadableDatabase();
			db.delete(CacheDataTableMetaData.TABLE_NAME, null, null);
			db.close();
		}
	}

	/**
	 * Table and column names shared by the schema statements and every query.
	 */
	private static final class CacheDataTableMetaData {

		public static final String TABLE_NAME = "cachedata";

		public static final String KEY = "key";

		public static final String VALUE = "value";
	}

	/**
	 * Opening helper that also prepares a database file under the storage's internal path when it
	 * is constructed.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Static, so each new helper overwrites the path for all helpers.
		 */
		private static String DATABASE_FILE_PATH;
		final String sql = "CREATE TABLE " + CacheDataTableMetaData.TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY, "
				+ CacheDataTableMetaData.KEY + " TEXT, "
				+ CacheDataTableMetaData.VALUE + " TEXT);";
		
		public final String RELATIVEPATH = "Databases";

		public DatabaseHelper(Context context, String databaseName,
				Storage storage) {
			super(context, databaseName, null, DATABASE_VERSION);
			SQLiteDatabase database = null;
			try {
				// Creates the Databases directory if it is missing. It then opens an existing
				// file, or creates the file along with its table. The handle is always closed in
				// finally, and an SQLiteException is only logged, so the constructor still
				// completes.
				DATABASE_FILE_PATH = storage.getInternalPath(RELATIVEPATH);
				File pathFile = new File(DATABASE_FILE_PATH);
				if (!pathFile.exists()) {
					pathFile.mkdirs();
				} 
				
				
				String dbPath = DATABASE_FILE_PATH + File.separator + databaseName;
				File dbFile = new File(dbPath);
				if (dbFile.exists()) {
					database = SQLiteDatabase.openDatabase(dbPath, null,
							SQLiteDatabase.OPEN_READWRITE);
				} else {
					database = SQLiteDatabase.openDatabase(dbPath, null,
							SQLiteDatabase.CREATE_IF_NECESSARY);
					
					createTables(database);
				}
			} catch (SQLiteException ex) {
				Logger.error("DatabaseHelper",
						"Failed to open or create database", ex);
			} finally {
				if (database != null) {
					database.close();
				}
			}
		}

		private void createTables(SQLiteDatabase db) {
			
			db.execSQL("CREATE TABLE " + CacheDataTableMetaData.TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY, "
					+ CacheDataTableMetaData.KEY + " TEXT, "
					+ CacheDataTableMetaData.VALUE + " TEXT);");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + CacheDataTableMetaData.TABLE_NAME
					+ " (_id INTEGER PRIMARY KEY, "
					+ CacheDataTableMetaData.KEY + " TEXT, "
					+ CacheDataTableMetaData.VALUE + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and rebuilds it, which discards all cached rows.
			String sql = "DROP TABLE IF EXISTS "
					+ CacheDataTableMetaData.TABLE_NAME;
			db.execSQL(sql);
			onCreate(db);
		}

		@Override
		public synchronized void close() {
			super.close();
		}

	}
}
