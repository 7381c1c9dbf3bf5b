/*
 * Presents one virtual host of a ColdFusion server as a CFServerInfo of its own. Host name, port,
 * document root, SSL flag and name come from the CFVirtualHostProperties. RDS access, mappings,
 * status, data sources and custom tag paths are passed through to the wrapped server. resolveURL
 * tries the URL prefix first, then the host's virtual directories, then the inherited server-info
 * rule, and returns the first non-null result.
 */
package com.adobe.ide.coldfusion.server.core;

import com.adobe.ide.coldfusion.common.util.PlatformUtil;
import com.adobe.rds.core.RDSServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CFVirtualHostServer extends CFServerInfo {
    
    /**
     * The wrapped server; every delegating method dereferences it, so the public constructor must
     * set it before use, and only isServerStarted checks it for null.
     */
    private CFServerInfo server;
    
    CFVirtualHostProperties properties = null;
    
    public CFVirtualHostServer(CFServerInfo cfServer, CFVirtualHostProperties virtualHost){
    	server = cfServer;
    	properties = virtualHost;
    }
    
    /**
     * Leaves both server and properties null.
     */
    private CFVirtualHostServer(){
    	
    }
    
    private CFVirtualHostServer(CFServerInfo srv, boolean local){
    	
    }

    @Override
    public RDSServer getRDSServer() {
        return server.getRDSServer();
    }
    
    public String getContextRoot() {
        return server.getContextRoot();
    }
    
    public Vector<HashMap> getDebugMappings() {
        return server.getDebugMappings();
    }
    
    public HashMap<String, String> getUrlMapping() {
        return server.getUrlMapping();
    }
    
    public boolean isLocal() {
        return server.isLocal();
    }
    
    public String getHostName() {
        return properties.getAddress();
    }

    public String getWsPort() {
        return properties.getPort();
    }

    public String getDocRoot() {
        return properties.getLocation();
    }

    public boolean isSSLEnabled() {
        return properties.isSSL();
    }

    public String getName() {
        return properties.getName();
    }

    /**
     * Returns null rather than a list, so callers must handle null for a virtual host.
     */
    public List<CFVirtualHostProperties> getVirtualHostList() {
        return null;
    }

    public int getSrvStatus() {
        return server.getSrvStatus();
    }

    public boolean isServerStarted() {
        if (server == null) {
            return super.isServerStarted();
        }
        
        return server.isServerStarted();
    }
    
    /*
     * @see com.adobe.ide.coldfusion.server.core.CFServerInfo#resolveURL(java.lang.String)
     */
    public String resolveURL(String localPath) {
        String resultUrl = super.resolveURLWithURLPrefix(localPath);
        if (resultUrl != null) {
            return resultUrl;
        }
       
        resultUrl = resolveURLWithVirtaulDirectories(localPath);
        if (resultUrl != null) {
            return resultUrl;
        }
        
        resultUrl = super.resolveURLWithServerInfo(localPath);
        return resultUrl;
    }
    
    
    /**
     * Both paths are lowercased on Windows unless the server is the built-in Tomcat, which makes
     * matching case-insensitive there; the returned URL then carries the lowercased path too.
     * Returns null when the host has no virtual directories or the path is empty.
     */
    protected String resolveURLWithVirtaulDirectories(String localPath) {
        ArrayList<CFVirtualHostProperties.VirtualDirectory> vds = properties.getVirtualDirectories();
        if (vds == null || vds.size() == 0 || localPath == null || localPath.length() == 0) {
            return null; 
        }
        
        String filePath = new String (localPath);
        filePath = filePath.replace('\\', '/');

        if (PlatformUtil.isWindowsOS() && !isBuiltInTomcat()) {
            filePath = filePath.toLowerCase();
        }

        String relativePath = null;
        // The first directory that yields a relative path wins and the break leaves later ones
        // unchecked, so the list order decides overlapping locations.
        for (int i = 0; i < vds.size(); i++) {
            CFVirtualHostProperties.VirtualDirectory dir = vds.get(i);
            String loc = dir.location;
            loc = loc.replace('\\', '/');

            if (PlatformUtil.isWindowsOS() && !isBuiltInTomcat()) {
                loc = loc.toLowerCase();
            }

            if (!isLocal()) {
                // A remote server's folders can't be compared with local paths, so the path is
                // translated through the debug mappings instead.
                relativePath = super.getRelativeURIFromMappings(loc, getDebugMappings(), filePath);
            } else {
                if (PlatformUtil.isPathInFolder(filePath, loc)) {
                    // Example: loc "c:/sites/docs" and file "c:/sites/docs/a/b.cfm" give
                    // "/a/b.cfm", which with alias "docs" becomes "/docs/a/b.cfm".
                    relativePath = filePath.substring(loc.length());
                }
            }

            if (relativePath != null) {
                // generate virtual directory with each instances
                if (relativePath.startsWith("/")) {
                    relativePath = '/' + dir.getAlias() + relativePath;
                } else {
                    // A relative path without a leading slash, such as "a/b.cfm", gets one
                    // inserted, so the result is still "/docs/a/b.cfm".
                    relativePath  = '/' + dir.getAlias() + '/' + relativePath;
                }
                
                break;
            }
        }
        
        if (relativePath != null) {
            return super.generateURL(relativePath);
        }
       
        return null;
    }
    
    public CFVirtualHostProperties getProperties() {
        return this.properties;
    }
    
    @Override
    public String getServerName() {
        // Example: server "cf" and host "site1" give "cf-site1", so hosts of one server get
        // distinct names.
        return server.getServerName() + "-" + properties.getName();
       
    }
    
    @Override
    public ArrayList<String> getDataSources() {
        return server.getDataSources();
    }
    
    @Override
    public String[] getCustomeTagPaths() {
        return server.getCustomeTagPaths();
    }
    
    @Override
    public void setUrlMapping(HashMap<String, String> urlMapping) {
    	 server.setUrlMapping(urlMapping);
    }
    
    @Override
    public Hashtable<String, String> getVirtualMapping() {
    	return server.getVirtualMapping();
    }
    
    @Override
    public Hashtable<String, String> getAdminMapping() {
    	return server.getAdminMapping();
    }

}
