/*
 * Keeps two static server lists, internal and external, plus the code that saves servers to a
 * length-prefixed preference string and reads them back. Each server record is written as a plain
 * record, then wrapped with CFEncryption and a version tag; on reading, an untagged record is
 * taken as plain. init() must run before the list methods that don't call it themselves, because
 * the vectors stay null until then. Commands go through ExecuteCommand or
 * ExecuteCommandForByteArray, which first confirm authentication with a version request. They also
 * consult the plugin's cache providers and clear the server's authenticated flag when an error
 * message reports an authentication failure.
 */
package com.adobe.rds.core;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.common.util.CFEncryption;
import com.adobe.rds.core.services.AbstractRDSService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class RDSServerManager {

	/**
	 * Tag that decryptInfo compares exactly, with ==, against the number parsed after 'v'; only a
	 * match is decrypted.
	 */
	private static final double												VERSION2								= 2016.1;
	private static final double												OLDEST_VSERSION							= 1.0;
	/**
	 * Appended by encryptServerInfoPreferenceStringV2 as ":v" plus this double, which
	 * StringBuilder prints as 2016.1.
	 */
	private static final double												CURRENT_ENCRYPTION_VERSION				= VERSION2;
	
	/**
	 * Servers that getAllServersInfoString() serializes; external servers only take part in
	 * lookups and getServerVector.
	 */
	private static Vector													internalServers;
	private static Vector													externalServers;
	private static boolean													initialized								= false;
	
	/**
	 * Set by decryptInfo when a record lacks the encrypted form, and cleared again after a full
	 * list parse.
	 */
	private static boolean													migrateVersion 							= false;
	
	/**
	 * Replaces the contents in place, so references handed out earlier see the new list; init()
	 * must have run first.
	 */
	public static void loadRDSServers(List<RDSServer> servers){
		internalServers.clear();
		internalServers.addAll(servers);
	}
	

	protected static void init()
	{
		if (initialized == false)
		{
			internalServers = new Vector();
			externalServers = new Vector();
			initialized = true;
		}
	}
	
	public static void addInternalServer(RDSServer server) {
		internalServers.add(server);
	}

	public static Vector getInternalServers()
	{
		return internalServers;
	}
	
	/**
	 * With no external servers this returns the live internal vector itself, so changes to it
	 * alter the stored list. Otherwise it returns a new combined copy, internal servers first.
	 */
	public static Vector getServerVector()
	{
		init();
		if (externalServers.size() == 0)
		{
			return internalServers;
		}
		else
		{
			Vector servers = new Vector();
			servers.addAll(internalServers);
			servers.addAll(externalServers);
			return servers;
		}
	}
	
	/**
	 * Matches descriptions ignoring case and searches internal servers before external ones, so an
	 * internal match wins; null when neither list matches.
	 */
	public static RDSServer getServer(String description) {
		RDSServer server = null;
		if (internalServers.size() != 0) {
			server = (RDSServer) internalServers.stream().filter(x -> ((RDSServer) x).getDescription().equalsIgnoreCase(description))
					.findFirst().orElse(null);
		}

		if (server == null) {
			if (externalServers.size() > 0) {
				server = (RDSServer) externalServers.stream().filter(x -> ((RDSServer) x).getDescription().equalsIgnoreCase(description))
						.findFirst().orElse(null);
			}
		}
		return server;
	}
	
	public static void addExternalServer(RDSServer server)
	{
		//so a server from the prefs isn't added a second time
		if (externalServers.indexOf(server) < 0)
		{
			externalServers.add(server);	
		}
	}
	
	public static boolean removeExternalServer(RDSServer server)
	{
		return externalServers.remove(server);
	}
	
	public static boolean removeInternalServer(RDSServer server)
	{
		return internalServers.remove(server);
	}
	
	/**
	 * Parses the format getAllServersInfoString writes, "count:" then "len:record" per server. For
	 * "1:5:abcde", count is 1, the length is read between positions 2 and 3, and the record is
	 * "abcde". Any parse error ends in the catch, which returns the servers built so far.
	 */
	public static Vector getVectorFromPreferencesString(String preferencesString)
	{
		Vector v = new Vector(0); 
		try
		{
			if (preferencesString == null || preferencesString.equals(""))
			{
				return v;
			}
			
			RDSServer server;
			int idx = preferencesString.indexOf(':');
			// A string without ':' past position 0 yields an empty vector.
			if (idx > 0)
			{
				String work = preferencesString.substring(0, idx);
				int count = 0;
				try
				{
					count = Integer.parseInt(work);
				}
				catch (Exception e)
				{
					count = 0;	
				}
				if (count > 0)
				{
					int idx2 = 0;
					int startserver = 0;
					int serverlen = 0;
					String ss;
					
					for(int i = 0; i < count; i++)
					{
						server = new RDSServer();
						idx2 = preferencesString.indexOf(':',idx+1);
						work = preferencesString.substring(idx+1, idx2);
						serverlen = Integer.parseInt(work);
						startserver = idx2+1;
						ss = "";
						try
						{
							ss = preferencesString.substring(idx2+1, idx2+1+serverlen);
						}
						catch (StringIndexOutOfBoundsException soob)
						{
							// Retries one character shorter when the declared length runs past the
							// end of the string.
							ss = preferencesString.substring(idx2+1, idx2+serverlen);
						}
						idx = setServerDataFromInfoString(server, ss);
						// Moves idx to the last character of this record, so the next indexOf(':',
						// idx+1) finds the following length field. With "1:5:abcde", startserver
						// is 4 and idx becomes 8.
						idx = (startserver+serverlen) -1;
						
						v.add(server);
					}

					if (migrateVersion)
					{
						migrateVersion = false;
					}
				}
			}
			
		}
		catch (Throwable tt)
		{
			//do nothing, we may have started with empty prefs
		}
		
		return v;
	}


	/**
	 * Reads description, host, port, context root, user name, password, prompt flag, SSL flag and
	 * an optional timeout, each string as "len:value". Tracing "3:dev1:h8500:0:1:u0:0130:" gives
	 * "dev", "h", 8500, "", "u", "", prompt off, SSL on, timeout 30, and returns 25. Each indexOf
	 * starts at idx+1, so the first digit of a length field is skipped over, not searched.
	 */
	private static int setServerDataFromInfoString(RDSServer server, String fullinfo)
	{
		String info = decryptInfo(fullinfo);
		int idx = 0;
		int idx2 = info.indexOf(':');
		int len = Integer.parseInt(info.substring(idx, idx2));
		String work = info.substring(idx2+1, idx2+1 + len);
		server.setDescription(work);
		
		idx = idx2+len+1;
		idx2 = info.indexOf(':', idx+1);
		len = Integer.parseInt(info.substring(idx,idx2));
		work = info.substring(idx2+1, idx2+1 + len);
		server.setHostName(work);
		
		idx = idx2+len+1;
		idx2 = info.indexOf(':',idx+1);
		len = Integer.parseInt(info.substring(idx, idx2));
		// The port has no length prefix; the number before the next ':' is the port itself.
		server.setPort(len);
		
		idx = idx2+1;
		idx2 = info.indexOf(':',idx+1);
		len = Integer.parseInt(info.substring(idx, idx2));
		work = info.substring(idx2+1, idx2+1 + len);
		server.setContextRoot(work);
		
		idx = idx2+len+1;
		idx2 = info.indexOf(':', idx+1);
		len = Integer.parseInt(info.substring(idx, idx2));
		work = info.substring(idx2+1, idx2+1+len);
		server.setUserName(work);
		
		idx = idx2+len+1;
		idx2 = info.indexOf(':', idx+1);
		len = Integer.parseInt(info.substring(idx, idx2));
		work = info.substring(idx2+1, idx2+1+len);
		server.setPassword(work);
		
		idx = idx2+len+1;
		work = info.substring(idx, idx+1);
		server.setPromptForPassword(work.equalsIgnoreCase("1"));
		idx = idx + 1;
		//flag for enabling/disabling SSL
		work = info.substring(idx, idx+1);
		if (work != null)
		{
			server.setUseSSLConnection(work.equalsIgnoreCase("1"));
		}
		
		// An older record ends after the SSL flag, so a parse failure here restores idx and leaves
		// the timeout unset.
		int origIdx = idx;
		try
		{
			//the timeout may not exist, so if it doesn't, we'll try and keep going
			idx = idx + 1;
			idx2 = info.indexOf(':', idx+1);
			len = Integer.parseInt(info.substring(idx, idx2));
			server.setTimeout(len);
			idx = idx2 + 1;
		}
		catch (RuntimeException rex)
		{
			//ignore for backwards compat
			idx = origIdx;
		}
		
		return idx;
	}
	

	/**
	 * An encrypted record ends with ":v" and a version number. A plain record ends with ':', so
	 * reading the character after its last colon throws and the record falls through unchanged.
	 */
	private static String decryptInfo(String info)
	{
		try
		{
			int idx  = info.lastIndexOf(':');
			String versionIdentifier = info.substring(idx + 1, idx + 1 + 1);
			if(versionIdentifier.equalsIgnoreCase("v"))
			{
				double versionNumber = Double.parseDouble(info.substring(idx + 1 + 1));
				
				if(versionNumber == VERSION2)
				{
					return decryptServerInfoPreferenceStringV2(info);
				}
			}
		}
		catch (Exception e) {	//do nothing, return plain w/o having to check if these values all exist and are good
		}
		
		migrateVersion = true;
		return info;
	}
	
	/**
	 * Expects "len:encryptedValue" then "len:key". The key stored beside the value is the one set
	 * on a new CFEncryption to decrypt it.
	 */
	private static String decryptServerInfoPreferenceStringV2(String encryptedInfo)
	{
		int idx = 0;
		int idx2 = encryptedInfo.indexOf(':');
		int len = Integer.parseInt(encryptedInfo.substring(idx, idx2));
		String encryptedValue = encryptedInfo.substring(idx2+1, idx2+1 + len);
		
		idx = idx2+len+1;
		idx2 = encryptedInfo.indexOf(':', idx+1);
		len = Integer.parseInt(encryptedInfo.substring(idx, idx2));
		String encryptedKey = encryptedInfo.substring(idx2+1, idx2+1 + len);
		
		idx = idx2+len+1;
		
		CFEncryption encryption = new CFEncryption();
		encryption.setKey(encryptedKey);
		return encryption.decrypt(encryptedValue);
	}

	/**
	 * Same as the five-argument form with throwError false, so failures are logged, not thrown,
	 * and the result is null.
	 */
	public static Vector ExecuteCommand(RDSServer server, byte serviceCode, byte commandCode, Map params)
	{
		return ExecuteCommand(server, serviceCode, commandCode, params, false);
	}

	/**
	 * The first cache provider that returns a non-null vector ends the call before any network
	 * request is made. A fresh result is offered to providers in order until one accepts it. If
	 * the byte response cannot be split into a vector, the result stays null.
	 */
	public static Vector ExecuteCommand(RDSServer server, byte serviceCode, byte commandCode, Map params, boolean throwError)
	{
		//Check the cache to see if the result for this data is cached and return that instead.
        for (IRDSCacheProvider provider : RDSCorePlugin.getDefault().getCacheProviders()) {
        	Vector cacheResult =  provider.getCachedResult(server, serviceCode, commandCode, params);
            if (cacheResult != null) {
            	return cacheResult;
            }
        }
		byte[] result = ExecuteCommandForByteArray(server, serviceCode, commandCode, params, throwError);
		Vector returnResult = null;
		if (result != null)
		{
			try 
			{
				returnResult = AbstractRDSService.BreakByteArrayIntoVector(result);
				
				//Vector return value should be cached so RDS does not need to be prompted again for the same data in the future.
		        for (IRDSCacheProvider provider : RDSCorePlugin.getDefault().getCacheProviders()) {
		            if (provider.saveCachedResult(server, serviceCode, commandCode, params, returnResult)) {
		                //The Vector object was cached, which is all that we need.
		                break;
		            }
		        }
			}
			catch (RDSException e)
			{
				// Clears the authenticated flag when the message reports a failed login, so the
				// next command runs the verification request again.
				RDSServerManager.CheckAuthFailure(server,e);
				//rethrow when the caller wants to see errors
				if (throwError)
				{
					throw e;
				}
				//log unless it is service 0x02 or command 0x06
				if ((serviceCode != 0x02 ) && (commandCode != 0x06))
				{
			    	CFLanguageServerGateway.logError("RDS: " + e.getMessage());
				}
			}
		}
		return returnResult;
	}
	
    /*
     * If the server isn't authenticated yet, send a version request to verify it.
     * Returns the version response if that was the original request, otherwise null.
     */
    private static byte[] confirmServerAuthentication(RDSServer server, byte serviceCode, byte commandCode) throws RDSException
    {
		String errorMessage = "";
		// Already-authenticated servers skip verification and get null back, telling the caller to
		// send its own command.
		if (!server.getAuthenticated())
		{
			byte[] verify = null;
			Vector verifyVector = null;
			try
			{
				verify = RDSCommandProcessor.ExecuteCommandForByteArray(server, RDSCommandProcessor.SERVICE_DEFAULT, (byte) 0x00, null);
				verifyVector = AbstractRDSService.BreakByteArrayIntoVector(verify);
			}
			catch (Exception ex)
			{
				verifyVector = null;
				errorMessage = ex.getMessage();
			}
			// A reply of fewer than four elements, or any exception, counts as a failed contact.
			if (verifyVector == null || verifyVector.size() < 4)
			{
				// If there was a problem verifying the server throw an exception
				server.setAuthenticated(false);
				// Make sure the prompted password data goes away.
				server.setPromptedPassword(null);
				
				errorMessage = Messages.getString("RDSServerManager.UnableToContact", server.getDescription()) + "\n\n" + errorMessage;
				throw new RDSException(errorMessage.trim());
			}
			else
			{
				// We're authenticated now
				server.setAuthenticated(true);
				
				// If the original request was a version check, we shouldn't have to make it again.
				if (serviceCode == RDSCommandProcessor.SERVICE_DEFAULT && commandCode == (byte) 0x00)
				{
					return verify;
				}
			}
		}
		return null;
    }
    
    /**
     * Updates the RDSServer object if the Exception indicates an authentication issue.
     * @param server The RDSServer object to modify.
     * @param ex The Exception to check for authentication issues.
     */
    protected static void CheckAuthFailure(RDSServer server, Exception ex)
    {
		// Checks both the localized message and the English literal. A null exception message
		// would throw here, because startsWith is called on it directly.
		if (ex.getMessage().startsWith(Messages.getString("RDSServerManager.UnableToAuthenticate")) 
				|| ex.getMessage().startsWith("Unable to authenticate")) //$NON-NLS-1$
		{
			// Invalid authentication so set this flag to prompt the user for username/password again.
			server.setAuthenticated(false);
		}
    }
    
	public static byte[] ExecuteCommandForByteArray(RDSServer server, byte serviceCode, byte commandCode, Map params) throws RDSException
	{
		return ExecuteCommandForByteArray(server, serviceCode, commandCode, params, false);
	}
	
	/**
	 * Returns null without sending anything when verification leaves the server unauthenticated.
	 * An RDSException is logged and returns null, or is rethrown without logging when throwError
	 * is set. Either way CheckAuthFailure runs first.
	 */
	public static byte[] ExecuteCommandForByteArray(RDSServer server, byte serviceCode, byte commandCode, Map params, boolean throwError) throws RDSException
	{
		byte[] result = null;
		try
		{
			result = confirmServerAuthentication(server, serviceCode, commandCode);
			// The verification request was itself the requested command, so its reply is returned
			// without a second round trip.
			if (result != null)
				return result;
			
			// Only send the command once the server is authenticated
			if (server.getAuthenticated())
			{
				result = RDSCommandProcessor.ExecuteCommandForByteArray(server, serviceCode, commandCode, params);
			}
		}
		catch (RDSException ex)
		{
			//errors are only logged when they are not rethrown
			if (!(throwError))
			{
				CFLanguageServerGateway.logException("RDS", ex);
			}
			
			CheckAuthFailure(server,ex);
			if (throwError)
			{
				throw ex;
			}
		}
		return result;
	}
	
    /**
     * Never throws an RDSException: on failure it marks the server unauthenticated and returns the
     * bytes of "-1:" plus the message. The return value of the verification step is ignored, so an
     * unauthenticated server gets a version request before the URL command.
     */
    public static byte[] ExecuteCommandURL(RDSServer server, String commandURL, byte[] params)
    {
        byte[] result = null;
        try
        {
        	confirmServerAuthentication(server, RDSCommandProcessor.SERVICE_DEFAULT, (byte) 0x00);
        	
			result = RDSCommandProcessor.ExecuteCommandURL(server, commandURL, params);
			try
			{
				//just to validate the return value (and throw an exception)
				AbstractRDSService.BreakByteArrayIntoVector(result);
			}
			catch (RDSException authFailure)
			{
				// Check if the issue was a lack of authentication.
				RDSServerManager.CheckAuthFailure(server,authFailure);
			}
        }
        catch (RDSException ex)
        {
        	server.setAuthenticated(false);
        	ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        	String ErrorString = "-1:" + ex.getMessage();
        	byte[] bytes = new byte[ErrorString.length()];
        	int b = -1;
        	for (int i=0;i<ErrorString.length();i++)
        	{
        		// Keeps only the low eight bits of each char, so characters above 0xFF do not
        		// survive in the error bytes.
        		b = (int)ErrorString.charAt(i);
	            bytes[i] = (byte)b;
        	}
        	try
        	{
	        	baos.write(bytes);
	        	result = baos.toByteArray();
        	}
        	catch (IOException ioex)
        	{
        		result = null;
        	}
        }
        return result;
    }	

	/**
	Converts the response from the RDS server into a vector.
	@param response The string returned by the RDS service.
	@return The Vector of strings.
	*/
	public static Vector convertResponseStringToVector(String response)
	{
		// Null or empty input gives null rather than an empty vector.
		if (response == null || response.equals("")) { return null; }
		
		Vector result = new Vector(0);
		
		String s;
		StringTokenizer st = new StringTokenizer(response, ",");
		
		while (st.hasMoreTokens())
		{
			s = st.nextToken();
			
			// Handle situations which contain a comma and the string has been broken into two tokens, quoted pattern like 
			//~0,13,"2,000",17,"7,000",23,"20,000",25,"20,000",25,"34,000",14,"40,500",14
			while (s.endsWith("\"") == false && s.startsWith("\""))
			{
				if (st.hasMoreTokens())
				{
					// Rejoins the pieces without the comma that split them. For a,"2,000",b the
					// tokens a, "2, 000", b give a, 2000, b once the quotes are stripped. An
					// unclosed quote absorbs every remaining token.
					s += st.nextToken();
				}
				else
				{
					break;
				}
			}

			if (s != null)
			{
				// A two-character "" token is kept with its quotes, since only tokens longer than
				// two are unwrapped.
				if (s.length() > 2 && s.startsWith("\"") && s.endsWith("\""))
				{
					result.add(s.substring(1, s.length() - 1));
				}
				else
				{
					result.add(s);
				}
			}
		}
		
		return result;
	}

	public static String getAllServersInfoString()
	{
		// Serializes the internal list with prompted passwords included, so a password typed at
		// the prompt is saved in place of the stored one.
		return getAllServersInfoString(internalServers, true);
	}
	
	public static String getAllServersInfoString(Vector servers, boolean includePromptedPassword)
	{
		StringBuilder result = new StringBuilder();
		StringBuilder TmpBuffer = null;
		
        // Lengths are counted on the encrypted records, which is what
        // getVectorFromPreferencesString uses to slice them back out.
        result.append(servers.size()).append(':');
		for(int i = 0; i < servers.size(); i++)
		{
			TmpBuffer = getServerInfoPreferencesString((RDSServer)servers.get(i), includePromptedPassword);
			result.append(TmpBuffer.length()).append(':').append(TmpBuffer);
		}
		
		return result.toString();
	}
	
	
	
	public static StringBuilder getServerInfoPreferencesString(RDSServer server)
	{
		return getServerInfoPreferencesString(server, false);
	}
	
	/**
	 * Uses a new seven-character random key for each record and stores it after the ciphertext.
	 * The layout is "len:cipher" + "len:key" + ":v" + version.
	 */
	private static StringBuilder encryptServerInfoPreferenceStringV2(StringBuilder plainString)
	{
		CFEncryption encryption = new CFEncryption();
		String randomKey = encryption.generateRandomString(7);
		encryption.setKey(randomKey);
		
		String encryptedString = encryption.encrypt(plainString.toString());
		
		StringBuilder result = new StringBuilder();
		result.append(encryptedString.length()).append(':').append(encryptedString);
		result.append(randomKey.length()).append(':').append(randomKey);
		result.append(':').append('v').append(CURRENT_ENCRYPTION_VERSION);
		
		return result;
		
	}
	
	/**
	 * Writes the plain layout that setServerDataFromInfoString reads, then encrypts it. The
	 * prompted password replaces the stored one only when includePromptedPassword and the prompt
	 * flag are both true, and a null password is written as length 0.
	 */
	public static StringBuilder getServerInfoPreferencesString(RDSServer server, boolean includePromptedPassword)
	{
		StringBuilder result = new StringBuilder();
		result.append(server.getDescription().length()).append(':').append(server.getDescription());
		result.append(server.getHostName().length()).append(':').append(server.getHostName());
		result.append(server.getPort()).append(':');
		result.append(server.getContextRoot().length()).append(':').append(server.getContextRoot());
		result.append(server.getUserName().length()).append(':').append(server.getUserName());
		
		String pwd;
		if (includePromptedPassword && server.getPromptForPassword())
		{
			pwd = server.getPromptedPassword();
		}
		else
		{
			pwd = server.getPassword();
		}
		
		if (pwd == null)
		{
			pwd = "";
		}
		
		result.append(pwd.length()).append(':').append(pwd);
		if (server.getPromptForPassword())
		{
			result.append("1");
		}
		else
		{
			result.append("0");
		}
		
		if (server.getUseSSLConnection())
		{
			result.append("1");
		}
		
		else
		{
			result.append("0");
		}
		
		// The trailing ':' after the timeout lets the reader find the end of the timeout field.
		result.append(server.getTimeout());
		result.append(":");
		
		result = encryptServerInfoPreferenceStringV2(result);

		return result;
	}
	
	/**
	 * Parses one record, encrypted or plain, and returns the matching internal instance, not the
	 * parsed copy. A match needs exact, case-sensitive equality of description, host and context
	 * root, plus the same port; otherwise it returns null.
	 */
	public static RDSServer getRDSServerFromPreferencesString(String preferencesString)
	{
		init();
		
		RDSServer server = new RDSServer();
		
		setServerDataFromInfoString(server, preferencesString);

		int i = 0;
		RDSServer test;
		for(i = 0; i < internalServers.size(); i++)
		{
			test = (RDSServer)internalServers.get(i);
			if (test.getDescription().equals(server.getDescription()) && 
				test.getHostName().equals(server.getHostName()) && 
                test.getContextRoot().equals(server.getContextRoot()) &&
                test.getPort() == server.getPort())
			{
				return test;
			}
		}
		
		return null;
	}
	
	/**
	 * Unlike getServer, this compares case-sensitively and searches only internal servers.
	 */
	public static RDSServer getServerFromDescription(String serverDescription)
	{
		init();
		
		int i;
		RDSServer test;
		for (i = 0; i < internalServers.size(); i++)
		{
			test = (RDSServer)internalServers.get(i);
			if (test.getDescription().equals(serverDescription))
			{
				return test;
			}
		}
		
		return null;
	}
	
	/**
	 * Matches on description, host and port only, so two entries that differ just by context root
	 * resolve to the first one in the list.
	 */
	public static RDSServer getServerFromDescriptionHostPort(String serverDescription, String hostName, int port)
	{
		init();
		
		int i;
		RDSServer test;
		for (i = 0; i < internalServers.size(); i++)
		{
			test = (RDSServer)internalServers.get(i);
			if (test.getDescription().equals(serverDescription) && 
					test.getHostName().equals(hostName) && test.getPort() == port)
			{
				return test;
			}
		}
		
		return null;
	}
}
