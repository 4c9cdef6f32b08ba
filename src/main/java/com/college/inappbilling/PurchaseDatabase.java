package com.college.inappbilling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.college.inappbilling.Consts.PurchaseState;

/**
 * The history of the orders the Market has reported, one row per order.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASE_HISTORY_TABLE_NAME = "history";

	private static final String HISTORY_ORDER_ID_COL = "_id";
	private static final String HISTORY_STATE_COL = "state";
	private static final String HISTORY_PRODUCT_ID_COL = "productId";
	private static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
	private static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";

	private final DatabaseHelper mDatabaseHelper;
	private final SQLiteDatabase mDb;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * Stores the order's new state and returns how many orders of the
	 * product now stand purchased.
	 */
	public synchronized int updatePurchase(String orderId, String productId,
			PurchaseState state, long purchaseTime, String developerPayload) {
		ContentValues values = new ContentValues();
		values.put(HISTORY_ORDER_ID_COL, orderId);
		values.put(HISTORY_PRODUCT_ID_COL, productId);
		values.put(HISTORY_STATE_COL, state.ordinal());
		values.put(HISTORY_PURCHASE_TIME_COL, purchaseTime);
		values.put(HISTORY_DEVELOPER_PAYLOAD_COL, developerPayload);
		mDb.replace(PURCHASE_HISTORY_TABLE_NAME, null, values);

		Cursor cursor = mDb.query(PURCHASE_HISTORY_TABLE_NAME, new String[] { HISTORY_ORDER_ID_COL },
				HISTORY_PRODUCT_ID_COL + "=? AND " + HISTORY_STATE_COL + "=?",
				new String[] { productId, Integer.toString(PurchaseState.PURCHASED.ordinal()) },
				null, null, null);
		int quantity = cursor.getCount();
		cursor.close();
		return quantity;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASE_HISTORY_TABLE_NAME + "("
					+ HISTORY_ORDER_ID_COL + " TEXT PRIMARY KEY, "
					+ HISTORY_STATE_COL + " INTEGER, "
					+ HISTORY_PRODUCT_ID_COL + " TEXT, "
					+ HISTORY_PURCHASE_TIME_COL + " INTEGER, "
					+ HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
