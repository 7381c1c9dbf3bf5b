/*
 * Static helpers that reach configured servers over RDS and turn their replies into Java values.
 * Most public methods first look up the RDSServer registered under the CFServerInfo's server name
 * and give up, returning null or throwing, when none is found, so createRDSServer (through
 * addRDSServer) must have registered it first. Admin-API calls send an IDEAdminAPIServices request
 * and parse the byte reply as WDDX through unwrapWDDXPacket and its typed wrappers. Database calls
 * send numbered DatabaseService commands whose string rows are split into field vectors;
 * getRDSTable joins column rows with the primary-key list to build an RDSTable.
 */
package com.adobe.ide.coldfusion.server.util;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;
import com.adobe.ide.coldfusion.server.rds.DBUtil;
import com.adobe.ide.coldfusion.server.rds.RDSColumn;
import com.adobe.ide.coldfusion.server.rds.RDSTable;
import com.adobe.rds.cf.services.IDEAdminAPIServices;
import com.adobe.rds.core.RDSCommandProcessor;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.RDSServerManager;
import com.adobe.rds.core.services.AbstractRDSService;
import com.adobe.rds.services.DatabaseService;
import com.adobe.rds.services.WDDXUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class returns ColdFusion server specific information
 * 
 * 
 */
public class CFServerHelper
{
    public static String        msg;
    /**
     * Copy of RDSServerManager's internal server list, overwritten on every
     * getServerMappingsString call and shared by all callers of this class.
     */
    private static Vector internalServers;

    /**
     * Extract a WDDX packet from the input byte array.
     * 
     * @param wddxArray
     * @return
     * @throws Exception
     */
    private static Hashtable unwrapWDDXPacketToHashTable( byte[] wddxArray ) throws Exception
    {
        // Narrows the parsed packet to a Hashtable and returns null for any other type, so callers
        // that dereference the result throw, and their catch blocks turn that into a null return.
        Object returnVal = unwrapWDDXPacket( wddxArray );
        if( returnVal instanceof Hashtable )
            return (Hashtable) returnVal;
        return null;
    }

    /**
     * Extract a WDDX packet from the input byte array.
     * 
     * @param wddxArray
     * @return
     * @throws Exception
     */
    private static String unwrapWDDXPacketToString( byte[] wddxArray ) throws Exception
    {
        // Returns null when the packet holds anything but a String, which
        // getServerLoggingDirectory treats the same as an empty result.
        Object returnVal = unwrapWDDXPacket( wddxArray );
        if( returnVal instanceof String )
            return (String) returnVal;
        return null;
    }

    /**
     * Extract a WDDX packet from the input byte array.
     * 
     * @param wddxArray
     * @return
     * @throws Exception
     */
    private static Vector unwrapWDDXPacketToArray( byte[] wddxArray ) throws Exception
    {
        // Returns null for a non-Vector packet; getCustomTagPath then throws on result.size() and
        // its catch returns null.
        Object returnVal = unwrapWDDXPacket( wddxArray );
        if( returnVal instanceof Vector )
            return (Vector) returnVal;
        return null;
    }

    /**
     * Extract a WDDX packet from the input byte array.
     * 
     * @param wddxArray
     * @return
     * @throws Exception
     */
    private static Object unwrapWDDXPacket( byte[] wddxArray ) throws Exception
    {

        // Bytes are decoded with the platform default charset.
        String rdsResponse = new String( wddxArray );

        // Everything up to and including the second colon is skipped before WDDX parsing; for
        // "ab:cd:ef" the first indexOf gives 2, the second gives 5, and parsing starts at "ef".
        // With no colon, or only one, the second indexOf yields -1 and the whole string is parsed.
        int i = rdsResponse.indexOf( ':' );
        i = rdsResponse.indexOf( ':', i + 1 );

        return WDDXUtils.readObject( rdsResponse.substring( i + 1 ) );
    }

    /**
     * Returns normally only when the server is registered and its reply carries an auth flag of
     * "1"; every other outcome throws, and a missing registration is also written to the server
     * console.
     */
    public static void testRDSServer( CFServerInfo server ) throws Exception
    {
        RDSServer rdsServer = RDSServerManager.getServerFromDescription( server.getServerName() );
        if( null == rdsServer )
        {
            String msg = com.adobe.ide.coldfusion.server.core.Messages.CFServerHelper_noRDS;
            ServerUtils.logConsole( server, msg );
            throw new Exception(com.adobe.ide.coldfusion.server.core.Messages.CFServerHelper_noRDS);
        }
        // get the default url string
        try
        {
            // Sends the default service command with code 0 and no parameters, then splits the raw
            // reply into a Vector of items.
            byte[] wddxArray = RDSCommandProcessor.ExecuteCommandForByteArray( rdsServer,
                    RDSCommandProcessor.SERVICE_DEFAULT, (byte) 0, null );

            Vector result = AbstractRDSService.BreakByteArrayIntoVector( wddxArray );
            
            // A null reply or one with fewer than four items is reported with the generic
            // CFServerHelper_0 message rather than the auth failure message.
            if(result == null || result.size() < 4)
            {
                throw new Exception(com.adobe.ide.coldfusion.server.core.Messages.CFServerHelper_0);
            }
            
            // The flag sits at index 3, or at index 4 when the reply has exactly five items; it
            // must equal the String "1". For five items with index 3 "1" and index 4 "0", the
            // check fails.
            Object checkAuth = result.get(3);
            // a five-item response carries the auth flag in its last item
            if (result.size() == 5) {
            	checkAuth = result.get(4);
            }
            if (! checkAuth.equals("1"))
            {
            	throw new Exception(com.adobe.ide.coldfusion.server.core.Messages.CFServerHelper_1);
            }
            else
            	return;
        }
        catch( Exception e )
        {
        	// Rethrows unchanged, so callers see either message above or any exception from the
        	// command processor.
        	throw e;
        }
    }

    /**
     * Returns null both when no RDS server is registered and when the command fails, logging each
     * case to the console; an empty list means the server answered with no data sources.
     */
    public static ArrayList<String> getDataSources( CFServerInfo server )
    {
        RDSServer rdsServer = RDSServerManager.getServerFromDescription( server.getServerName() );

        if( null == rdsServer )
        {
            ServerUtils.logConsole( server, com.adobe.ide.coldfusion.server.core.Messages.CFServerHelper_noRDS );
            return null;
        }

        ArrayList<String> dataSources;
        try
        {
            // Any exception from the overload, including one caused by a null reply, is swallowed
            // here and turned into null.
            dataSources = getDataSources( rdsServer );
        }
        catch( Exception e )
        {
            ServerUtils.logConsole( server, com.adobe.ide.coldfusion.server.core.Messages.CFServerHelper_error_getDS );
            return null;
        }
        return dataSources;
    }
    
    /**
     * Sends database command code 0 and keeps one name per reply item; exceptions, including a
     * ClassCastException for a non-String item, propagate to the caller.
     */
    public static ArrayList<String> getDataSources( RDSServer rdsServer ) throws Exception
    {

        Vector result = RDSCommandProcessor.ExecuteCommand( rdsServer, DatabaseService.SERVICE_DATABASE,
                (byte) 0, null );

        ArrayList<String> dataSources = new ArrayList<String>();

        for( int i = 0; i < result.size(); i++ )
        {
            String item = (String) result.get( i );
            // Splits on runs of double quotes and keeps only the first token that is neither empty
            // nor "/,". For the item "mydsn","x" the tokens are "", "mydsn", ",", "x", so "mydsn"
            // is added; an item with no qualifying token adds nothing.
            String[] tokens = item.split( "\"+" ); //$NON-NLS-1$
            for( int j = 0; j < tokens.length; j++ )
            {
                if( !tokens[j].equals( "" ) && !tokens[j].equals( "/," ) ) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    dataSources.add( tokens[j] );
                    break;
                }

            }
        }
        return dataSources;
    }

    /**
     * Builds a length-prefixed string "count:len:entry len:entry ..." where count is the number of
     * internal servers plus one. With two internal servers whose entries are 10 and 12 characters
     * and an own entry "abcde", the result is "3:10:<entry>12:<entry>5:abcde".
     */
    public static String getServerMappingsString( RDSServer server )
    {
        internalServers = RDSServerManager.getInternalServers();
        StringBuilder infoString = null;
        // The boolean passed to getServerInfoPreferencesString is true only when this server's
        // password is empty; internal servers always get false.
        if( server.getPassword().equals( "" ) ) //$NON-NLS-1$
        {
            infoString = RDSServerManager.getServerInfoPreferencesString( server, true );
        }
        else
        {
            infoString = RDSServerManager.getServerInfoPreferencesString( server, false );
        }
        StringBuffer s = new StringBuffer();
        if( (internalServers == null) || (internalServers.size() == 0) )
        {
            // Reached when internalServers is null or empty, and either way this writes "1:".
            s.append( (internalServers == null ? 0 : internalServers.size()) + 1 ).append( ':' );
            s.append( infoString.toString().length() ).append( ':' );
            s.append( infoString );
            return s.toString();
        }
        else
        {
            StringBuffer result = new StringBuffer();
            // The count counts this server's entry even though it is appended only after the loop.
            result.append( internalServers.size() + 1 ).append( ':' );

            for( int i = 0; i < internalServers.size(); i++ )
            {
                StringBuilder TmpBuffer = RDSServerManager.getServerInfoPreferencesString( (RDSServer) internalServers
                        .get( i ), false );
                result.append( TmpBuffer.length() ).append( ':' ).append( TmpBuffer );
            }

            // The length test always passes because the count was appended above, so only a null
            // infoString leaves this server's entry out.
            if( !(result.length() == 0) && !(infoString == null) )
            {
                result.append( infoString.length() ).append( ':' ).append( infoString );
            }
            return result.toString();
        }
    }

    /**
     * Creates and registers a server for the given connection details; pswd and usrName must be
     * non-null because both are compared with equals.
     */
    private static RDSServer addRDSServer( String desc, String host, int port, String context, String pswd,
            String usrName, boolean isSSLEnabled, Vector<HashMap> mappings )
    {
        RDSServer newServer = new RDSServer( host, desc, port, context );
        // A password marks the server authenticated with no prompt, while an empty one leaves it
        // unauthenticated and prompting.
        if( !pswd.equals( "" ) ) //$NON-NLS-1$
        {
            newServer.setPassword( pswd );
            newServer.setAuthenticated( true );
            newServer.setPromptForPassword( false );
        }
        else
        {
            newServer.setAuthenticated( false );
            newServer.setPromptForPassword( true );
        }
        if( isSSLEnabled )
        {
            newServer.setUseSSLConnection( true );
        }
        // An empty user name falls back to "admin".
        if( usrName.equals( "" ) ) //$NON-NLS-1$
        {
            newServer.setUserName( "admin" );//$NON-NLS-1$
        }
        else
        {
            newServer.setUserName( usrName );
        }

        // Registration is what lets later getServerFromDescription calls find the server by desc.
        RDSServerManager.addInternalServer( newServer );
        CFLanguageServerGateway.logInfo("RDS Server Added : " + newServer.toString() ); //$NON-NLS-1$
        return newServer;
    }

    /**
     * Returns the RDSServer for the named CFServerInfo, creating and registering one if none
     * exists; null for a null or empty name, a missing manager or an unknown server.
     */
    public static RDSServer createRDSServer( String srv )
    {
        if( srv == null || srv.equals( "" ) )
        {
            return null;
        }

        // get the appropriate RDS server
        CFServerManager manager = CFServerManager.getInstance();
        if( manager == null )
        {
            return null;
        }

        CFServerInfo server = manager.getServerInfo( srv );

        if( server == null )
        {
            return null;
        }

        RDSServer rdsServer = RDSServerManager.getServerFromDescription( server.getServerName() );
        if( rdsServer == null )
        {
            // The web-server port string is parsed with Integer.parseInt, so a non-numeric port
            // throws NumberFormatException out of this method.
            rdsServer = addRDSServer( server.getServerName(), server.getHostName(), Integer.parseInt( server
                    .getWsPort() ), server.getContextRoot(), server.getRdsPassWord(), server.getRdsUserName(),
                    server.isSSLEnabled(), server.getDebugMappings() );
        }

        // A non-empty stored password also marks an already registered server as authenticated,
        // for example one first added with an empty password.
        if( !(server.getRdsPassWord().equals( "" )) && !(rdsServer == null) ) //$NON-NLS-1$
        {
            if( !rdsServer.getAuthenticated() )
            {
                rdsServer.setAuthenticated( true );
            }
        }
        return rdsServer;
    }

    /**
     * Unregisters the RDS server matching the named CFServerInfo; unknown names and a missing
     * manager return quietly.
     */
    public static void removeRDSServer( String srv )
    {
        if( srv == null )
        {
            return;
        }

        // get the appropriate RDS server
        CFServerManager manager = CFServerManager.getInstance();
        if( manager == null )
        {
            return;
        }

        CFServerInfo server = manager.getServerInfo( srv );
        if( server == null )
        {
            return;
        }

        RDSServer rdsServer = null;
        // Looks up with RDSServerManager.getServer rather than getServerFromDescription.
        rdsServer = RDSServerManager.getServer( server.getServerName() );
        if( rdsServer != null )
        {
            removeFromPreference( rdsServer );
            RDSServerManager.removeInternalServer( rdsServer );
        }
    }

    private static void removeFromPreference( RDSServer rdsServer )
    {
    }

    /**
     * Asks the admin API's extensions component for getMappings and returns the parsed Hashtable;
     * null when no server is registered or on any failure, which is logged with its exception.
     */
    public static Hashtable getServermapping( CFServerInfo server )
    {
        String RDS_COMMAND_STRING_ADMINAPI = "ADMINAPI"; //$NON-NLS-1$
        // get the appropriate RDS server
        RDSServer rdsServer = RDSServerManager.getServerFromDescription( server.getServerName() );
        if( rdsServer == null )
        {
            return null;
        }

        // A fresh service object is built per call; its getters supply the parameter keys used
        // below.
        IDEAdminAPIServices adminAPIService = new IDEAdminAPIServices();

        HashMap orderedParameters = new HashMap();
        orderedParameters.put( adminAPIService.getServiceName(), "cfide.adminapi.extensions" ); //$NON-NLS-1$
        orderedParameters.put( adminAPIService.getMethod(), "getMappings" ); //$NON-NLS-1$
        orderedParameters.put( adminAPIService.getArguments(), "" ); //$NON-NLS-1$
        orderedParameters.put( adminAPIService.getAdminPassword(), server.getRdsPassWord() );
        try
        {
            byte[] wddxArray = adminAPIService.ExecuteRDSCommand( rdsServer, adminAPIService.getAdminAPI(),
                    orderedParameters );

            // A reply that does not parse to a Hashtable yields null, and the entrySet call below
            // then throws into the catch block.
            Hashtable unwrapped = unwrapWDDXPacketToHashTable( wddxArray );

            Iterator it = unwrapped.entrySet().iterator();

            while( it.hasNext() )
            {
                Map.Entry entry = (Map.Entry) it.next();

            }
            return unwrapped;
        }
        catch( Exception e )
        {
            ServerUtils.logConsole( server, com.adobe.ide.coldfusion.server.core.Messages.CFServerHelper_error_fetchMap );
            ServerUtils.logException( e );
            return null;
        }
    }

    /**
     * Same request shape as getServermapping but calls getCustomTagPaths and expects a WDDX array,
     * which is copied into a String array; failures log the fetch-mapping message and return null.
     */
    public static String[] getCustomTagPath( CFServerInfo server )
    {
        String RDS_COMMAND_STRING_ADMINAPI = "ADMINAPI"; //$NON-NLS-1$

        // get the appropriate RDS server
        RDSServer rdsServer = RDSServerManager.getServerFromDescription( server.getServerName() );
        if( rdsServer == null )
        {
            return null;
        }

        IDEAdminAPIServices adminAPIService = new IDEAdminAPIServices();

        HashMap orderedParameters = new HashMap();
        orderedParameters.put( adminAPIService.getServiceName(), "cfide.adminapi.extensions" ); //$NON-NLS-1$
        orderedParameters.put( adminAPIService.getMethod(), "getCustomTagPaths" ); //$NON-NLS-1$
        orderedParameters.put( adminAPIService.getArguments(), "" ); //$NON-NLS-1$
        orderedParameters.put( adminAPIService.getAdminPassword(), server.getRdsPassWord() );
        try
        {
            byte[] wddxArray = adminAPIService.ExecuteRDSCommand( rdsServer, adminAPIService.getAdminAPI(),
                    orderedParameters );

            Vector result = unwrapWDDXPacketToArray( wddxArray );
            // toArray fills the exactly sized array in place; a non-String element throws
            // ArrayStoreException, which the catch below turns into null.
            String[] returnPaths = new String[result.size()];
            result.toArray( returnPaths );
            return returnPaths;
        }
        catch( Exception e )
        {
            ServerUtils.logConsole( server, com.adobe.ide.coldfusion.server.core.Messages.CFServerHelper_error_fetchMap );
            ServerUtils.logException( e );
            return null;
        }
    }

    /**
     * Sets a directory mapping on the server.
     * 
     * @param server
     * @param mapName
     * @param mapLocation
     * @return
     */
    public static String setServermapping( CFServerInfo server, String mapName, String mapLocation )
    {
        // Only a server whose getSrvStatus() returns 2 is contacted; any other status returns null
        // at once.
        if( server.getSrvStatus() != 2 )
        {
            return null;
        }

        String RDS_COMMAND_STRING_ADMINAPI = "ADMINAPI"; //$NON-NLS-1$
        // get the appropriate RDS server


        RDSServer rdsServer = RDSServerManager.getServerFromDescription( server.getServerName() );
        if( rdsServer == null )
        {
            return null;
        }

        IDEAdminAPIServices adminAPIService = new IDEAdminAPIServices();

        HashMap orderedParameters = new HashMap();
        orderedParameters.put( adminAPIService.getServiceName(), "cfide.adminapi.extensions" ); //$NON-NLS-1$
        orderedParameters.put( adminAPIService.getMethod(), "setMapping" ); //$NON-NLS-1$
        // Name and path are joined as "MAPNAME:<name>;MAPPATH:<path>", so mapName "/lib" with
        // mapLocation "/opt/lib" sends "MAPNAME:/lib;MAPPATH:/opt/lib".
        orderedParameters
                .put( adminAPIService.getArguments(), "MAPNAME:" + mapName + ";" + "MAPPATH:" + mapLocation ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        orderedParameters.put( adminAPIService.getAdminPassword(), server.getRdsPassWord() );
        try
        {
            byte[] wddxArray = adminAPIService.ExecuteRDSCommand( rdsServer, adminAPIService.getAdminAPI(),
                    orderedParameters );

            Hashtable unwrapped = unwrapWDDXPacketToHashTable( wddxArray );

            // Returns the reply's value under mapName; every failure, including a non-table reply,
            // returns null without logging.
            return (String) unwrapped.get( mapName );
        }
        catch( Exception e )
        {
            return null;
        }
    }

    /**
     * Deletes a mapping only after a separate getMappings round trip confirms the name exists, so
     * an unknown name returns null without sending deleteMapping.
     */
    public static String removeServermapping( CFServerInfo server, String mapName )
    {
        String RDS_COMMAND_STRING_ADMINAPI = "ADMINAPI"; //$NON-NLS-1$
        // get the appropriate RDS server
        RDSServer rdsServer = RDSServerManager.getServerFromDescription( server.getServerName() );
        if( rdsServer == null )
        {
            return null;
        }

        // check if a mapping by this name exists
        String mapLocation = getServermapping( server, mapName );
        if( mapLocation == null )
        {
            return null;
        }

        IDEAdminAPIServices adminAPIService = new IDEAdminAPIServices();

        HashMap orderedParameters = new HashMap();
        orderedParameters.put( adminAPIService.getAdminServices(), "cfide.adminapi.extensions" ); //$NON-NLS-1$
        orderedParameters.put( adminAPIService.getMethod(), "deleteMapping" ); //$NON-NLS-1$
        // Unlike setServermapping, the bare map name is sent as the arguments value.
        orderedParameters.put( adminAPIService.getArguments(), mapName );
        orderedParameters.put( adminAPIService.getAdminPassword(), server.getRdsPassWord() );
        try
        {
            byte[] wddxArray = adminAPIService.ExecuteRDSCommand( rdsServer, adminAPIService.getAdminAPI(),
                    orderedParameters );

            Hashtable unwrapped = unwrapWDDXPacketToHashTable( wddxArray );

            // Returns the reply's value under mapName, or null silently on any failure.
            return (String) unwrapped.get( mapName );
        }
        catch( Exception e )
        {
            return null;
        }
    }

    /**
     * Reads the mappings from the server and returns the mapped location for
     * mapName, if it exists.
     * 
     * @param server
     * @param mapName
     * @return
     */
    private static String getServermapping( CFServerInfo server, String mapName )
    {
        // Each call fetches the whole mapping table; null means either the fetch failed or the
        // name has no mapping.
        Hashtable mappings = getServermapping( server );
        if( mappings == null )
        {
            return null;
        }
        return (String) mappings.get( mapName );
    }

    /**
     * returns current date in the specified formatting style
     * 
     * @param dateFormat
     * @return
     */
    private static String now( String dateFormat )
    {
        // A new SimpleDateFormat per call avoids sharing that class, which is not thread-safe; an
        // invalid pattern throws IllegalArgumentException.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat( dateFormat );
        return sdf.format( cal.getTime() );
    }

    /**
     * returns the debugging log directory from the server configuration
     * 
     * @param server
     * @return
     */
    public static String getServerLoggingDirectory( CFServerInfo server )
    {
        // Asks the admin API's debugging component for the LogDirectory property and returns it as
        // a String.
        String RDS_COMMAND_STRING_ADMINAPI = "ADMINAPI"; //$NON-NLS-1$
        // get the appropriate RDS server
        RDSServer rdsServer = RDSServerManager.getServerFromDescription(server.getServerName());

        if (rdsServer == null) {
			return null;
		}

        IDEAdminAPIServices adminAPIService = new IDEAdminAPIServices();
        HashMap map = new HashMap();
        map.put("propertyName", "LogDirectory"); //$NON-NLS-1$ //$NON-NLS-2$
        HashMap orderedParameters = new HashMap();
        orderedParameters.put(adminAPIService.getServiceName(), "cfide.adminapi.debugging"); //$NON-NLS-1$ 
        orderedParameters.put(adminAPIService.getMethod(), "getLogProperty"); //$NON-NLS-1$ 
        // The property is passed as the single "propertyName:LogDirectory" argument string.
        orderedParameters.put(adminAPIService.getArguments(), "propertyName" + ":" + "LogDirectory"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        
        orderedParameters.put(adminAPIService.getAdminPassword(), server.getRdsPassWord());
        
        try
        {
            byte[] wddxArray = adminAPIService.ExecuteRDSCommand( rdsServer, adminAPIService.getAdminAPI(),
                    orderedParameters );
            
            // An empty string and a non-String reply both come back as null, the same value
            // returned after a logged failure.
            String result = unwrapWDDXPacketToString( wddxArray );
            if (result == null || result.equals("")) {//$NON-NLS-1$  
				return null;
			} else {
				return result;
			}
        }
        catch( Exception e )
        {
            ServerUtils.logConsole( server, com.adobe.ide.coldfusion.server.core.Messages.CFServerHelper_error_LogDir );
            ServerUtils.logException( e );
            return null;
        }
    }

    /**
     * Public entry point that resolves the server by name first; an unregistered name throws
     * RDSCommandException.
     */
    public static RDSTable getTableDetails( String serverName, String datasource, String tableName )
            throws Exception
    {

        return getRDSTableDetails( serverName, datasource, tableName );
    }

    /**
     * Lists a data source's tables with command code 1 and fetches full details for each. Every
     * table costs two more commands in getRDSTable, so five tables mean eleven round trips. A null
     * or empty reply gives an empty list, never null.
     */
    public static ArrayList<RDSTable> getTables( RDSServer rdsServer, String dataSourceName )
    {

        ArrayList<RDSTable> result = new ArrayList<RDSTable>();

        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put( "DATASOURCE_NAME", dataSourceName ); //$NON-NLS-1$

        Vector tableVector = RDSCommandProcessor.ExecuteCommand( rdsServer, DatabaseService.SERVICE_DATABASE,
                (byte) 1, params );
        if( tableVector == null || tableVector.size() == 0 )
            return result;

        for( int i = 0; i < tableVector.size(); i++ )
        {
            // Each row is split into fields; index 2 holds the table name and index 3 the type.
            Vector tableNameVector = RDSServerManager.convertResponseStringToVector( (String) tableVector
                    .get( i ) );

            // Rows whose type equals "system table", ignoring case, are skipped; the size check
            // guards only this comparison, and the reads below still use index 3.
            if( (tableNameVector.size() > 3) && tableNameVector.get( 3 ).toString().equalsIgnoreCase( "system table" ) )//$NON-NLS-1$
            {
                continue;
            }

            String type = (String) tableNameVector.get( 3 );
            String tableName = (String) tableNameVector.get( 2 );
            RDSTable table = getRDSTable( rdsServer, dataSourceName, tableName );
            if( table != null )
                result.add( table );
        }

        return result;
    }

    private static RDSTable getRDSTableDetails( String serverName, String datasource, String tableName )
            throws Exception
    {
        RDSServer rdsServer = RDSServerManager.getServerFromDescription( serverName );
        if( rdsServer == null )
        {
            // The message text is looked up under the "ServerNotFound" key.
            throw new RDSCommandException( Messages.getString( "ServerNotFound" ) ); //$NON-NLS-1$
        }
        return getRDSTable( rdsServer, datasource, tableName );
    }
    
    /**
     * Builds an RDSTable from command code 2 column rows, then flags primary keys. A null reply
     * throws on v.size(), and a row whose numeric fields do not parse throws NumberFormatException
     * out of this method.
     */
    public static RDSTable getRDSTable( RDSServer rdsServer, String datasource, String tableName )
    {
        HashMap params = new HashMap();
        params.put( "DATASOURCE_NAME", datasource ); //$NON-NLS-1$
        params.put( "TABLE_NAME", tableName ); //$NON-NLS-1$

        Vector v = RDSCommandProcessor.ExecuteCommand( rdsServer, DatabaseService.SERVICE_DATABASE, (byte) 2,
                params );

        RDSTable table = new RDSTable( tableName );

        for( int i = 0; i < v.size(); i++ )
        {
            Vector columnInfo = RDSServerManager.convertResponseStringToVector( (String) v.get( i ) );
            // Rows without exactly eleven fields give null and are left out of the table.
            RDSColumn column = getRDSColumnInfo( columnInfo );
            if( column != null )
            {
                table.addColumn( column );
            }
        }

        // Key lookup resolves the server again by its description, so if nothing is registered
        // under that description no column is flagged.
        List<String> primaryKeys = getPrimaryKeysForTable( rdsServer.getDescription(), datasource, tableName );
        if( primaryKeys != null && primaryKeys.size() > 0 )
        {
            RDSColumn tempColumn = null;
            for( int i = 0; i < primaryKeys.size(); i++ )
            {
                String key = primaryKeys.get( i );
                tempColumn = new RDSColumn();
                tempColumn.setName( key );
                // A probe column carrying only the name is passed to contains and indexOf, so a
                // key matches only when RDSColumn's equals accepts it; keys without a matching
                // column are neither flagged nor added.
                if( table.getColumns().contains( tempColumn ) )
                {
                    int index = table.getColumns().indexOf( tempColumn );
                    RDSColumn column = table.getColumns().get( index );
                    column.setPrimaryKey( true );
                    table.addPrimaryKey( key );
                }
            }
        }
        return table;
    }

    /**
     * Runs command code 3 and collects field 3 of each row. Returns null, never an empty list, for
     * an unregistered server, an empty reply or any Throwable, which is logged.
     */
    public static List<String> getPrimaryKeysForTable( String serverName, String datasource, String tableName )
    {
        RDSServer rdsServer = RDSServerManager.getServerFromDescription( serverName );
        if( rdsServer == null )
        {
            return null;
        }

        HashMap params = new HashMap();
        params.put( "DATASOURCE_NAME", datasource ); //$NON-NLS-1$
        params.put( "TABLE_NAME", tableName ); //$NON-NLS-1$
        try
        {
            Vector v = RDSCommandProcessor.ExecuteCommand( rdsServer, DatabaseService.SERVICE_DATABASE,
                    (byte) 3, params );
            if( v == null || v.size() <= 0 )
            {
                return null;
            }
            List<String> keys = new ArrayList<String>();
            for( int i = 0; i < v.size(); i++ )
            {
                Vector infoVector = RDSServerManager.convertResponseStringToVector( (String) v.get( i ) );
                // A row with fewer than four fields throws here, and the Throwable catch then
                // discards every key already collected.
                keys.add( (String) infoVector.get( 3 ) );
            }
            return keys;
        }
        catch( Throwable t )
        {
            CFLanguageServerGateway.logException( com.adobe.ide.coldfusion.server.core.Messages.CFServerHelper_error_getPK, t );

            return null;
        }
    }
    
    /**
     * Same flow as getPrimaryKeysForTable but with command code 8 and the foreign-key error
     * message; field 3 of each row is collected.
     */
    public static List<String> getForeignKeysForTable( String serverName, String datasource, String tableName )
    {
        RDSServer rdsServer = RDSServerManager.getServerFromDescription( serverName );
        if( rdsServer == null )
        {
            return null;
        }

        HashMap params = new HashMap();
        params.put( "DATASOURCE_NAME", datasource ); //$NON-NLS-1$
        params.put( "TABLE_NAME", tableName ); //$NON-NLS-1$
        try
        {
            Vector v = RDSCommandProcessor.ExecuteCommand( rdsServer, DatabaseService.SERVICE_DATABASE,
                    (byte) 8, params );
            if( v == null || v.size() <= 0 )
            {
                return null;
            }
            List<String> keys = new ArrayList<String>();
            for( int i = 0; i < v.size(); i++ )
            {
                Vector infoVector = RDSServerManager.convertResponseStringToVector( (String) v.get( i ) );
                keys.add( (String) infoVector.get( 3 ) );
            }
            return keys;
        }
        catch( Throwable t )
        {
            CFLanguageServerGateway.logException( com.adobe.ide.coldfusion.server.core.Messages.CFServerHelper_error_getFK, t );

            return null;
        }
    }

    /**
     * Converts one eleven-field column row; any other size, or a null vector, gives null. Field 3
     * is the name, 5 the type, 6 the length, 4 a numeric code mapped through DBUtil and also
     * stored as the Java type text, and 10 equal to 1 marks it nullable. For fields 3 to 6 of
     * "ID", "4", "INTEGER", "10" and field 10 "0", the column is ID, INTEGER, length 10, Java type
     * "4", not nullable.
     */
    private static RDSColumn getRDSColumnInfo( Vector infoVector )
    {
        RDSColumn column = null;
        if( infoVector != null && infoVector.size() == 11 )
        {

            column = new RDSColumn();
            // Appending "" turns a null field into the text "null" instead of throwing.
            column.setName( infoVector.get( 3 ) + "" ); //$NON-NLS-1$
            column.setType( infoVector.get( 5 ) + "" ); //$NON-NLS-1$
            column.setLength( infoVector.get( 6 ) + "" ); //$NON-NLS-1$
            // Fields 4 and 10 must be numeric Strings; anything else throws NumberFormatException
            // or ClassCastException to the caller.
            int fieldType = Integer.parseInt( (String) infoVector.get( 4 ) );
            column.setCfType( DBUtil.getCFTypeFromDB( fieldType ) );
            column.setCfSQLType( DBUtil.getCFSqlTypeFromDB( fieldType ) );
            column.setJavaType( fieldType + "" ); //$NON-NLS-1$
            column.setNullable( Integer.parseInt( (String) infoVector.get( 10 ) ) == 1 );
        }
        return column;
    }
}
