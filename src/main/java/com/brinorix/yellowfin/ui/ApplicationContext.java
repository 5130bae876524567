/*
 * Holds the saved connections and the active one for the whole process. getInstance builds one
 * instance, reading the last chosen index from shared preferences and loading the list from the
 * connections database. Each getConnections call reloads the list and re-enables the chosen entry,
 * and enableConnection writes that index back to preferences. The list, the active context and the
 * index are static fields shared by every caller.
 */
package com.brinorix.yellowfin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class ApplicationContext
{
	public int getCurrentConnectionIndex()
	{
		return currentConnectionIndex;
	}
	
	public List<Connection> getConnections(Activity parent)
	{
		loadConnections(parent);
		return connections;
	}
	
	private ApplicationContext(Activity parent)
	{
		SharedPreferences settings = parent.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    currentConnectionIndex=settings.getInt("LastConnection",-1);
		
		loadConnections(parent);
	}
	
	/**
	 * Steps index down into range: with three connections, 5 becomes 2. On an empty list the loop
	 * ends at -1 and nothing changes. Each successful call builds a fresh ConnectionContext,
	 * dropping any state set on the previous one.
	 */
	public synchronized void enableConnection(int index,Activity parent)
	{
		// force the index to be within range... only if there are items
		while(index>=connections.size())
			index--;
		
		if(index>=0)
		{
			context = new ConnectionContext(connections.get(index));
			currentConnectionIndex=index;
			
			SharedPreferences sp = parent.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
		    editor.putInt("LastConnection", currentConnectionIndex);
		    editor.commit();
		}
	}
	
	private static final boolean DEMO_ENABLED = false;	
	private static final String DEMO_ADDR = "http://demo.example";
	private static final String DEMO_USER = "demo.user@demo.example";
	private static final String DEMO_PASSWD = "DEMO_PASSWORD_PLACEHOLDER";
	private void addDemoConnection(ConnectionDataSource ds)
	{
		Connection demo = ds.getNamedConnection("Yellowfin Demo");
		if(demo==null){
			ds.createConnection("Yellowfin Demo", DEMO_ADDR, true, DEMO_USER, DEMO_PASSWD,true);	
		} else {
			demo.setServer(DEMO_ADDR);
			demo.setUser(DEMO_USER);
			demo.setPassword(DEMO_PASSWD);
			ds.updateConnection(demo);			
		}	
	}
	
	/**
	 * Replaces the cached list and repairs the index before enabling it. With no saved choice on a
	 * non-empty list it picks 0, and an index above the size resets to 0. An index equal to the
	 * size is left for enableConnection to clamp, so 2 on a two-item list becomes 1.
	 */
	private synchronized void loadConnections(Activity parent)
	{
		ConnectionDataSource ds = new ConnectionDataSource(parent);		
		ds.open();
		try {
			if(DEMO_ENABLED)
				addDemoConnection(ds);
			connections = ds.getAllConnections();
			
			if(-1==currentConnectionIndex && connections.size()>0){
				currentConnectionIndex=0;				
			}
			
			if(currentConnectionIndex>(connections.size())){
				currentConnectionIndex=0;
			}
			
			if(-1!=currentConnectionIndex){
				this.enableConnection(currentConnectionIndex,parent);
			}
		} finally {
			ds.close();	
		}	
	}
	
	public static synchronized ApplicationContext getInstance(Activity parent){
		if(instance==null)
			instance = new ApplicationContext(parent);
		return instance;
	}
	
	public ConnectionContext getContext()
	{
		return context;
	}
	
	private static List<Connection> connections = null;	
	public final static String PREFS_NAME = "YellowfinApplicationSettings";
	private static ApplicationContext instance = null;
	private static ConnectionContext context=null;
	private static int currentConnectionIndex=-1;
}
