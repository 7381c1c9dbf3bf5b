package com.adobe.ide.coldfusion.server.util;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.common.util.PlatformUtil;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;

/**
 * Server Utils class
 *  
 */
public class ServerUtils {

    public static final int MSG_TYPE_ERROR   = 1;
    public static final int MSG_TYPE_INFO    = 2;
    public static final int MSG_TYPE_WARNING = 3;
    public static final int MSG_SERVER_STARTUP = 4;

    public static final String SERVER_CONFIG_FILENAME = "Server.xml";


    /**
     * Gets called to find out whether host is current machine or not
     * 
     * @param host - String
     * @return current machine or not
     */
    public static boolean isLocalHost(String host) {
        if (host == null) {
            return false;
        }

        InetAddress localIP  = null;

        InetAddress[] allIPAddresses = null;

        String hostName = null;

        // Spaces around the host are trimmed before any compare.
        host = host.trim();

        try {
            localIP = InetAddress.getLocalHost();
            hostName = localIP.getHostName();
            allIPAddresses = InetAddress.getAllByName(hostName);
        }
        catch (UnknownHostException cause) {
            // If the local host name cannot be resolved, every host is treated as remote.
            return false;
        }

        if (host.equals(hostName)) {
            return true;
        }
        
        // On Windows host names match regardless of case.
        if (PlatformUtil.isWindowsOS() && host.equalsIgnoreCase(hostName)) {
            return true;
        }
        
        if (allIPAddresses != null) {
            for (int i = 0; i < allIPAddresses.length; i++) {
                if (isLocalHostHelper(allIPAddresses[i], host)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isLocalHostHelper(InetAddress inet, String host) {
        String ipaddr = inet.getHostAddress();
        // Loopback names count as local for every address, so the loop returns on its first pass
        // for them.
        if (host.equalsIgnoreCase(ipaddr) || host.equals("127.0.0.1") ||
            host.equals("localhost")) 
        {
            return true;
        }

        // Catches any other casing of "localhost", on Windows only.
        if (PlatformUtil.isWindowsOS() && host.equalsIgnoreCase("localhost")) {
            return true;
        }
        return false;
    }


    /**
     * Get the current date/time as a string, using the specified
     * SimpleDateFormat pattern.
     * 
     * @param   dateFormat represents the format for the date/time string passed
     *          in
     * @return  string of the current date/time
     */
    public static String now(String dateFormat) {
        Calendar    cal = Calendar.getInstance();
        SimpleDateFormat    sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(cal.getTime());
    }

    /**
     * log info to console / log file window
     * 
     * @param server
     *            contains the server
     * @param msg
     *            the message that is needed to be logged
     */
    public static void logConsole(CFServerInfo server, String msg) {
        // The short form always logs as an error.
        logConsole(server, msg, MSG_TYPE_ERROR);
    }

    /**
     * log info to console / log file window
     * 
     * @param server
     *            contains the server
     * @param msg
     *            the message that is needed to be logged
     * @param messageType
     *            the type of the message - one of the following types:
     *            ServerUtils.MSG_TYPE_ERROR, ServerUtils.MSG_TYPE_INFO,
     *            ServerUtils.MSG_TYPE_WARNING or ServerUtils.MSG_SERVER_STARTUP
     */
    @SuppressWarnings("incomplete-switch")
    public static void logConsole(CFServerInfo server, String msg, 
                                  int messageType) {
        // write the message to the language server log
        String  msgTypeStr = null;
        
        if ((msg == null) || (msg.trim().length() == 0)) {
            return;
        }
        
        // Only errors and warnings get a label; info and startup messages carry none.
        switch (messageType) {
            case MSG_TYPE_ERROR:
                msgTypeStr = "Error";
                break;
            case MSG_TYPE_WARNING:
                msgTypeStr = "Warning";
                break;
        }

        String  time = ServerUtils.now("MM/dd 'at' hh:mm:ss");
        String tmpMsg = "[" + server.getServerName() + "]:";

        if (msgTypeStr != null) {
            tmpMsg += msgTypeStr;
        }
        
        // Startup messages are appended without a timestamp and without a separator after the
        // colon.
        if (messageType == MSG_SERVER_STARTUP) {
            tmpMsg += msg;
        }
        else {
            tmpMsg += "(" + time + ") " + msg;
        }

        CFLanguageServerGateway.logInfo(tmpMsg);
    }

    public static void logException(Exception e) {
        String message = e.getLocalizedMessage();
        // Exceptions with no localized message are logged under their string form.
        if (message == null) {
            message = e.toString();
        }
        CFLanguageServerGateway.logException(message, e);
    }

    public static void logError(String message) {
        CFLanguageServerGateway.logError(message);
    }

    /**
     * 
     * @param srv
     * @param relativeURI
     * @return String
     * @throws Exception
     * @throws IllegalArgumentException
     */
    private static String generateURL(CFServerInfo srv, String relativeURI)
                                                throws Exception, 
                                                       IllegalArgumentException {
        if (srv == null) {
            throw new IllegalArgumentException();
        }
        
        if (relativeURI == null) {
            throw new IllegalArgumentException();
        }
        
        StringBuffer uri = new StringBuffer();

        if (srv.isSSLEnabled()) {
            uri.append("https://");
        }
        else {
            uri.append("http://");
        }

        uri.append(srv.getHostName());
        uri.append(":");
        uri.append(srv.getWsPort());

        if ((srv.getContextRoot() != null) && 
            (srv.getContextRoot().trim().length() != 0)) 
        {
            uri.append("/" + srv.getContextRoot());
        }
        
        // The empty check comes after the URL is built, but it still throws before anything is
        // returned.
        if (relativeURI.equals("")) {
            throw new Exception(Messages.getString("ServerUtils.17") //$NON-NLS-1$
            );
        }

        if (relativeURI.startsWith("/")) {
            uri.append(relativeURI);
        }
        else {
            uri.append("/" + relativeURI);
        }
        return uri.toString();
    }
    
    /**
     * Utility function to fetch base server name from input string
     * @param srvName
     * @return
     */
    public static String getServerNameFromSelection(String srvName) {
        if (srvName == null) {
            return null;
        }
        // An exact server name is returned unchanged before any prefix matching.
        if (CFServerManager.getInstance().getIServer(srvName) != null) {
            return srvName;
        }
        
        List<CFServerInfo> srvInfos = CFServerManager.getInstance().getServerInfos(false);
        if (srvInfos == null || srvInfos.size() == 0) {
            return null;
        }
        
        /*
         * a plain prefix test may match a shorter server name
         * and give wrong results, e.g. "Server 1-VH1" must be
         * matched to "Server 1" and not to "Server", so the
         * longest matching server name is taken
         */
        String tempSrvName = null;
        for (int i = 0; i < srvInfos.size(); i++) {
            String name = srvInfos.get(i).getServerName();
            // The length test keeps startsWith from matching a longer server name against a
            // shorter selection.
            if (srvName.length() >= name.length() && srvName.startsWith(name)) {
                if (tempSrvName == null) {
                    tempSrvName = name;
                }
                else {
                    if (tempSrvName.length() < name.length()) {
                        tempSrvName = name;
                    }
                }
                
            }
            
        }
        
        return tempSrvName;
        
    }
    
    public static String extractVHFromServerName (String srvName) {
        if (srvName == null || srvName.contains("-") == false) {
            return null;
        }
        String newSrvName = getServerNameFromSelection(srvName);
        if (newSrvName == null) {
            return null;
        }
        
        if (CFServerManager.getInstance().getServerInfo(newSrvName) != null &&
            srvName.length() > newSrvName.length()) {
            // Skips the name plus one separator character, e.g. "Server 1-VH1" gives "VH1".
            newSrvName = srvName.substring(newSrvName.length() + 1);
            return newSrvName;
        }
        
        return null;
    }
    
    public static int getDebugPort(CFServerInfo server) {
        String jvmConfigPath = null;
        
        // The "coldfusion" command keeps jvm.config under runtime/bin; all others keep it under
        // bin.
        if (server.getCfSrvCmd() != null && server.getCfSrvCmd().equals("coldfusion")) {
            jvmConfigPath = server.getSrvHome() + File.separator  + "runtime" + File.separator +
            "bin" + File.separator + "jvm.config" ;    
        }
        else {
            jvmConfigPath = server.getSrvHome() + File.separator  + "bin" + File.separator + "jvm.config" ;
        }
        
        
        if (jvmConfigPath == null) {
            return -1;
        }
        
        File f  = new File(jvmConfigPath);
        
        if (!f.exists()) {
            return -1;
        }
        
        BufferedReader reader = null;
        
        try {
            reader = new BufferedReader(new FileReader(f));
            
            String line = reader.readLine();
            
            // Only the first line that contains -Xdebug is read for the port.
            while (line != null && !line.contains("-Xdebug")) { 
                line = reader.readLine();
            }
            
            if (line == null) {
                return -1;
            }
            
            StringTokenizer token = new StringTokenizer(line, " ");
            String element = null;
            boolean found = false;
            while (token.hasMoreElements()) {
                element = token.nextToken();
                // The first token that contains "address" is split on commas, e.g.
                // "-Xrunjdwp:transport=dt_socket,address=5005" gives 5005.
                if (element != null && element.contains("address")) {
                    found = true;
                    break;
                }
            }
            
            if (found == false || element == null) {
                return -1;
            }
            
            token  = new StringTokenizer(element, ",");
            found = false;
            
            while (token.hasMoreElements()) {
                element = token.nextToken();
                if (element != null && element.contains("address=")) {
                    found = true; 
                    break;
                }
            }
            
            if (found == false) {
                return -1;
            }
            
            String port = element.substring("address=".length());
            // A port that is not a number throws, is caught and ends as -1.
            return Integer.parseInt(port);
            
        }catch(Exception e) {
            
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        
        // -1 means no debug port was found or the file could not be read.
        return -1;
    }

    /**
     * Generate and return the URL string for the given file.
     *
     * @param       srv is the server for which the URL String needs to be
     *              generated.
     *
     * @param       project is the project of the file (not used).
     *
     * @param       fullPath is the file for which the URL String needs to be
     *              generated.
     *
     * @return      a URL string that can then be loaded in any browser.
     *
     * @exception   IllegalArgumentException is raised if srv is null.
     *
     * @exception   Exception is raised if the server has no document root.
     */
    public static String generateFileURL(CFServerInfo srv,
    		IProject project, String fullPath) 
                                          throws IllegalArgumentException, 
                                                 Exception {
        if (srv == null) {
            throw new IllegalArgumentException();
        }

        String docRoot = srv.getDocRoot();
        
        // A server without a doc root cannot serve files, so no URL is made.
        if ((docRoot == null) || docRoot.equals("")) {
            throw new Exception(Messages.getString("MultiPageCFMLEditor_noDocRoot")); //$NON-NLS-1$
        }

        // The URL comes from the server itself; the project argument is not used.
        return srv.resolveURL(fullPath);
        
    }
}
