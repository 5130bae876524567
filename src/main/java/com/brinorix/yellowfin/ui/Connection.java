/*
 * Mutable holder for one connection's settings, with a getter and a setter per field and no
 * checks. Fields start at 0, false or null and keep whatever a caller sets, so nothing here
 * validates an address or keeps singleSignOn in step with user and password.
 */
package com.brinorix.yellowfin.ui;

/**
 * One saved connection, a row of ConnectionsSqlDatabase; the sign-on session that SSOManager
 * builds from a web service token is one too, though never saved.
 */
public class Connection
{
	/**
	 * Key that ConnectionDataSource.getConnection looks the row up by; it stays 0 until a setter
	 * or the data source fills it.
	 */
	private int id;
	private String instanceName;
	private String server;
	/**
	 * In ConnectionsTest a read-only row shows an empty host and opens no editor when tapped.
	 */
	private boolean readOnly;
	private boolean singleSignOn;
	private String user;
	private String password;
	private boolean newSSO;
	private String webserviceToken;

	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}

	public String getInstanceName()
	{
		return instanceName;
	}
	public void setInstanceName(String instanceName)
	{
		this.instanceName = instanceName;
	}

	public String getServer()
	{
		return server;
	}
	public void setServer(String server)
	{
		this.server = server;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public boolean isSingleSignOn()
	{
		return singleSignOn;
	}
	public void setSingleSignOn(boolean singleSignOn)
	{
		this.singleSignOn = singleSignOn;
	}

	public String getUser()
	{
		return user;
	}
	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return password;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}

	public boolean isNewSSO()
	{
		return newSSO;
	}
	public void setIsNewSSO(boolean newSSO)
	{
		this.newSSO = newSSO;
	}

	public String getWebserviceToken()
	{
		return webserviceToken;
	}
	public void setWebserviceToken(String webserviceToken)
	{
		this.webserviceToken = webserviceToken;
	}
}
