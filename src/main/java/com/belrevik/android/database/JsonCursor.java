/*
 * Exposes a JSON object as a read-only Cursor: the constructor takes the "Row" array, whose items
 * are JSON arrays of cell values, and the "Column" array of names. Every getter reads the cell at
 * the current position and the given column index. The position field is the only navigation
 * state: move methods change it and report whether it lands on a row, and getters use it without
 * range checks. close() drops the JSON references and sets the closed flag, and the data and move
 * methods check that flag and throw SQLiteException.
 */
package com.belrevik.android.database;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A read-only cursor that gets its data from a JSON object. Useful where a
 * SimpleCursorAdapter or ListAdapter requires a cursor.
 */
public final class JsonCursor implements Cursor {
	/**
	 * Like SQLite cursors this one starts before row 0, so a moveToNext() loop reads every row.
	 */
	private int position = -1;
	/**
	 * Set only through close(), including via deactivate(), and never reset, so a closed cursor
	 * cannot be reused.
	 */
	private boolean closed = false;
	private JSONObject json;
	/**
	 * Getters cast each row item to JSONArray, so a row item that is not an array fails with
	 * ClassCastException on read.
	 */
	private JSONArray rows;
	private JSONArray columns;

	/**
	 * @param json Must have JSON array called "Row" where each item in 
	 * the array has the data for that 0-indexed row. And a JSON 
	 * array called "Column" that has ordered names of each column.
	 * @throws JSONException 
	 */
	public JsonCursor(JSONObject json) throws JSONException {
		this.json = json;
		// getJSONArray throws JSONException when a key is missing or not an array, so a malformed
		// object fails here rather than on the first read.
		this.rows = this.json.getJSONArray("Row");
		this.columns = this.json.getJSONArray("Column");
	}

	@Override
	public final void close() {
		this.closed = true;
		// Nulling the references lets the JSON be collected, and the closed checks keep later
		// calls from reaching these nulls.
		this.json = null;
		this.columns = null;
		this.rows = null;
	}

	@Override
	public final void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		// not supported
	}

	@Override
	public final void deactivate() {
		// Deactivation is treated as a full close, and requery() cannot restore the data.
		this.close();
	}

	@Override
	public final byte[] getBlob(int columnIndex) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		// Blobs are not held, so every column yields null here.
		return null;
	}

	@Override
	public final int getColumnCount() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		return this.columns.length();
	}

	@Override
	public final int getColumnIndex(String columnName) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		try {
			for (int i=0; i < this.columns.length(); i++) {
				// The match ignores case, and with duplicate names the first wins: with columns
				// ["Name","name"], "NAME" gives 0.
				if (this.columns.getString(i).equalsIgnoreCase(columnName)) {
					return i;
				}
			}
		} catch (JSONException e) { /* will return -1 */ }
		return -1;
	}

	@Override
	public final int getColumnIndexOrThrow(String columnName) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		final int i = this.getColumnIndex(columnName);
		// The -1 sentinel from getColumnIndex becomes an exception here, as the Cursor contract
		// expects.
		if (i == -1) {
			throw new IllegalArgumentException(String.format("Column [%s] does not exist", columnName));
		}
		return i;
	}

	@Override
	public final String getColumnName(int columnIndex) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		try {
			return this.columns.getString(columnIndex);
		} catch (JSONException e) { }
		// An out-of-range index yields null instead of an exception.
		return null;
	}

	@Override
	public final String[] getColumnNames() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		final String[] result = new String[this.columns.length()];
		for (int i=0; i < result.length; i++) {
			// The fallback marker keeps one entry per column even when a name cannot be read.
			result[i] = this.columns.optString(i, "!JSONError");
		}
		return result;
	}

	@Override
	public final int getCount() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		return this.rows.length();
	}

	@Override
	public final double getDouble(int columnIndex) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		try {
			// Before any move the position is -1, so rows.get fails and the JSONException is
			// rethrown unchecked; the same holds for every getter.
			return ((JSONArray) this.rows.get(this.position)).getDouble(columnIndex);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final Bundle getExtras() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		return null;
	}

	@Override
	public final int getType(int column) {
		// Only two types are reported: any non-null cell, numeric or not, counts as a string, and
		// the call throws when closed because isNull checks the flag.
		return isNull(column) ? FIELD_TYPE_NULL : FIELD_TYPE_STRING;
	}

	@Override
	public final Uri getNotificationUri() {
		return null;
	}

	@Override
	public final void setExtras(Bundle extras) {
	}

	@Override
	public final float getFloat(int columnIndex) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		try {
			// Parses the cell's string form, so a non-numeric text fails with
			// NumberFormatException rather than a wrapped JSONException.
			return Float.parseFloat(((JSONArray) this.rows.get(this.position)).getString(columnIndex));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final int getInt(int columnIndex) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		try {
			// JSONArray.getInt coerces numeric strings, so a cell "42" gives 42.
			return ((JSONArray) this.rows.get(this.position)).getInt(columnIndex);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final long getLong(int columnIndex) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		try {
			return ((JSONArray) this.rows.get(this.position)).getLong(columnIndex);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final int getPosition() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		return this.position;
	}

	@Override
	public final short getShort(int columnIndex) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		try {
			// Unlike getInt, this parses text, so a cell 3.0 becomes "3.0" and Short.parseShort
			// rejects it.
			return Short.parseShort(((JSONArray) this.rows.get(this.position)).getString(columnIndex));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final String getString(int columnIndex) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		try {
			return ((JSONArray) this.rows.get(this.position)).getString(columnIndex);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final boolean getWantsAllOnMoveCalls() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		// Always true, so callers forward every move call.
		return true;
	}

	@Override
	public final boolean isAfterLast() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		// With no rows this is true once moved to the first row, since 0 equals length 0.
		return this.position >= this.rows.length();
	}

	@Override
	public final boolean isBeforeFirst() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		return this.position < 0;
	}

	@Override
	public final boolean isClosed() {
		return this.closed;
	}

	@Override
	public final boolean isFirst() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		// With no rows, moveToFirst sets position 0 and this still returns true.
		return this.position == 0;
	}

	@Override
	public final boolean isLast() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		// With no rows a fresh cursor has position -1, which equals length minus one, so this
		// reports true.
		return this.position == this.rows.length()-1;
	}

	@Override
	public final boolean isNull(int columnIndex) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		try {
			// JSONArray.isNull is also true for an index past the end of the row.
			return ((JSONArray) this.rows.get(this.position)).isNull(columnIndex);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final boolean move(int offset) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		// The position changes even when the result is false: with 3 rows at position 2, move(2)
		// gives 4 and false, and move(-2) then returns to 2 and true.
		this.position += offset;
		return (this.position >= 0) && (this.position < this.rows.length());
	}

	@Override
	public final boolean moveToFirst() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		this.position = 0;
		return (this.position >= 0) && (this.position < this.rows.length());
	}

	@Override
	public final boolean moveToLast() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		// With no rows this sets -1 and returns false.
		this.position = this.rows.length()-1;
		return (this.position >= 0) && (this.position < this.rows.length());
	}

	@Override
	public final boolean moveToNext() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		// From the starting position -1 the first call reaches row 0.
		this.position++;
		return (this.position >= 0) && (this.position < this.rows.length());
	}

	@Override
	public final boolean moveToPosition(int position) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		// Any value is stored unclamped, and later getters fail if it is out of range.
		this.position = position;
		return (this.position >= 0) && (this.position < this.rows.length());
	}

	@Override
	public final boolean moveToPrevious() {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		this.position--;
		return (this.position >= 0) && (this.position < this.rows.length());
	}

	@Override
	public final void registerContentObserver(ContentObserver observer) {
		// not supported
	}

	@Override
	public final void registerDataSetObserver(DataSetObserver observer) {
		// not supported
	}

	@Override
	public final boolean requery() {
		// not supported
		return false;
	}

	@Override
	public final Bundle respond(Bundle extras) {
		if (this.closed) {
			throw new SQLiteException("This cursor is not longer valid, it has been closed.");
		}
		return null;
	}

	@Override
	public final void setNotificationUri(ContentResolver cr, Uri uri) {
		// not supported
	}

	@Override
	public final void unregisterContentObserver(ContentObserver observer) {
		// not supported
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		// not supported
	}

}
