/*
 * Keeps receipt figures (gift card balance, loyalty points, subtotal, total, tax, tender) as text
 * rows in a local SQLite table. Each data method opens the database through a new helper, runs one
 * insert, query or update, then closes it, so callers do not call open or close themselves. Reads
 * return the rows as MillObj objects in reverse cursor order.
 */
package com.fenvarix.chrome.integration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class LastReceiptDB {

	private static String DB_Name = "receipt.db";
	private static int DB_Version = 1;

	private static String KEY_ROW_ID = "_id";

	private static String DB_Table_MyAccount = "MyAccount";

	private static String MY_Gc_Bal = "gc_bal";
	private static String MY_Loyalty_Pts = "loyalty_pts";
	private static String MY_SubTotal = "subtotal";
	private static String MY_Total = "total";
	private static String MY_Tax = "tax";
	private static String MY_Tender = "tender";

	/**
	 * Every value column is TEXT, so amounts are stored and returned as strings exactly as passed
	 * in; _id is assigned by SQLite.
	 */
	private static final String Create_Table_MyAccount = "create table "
			+ DB_Table_MyAccount + " (" + KEY_ROW_ID
			+ " integer primary key autoincrement, " + MY_Gc_Bal + " TEXT,"
			+ MY_Loyalty_Pts + " TEXT," + MY_SubTotal + " TEXT," + MY_Total
			+ " TEXT," + MY_Tax + " TEXT," + MY_Tender + " TEXT);";

	private DBHelper dbh;
	private final Context ctx;

	private SQLiteDatabase sdb;

	public LastReceiptDB(Context mctx) {
		ctx = mctx;
	}

	/**
	 * Builds a new helper on each call; the table is created on the first open of a fresh database
	 * file.
	 */
	public LastReceiptDB open() throws SQLException {
		dbh = new DBHelper(ctx);
		sdb = dbh.getWritableDatabase();
		return this;

	}

	/**
	 * Valid only after open(), because dbh is first set there.
	 */
	public void close() {
		dbh.close();
	}

	public void InsertMyAccountData(String gc_bal, String loyalty_pts,
			String subtotal, String total, String tax, String tender) {
		this.open();
		ContentValues cv = new ContentValues();
		cv.put(MY_Gc_Bal, gc_bal);
		cv.put(MY_Loyalty_Pts, loyalty_pts);
		cv.put(MY_SubTotal, subtotal);
		cv.put(MY_Total, total);
		cv.put(MY_Tax, tax);
		cv.put(MY_Tender, tender);

		sdb.insert(DB_Table_MyAccount, null, cv);
		this.close();

	}

	public ArrayList<MillObj> getMyAccountData() {
		this.open();
		ArrayList<MillObj> list = new ArrayList<MillObj>();

		// Distinct has no effect here because the unique _id is selected; no ORDER BY is given.
		Cursor c = sdb.query(true, DB_Table_MyAccount, new String[] {
				KEY_ROW_ID, MY_Gc_Bal, MY_Loyalty_Pts, MY_SubTotal, MY_Total,
				MY_Tax, MY_Tender }, null, null, null, null, null, null);

		// Walks from the last row back to the first, so the list is in reverse of the cursor's
		// order; an empty table gives an empty list.
		if (c.moveToLast()) {

			do {

				MillObj sg = new MillObj();

				sg.id = c.getString(0);
				sg.gcbal = c.getString(1);
				sg.loyaltyPts = c.getString(2);
				sg.subTotal = c.getString(3);
				sg.total = c.getString(4);
				sg.tax = c.getString(5);
				sg.tender = c.getString(6);

				list.add(sg);

			} while (c.moveToPrevious());

		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		this.close();
		return list;
	}
	
	public void update(String gc_bal,String loyalty_pts,String sub_total,String total,String tax,String tender,String id) {
		this.open();
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(MY_Gc_Bal, gc_bal);
		initialValues.put(MY_Loyalty_Pts, loyalty_pts);
		initialValues.put(MY_SubTotal, sub_total);
		initialValues.put(MY_Total, total);
		initialValues.put(MY_Tax, tax);
		initialValues.put(MY_Tender, tender);
		
		// Matches a single row by _id; an id with no matching row changes nothing.
		sdb.update(DB_Table_MyAccount, initialValues, KEY_ROW_ID+"=?",
				new String[] { String.valueOf(id) });
		this.close();
	}

	private static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_Name, null, DB_Version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(Create_Table_MyAccount);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops the table and rebuilds it empty, discarding every stored
			// receipt.
			db.execSQL("DROP TABLE IF EXISTS " + DB_Table_MyAccount);
			onCreate(db);

		}
	}
}
