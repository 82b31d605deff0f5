package com.belrevik.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.belrevik.android.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uses a database file packaged in the app's assets folder. If the
 * database cannot be opened, it is copied from the assets.
 */
public final class AssetDatabaseHelper extends DatabaseHelper {
	
	/** A database file, not a schema file. **/
	public AssetDatabaseHelper(Context appContext, String databaseName, int dbVersion) {
		super(appContext, databaseName, dbVersion);
		// Copies only when the file cannot be opened read-write. An existing openable file is
		// never replaced, even by a different asset.
		if (!isDatabaseReady()) {
			Logger.info("[AssetFileDAL] cloning database [%s]", databaseFile.getAbsolutePath());
			try {
				// Opening first creates the databases directory (mode 0, private) so the file can
				// be written there.
				final SQLiteDatabase db = this.appContext.openOrCreateDatabase(this.databaseFile.getName(), 0, null);
				db.close();
				// The asset must have the same name as the database file.
				InputStream assetInput = this.appContext.getAssets().open(this.databaseFile.getName());
				File target = this.databaseFile;
				if (!target.exists()) {
					target.createNewFile();
				}
				OutputStream output = new FileOutputStream(target);
				byte[] buffer = new byte[1024];
				int read;
				while ((read = assetInput.read(buffer)) > 0) {
					output.write(buffer, 0, read);
				}
				output.flush();
				output.close();
				assetInput.close();
			} catch (IOException e) {
				// Failures are only logged. The helper is still constructed and later opens go
				// through SQLiteOpenHelper as usual.
				Logger.error(e);
			}
		}
	}

	/** Attempts to open the database file in read-write mode. **/
	private boolean isDatabaseReady() {
		try {
			// SQLiteException covers a missing file and one that is not a readable database.
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
			database.close();
			return true;
		} catch (SQLiteException e) {
			return false;
		}
	}
}
