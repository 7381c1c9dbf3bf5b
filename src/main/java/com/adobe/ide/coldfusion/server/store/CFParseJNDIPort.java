/*
 * Finds the JNDI port of a ColdFusion install by reading a jndi.properties file under a SERVER-INF
 * folder. getJNDIPort first tries runtime/servers/coldfusion under the home directory. If that
 * file is missing, it tries servers/<appServerName>, or servers/cfusion when no name is given. It
 * returns the text after the first colon of the first line mentioning java.naming.provider.url, or
 * an empty string when the home is empty, no file is found or reading fails.
 */
package com.adobe.ide.coldfusion.server.store;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class parses the JNDI port from the jndi.properties file inside the SERVER-INF directory
 */

public class CFParseJNDIPort {
    String srvHome = null;
    String appServerName = null;

    public CFParseJNDIPort(String serverHome, String appServerName) {
        super();
        this.srvHome = serverHome;
        this.appServerName = appServerName;
    }
    
    /**
     * Returns "" rather than null in every failure case, so callers can test for an empty string.
     */
    public String getJNDIPort() {
        String port = ""; //$NON-NLS-1$
        BufferedReader in = null;  
        if (srvHome == null || srvHome.equals(""))
            return port;
        try {
            File f = new File(srvHome + File.separator + "runtime" + File.separator + "servers" + File.separator + "coldfusion" + File.separator + "SERVER-INF" + File.separator + "jndi.properties");
            if (f.exists()) {
                in = new BufferedReader(new FileReader(srvHome + File.separator + "runtime" + File.separator + "servers" + File.separator + "coldfusion" + File.separator + "SERVER-INF" + File.separator + "jndi.properties")); //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                if (appServerName != null && !appServerName.equals("")) {
                    f = new File(srvHome + File.separator + "servers" + File.separator + appServerName + File.separator + "SERVER-INF" + File.separator + "jndi.properties"); //$NON-NLS-1$
                    if (f.exists())
                        in = new BufferedReader(new FileReader(srvHome + File.separator + "servers" + File.separator + appServerName + File.separator + "SERVER-INF" + File.separator + "jndi.properties")); //$NON-NLS-1$
                } else {
                    f = new File(srvHome + File.separator + "servers" + File.separator + "cfusion" + File.separator + "SERVER-INF" + File.separator + "jndi.properties"); //$NON-NLS-1$
                    if (f.exists())
                        in = new BufferedReader(new FileReader(srvHome + File.separator + "servers" + File.separator + "cfusion" + File.separator + "SERVER-INF" + File.separator + "jndi.properties")); //$NON-NLS-1$
                }
            }
            if (in == null)
                return port;
            // When ready() reports false, the thrown IOException is caught below and the port
            // stays "".
            if (!in.ready()) {
                throw new IOException();
            }
            String line;
            while ((line = in.readLine()) != null) {
                if (line == null || line.equals("")) continue;
                boolean contains = line.contains("java.naming.provider.url");
                if (contains) {
                    int len = line.length();
                    // For "java.naming.provider.url=localhost:2920" the first colon is at index
                    // 29, so the result is "2920". A matching line with no colon gives index -1,
                    // and the whole line is returned.
                    int index = line.indexOf(":");
                    port = line.substring(index + 1, len);

                    // Only the first matching line is used.
                    break;
                }
            }
        } catch (IOException e) {
            // Nothing to do
        }
        return port;
    }

}
