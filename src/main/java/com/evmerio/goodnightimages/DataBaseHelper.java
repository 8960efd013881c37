/*
 * Keeps the image list in a local SQLite table of id, name and a favorite flag, filled once from a
 * bundled text asset. createDataBase must run before the readers return rows. It opens the
 * writable database, which makes SQLiteOpenHelper run onCreate on first use, and then inserts
 * every asset line inside one transaction. Every reader goes through column, which orders by id,
 * so the id list and the name list match index for index. The favorite lists do the same over the
 * rows whose flag is 1.
 */
package com.evmerio.goodnightimages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "goodnightimages.db";
	private static final String TABLE = "images";
	// One row a line: the image's id and its name
	private static final String DATA_ASSET = "images.txt";
	private final Context context;

	public DataBaseHelper(Context context) {
		// Version 1 is passed to SQLiteOpenHelper, and onCreate runs only when the database file
		// does not exist yet.
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (id INTEGER PRIMARY KEY, name TEXT NOT NULL, favorite INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Fills the table from the data asset the first time; later calls leave it, favorites included, as it is
	public void createDataBase() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		// A table holding any row counts as filled. The single transaction means a fill is either
		// complete or absent.
		if (DatabaseUtils.queryNumEntries(db, TABLE) > 0) {
			return;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(DATA_ASSET), "UTF-8"));
		db.beginTransaction();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// The line is trimmed, then split on runs of whitespace, so "3  sweetdreams" gives
				// ["3", "sweetdreams"]. A blank line becomes [""] with length 1 and is skipped.
				// Words after the second are dropped.
				String[] row = line.trim().split("\\s+");
				if (row.length < 2) {
					continue;
				}
				ContentValues values = new ContentValues();
				// A non-numeric id makes parseInt throw before setTransactionSuccessful, so
				// endTransaction rolls back every insert and the next call starts again from an
				// empty table.
				values.put("id", Integer.parseInt(row[0]));
				values.put("name", row[1]);
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			reader.close();
		}
	}

	public ArrayList<String> getMsgid() {
		return column("id", null, null);
	}

	public ArrayList<String> getpg_url() {
		return column("name", null, null);
	}

	public ArrayList<String> getFavMsgid() {
		return column("id", "favorite = ?", new String[] { "1" });
	}

	public ArrayList<String> getFavpg_url() {
		return column("name", "favorite = ?", new String[] { "1" });
	}

	public String getFavorite(int msgId) {
		ArrayList<String> favorite = column("favorite", "id = ?", new String[] { String.valueOf(msgId) });
		// An id with no row reads as "0", the same as unmarked.
		return favorite.isEmpty() ? "0" : favorite.get(0);
	}

	public void updateFavorite(int flag, int msgId) {
		ContentValues values = new ContentValues();
		values.put("favorite", flag);
		// An id that matches no row updates nothing and raises no error.
		getWritableDatabase().update(TABLE, values, "id = ?", new String[] { String.valueOf(msgId) });
	}

	// One column of the rows that match, in id order, so that the id and name lists pair up
	private ArrayList<String> column(String name, String selection, String[] selectionArgs) {
		ArrayList<String> values = new ArrayList<String>();
		// The value is read back as text, so an integer column gives strings such as "3" or "1".
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { name }, selection, selectionArgs, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				values.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return values;
	}
}
