/*
 * Holds per-session state for one chosen Connection: whether it is connected and authenticated,
 * and the server's API version, all starting as false or zero.
 */
package com.brinorix.yellowfin.ui;

public class ConnectionContext
{
	private boolean authentication = false;
	private Connection connection;
	
	public ConnectionContext(Connection connection)
	{
		this.connection = connection;
	}
	
	public Connection getConnection()
	{
		return this.connection;
	}
	
	private float apiVersion;
	private boolean connected;
	
	public float getApiVersion()
	{
		return apiVersion;
	}
	public void setApiVersion(float apiVersion)
	{
		this.apiVersion = apiVersion;
	}
	
	public boolean isConnected()
	{
		return connected;
	}
	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}
	
	@Override
	public String toString(){
		return null!=connection? connection.getInstanceName() : "Not Connected";
	}

	public boolean getAuthentication()
	{
		return authentication;
	}

	/**
	 * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public void setAuthentication(Boolean auth)
	{
		authentication = auth;
	}
}
