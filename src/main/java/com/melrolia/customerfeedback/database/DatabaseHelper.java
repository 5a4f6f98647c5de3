/*
 * Opens or creates a SQLite database under the given name with one table, appCmtTable, for
 * per-package thumb-up, score, comment and date rows. SQLiteOpenHelper calls onCreate only when
 * the database file does not exist yet.
 */
package com.melrolia.customerfeedback.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrolia.customerfeedback.debug.DBLog;

public class DatabaseHelper extends SQLiteOpenHelper { 
	private static final int DATABASE_VERSION = 33;

	private final String TAG = "DatabaseHelper";
	
	private Context mContext;
	/**
	 * Static, so each new helper overwrites it; it holds the name from the most recent constructor
	 * call.
	 */
	public static String dbName = null;
	
	public DatabaseHelper(Context context, String db_name) {
		super (context,db_name,null,DATABASE_VERSION);
		dbName = db_name;
		mContext = context;
		DBLog.d(TAG, "Database name = "+db_name);
	}
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	public void onCreate(SQLiteDatabase db) {
		// _ID is assigned by SQLite, and an insert without pkgName fails on the NOT NULL rule.
		String DATABASE_CREATE_TABLE = "create table appCmtTable("
								+ "_ID INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL"
                                + ",pkgName VARCHAR NOT NULL"
                                + ",isThumbUp BOOL"
                                + ",score FLOAT"
								+ ",comment VARCHAR"
								+ ",dueDate DATETIME"
                                + ")";

		db.execSQL(DATABASE_CREATE_TABLE);
        DBLog.d(TAG, "onCreate Database");
		
    }
	 
	
	
	/**
	 * Raising DATABASE_VERSION routes existing databases here instead of onCreate; the empty body
	 * leaves their tables as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
	}
    
	
		
}
