package com.norlavex.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens one table of a database (made by {@link EglsDBHelper}) and writes, reads and deletes its
 * rows. {@link #closeDB()} closes the database when the caller is done.
 */
public class EglsDBManager {

	private final EglsDBHelper helper;
	private final SQLiteDatabase db;
	private final String tableName;

	public EglsDBManager(Context context, String dbName, String tableName) {
		this.helper = new EglsDBHelper(context, dbName, tableName);
		this.db = helper.getWritableDatabase();
		this.tableName = tableName;
	}

	/**
	 * Inserts the row, or replaces the row with the same primary key.
	 */
	public void tableReplace(String nullColumnHack, ContentValues values) {
		db.replace(tableName, nullColumnHack, values);
	}

	/**
	 * All rows of the table; the caller closes the cursor.
	 */
	public Cursor tableSelectAll() {
		return db.query(tableName, null, null, null, null, null, null);
	}

	/**
	 * Deletes the rows whose column holds the value.
	 */
	public void tableDelete(String column, String value) {
		db.delete(tableName, column + " = ?", new String[]{value});
	}

	public void closeDB() {
		db.close();
		helper.close();
	}
}
