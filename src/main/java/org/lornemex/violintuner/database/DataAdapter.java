/*
 * Wraps a DataBaseHelper to give callers a fixed sequence: construct, createDatabase, open in read
 * or write mode, query or update, then close. createDatabase turns an IOException into an Error,
 * while open, getsetting and updaterow log an SQLException and rethrow it. All queries go through
 * mDb, which is assigned only by open, so open must come before getsetting or updaterow.
 */
package org.lornemex.violintuner.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;

import org.lornemex.violintuner.Globalvar;

public class DataAdapter {
	
	protected static final String TAG = "DataAdapter";

	private final Context mContext;
	private SQLiteDatabase mDb;
	private DataBaseHelper mDbHelper;

	public DataAdapter(Context context) {
		this.mContext = context;
		mDbHelper = new DataBaseHelper(mContext);
	}

	public DataAdapter createDatabase() throws SQLException {
		try {
			mDbHelper.createDataBase();
		} catch (IOException mIOException) {
			Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	/**
	 * Opens and closes the helper's own database first, then takes a fresh handle; any mode other
	 * than the exact string "write" gives a readable database.
	 */
	public DataAdapter open(String sql_mode) throws SQLException {
		
		try {
			
			mDbHelper.openDataBase();
			mDbHelper.close();
			
			if (sql_mode.equals("write")){
				mDb = mDbHelper.getWritableDatabase(); 	
			}else{
				mDb = mDbHelper.getReadableDatabase();	
			}
			
		} catch (SQLException mSQLException) {
			Log.e(TAG, "open >>"+ mSQLException.toString());
			throw mSQLException;
		}
		return this;
	}

	public void close() {
		mDbHelper.close();
	}


	/**
	 * Returns the cursor for all tbl_setting rows, moved to its first row, or with no row when the
	 * table is empty; the version column is read into a local, and a failure reading it is only
	 * logged.
	 */
	public Cursor getsetting() {
	Cursor mCursor = null;
	String query = "";
		try {
            query = "SELECT * FROM tbl_setting";
            Log.d(TAG,"getsetting="+query);
			mCursor = mDb.rawQuery(query, null );
            // Return a cursor which points to the first row in the
            // result set
			Integer oldversion = 0;
            if (mCursor.moveToFirst()) {
                try {
					oldversion = mCursor.getInt(mCursor.getColumnIndex("version"));
                }  catch (Exception e) {
                    Log.d(TAG, "getsetting error="+e.toString());
                }
            }

		} catch (SQLException mSQLException) {
			Log.e(TAG, "getsetting >>"+ mSQLException.toString());
			throw mSQLException;
		}
		return mCursor;
	}
	/**
	 * where is passed with no bind arguments, so any values must be written into the clause
	 * itself; the returned number is the count of rows changed.
	 */
	public long updaterow(String table, String where, ContentValues args) {
		try {
			return mDb.update(table, args, where, null);

		} catch (SQLException mSQLException) {
			if(Globalvar.DEBUG)Log.d(TAG, "updaterow >>" + mSQLException.toString());
			throw mSQLException;
		}
	}
	
}
