package com.adobe.rds.core;

/**
 * A server that RDS commands are sent to: where it is, how to log in, and whether the login was
 * confirmed. Its description is the name it is known by.
 */
public class RDSServer
{
	/** Keys of a debug mapping: the path as the client sees it, and as the server sees it. */
	public static final String CLIENT_DIR_VIEW = "CLIENT_VIEW";
	public static final String SERVER_DIR_VIEW = "SERVER_VIEW";

	/**
	 * The string fields start at "" and their setters turn null into "", so these getters never
	 * return null. Only promptedPassword may be null.
	 */
	private String description = "";
	private String hostName = "";
	/**
	 * The port is not range-checked. Left unset, it is 0 and shows in the URL as ":0".
	 */
	private int port;
	private String contextRoot = "";
	private String userName = "";
	private String password = "";
	private String promptedPassword;
	private boolean promptForPassword;
	private boolean useSSLConnection;
	/** In seconds. */
	private int timeout = 30;
	private boolean authenticated;

	public RDSServer()
	{
	}

	/**
	 * The constructor goes through the setters, so null strings become "" here too.
	 */
	public RDSServer(String hostName, String description, int port, String contextRoot)
	{
		setHostName(hostName);
		setDescription(description);
		setPort(port);
		setContextRoot(contextRoot);
	}

	/**
	 * @return http[s]://host:port[/contextRoot], to which the services add the RDS path
	 */
	public String getURLString()
	{
		String url = (useSSLConnection ? "https://" : "http://") + hostName + ":" + port;
		if (contextRoot.length() > 0)
		{
			url += "/" + contextRoot;
		}
		return url;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description == null ? "" : description;
	}

	public String getHostName()
	{
		return hostName;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName == null ? "" : hostName;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public String getContextRoot()
	{
		return contextRoot;
	}

	public void setContextRoot(String contextRoot)
	{
		this.contextRoot = contextRoot == null ? "" : contextRoot;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName == null ? "" : userName;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password == null ? "" : password;
	}

	/** @return the password the user typed for this session, or null; it goes before the stored one */
	public String getPromptedPassword()
	{
		return promptedPassword;
	}

	public void setPromptedPassword(String promptedPassword)
	{
		this.promptedPassword = promptedPassword;
	}

	public boolean getPromptForPassword()
	{
		return promptForPassword;
	}

	public void setPromptForPassword(boolean promptForPassword)
	{
		this.promptForPassword = promptForPassword;
	}

	public boolean getUseSSLConnection()
	{
		return useSSLConnection;
	}

	public void setUseSSLConnection(boolean useSSLConnection)
	{
		this.useSSLConnection = useSSLConnection;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public boolean getAuthenticated()
	{
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated)
	{
		this.authenticated = authenticated;
	}

	@Override
	public String toString()
	{
		// Only the user name appears here, never a password.
		return description + " (" + getURLString() + ", user " + userName + ")";
	}
}
