/*
 * Supports ORM code assist for CFML by finding the Application.cfc that governs a file, checking
 * its this.ormenabled value, and resolving entity names to persistent CFC paths through a cache
 * keyed by that Application.cfc path. Public change methods hand CFC and folder events to an
 * updater thread pool, and the package-private handlers edit or clear the cached entity lists. A
 * timed entity lookup runs on a separate thread and returns its answer through a shared list using
 * wait/notify. A static map of application paths being scanned stops two scans of the same
 * application from running at once. The same class also builds completion lists for ORM settings,
 * datasources and tables.
 */
package com.adobe.editor.cfml.util.orm;

import com.adobe.coldfusion.db.DataSource;
import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.CFProjectProperties;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.adobe.editor.cfml.codeassist.CAHelperForCFC;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.codeassist.CodeAssistResult;
import com.adobe.editor.cfml.codeassist.CodeAssistResultCategory;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDOMUtilsThreadLocal;
import com.adobe.editor.cfml.model.NodeInfo;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.CFMLParser;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.util.ApplicationCfmFinder;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.editor.contribution.CFBContributionUtils;
import com.adobe.editor.contribution.IDatabaseContributor;
import com.adobe.editor.contribution.IServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ORMUtils {
	/**
	 * Entity lists keyed by Application.cfc path, shared by the lookups and the change handlers;
	 * the folder handlers lock on this object while they remove entries.
	 */
	private static ORMEntitiesCache ormEntityCache = new ORMEntitiesCache();
	/**
	 * The public update, remove and refresh methods pass their requests to this pool instead of
	 * editing the cache on the caller's thread.
	 */
	static ORMEntityUpdaterThreadPool ormEntityUpdaterThreadPool = new ORMEntityUpdaterThreadPool();
	/**
	 * Set by init; it only makes repeated init calls return early.
	 */
	private static boolean initilized = false;
	
	public static final String ormCFCTypeStr = "ormcfc";
	
	/**
	 * Acts as a set of Application.cfc paths whose entity scan is in progress, with each key
	 * mapped to itself; every access synchronizes on the map.
	 */
	private static Map<String, String> appCFCProcessingMap = new HashMap<String, String>();
	/**
	 * Setting names offered by getORMSettingProposals, matched against a lowercased prefix.
	 */
	private static final String[] ormSettings = { "autogenmap", "cacheconfig", "cacheprovider", "catalog", "cfclocation", "datasource", "dbcreate", "dialect", "eventHandling", "flushatrequestend", "logSQL", "ormconfig", "savemapping", "schema", "secondarycacheenabled",  "sqlscript" , "useDBForMapping", "eventhandler", "autoManageSession", "skipCFCWithError"};
	
	/**
	 * Synchronized, so concurrent first calls set the flag once.
	 */
	public static synchronized void init() {
		if(initilized)
			return;
		initilized = true;
	}
	/**
	 * Returns the cached ORM entities of the application the parsed file belongs to
	 * @param parser CFMLparser holding the file info
	 * @return the entities, or null if there is no Application.cfc or ORM is not enabled in it
	 */
	public static ArrayList<ORMEntityInfo> getORMEntities(CFMLParser parser) {
		String appCFCPath = getAppCFCPath(parser);
		// An Application.cfm match is rejected, so entities come only from an Application.cfc
		// whose this.ormenabled is truthy; that check reparses the file on every call.
		if (appCFCPath == null 
				|| appCFCPath.toLowerCase().endsWith("cfm")
				|| !isORMEnabledInApplicationCFC(appCFCPath) )
			return null;

		return ormEntityCache.getEntities(appCFCPath);
	}
	/**
	* Gets path to application.cfc for a running cfml domain
	*/
	public static String getAppCFCPath(CFMLParserBase parser){
		// The path the parser already recorded wins; a search from the file's own path runs only
		// when that path is null.
		String appCFCPath = parser.getApplicationCfmPath();
		if(appCFCPath == null)
			appCFCPath = ApplicationCfmFinder.searchApplicationCFM(parser.getFilePath());

		return appCFCPath;
	}

	public static void updateORMCFC(String path) {
		// The extension check ignores case, so "User.CFC" passes; other files are ignored.
		if(!path.toLowerCase().endsWith("cfc"))
			return;
		
		// The false flag means update; removeORMCFC passes true to mark a deletion.
		ormEntityUpdaterThreadPool.updateCFC(path, false);
	}
	
	public static void removeORMCFC(String path) {
		if(!path.toLowerCase().endsWith("cfc"))
			return;
		
		ormEntityUpdaterThreadPool.updateCFC(path, true);
	}
	
	public static void refreshORMFolder(String folderPath) {
		ormEntityUpdaterThreadPool.refreshORMfolder(folderPath);
	}
	
	public static void deleteORMfolder(String folderPath) {
		ormEntityUpdaterThreadPool.deleteORMfolder(folderPath);
	}
	
	public static void refreshProject(Project project) {
		ormEntityUpdaterThreadPool.refreshProject(project);
	}
	
	public static String getCFCPathFromEntityName(CFMLParserBase parser, final String entityName) {
		// Uses a default wait of 5000 ms.
		return getCFCPathFromEntityName(parser, entityName,5000);
	}

	public static boolean isORMEnabledInApplicationCFC(String appCFCPath){
		// The value is read by reparsing the Application.cfc; if the variable is not assigned
		// there, ORM counts as disabled.
		String ormEnablesValue = getAppCFCThisScopeVariableValue(appCFCPath, "this.ormenabled");
		if (ormEnablesValue == null)
			return false;
		ormEnablesValue = ormEnablesValue.toLowerCase();
		// Only "false", "0" or "no", in any case, disable ORM; any other text, such as "true" or
		// "yes", enables it.
		if (ormEnablesValue.equals("false") || ormEnablesValue.equals("0") || ormEnablesValue.equals("no"))
			return false;
		
		return true;
	}
	/**
	 * <p> Returns CFC path of an ORM persistent cfc by given entityname</p>
	 * <p><strong>Note:</strong> The function tries to lookup for the ORM cfc within given time(timeout). if timed out, returns <code>null</code></p>
	 * @param parser
	 * @param entityName Entity Name of the persistent cfc
	 * @param timeout milliseconds to wait for the lookup; 0 or less looks up on the calling thread
	 * @return the cfc path, or null if not found or timed out
	 */
	public static String getCFCPathFromEntityName(CFMLParserBase parser, final String entityName, final int timeout) {
		final String appCFCPath = getAppCFCPath(parser);
		if (appCFCPath == null || !isORMEnabledInApplicationCFC(appCFCPath))
			return null;

		final ArrayList<ORMEntityInfo> entities =ormEntityCache.getEntities(appCFCPath);
		if (entities == null) 
			return null;
		String cfcPath = null;
				
		// A non-positive timeout runs the search on the calling thread with no result holder.
		if(timeout <= 0){
			cfcPath = getCFCPathFromEntityName(entityName, entities, appCFCPath, null);
		} else{
			// The worker always leaves exactly one element here, a path or "" for none, and then
			// calls notifyAll.
			final ArrayList<String> resultHolder = new ArrayList<String>();
			Thread th = new Thread(){
				@Override
				public void run() {
					getCFCPathFromEntityName(entityName, entities, appCFCPath, resultHolder);
				}
			};
			th.start();

			// The list is checked before waiting because the worker may already have finished and
			// notified; without this check the notification would be missed and the caller would
			// wait the full timeout.
			synchronized(resultHolder){
				if(resultHolder.size() > 0)
					cfcPath = resultHolder.get(0);
				else{
					try{
						// Waits at most timeout ms; after a timeout or interrupt the list is still
						// empty and the result is null, while the worker keeps running.
						resultHolder.wait(timeout);
					} catch(InterruptedException e){
					}
					
					if((resultHolder.size() == 0))
						cfcPath = null;
					else
						cfcPath = resultHolder.get(0);
				}
			}

			// "" is the worker's marker for a missing or skipped entity, so it becomes null.
			if(cfcPath != null && cfcPath.length() == 0)
				cfcPath = null;
		}

		return cfcPath;
	}

	/**
	 * Returns the matching CFC path or null, and fills resultHolder when one is given, so the
	 * timed caller always wakes with a value.
	 */
	private static String getCFCPathFromEntityName(String entityName, ArrayList<ORMEntityInfo> entities, String appCFCPath, ArrayList<String> resultHolder){
		boolean processComplete = false;

		try{
			// If another scan of the same application is running, this returns null at once, and
			// the timed caller then receives "".
			synchronized(appCFCProcessingMap){
				if (appCFCProcessingMap.containsKey(appCFCPath))
					return null;

				appCFCProcessingMap.put(appCFCPath, appCFCPath);
			}
		
			for (int i = 0 ; i < entities.size(); i++) {
				ORMEntityInfo entity = entities.get(i);
				// Entity names match case-insensitively and the first match wins, so "user" finds
				// entity "User".
				if (entityName.equalsIgnoreCase(entity.getEntityName())) {
					if (resultHolder != null){
						synchronized(resultHolder){
							resultHolder.add(entity.getCfcPath());
						}
					}
					processComplete = true;
					return entity.getCfcPath();
				}
			}

			processComplete = true;
			return null;
		} finally {
			// processComplete stays false on the early duplicate return, so this call does not
			// remove the marker owned by the scan that is still running.
			if (processComplete){
				synchronized(appCFCProcessingMap){
					appCFCProcessingMap.remove(appCFCPath);
				}
			}
			
			// The list is padded with "" when no path was added, so a waiting caller can tell "not
			// found" from a timeout.
			if(resultHolder != null){
				synchronized(resultHolder){
					if(resultHolder.size() == 0)
						resultHolder.add("");

					resultHolder.notifyAll();
				}
			}
		}
	}

	public static boolean addORMEntity(CFMLParser parser, String cfcPath) {
		// Uses the parser's recorded application path without the fallback search.
		return ormEntityCache.addEntity(parser.getApplicationCfmPath(), cfcPath);
	}

	public static boolean addORMEntity(String cfcPath) {
		// The owning Application.cfc is found by searching from the CFC's own path.
		String appCFCPath = ApplicationCfmFinder.searchApplicationCFM(cfcPath);
		return ormEntityCache.addEntity(appCFCPath, cfcPath);
	}

	/**
	 * This function reads the ORM cfc and returns the entity name found in the file 
	 * @param ormCFCPath
	 * @return the entity name, or null if the cfc is not persistent
	 */
	public static String getORMEntityName(String ormCFCPath) {
		try {
			// Any parse or attribute failure below is caught and reported as null.
			TagNode cfcNode = CAHelperForCFC.getComponentNode(ormCFCPath);
			if (cfcNode == null)
				return null;
	
			String entityName = cfcNode.getAttributeValue("entityname");
			String persistentStr = cfcNode.getAttributeValue("persistent");
	
			// Without an entityname attribute the file's base name is used, e.g.
			// "/app/model/User.cfc" gives "User". This needs a separator and a dot after position
			// 0.
			if (entityName == null) {
				int index = ormCFCPath.lastIndexOf(File.separatorChar);
				int index1 = ormCFCPath.lastIndexOf('.');
	
				if (index >= 0 && index1 > 0) {
					entityName = ormCFCPath.substring(index + 1, index1);
				}
			}
	
			// A component without a persistent attribute is never treated as an entity.
			if (persistentStr == null || entityName == null)
				return null;
	
			persistentStr = persistentStr.toLowerCase();
			// Only "false" or "no" reject the component, so "true", "yes" or any other value keeps
			// it persistent.
			if (persistentStr.equalsIgnoreCase("false") || persistentStr.equalsIgnoreCase("no"))
				return null;
	
			return entityName;
		} catch (Exception e) {
			return null;
		}
	}

	static void updateORMCFCHandler(String cfcPath, boolean isDeleted) {
		String pathToLookupAppCFC = cfcPath;
		// A deleted CFC no longer exists, so the Application.cfc search starts from its parent
		// folder; an updated one is searched from its own path.
		if(isDeleted)
			pathToLookupAppCFC = cfcPath.substring(0, cfcPath.lastIndexOf(File.separatorChar));

		String appCFCPath = ApplicationCfmFinder.searchApplicationCFM(pathToLookupAppCFC);
		if (appCFCPath == null) 
			return;

		File cfcFile = new File(cfcPath);
		try{
			// The path is canonicalized so it compares in the same form as cached paths; if that
			// fails the path is kept as given.
			cfcPath = cfcFile.getCanonicalPath();
		}catch(Exception e){}

		ArrayList<ORMEntityInfo> entities = ormEntityCache.getEntities(appCFCPath);
		if (entities == null)
			return;

		for (int i = 0; i < entities.size(); i++) {
			ORMEntityInfo entityInfo = entities.get(i);
			// Paths compare case-insensitively.
			if (!entityInfo.getCfcPath().equalsIgnoreCase(cfcPath))
				continue;

			if(isDeleted){
				// Removal is followed by the break below, so the index shift cannot skip an entry.
				entities.remove(i);
			} else {
				String entityName = getORMEntityName(cfcPath);
				// The entity name is read again after the change; if the CFC no longer yields a
				// non-empty name, its entry is dropped instead of renamed.
				entityName = CommonEditorUtils.trimQuotes(entityName, true);
	
				if (entityName == null || entityName.length() == 0) {
					entities.remove(i);
				} else {
					entityInfo.setEntityName(entityName);
				}
			}
			break;
		}
	}

	/**
	 * Drops the whole cached list of the application that owns this folder, then recurses into
	 * each subfolder, so an Application.cfc nested deeper has its entry cleared too.
	 */
	static void ormFolderRefreshedHandler(String folderPath) {
		File folder = new File(folderPath);
		if(!folder.exists() || !folder.isDirectory())
			return;

		try{
			folderPath = folder.getCanonicalPath();
		} catch(Exception e){}
		
		String appCFCPath = ApplicationCfmFinder.searchApplicationCFM(folderPath);
		if (appCFCPath == null)
			return;

		synchronized (ormEntityCache) {
			ormEntityCache.remove(appCFCPath);
		}

		File[] children = folder.listFiles();
		for (int i = 0; i < children.length; i++) {
			File childFile = children[i];
			if (!childFile.isDirectory())
				continue;

			// A failure in one subfolder is ignored so the remaining siblings are still processed.
			try {
				String path = childFile.getAbsolutePath();
				ormFolderRefreshedHandler(path);
			} catch (Exception e) {
			}
		}
	}

	public static void projectRefreshHandler(Project project) {
		try {
			ormFolderRefreshedHandler(project.getAbsolutePath());
		} catch (Exception e) {
		}
	}

	/**
	 * Only entityLoad, entityNew and entityLoadByPK, in any case, are resolved; the result is
	 * {ormCFCTypeStr, cfcPath} or null.
	 */
	public static String[] getEntityName(ASTruntimeCall runtimeCall, CFMLDOMManager domManager) {
		String functionName = runtimeCall.getFunctionName();
		if (!functionName.equalsIgnoreCase("entityload")
				&& !functionName.equalsIgnoreCase("entityNew")
				&& !functionName.equalsIgnoreCase("entityLoadByPK"))
			return null;

		return getEntityNameHelper(runtimeCall, domManager, functionName);
	}

	/**
	 * Helper function for getEntityName
	 * @param runtimeCall
	 * @param domManager
	 * @param functionName
	 * @return type and cfc path of the entity, or null
	 */
	private static String[] getEntityNameHelper(ASTruntimeCall runtimeCall, CFMLDOMManager domManager, String functionName) {
		String varName = null;
		// The "variable_name" entry, as set by getORMCFCFromRuntimeCall, names the variable that
		// receives this call.
		Map info = CFMLDOMUtilsThreadLocal.getAdditionalInfo();
		if (info != null) {
			varName = (String) info.get("variable_name");
		}

		ASTfuncparams params = runtimeCall.getParameters();
		if (params == null || params.getParamCount() == 0)
			return null;

		SimpleNode paramNode = (SimpleNode) params.jjtGetChild(0);
		// The first argument's text is taken as the entity name.
		String entityName = CFMLDOMUtils.getNodeText(paramNode, true);

		// With a known target variable, an entityLoad's result shape must fit the variable: a
		// non-unique load must go to a name containing '[', and a unique one must not. For
		// example, entityLoad("User", {}, true) assigned to "u" resolves, but without the third
		// argument it does not. The unique flag is read only when exactly three arguments are
		// given.
		if (functionName.equalsIgnoreCase("entityLoad") && varName != null) {
			boolean isUnique = false;
			if (params.getParamCount() == 3) {
				// unique is given.
				paramNode = (SimpleNode) params.jjtGetChild(2);
				String nodeValue = CFMLDOMUtils.getNodeText(paramNode, true);
				if ("true".equalsIgnoreCase(nodeValue) || "yes".equalsIgnoreCase(nodeValue) || "1".equalsIgnoreCase(nodeValue))
					isUnique = true;
			}

			if (!isUnique) {
				// entityLoad returns not unique result; so it should go to array
				if (varName.indexOf('[') < 0) // means it is not going to array
					return null;
			} else if (varName.indexOf('[') >= 0) // it is going to array
				return null;
		}

		String cfcPath = null;
		if (entityName != null && entityName.length() > 0) {
			// This lookup waits the default 5000 ms.
			cfcPath =getCFCPathFromEntityName(domManager.getParser(), entityName);
		}

		if (cfcPath != null) {
			return new String[] { ormCFCTypeStr, cfcPath };
		}

		return null;
	}

	/**
	 * The RDS server name comes from the current editor's project settings; with no editor,
	 * project, server or RDS contributor, or no tables, the result is null.
	 */
	public static ArrayList<String> getTables(CFMLParserBase parser, String startingText, String dsName) {
		if (dsName == null)
			return null;

		String serverName = null;
		CFMLEditorContext editor = CFMLEditorContext.getCurrentEditor();
		if(editor == null)
			return null;
		
		Project project = editor.getProject();
		if (project != null) {
			CFProjectProperties properties = project.getProjectProperties();
			if (properties != null && properties.srvName != null && properties.srvName.length() > 0) {
				IServerInfo serverInfo = CFBContributionUtils.getServer(properties.srvName);
				serverName = serverInfo.getRDSServerName();
			}
		}
		
		if(serverName == null)
		 	return null;
		
		IDatabaseContributor dbContributor = CFBContributionUtils.getRDSDBContributor();
		if(dbContributor == null)
			return null;

		ArrayList<String> tables = dbContributor.getTables(serverName, dsName); 
		if(tables == null || tables.size() == 0)
			return null;
		
		ArrayList<String> result = new ArrayList<String>();		
		// A blank startingText lists all tables; otherwise the match is a case-insensitive prefix,
		// e.g. "us" matches "Users" and "USER_ROLES". If nothing matches, the list is empty rather
		// than null.
		if(startingText != null){
			if(startingText.trim().length() == 0)
				startingText = null;
			else 
				startingText = startingText.toLowerCase();
		}
		
		for(int i = 0; i < tables.size(); i++){
			String tableName = tables.get(i);
			if((startingText != null && tableName.toLowerCase().startsWith(startingText)) || startingText == null)
				result.add(tableName);
		}
		
		return result;
	}

	public static String getDatasourceName(CFMLParserBase parser) {
		String appCfc = getAppCFCPath(parser);
		if (appCfc == null)
			return null;

		// The datasource is the Application.cfc's this.datasource assignment.
		return getAppCFCThisScopeVariableValue(appCfc, "this.datasource"); 
	}


	/**
	 * Gets the value of a variable in this scope of App CFC.
	 * 
	 * @return the variable value, or null if not found
	 */
	public static String getAppCFCThisScopeVariableValue(String appCFCPath, String thisScopeVarName) {
		CFMLDOMManager appCFCDomManager = null;
		
		try {
			// The file is parsed fresh from disk on each call with a 5000 timeout argument; a
			// missing file or parse error is swallowed and gives null.
			appCFCDomManager = new CFMLDOMManager();
			try (FileInputStream appCFCStream = new FileInputStream(appCFCPath)) {
				appCFCDomManager.buildCFMLDOM(appCFCStream, 5000, false);
			}
			CFMLParserBase appCfcParser = appCFCDomManager.getParser();
			ArrayList<VariableAssignmentInfo> variables = appCfcParser.getAllVariables();     
			if (variables == null)
				return null;
			
			for (int i = 0; i < variables.size(); i++) {
				VariableAssignmentInfo varInfo = variables.get(i);
				SimpleNode lVal = varInfo.lval;
				// Assignments inside a function are skipped, so only top-level assignments count.
				if(lVal.getFunctionDef() != null)
					continue;
				
				String varName = CFMLDOMUtils.getNodeText(lVal);
				// The whole left-hand text is compared without case, so "THIS.ORMEnabled" matches
				// "this.ormenabled"; the first match wins.
				if(varName.equalsIgnoreCase(thisScopeVarName))
					return CFMLDOMUtils.getVariableValue(varInfo);
			}
		} catch (Exception e) {
		}
		
		return null;
	}

	public static String getCFServerName(){
		String serverName = null;
		CFMLEditorContext editor = CFMLEditorContext.getCurrentEditor();
		if(editor == null)
			return null;
		Project project = editor.getProject();
		if (project != null) {
			CFProjectProperties properties = project.getProjectProperties();
			if (properties != null && properties.srvName != null && properties.srvName.length() > 0) {
				// Unlike getTables, which asks IServerInfo for its RDS server name, this returns
				// the description of the configured server's RDS server.
				CFServerInfo serverInfo = CFServerManager.getInstance().getServerInfo(properties.srvName);
				serverName = serverInfo.getRDSServer().getDescription();
			}
		}
		
		return serverName;
	}
	
	public static ArrayList<String> getDatasources(String startingText) {
		String serverName = getCFServerName();
		if(serverName != null) {
			IDatabaseContributor dbContributor = CFBContributionUtils.getDBContributor("rds");			
			List<DataSource> dataSources = dbContributor.getDataSources(serverName);
			
			if(dataSources == null || dataSources.size() == 0)
				return null;
			
			ArrayList<String> result = new ArrayList<String>();
			// Filters like getTables: a blank prefix keeps all names, otherwise a case-insensitive
			// prefix test, e.g. "ma" keeps "MainDB".
			if(startingText != null){
				if(startingText.trim().length() == 0)
					startingText = null;
				else 
					startingText = startingText.toLowerCase();
			}
			
			for(int i = 0; i < dataSources.size(); i++){
				String dsn = dataSources.get(i).name;
				if((startingText != null && dsn.toLowerCase().startsWith(startingText)) || startingText == null)
						result.add(dsn);
			}
			
			return result;
		}
		
		return null;
	}

	public static CodeAssistResult getORMSettingProposals(String prefix, SimpleNode node) {
		// An empty prefix is treated the same as no prefix, and the prefix is lowercased.
		if (prefix != null && prefix.length() == 0)
			prefix = null;

		if (prefix != null)
			prefix = prefix.toLowerCase();
		
		ArrayList<String> resultArray = new ArrayList<String>();
		for (int i = 0; i < ormSettings.length; i++) {
			if (prefix == null || ormSettings[i].startsWith(prefix))
				resultArray.add(ormSettings[i]);
		}
		
		if (resultArray.size() == 0)
			return null;

		ArrayList<NodeInfo> result = new ArrayList<NodeInfo>();
		// Each proposal carries the prefix length as its shift offset, e.g. 5 for "cache".
		int shiftOffset = prefix == null ? 0 : prefix.length();
		for (int i = 0; i < resultArray.size(); i++) {
			// A setting equal to the typed prefix is not proposed, so typing "schema" in full
			// gives an empty proposal list rather than null.
			if(resultArray.get(i).equalsIgnoreCase(prefix))
				continue;
			
			NodeInfo nodeInfo = new NodeInfo(node, 4, resultArray.get(i));
			nodeInfo.setShiftOffset(shiftOffset);
			result.add(nodeInfo);
		}
		
		return new CodeAssistResult(CodeAssistResultCategory.ORM_SETTINGS, result, true, prefix);
	}

	/**
	 * Gives entity-cfc if given runtime cfc follows these criteria: 1) It has
	 * lval .. i.e. get<PropertyName> is in following format: x = y. get<P>() 2)
	 * variable lval(y) resolves to orm persistent entity.. called 'src' 3)
	 * Property name (p) is a property of src.cfc with a cfc attribute; for
	 * one-to-many and many-to-many properties the result must go to an array,
	 * for the others it must not.
	 * 
	 * returns property cfc if exists else null.
	 * 
	 * @param runtimeCall
	 * @param domManager
	 * @return type and cfc path of the property entity, or null
	 */
	public static String[] getORMCFCFromRuntimeCall(ASTruntimeCall runtimeCall, CFMLDOMManager domManager) {
		VariableAssignmentInfo varInfo = CFMLDOMUtils.getVariableInfoFromRuntimeCall(runtimeCall, domManager);
		String functionName = runtimeCall.getFunctionName();
		/*
		 * function name should start with 'get'
		 */
		if (!functionName.toLowerCase().startsWith("get"))
			return null;

		if (varInfo == null)
			return null;

		// The caller's saved "variable_name" names the variable that receives this getter's
		// result; it decides below whether a collection or a single entity fits.
		Map oldThreadLocalInfo = CFMLDOMUtilsThreadLocal.getAdditionalInfo();
		String parentEtityVarName = null;
		if (oldThreadLocalInfo != null) {
			parentEtityVarName = (String) oldThreadLocalInfo.get("variable_name");
		}

		String[] varNames = CFMLDOMUtils.getVariableName(varInfo, false, domManager);
		if (varNames == null)
			return null;

		String varName = varNames[0];

		// The thread-local is pointed at this call's own variable while its component is resolved,
		// and the caller's value is put back afterwards.
		Map info = new HashMap();
		info.put("variable_name", varName);
		CFMLDOMUtilsThreadLocal.setAdditionalInfo(info);

		// If the call is the whole right-hand side, there is no object to resolve and null is
		// returned.
		if (varInfo.rval == runtimeCall)
			return null;

		String[] names = CFMLDOMUtils.getComponentName(varName, varInfo, domManager);

		CFMLDOMUtilsThreadLocal.setAdditionalInfo(oldThreadLocalInfo);
		if (names == null || names.length < 2)
			return null;

		// The second element is used as the path of the CFC that owns the getter.
		String path = names[1];

		CFMLDOMManager cfcDomManager = null;
		try {
			cfcDomManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(path);
		} catch (Exception e) {
		}
		
		if (cfcDomManager == null)
			return null;

		TagNode compNode = CAHelperForCFC.getComponentNode(cfcDomManager.getParser());
		if (compNode == null)
			return null;
		
		// The property name is the getter name without "get", e.g. "getOrders" gives "Orders".
		String propertyName = functionName.substring(3);
		String entityName = null;
		ArrayList<ASTcfproperty> properties = CAHelperForCFC.getComponentProperties(compNode);
		if (properties != null) {
			for (int i = 0; i < properties.size(); i++){
				ASTcfproperty prop = properties.get(i);
				String propName = prop.getAttributeValue("name");
				if (!propertyName.equalsIgnoreCase(propName)){
					continue;
				}
				
				String cfcName = prop.getAttributeValue("cfc");
				if (cfcName != null){
					entityName = cfcName;
				}
		
				String fieldType = prop.getAttributeValue("fieldtype");
				// one-to-many and many-to-many properties resolve only if the receiving variable
				// contains '[' or is unknown; other field types resolve only if it is unknown or
				// has no '[' after position 0. For example, "orders[1]" accepts a one-to-many
				// property but rejects a many-to-one one.
				if (fieldType != null && (fieldType.equalsIgnoreCase("one-to-many") || fieldType.equalsIgnoreCase("many-to-many"))) {
					if (parentEtityVarName == null || parentEtityVarName.indexOf('[') >= 0)
						break;
				} else{
					if (parentEtityVarName == null || parentEtityVarName.indexOf('[') <= 0)
						break;
				}

				return null;
			}
		}
		
		// When no property matches or the matching one has no cfc attribute, there is nothing to
		// resolve.
		if (entityName == null)
			return null;

		// The cfc attribute is resolved as an entity name in the application of the component that
		// owns the property.
		String cfcPath = getCFCPathFromEntityName(cfcDomManager.getParser(), entityName);
		if (cfcPath != null)
			return new String[] { ormCFCTypeStr, cfcPath };

		return null;
	}
	
	public static void onFileChanged(Resource resource, String type){
		File file = resource;
		if(resource == null || resource.getFileExtension() == null || !resource.getFileExtension().equalsIgnoreCase("cfc"))
			return;
		
		try{
			// The event type is lowercased, so "ADDED" works; types other than removed, updated
			// and added are ignored.
			switch(type.toLowerCase()){
				case "removed":
					ormEntityUpdaterThreadPool.remoceORMCFC(file.getCanonicalPath());
					break;
	
				case "updated":
					ormEntityUpdaterThreadPool.updateCFC(file.getCanonicalPath(), false);
					// an updated cfc is added again as well
				case "added":
					file.getCanonicalPath();
					ormEntityUpdaterThreadPool.addORMCFC(file.getCanonicalPath());
			}
		}catch(Exception e){}
	}
	
	/**
	 * For every application whose path lies under the folder, drops the resolved entities whose
	 * CFC also lies under it; unresolved entries and the application keys themselves remain.
	 */
	public static void deleteFolder(String folderPath) {
		synchronized (ormEntityCache) {
			Iterator<Map.Entry<String, ArrayList<ORMEntityInfo>>> it = ormEntityCache.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ArrayList<ORMEntityInfo>> entry = it.next();
				if (CFFileUtil.isChild(entry.getKey(), folderPath)) {
					Iterator<ORMEntityInfo> ormEntityInfoIterator = entry.getValue().iterator();
					while (ormEntityInfoIterator.hasNext()) {
						ORMEntityInfo orm = ormEntityInfoIterator.next();
						if (orm.isNameResolved()) {
							if (CFFileUtil.isChild(orm.getCfcPath(), folderPath)) {
								ormEntityInfoIterator.remove();
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Events for resources outside a project are ignored; the rest go to the pool as a folder
	 * refresh.
	 */
	private void onFolderChanged(Resource resource){
		Project project = resource.getProject();
		if(project == null)
			return;

		refreshORMFolder(resource.getAbsolutePath());
	}
}
