/*
 * SQLite helper for event.db, version 1, whose one table stores alarm events as title, message and
 * time text; insert opens a writable connection for a single row and closes it again.
 */
package x.jsw.cam.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 报警事件表
 */
public class Event extends SQLiteOpenHelper {
	public static final String TABLE = "event";

	public Event(Context context) {
		super(context, "event.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when event.db does not exist yet; AUTOINCREMENT fills in _id.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(String title, String message, String time) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("message", message);
		values.put("time", time);
		SQLiteDatabase db = getWritableDatabase();
		try {
			// SQLiteDatabase.insert returns the new row's ID, or -1 when the row is rejected; the
			// finally close runs after that value is taken.
			return db.insert(TABLE, null, values);
		} finally {
			db.close();
		}
	}
}
