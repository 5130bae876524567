/*
 * Creates and versions the SQLite file holding saved connections. It has one table with an
 * autoincrement id, a name, an address, read-only and single sign-on flags stored as integers, and
 * a user and password stored as text.
 */
package com.brinorix.yellowfin.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConnectionsSqlDatabase extends SQLiteOpenHelper {
	public static String TABLE_CONNECTIONS = "connections";
	public static String COLUMN_ID = "connectionId";
	public static String COLUMN_NAME = "name";
	public static String COLUMN_ADDR = "addr";
	public static String COLUMN_READONLY = "readonly";	
	public static String COLUMN_SINGLE_SIGN_ON = "singlesignon";
	public static String COLUMN_SINGLE_SIGN_ON_USER = "user";
	public static String COLUMN_SINGLE_SIGN_ON_PASSWD = "passwd";

	private static final String DATABASE_NAME = "connections.db";
	/**
	 * Raising this number makes Android call onUpgrade on the next open, which drops every saved
	 * connection.
	 */
	private static final int DATABASE_VERSION = 4;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_CONNECTIONS + "(" + 
												COLUMN_ID	+ " integer primary key autoincrement, " + 
												COLUMN_NAME + " text," +
												COLUMN_ADDR + " text," +
												COLUMN_READONLY + " integer," +
												COLUMN_SINGLE_SIGN_ON + " integer," +
												COLUMN_SINGLE_SIGN_ON_USER + " text," +
												COLUMN_SINGLE_SIGN_ON_PASSWD + " text);";

	/**
	 * The file is created or upgraded lazily, on the first getWritableDatabase call, not here.
	 */
	public ConnectionsSqlDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// existing connections are dropped and the table recreated
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONNECTIONS);
		// Recreates an empty table with the current schema.
		onCreate(db);
	}
}
