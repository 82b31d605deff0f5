package com.belrevik.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belrevik.util.SqlArgs;
import com.belrevik.android.Logger;

import java.io.File;

/**
 * SQLiteOpenHelper with convenience methods for common inserts, updates,
 * deletes and queries. Make one for each database and pass it to your models.
 * <P>
 * This class is not thread-safe. There are no synchronized methods anywhere.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	/** Set by the constructor to the application context. **/
	final protected Context appContext;
	/** Set by the constructor to the path of the database file. **/
	final protected File databaseFile;
	
	
	/** Call this super() from the sub-classes constructor */
	public DatabaseHelper(Context context, String databaseName, int dbVersion) {
		// A null cursor factory gives the platform's default cursors. SQLiteOpenHelper compares
		// dbVersion with the stored version on first open to decide whether onCreate or onUpgrade
		// runs.
		super(context, databaseName, null, dbVersion);
		// Holds the application context rather than the caller's, so a helper kept in a model does
		// not keep an Activity alive.
		this.appContext = context.getApplicationContext();
		// Path under the app's databases directory. Used in log messages and by subclasses that
		// work on the file directly.
		this.databaseFile = context.getDatabasePath(databaseName);
	}

	/**
	 * Only logs the call. Override to create your tables.
	 **/
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.info("[%s] onCreate()", databaseFile.getAbsolutePath()) ;
	}

	/** 
	 * Only logs the call. Override if you need your database upgrade handled.
	 **/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.info("[%s] onUpgrade(old:%d, new:%d)", databaseFile.getAbsolutePath(), oldVersion, newVersion) ;
	}

	
	
	
	//||==--------------------------------------------------------------------------------------==||
	//||                                                                                          ||
	//||                                       METHODS                                            ||
	//||                                     THAT SAVE TIME                                       ||
	//||                                                                                          ||
	//||==--------------------------------------------------------------------------------------==||
	private static String[] emptyStrings = new String[0];
	private static Object[] emptyObjects = new Object[0];


	/**
	 * The objs are bound as arguments. No rows come back, so use this for statements rather than
	 * queries.
	 */
	public final void execSql(String sql, Object... objs) {
		getWritableDatabase().execSQL(sql, objs);
	}
	
	public final long insert(String tablename, ContentValues values) {
		// insertOrThrow throws SQLException on a constraint failure instead of returning -1.
		// Otherwise it returns the new row ID.
		return getWritableDatabase().insertOrThrow(tablename, null, values);
	}
	
	/**
	 * @return number of rows updated.
	 */
	public final int update(String tablename, long _id, ContentValues values) {
		// Matches only the row whose _id column equals _id, with the id bound as text. Returns 0
		// when no row has that id.
		return getWritableDatabase().update(tablename, values, "[_id]=?", new String[] {Long.toString(_id)});
	}

	/** 
	 * @return number of rows deleted. 
	 **/
	public final int deleteById(String tablename, long _id) {
		// Same _id match as update. Returns 0 when nothing matched.
		return getWritableDatabase().delete(tablename, "[_id]=?", new String[] {Long.toString(_id)});
	}
	
	/** 
	 * @param selection Can contain parameterized columns names in square brackets.
	 * @param selectionArgs
	 * @return number of rows deleted. 
	 **/
	public final int deleteWhere(String tablename, String selection, Object... selectionArgs) {
		// Each argument is turned into a string by SqlArgs.toStringArray, because delete() binds
		// only strings.
		return getWritableDatabase().delete(tablename, selection, SqlArgs.toStringArray(selectionArgs));
	}

	/**
	 * Query the database using a minimum of keystrokes.
	 * 
	 * @param selection Can contain parameterized columns names in square brackets.
	 * @param selectionArgs
	 */
	public final Cursor query(String tablename, String[] columnName, String selection, Object... selectionArgs) {
		// All columns of the query are allowed through columnName, but no ORDER BY is given, so
		// row order is whatever SQLite returns.
		return queryFull(tablename, columnName, selection, selectionArgs, null);
	}
	
	/**
	 * Query the database using a minimum of keystrokes.
	 * 
	 * @param selection Can contain parameterized columns names in square brackets.
	 * @param selectionArgs
	 */
	public final Cursor queryOrdered(String tablename, String selection, String orderBy, Object... selectionArgs) {
		// A null column list selects every column.
		return queryFull(tablename, null, selection, selectionArgs, orderBy);
	}
	
	/**
	 * Query the database using a minimum of keystrokes.
	 */
	public final Cursor queryFull(String tablename, String[] columnName, String selection, Object[] selectionArgs, String orderBy) {
		// No GROUP BY or HAVING. The returned cursor must be closed by the caller.
		return getReadableDatabase().query(tablename, columnName, selection, SqlArgs.toStringArray(selectionArgs), null, null, orderBy);
	}

	/**
	 * Query the database using a raw query that will 
	 * convert all args to String[] for you.
	 */
	public final Cursor rawQuery(String sql, Object... selectionArgs) {
		// The SQL is run as given; only the arguments are converted and bound.
		return getReadableDatabase().rawQuery(sql, SqlArgs.toStringArray(selectionArgs));
	}
}
