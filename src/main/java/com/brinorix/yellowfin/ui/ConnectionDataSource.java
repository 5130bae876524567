/*
 * Reads and writes Connection rows in the connections SQLite table. Callers construct it, call
 * open to get a writable database, make any mix of create, read, update and delete calls, then
 * close it. Close discards the helper, so a closed instance cannot be reopened and a new one is
 * built for each piece of work. Each row becomes a Connection by reading its columns by position,
 * in the order of allColumns.
 */
package com.brinorix.yellowfin.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ConnectionDataSource {

	  // Database fields
	  private SQLiteDatabase db;
	  private ConnectionsSqlDatabase dbHelper;
	  /**
	   * Column order matters: cursorToConnection reads values by index 0 to 6 in exactly this
	   * order.
	   */
	  private static final String[] allColumns = { 
		  ConnectionsSqlDatabase.COLUMN_ID,
		  ConnectionsSqlDatabase.COLUMN_NAME,
		  ConnectionsSqlDatabase.COLUMN_ADDR,
		  ConnectionsSqlDatabase.COLUMN_READONLY,
		  ConnectionsSqlDatabase.COLUMN_SINGLE_SIGN_ON,
		  ConnectionsSqlDatabase.COLUMN_SINGLE_SIGN_ON_USER,
		  ConnectionsSqlDatabase.COLUMN_SINGLE_SIGN_ON_PASSWD
	  };

	  public ConnectionDataSource(Context context) {
	    dbHelper = new ConnectionsSqlDatabase(context);
	  }

	  public void open() throws SQLException {
	    db = dbHelper.getWritableDatabase();
	  }

	  /**
	   * A second call does nothing, because the helper is already null.
	   */
	  public void close() {
		if(null!=dbHelper){
			dbHelper.close();
			dbHelper=null;
			db=null;
		}
	  }

	  /**
	   * Booleans are stored as 1 or 0. The new row is read back by the id that insert returned, so
	   * the Connection carries its generated id.
	   */
	  public Connection createConnection(String name,String address,boolean singleSignOn,String username,String password,boolean readOnly) {
	    ContentValues values = new ContentValues();
	    values.put(ConnectionsSqlDatabase.COLUMN_NAME, name);
	    values.put(ConnectionsSqlDatabase.COLUMN_ADDR, address);	    
	    values.put(ConnectionsSqlDatabase.COLUMN_READONLY, readOnly?1:0);
	    values.put(ConnectionsSqlDatabase.COLUMN_SINGLE_SIGN_ON, singleSignOn?1:0);
	    values.put(ConnectionsSqlDatabase.COLUMN_SINGLE_SIGN_ON_USER, username);
	    values.put(ConnectionsSqlDatabase.COLUMN_SINGLE_SIGN_ON_PASSWD, password);			
	    long insertId = db.insert(ConnectionsSqlDatabase.TABLE_CONNECTIONS, null,values);
	    Cursor cursor = db.query(ConnectionsSqlDatabase.TABLE_CONNECTIONS,allColumns, ConnectionsSqlDatabase.COLUMN_ID + " = " + insertId, null,null, null, null);
	    
	    cursor.moveToFirst();
	    try{
		    Connection newConnection = cursorToConnection(cursor);
		    return newConnection;
	    } finally {
		    cursor.close();	    	
	    }
	  }

	  public void deleteConnection(Connection conn) {
		if(null!=conn){
			long id = conn.getId();
		    db.delete(ConnectionsSqlDatabase.TABLE_CONNECTIONS, ConnectionsSqlDatabase.COLUMN_ID + " = " + id, null);
		}
	  }
	  
	  /**
	   * Overwrites every stored field of the row whose id matches conn with the object's current
	   * values; an id with no row updates nothing.
	   */
	  public void updateConnection(Connection conn){
		  ContentValues values = new ContentValues();
		  values.put(ConnectionsSqlDatabase.COLUMN_NAME, conn.getInstanceName());
		  values.put(ConnectionsSqlDatabase.COLUMN_ADDR, conn.getServer());		  
		  values.put(ConnectionsSqlDatabase.COLUMN_READONLY, conn.isReadOnly() ? 1 : 0);		  
		  values.put(ConnectionsSqlDatabase.COLUMN_SINGLE_SIGN_ON, conn.isSingleSignOn()?1:0);
		  values.put(ConnectionsSqlDatabase.COLUMN_SINGLE_SIGN_ON_USER, conn.getUser());
		  values.put(ConnectionsSqlDatabase.COLUMN_SINGLE_SIGN_ON_PASSWD, conn.getPassword());	
		  long id=conn.getId();
		  db.update(ConnectionsSqlDatabase.TABLE_CONNECTIONS, values, ConnectionsSqlDatabase.COLUMN_ID + " = " + id, null);		  
	  }

	  /**
	   * Returns null when no row has this id, which callers use to tell a new entry from an
	   * existing one.
	   */
	  public Connection getConnection(int id) {
		  Connection connection=null;
		  Cursor cursor = db.query(ConnectionsSqlDatabase.TABLE_CONNECTIONS, allColumns, ConnectionsSqlDatabase.COLUMN_ID + " = " + id, null,null, null, null);
		  try{
			  cursor.moveToFirst();
			  if(!cursor.isAfterLast()){
				  connection = cursorToConnection(cursor);					  
			  }			  
		  } finally {
			  cursor.close();	    	
	      }		  
		  return connection;
	  }

	  /**
	   * Returns the first row with exactly this name, or null when none matches.
	   */
	  public Connection getNamedConnection(String name) {
		  Connection connection =null;
		  // bound parameter; a null name is matched as the text "null"
		  Cursor cursor = db.query(ConnectionsSqlDatabase.TABLE_CONNECTIONS, allColumns, ConnectionsSqlDatabase.COLUMN_NAME + " = ?", new String[] { String.valueOf(name) },null, null, null);
		  
		  try{
			  cursor.moveToFirst();
			  if(!cursor.isAfterLast()){
				  connection = cursorToConnection(cursor);					  
			  }
		  } finally {
			  cursor.close();	    	
	      }
		  
		  return connection;
	  }
	  
	  /**
	   * Returns an empty list rather than null when the table is empty. Without an ORDER BY, the
	   * row order is whatever SQLite returns, and callers index into this list.
	   */
	  public List<Connection> getAllConnections(){
	    List<Connection> items = new ArrayList<Connection>();
	    Cursor cursor = db.query(ConnectionsSqlDatabase.TABLE_CONNECTIONS,allColumns, null, null, null, null, null);
	    try {
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      Connection item = cursorToConnection(cursor);
		      items.add(item);
		      cursor.moveToNext();
		    }
	    } finally {
	    	cursor.close();
	    }
	    
	    return items;
	  }
	  
	  /**
	   * Integer flags map to true for any non-zero value.
	   */
	  private Connection cursorToConnection(Cursor cursor)
	  {
		  Connection conn = new Connection();
		  conn.setId(cursor.getInt(0));
		  conn.setInstanceName(cursor.getString(1));
		  conn.setServer((cursor.getString(2)));
		  conn.setReadOnly(cursor.getInt(3)!=0);
		  conn.setSingleSignOn(cursor.getInt(4)!=0);
		  conn.setUser(cursor.getString(5));
		  conn.setPassword(cursor.getString(6));
		  
		  return conn;
	  }
}
