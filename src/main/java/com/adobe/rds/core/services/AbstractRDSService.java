package com.adobe.rds.core.services;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;

import com.adobe.rds.core.RDSException;
import com.adobe.rds.core.RDSServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Map;
import java.util.Vector;

/**
 * All Services for RDS should extend this abstract class. Provides helper methods to connect to the RDS Server over HTTP/HTTPS
 * and turn the VTL results into java vectors. Data is sent and read as UTF8.
 */
public abstract class AbstractRDSService
{
	/**
	 * Every encode and decode here uses this charset, so the length prefixes written by
	 * StringToSTR and read by BreakByteArrayIntoVector count bytes in it.
	 */
	private static String utf8Constant = "utf8";
	/**
	 * Prepare the URL for the RDS command
	 * @param server the RDS server
	 * @param action the action string 
	 * @param connectionPort the port to connect with
	 * @return the command URL
	 */
	protected String prepareURL(RDSServer server, String action, int connectionPort)
	{
		StringBuffer result = new StringBuffer(server.getURLString());
		result.append("/CFIDE/main/ide.cfm?CFSRV=IDE&ACTION=").append(action);
		return result.toString();
	}
	
	/**
	 * Converts a string to the RDS format, using its UTF8 byte length
	 * (or its character length if UTF8 is not available).
	 * 
	 * Turns foo into STR:3:foo
	 * @param s the string to convert
	 * @return the string in RDS format
	 */
	public String StringToSTR(String s)
	{
		try {
			// The prefix counts encoded bytes, not chars, because the reader slices by byte count:
			// "é" becomes STR:2:é.
			return "STR:" + s.getBytes(utf8Constant).length + ":" + s;
		}
		catch (UnsupportedEncodingException ex) {			
			// This fallback counts chars, which equals the byte count only for ASCII text.
			return "STR:" + s.length() + ":" + s;
		}
	}
	
	/**
	 * Turns a vector of arguments into parameters for an RDS Command.
	 * 
	 * Calls StringToSTR for elements of arguments
	 * @param arguments String arguments
	 * @return the argument String for a RDS Calls StringToSTR for elements of arguments
	 */
	protected String ArgumentsToString(Vector arguments) 
	{
	    // Each element must be a String, or the cast fails. An empty vector yields "". No
	    // separator is needed because each STR entry carries its own length.
	    String result = "";
	    for (int i=0; i < arguments.size(); i++)
	    {
            result += StringToSTR((String) arguments.get(i));
	    }
	    return result;
	}
	
	/**
	 * Encodes each character as hex, padded to at least two digits
	 * @param s the string to encode
	 * @return the hex string
	 */
	private String StringToHex(String s)
	{
	    // Each char gives at least two hex digits, and chars above 0xFF give more. Input from
	    // XORString stays in 0–255, so a password always encodes to exactly two digits per char,
	    // e.g. char 10 gives "0a".
	    StringBuffer result = new StringBuffer("");
	    String HexResult;
	    int len = s.length();
	    char aChar = ' ';
	    for (int i=0;i < len; i++)
	    {
	        aChar = s.charAt(i);
	        HexResult = Integer.toHexString(aChar);
	        while (HexResult.length() < 2) {
	            HexResult = "0" + HexResult;
	        }
	        result.append(HexResult);
	    }
	    return result.toString();
	}
	
	//This is the private key being used for encryption. It must match the key the RDS server uses.
	// DO NOT CHANGE
	private final String sRDSPrivateKey = "4p0L@r1$";
	/**
	 * Returns the private key for the length passed in. If the length is longer than the private key, the method with prepend the private key multiple times to handle it
	 * @param desiredLength the lenght we want
	 * @return the key for encoding
	 */
	private String GetKeyForLength(int desiredLength) {
	    // The key is repeated desiredLength/keyLen + 1 times so the result is never shorter than
	    // desiredLength before the cut. Length 20 with the 8-char key gives 24 chars, cut to 20.
	    // Zero gives "".
	    String result = "";
	    int nRepeats;
	    int keyLen = sRDSPrivateKey.length();
	    nRepeats = desiredLength / keyLen;

	    for (int i=0;i<=nRepeats; i++) {
	        result += sRDSPrivateKey;
	    }
	    return result.substring(0, desiredLength);
	}
	
	/**
	 * XORs the low byte of each character with the private key
	 * @param s the string to encode
	 * @return the XORed string
	 */
	private String XORString(String s) 
	{
	    String result = "";
	    int len = s.length();
	    String PaddedString = GetKeyForLength(len);
	    for (int i=0; i < len; i++)
	    {
	        // Only the low byte of the input char and of the key char at the same position are
	        // used. Any high byte is lost, and each result char is in 0–255.
	        result += (char)(((int)s.charAt(i) & 0xff) ^ ((int)PaddedString.charAt(i) & 0xff));
	    }
	    return result;
	}
	
	/**
	 * Encodes the password for RDS: XOR with the private key, then hex
	 * @param password the string to encode
	 * @return the encoded password
	 */
	public String EncodePassword(String password) 
	{
	    // XOR runs before hex so that hex sees only byte-range chars. A null password throws
	    // NullPointerException here, which the caller wraps into RDSException.
	    String result = XORString(password);
	    result = StringToHex(result);
	    return result;
	}
	
	/**
	 * The result will be brokean in a vector of strings on :
	 * @param s the raw RDS response
	 * @return the strings of the response
	 * @throws RDSException if the response reports an error
	 */
	public static Vector BreakByteArrayIntoVector(byte[] s) throws RDSException 
	{
	    // Expected layout is "<count>:" followed by "<len>:<bytes>" entries, e.g. "2:3:foo5:hello"
	    // gives [foo, hello]. Only the sign of count is used; entries are read until no colon is
	    // left. Zero yields an empty vector. A non-numeric count throws NumberFormatException,
	    // which is not caught here.
	    Vector result = new Vector(0);
	    try 
	    {
	        StringBuffer bytesRead = new StringBuffer();
	        int colonIdx = readToColon(bytesRead, s, 0);
	        int args = Integer.parseInt(bytesRead.toString()); 
	        if (args > 0)
	        {
	            int prevIdx = colonIdx + 1;
	            colonIdx = readToColon(bytesRead, s, prevIdx);
	            int len=0;
	            while(colonIdx > 0)
	            {
	                len = Integer.parseInt(bytesRead.toString());
	                // len is a byte count. A len past the end of the array throws
	                // IndexOutOfBoundsException.
	                result.add(new String(s, colonIdx+1, len, utf8Constant));
	                // The next prefix starts right after the payload, and payloads are skipped by
	                // length, so a payload may contain colons.
	                prevIdx = colonIdx + 1 + len;
	                colonIdx = readToColon(bytesRead, s, prevIdx);
	            }
	        }
	        else if (args < 0) //indicates an error occurred
	        {
	            // For an error, everything after the first colon up to the end of the body is the
	            // message.
	            String message =  new String(s, colonIdx+1, s.length-colonIdx-1, utf8Constant);
	            throw new RDSException(AbstractRDSService.trimStackTraceInfo(message).trim());
	        }
	    } 
	    catch (UnsupportedEncodingException e) 
	    {
	        throw new RDSException(e.getMessage());
	    }
	    return result;
	}
	
	
	/**
	 * trim messages from java stack tracecs from CF error messages
	 * 
	 * @param message line to trim
	 * @return trimmed messages
	 */
	public static String trimStackTraceInfo(String startMessage) throws UnsupportedEncodingException {
		// Cuts the message at the first match of each marker in turn; each cut shortens the text
		// the later markers search. Example: "Error: Table not found\njava.sql..." is cut to
		// "Error: Table not found\n", then reduced to "Table not found".
		String message = startMessage;
		// Messages containing this debugger option string are returned whole.
		if (message.indexOf("-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=") > -1) {
			return message;
		}
		// Single-line messages are never trimmed.
		if (!(message.contains("\n") || message.contains("\r"))) {
			return startMessage;
		}
		int start = message.indexOf("java.");
		if (start > -1) {
			message = message.substring(0,start);
		}
		start = message.indexOf("javax.");
		if (start > -1) {
			message = message.substring(0,start);
		}
		start = message.indexOf("com.inzoom.");
		if (start > -1) {
			message = message.substring(0,start);
		}
		start = message.indexOf("at macromedia.");
		if (start > -1) {
			message = message.substring(0,start);
		}
		start = message.indexOf("at com.pointbase.");
		if (start > -1) {
			message = message.substring(0,start);
		}
		start = message.indexOf("at coldfusion.");
		if (start > -1) {
			message = message.substring(0,start);
		}
		start = message.indexOf("coldfusion.sql.");
		if (start > -1) {
			message = message.substring(0,start);
		}
		start = message.indexOf("coldfusion.debugger.");
		if (start > -1) {
			message = message.substring(0,start);
		}
		start = message.indexOf(':');
		String beforeColonTrim = message;
		// Only when something was cut, drop the text up to the first colon.
		if (!message.equals(startMessage) && start > -1) {
			message = message.substring(start+1).trim();
		}
		message = message.trim();
		// If that leaves a single word, go back to the text as it was before the colon step.
		if (!message.contains(" ")) { 
			message = beforeColonTrim;
		}			
		// If everything was cut away, fall back to the first line of the original.
		if ("".equals(message.trim())) {
			message = startMessage;
			start = message.indexOf("\n");
			if (start==-1) {
				start = message.indexOf("\r");	
			}
			if (start > -1) {
				message=message.substring(0,start);
			}
		}
		return message;
	}

	/**
	 * Clears bytesRead, then copies bytes from start up to the next ':' as single chars, so
	 * prefixes are expected to be ASCII digits. Returns the colon index, or -1 if there is no
	 * colon before the end.
	 */
	private static int readToColon(StringBuffer bytesRead, byte[] bytesToRead, int start) 
	{
	    int result = -1;
	    if (bytesRead.length() > 0)
	    {
	        bytesRead.delete(0, bytesRead.length());
	    }
	    int i = start;
	    char readbyte;
	    while (i < bytesToRead.length)
	    {
	        readbyte = (char)bytesToRead[i];
	        if (readbyte == ':')
	        {
	            result = i;
	            break;
	        }
	        bytesRead.append(readbyte);
	        i++;
	    }
	    return result;
	}

	/**
	 * Execute the RDS command at a URL
	 * @param commandURL the URL to invoke
	 * @param timeout the timeout in seconds
	 * @param params the body to send
	 * @return the response body
	 */
	public byte[] executeRDSCommandURL(String commandURL, int timeout, byte[] params) throws RDSException
	{
		byte[] RDSReturnArray = null;
		try
		{
		    //Sometimes folks do really bad things with the path string, lets fix it up
		    StringBuffer c = new StringBuffer(commandURL.replace('\\', '/'));
		    int l = 0;
		    //Remove extra /s (from paths that start with /) and possible new resource (double // after the port)
		    l = c.indexOf("//", "http://".length());  //skip past http:// always
		    while (l > -1 && l < c.length()) {
		        c.delete(l, l+1);
		        l = c.indexOf("//", "http://".length());
		    }
		    l = c.indexOf("//", "https://".length()); //skip past https:// always
		    while (l > -1 && l < c.length()) {
		        c.delete(l, l+1);
		        l = c.indexOf("//", "https://".length());
		    }
		    
			URL u = new URL(c.toString());
			HTTPConnection connection = new HTTPConnection(u);
			
			    // Discard all cookies before each request
			    CookieModule.discardAllCookies();

			//Disable Keep-Alive
			NVPair[] def_hdrs = { new NVPair("Connection","close") };
			connection.setDefaultHeaders(def_hdrs);
			
			connection.setAllowUserInteraction(false);
			// Credentials travel in the POST body, so the library's authorization handling and
			// user prompts are turned off.
			connection.removeModule(Class.forName("HTTPClient.AuthorizationModule"));
			// timeout is in seconds and the library takes milliseconds: 30 becomes 30000.
			connection.setTimeout(timeout * 1000);
			
			NVPair[] headers = new NVPair[4];
			headers[0] = new NVPair("Content-Type", "text/html");
			headers[1] = new NVPair("Content-Length", String.valueOf(params.length));
			headers[2] = new NVPair("Accept", "text/html, */*");
			headers[3] = new NVPair("User-Agent", "Mozilla/3.0 (compatible; Macromedia RDS Client)");
			
			HTTPResponse con = connection.Post(u.getFile(), params, headers);
			if (con != null)
			{
			    int statusCode = con.getStatusCode();
			    // Statuses 200 through 300 inclusive pass. Any other status becomes RDSException
			    // with the code and reason line.
			    if (statusCode < 200 || statusCode > 300)
			        throw new RDSException(Messages.getString("AbstractRDSService.ErrorExecutingCommand", //$NON-NLS-1$
			                Integer.valueOf(statusCode), con.getReasonLine()));
			    BufferedInputStream in = null;
			    try
			    {
			        in = new BufferedInputStream(con.getInputStream());
			    }
			    catch (ModuleException e)
			    {
			        throw new RDSException(e.getLocalizedMessage());
			    }
			    try
			    {
			        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			        // write the bytes
			        BufferedOutputStream out = new BufferedOutputStream(baos);

			        try
			        {
			            byte[] buffer = new byte[4096];
			            int num = 0;
			            while ((num=in.read(buffer, 0, 4096)) != -1)
			                out.write(buffer, 0, num);
			        }
			        finally
			        {
			            // Runs even when a read fails, and the read exception still reaches the
			            // outer catch.
			            out.flush();
			            out.close();
			            RDSReturnArray = baos.toByteArray();
			            baos.close();
			        }
			    }
			    finally
			    {
			        if (in != null)
			            in.close();
			    }
			}
		}
		catch (Throwable ex)
		{
			// Every failure, including the RDSException thrown above, is rethrown as a new
			// RDSException carrying only the message.
			throw new RDSException(ex.getMessage());
		}
		// Stays null if Post returned no response.
		return RDSReturnArray;
	}
	
	/**
	 * API method to execute command
	 * 
	 * @param actionString command to execute
	 * @param server RDS server to send to
	 * @param arguments arguments for this server
	 * @return the raw response
	 * @throws RDSException
	 */
	protected byte[] executeRDSCommandForByteArray(String actionString, RDSServer server, Vector arguments)
	throws RDSException {
		return executeRDSCommandForByteArray(actionString, server, arguments, server.getPort());
	}
	
	/**
	 * Call this from children to help them makes calls
	 * @param actionString the command to transmit
	 * @param server the RDS Server to send the results to
	 * @param arguments any arguments for the command, String or File objects
	 * @param connectionPort the port to connect with
	 * @return the raw response
	 * @throws RDSException
	 */
	public byte[] executeRDSCommandForByteArray(String actionString, RDSServer server, Vector arguments, int connectionPort) throws RDSException
	{
		// The count includes the user name and password appended after the caller's arguments: 2
		// arguments give the header "4:".
		int argCount = arguments.size()+2;
		// A prompted password takes precedence over the stored one.
		String pwd = server.getPromptedPassword();
		if (pwd == null) pwd = server.getPassword();
		byte[] RDSReturnString = null;
		try 
		{
			String urlString = prepareURL(server, actionString, connectionPort);
			ByteArrayOutputStream paramBytes = new ByteArrayOutputStream(1024);
			paramBytes.write(String.valueOf(argCount).getBytes(utf8Constant));
			paramBytes.write(":".getBytes(utf8Constant));//$NON-NLS-1$
			
			for (int i = 0; i < arguments.size();i++)
			{
				// File contents are sent as raw bytes, with the prefix taken from aFile.length()
				// before reading. Any other element must be a String.
				if (arguments.get(i) instanceof File)
				{
					File aFile = (File) arguments.get(i);
					FileInputStream fis = new FileInputStream(aFile);
					paramBytes.write("STR:".getBytes(utf8Constant));
					paramBytes.write(String.valueOf(aFile.length()).getBytes(utf8Constant));
					paramBytes.write(":".getBytes(utf8Constant));
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[255];
					for (int numRead = fis.read(buf); numRead != -1; numRead = fis.read(buf)) {
						out.write(buf, 0, numRead);
					}
					paramBytes.write(out.toByteArray());
				}
				else
				{
					paramBytes.write(StringToSTR((String) arguments.get(i)).getBytes(utf8Constant));
				}
			}
			
			// User name and encoded password always come last, in this order.
			paramBytes.write(StringToSTR(server.getUserName()).getBytes(utf8Constant));
			paramBytes.write(StringToSTR(EncodePassword(pwd)).getBytes(utf8Constant));

			RDSReturnString = executeRDSCommandURL(urlString, server.getTimeout(), paramBytes.toByteArray());
		} 
        catch (Throwable e) 
        {
        	// Same rewrapping as in executeRDSCommandURL: only the message survives.
        	throw new RDSException(e.getMessage());
		}
      	
		return RDSReturnString;
	}
	
	/**
	 * Returns the string unchanged.
	 * 
	 * @param s the string
	 * @return the same string
	 */
	protected String UTF8Encode(String s)
	{
		return s;
	}
	
	/**
	 * Execute a service function call.
	 * 
	 * This is implemented by the child, and should call executeRDSCommandForByteArray and return the byte[] or throw a RDSException
	 *
	 * @param server RDSServer to send command to
	 * @param command the command
	 * @param parameters any parameters for the command
	 * @return the raw response
	 * @throws RDSException
	 */
	public abstract byte[] ExecuteRDSCommand(RDSServer server, byte command, Map parameters) throws RDSException;

}
