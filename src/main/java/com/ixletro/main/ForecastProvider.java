/*
 * A content provider backed by a SQLite file with two tables: one row per widget id, and any
 * number of timed rate rows tagged with that id. A static UriMatcher routes each request by its
 * path, and for every matched path the widget id is the second path segment. Only the forecasts
 * path inserts. Lookups return either the widget row or the single newest rate row at or before a
 * given millisecond time. Deleting a widget also deletes its rate rows, update always throws, and
 * no MIME type is reported.
 */
package com.ixletro.main;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Holds, for each TinyAppWidget, its settings (units; nothing writes them, so a widget
 * keeps the default) and the rates it shows (sell, high, low), each rate row valid from
 * its time on; org.jsharkey.sky.UpdateService inserts the rate rows.
 *
 * content://AUTHORITY/appwidgets/<id>                   query or delete a widget (and its rate rows)
 * content://AUTHORITY/appwidgets/<id>/forecasts         insert a rate row (time, sell, high, low)
 * content://AUTHORITY/appwidgets/<id>/forecast_at/<ms>  query the rate row for that time
 */
public class ForecastProvider extends ContentProvider {
	/**
	 * The matcher patterns and CONTENT_URI are all built from this string, so changing it changes
	 * every URI the provider accepts.
	 */
	public static final String AUTHORITY = "com.ixletro.main.ForecastProvider";

	public static class AppWidgets {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/appwidgets");
	}

	private static final String DATABASE_NAME = "forecasts.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_APPWIDGETS = "appwidgets";
	private static final String TABLE_FORECASTS = "forecasts";

	/**
	 * These are the codes sUriMatcher returns. They only need to differ from each other and from
	 * NO_MATCH (-1).
	 */
	private static final int APPWIDGETS_ID = 2;
	private static final int APPWIDGETS_FORECASTS = 3;
	private static final int APPWIDGETS_FORECAST_AT = 4;

	/**
	 * Paths with no pattern, including the bare appwidgets list, yield NO_MATCH and fall to the
	 * default branches.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, "appwidgets/#", APPWIDGETS_ID);
		sUriMatcher.addURI(AUTHORITY, "appwidgets/#/forecasts", APPWIDGETS_FORECASTS);
		sUriMatcher.addURI(AUTHORITY, "appwidgets/#/forecast_at/#", APPWIDGETS_FORECAST_AT);
	}

	private DatabaseHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_APPWIDGETS + " (_id INTEGER PRIMARY KEY, units INTEGER)");
			// time holds the millisecond moment a rate row becomes valid. No index is created on
			// widgetId or time.
			db.execSQL("CREATE TABLE " + TABLE_FORECASTS + " (_id INTEGER PRIMARY KEY, widgetId INTEGER, "
					+ "time INTEGER, sell TEXT, high REAL, low INTEGER)");
		}

		/**
		 * This is empty, so raising DATABASE_VERSION would leave the existing tables exactly as
		 * they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// The size check keeps a one-segment URI such as appwidgets from throwing; such a URI then
		// matches nothing and gets null.
		String widgetId = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
		switch (sUriMatcher.match(uri)) {
		case APPWIDGETS_ID:
			return db.query(TABLE_APPWIDGETS, projection, "_id=?", new String[] { widgetId }, null, null, null);
		// Example: given rows at times 1000 and 5000, forecast_at/4000 returns only the 1000 row
		// (time<=4000, newest first, limit 1). A lookup at 6000 returns the 5000 row, and one
		// before 1000 gives an empty cursor.
		case APPWIDGETS_FORECAST_AT:
			// the newest rate row that is valid at that time
			return db.query(TABLE_FORECASTS, projection, "widgetId=? AND time<=?",
					new String[] { widgetId, uri.getLastPathSegment() }, null, null, "time DESC", "1");
		// Any other URI, including a forecasts path, gets a null cursor rather than an exception.
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		switch (sUriMatcher.match(uri)) {
		case APPWIDGETS_FORECASTS:
			// Copying keeps the caller's ContentValues unchanged. A widgetId the caller passed is
			// overwritten by the id taken from the path.
			ContentValues forecast = new ContentValues(values);
			forecast.put("widgetId", Long.parseLong(uri.getPathSegments().get(1)));
			// db.insert returns -1 when the row is not written, so the returned URI then ends in
			// -1.
			return ContentUris.withAppendedId(uri, db.insert(TABLE_FORECASTS, null, forecast));
		default:
			return null;
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only a single-widget URI deletes; every other URI reports zero rows.
		if (sUriMatcher.match(uri) != APPWIDGETS_ID) {
			return 0;
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String[] widgetId = new String[] { uri.getLastPathSegment() };
		// Rate rows go first, and the return value counts only widget rows. So deleting an id that
		// has rate rows but no widget row still clears the rates and returns 0.
		db.delete(TABLE_FORECASTS, "widgetId=?", widgetId);
		return db.delete(TABLE_APPWIDGETS, "_id=?", widgetId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
