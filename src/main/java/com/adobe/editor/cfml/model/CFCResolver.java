package com.adobe.editor.cfml.model;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.CFCMappingInfo;
import com.adobe.coldfusion.ls.workspace.CFProjectProperties;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.parser.generated.ASTStructInitializer;
import com.adobe.editor.cfml.parser.generated.ASTarrayReference;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASToperator;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstructureReference;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.preferences.AdditionalSettingHandler;
import com.adobe.editor.cfml.util.ApplicationCfmFinder;
import com.adobe.editor.contribution.CFBContributionUtils;
import com.adobe.editor.contribution.IServerInfo;
import com.adobe.ide.coldfusion.common.util.PlatformUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Resolves CFC names to file paths through Application.cfc this.mappings, project CFC mappings,
 * server mappings and the server document root.
 */
public class CFCResolver {
    private static final String RESOLVE_APP_CFC_MAPPINGS = "resolve_app_cfc_mappings";
    private static final String RESOLVE_SERVER_CFC = "resolve_server_cfc";
    /**
     * Never assigned here; settings are read again on every call.
     */
    private static Boolean cfcResolverEnabled = null;
    //Hold a reference to reuse existing job objects and avoid starting new ones
    static Map<String, Job> jobsForAppCFCs = new HashMap<String, Job>();
    
    /**
     * Resolves the CFC from mappings defined in Application.cfc
     * @param name - CFC name required to be resolved. 
     * @param parentFolderPath - parent folder/file from where the search is initiated. Will be used as current directory
     * to look for application.cfc. If application.cfc is found, mappings will be derived from it. 
     *  
     * @return null in case mapping does not exists or resolved CFC file. Subsequent calls will search file in the specified application.cfc mappings.
     * Hence it is karountteed that if application.cfc for file exists and a mapping can be found for this CFC, it will be returned. Opening the file content
     * is left to caller. 
     */
	public static String resolveCFCFromAppCFCMappings (String name, String parentFolderPath, int type) {
		// Steps run cheapest first: setting check, then Application.cfc lookup, then mapping
		// extraction, each returning null on failure.
		if (!isAppCFCMappingResolverEnabled())
			return null;
		
		String appCFCPath = getApplicationCFC(parentFolderPath);
		if (appCFCPath == null)
			return null;
		
		Map<String, String> mappings = getMappings (appCFCPath);
		if (mappings == null || mappings.size() == 0)
			return null;
		
		return getCFCPathFromMappings (name, mappings);
	}

	public static boolean resolveServerCFC () {		
		return resolveSetting (RESOLVE_SERVER_CFC);
	}

	public static boolean isAppCFCMappingResolverEnabled () {	
		return resolveSetting (RESOLVE_APP_CFC_MAPPINGS);
	}
	
    /**
     * A Boolean setting is used as is; any other non-null value is cast to String, so a value of
     * another type throws ClassCastException. Only "true" or "1" count as enabled,
     * case-sensitively.
     */
    private static boolean resolveSetting (String settingName) {
    	Object val = AdditionalSettingHandler.getSetting(settingName);
    	if (val == null)
    		return false;
    	if (val instanceof Boolean)
    		return ((Boolean) val).booleanValue();
    	String propValue =  (String) val;
		if (propValue.equals("true") || propValue.equals("1"))
			return Boolean.TRUE;
		
		return Boolean.FALSE;
    }
    
	private static String getApplicationCFC (String currPath) { 
		//get the nearest Application.cfc/Application.cfm
		String appCFCPath = ApplicationCfmFinder.getInstance().searchApplicationCFMSynchronous(currPath);
		if (appCFCPath == null)
			return null;
		
		//resolve CFCs from Application.cfm is not supported
		String lowerAppCfmPath = appCFCPath.toLowerCase();
		// Only a non-.cfm/.cfml result is returned, so a nearest Application.cfm gives null rather
		// than a search further up.
		if (!lowerAppCfmPath.endsWith(".cfm") && !lowerAppCfmPath.endsWith(".cfml")) {
			return appCFCPath;
		}
		
		return null;
	}
	
	private static CFMLDOMManager getAppCFCDOMManager(String appCFCPath) {		
		CFMLDOMManager appCFCDomManager = null;
		FileInputStream inStream = null;
		
		try {
			// Any failure getting the DOM manager yields null, which callers treat as no mappings.
			appCFCDomManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(appCFCPath);
		}catch(Exception ex) {
			return null;
		}finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
					
				}
			}
		}
		
		return appCFCDomManager;
	}
	
	/**
	 * 
	 * Lookup the mappings defined in specified Application.cfc file 
	 * @param appCFCPath - absolute path of application.cfc
	 * 
	 * @return all the CFC or CFI mappings defined within appCFCPath. 
	 * null is returned in case mappings could not be reolved.
	 */
    public static Map<String, String> getMappings (String appCFCPath) {
		CFMLDOMManager appCFCDomManager = getAppCFCDOMManager (appCFCPath);
		if (appCFCDomManager == null)
			return null;
		
		return getMappings (appCFCDomManager);
    }
	
	/**
	 * Lookup mappings defined in the Application.cfc described by this CFMLDOMManager
	 * @param domManager - CFMLDOMManager of the Application.cfc from which mappings have to be derived
	 * 
	 * @return map with keys as CFC/CFI mapping names and values as distk paths.
	 */
	static Map<String, String> getMappings (CFMLDOMManager domManager) {
		CFMLParserBase appCFCParser = domManager.getParser();				
		// Mappings are cached on the parser; a non-null map, even an empty one, is returned
		// without rebuilding.
		Map<String, String> appCFCMappings = appCFCParser.getAppCFCMappings();
		if (appCFCMappings != null)
			return appCFCMappings;
		
		// buildAppCFCMapping always stores a map unless getVariables returns null, in which case
		// this returns null.
		buildAppCFCMapping(domManager);
		return appCFCParser.getAppCFCMappings();		
	}
	
	private static void buildAppCFCMapping(CFMLDOMManager domManager) {
		CFMLParserBase appCFCParser = domManager.getParser();
		
		ArrayList<VariableAssignmentInfo> variables = CFMLDOMUtils.getVariables(appCFCParser);
		if (variables == null)
			return;
		
        Object rVal = null;
        SimpleNode lVal = null;
		HashMap<String,String> result=new HashMap<String,String>();
	
		for (int i=0;i<variables.size();i++) {
			VariableAssignmentInfo varInfo = variables.get(i);
			lVal=varInfo.lval;
			//only assignments outside of functions or inside onRequest are considered
			if (lVal.getFunctionDef()!=null&&!lVal.getFunctionDef().getFunctionName().equalsIgnoreCase("onrequest")) continue;
			
			String varName = CFMLDOMUtils.getNodeText (lVal);
			// Matches only the whole left side "this.mappings"; mappings from all matching
			// assignments are merged, and later keys overwrite earlier ones.
			if (varName.equalsIgnoreCase("this.mappings")) {
				rVal = varInfo.rval;
				if (rVal != null && lVal != null) {
					Map<String,String> mapping = cfStructToMap (rVal, lVal, domManager);
					if (mapping!=null) {
						result.putAll(mapping);
					}
				}
			}
        }
		
		// Stored even when empty, so later lookups skip the rebuild.
		appCFCParser.setAppCFCMappings(result);
	}

	/**
	 *  
	 * The structure initializer example: in mappings : 
	 * 		cf_stud = {path = "/test/selenium/esi_testsuite/test_data"}  
	 *      toplevel.nestme = {path = variables.barPath , itemName = variables.bardir}
	 * 
	 * @param stObj AST for the structure 
	 */
	private static Map<String,String> cfStructToMap (Object stObj, SimpleNode lVal, CFMLDOMManager domManager) {
		
		if (stObj == null)
			return null;
		
		if (stObj instanceof ASTStructInitializer) {
			return cfStructInitializerToMap ((ASTStructInitializer)stObj);
		}
		if (stObj instanceof ASTsimpleVariableReference) {
			ASTsimpleVariableReference varRef = (ASTsimpleVariableReference) stObj;
			String varName = varRef.getVariableName();
			
			VariableAssignmentInfo varInfo = CFMLDOMUtils.getVariable(varName, varRef, domManager, true);
			if ((varInfo != null) && (varInfo.lval instanceof ASTstructureReference))
				return cfStructRefToMap ((ASTstructureReference)varInfo.lval, varName, domManager);		
			else 
				return null;
			
		} else if (stObj instanceof ASToperator) {
			ASToperator op = (ASToperator) stObj;
			SimpleNode[] children = op.getChildren();
			
			// Handles getDirectoryFromPath(...) & "literal": the first child must be that call and
			// the last child a literal, with at least two children.
			if (children != null && children.length > 0 && (children[0] instanceof ASTruntimeCall) && children.length > 1) { 
				ASTruntimeCall funcCall = (ASTruntimeCall) children[0];
				if ((funcCall.getFunctionName().equalsIgnoreCase("getDirectoryFromPath")) && 
													(children[children.length - 1] instanceof ASTliteral)) { 
					// The mapping directory is this file's folder plus the literal; e.g. source
					// "C:\app\Application.cfc" and literal "lib" give "C:/app/lib".
					String mappingPath = domManager.getSourceFilePath().replace('\\','/');

					int index = mappingPath.lastIndexOf("/");						
					mappingPath = mappingPath.substring(0, index) + "/" + 
												CFMLDOMUtils.getNodeText(children[children.length - 1], true);
					// Only an indexed left side such as this.mappings["/x"] gives a key; the first
					// index is normalized, so "/x/y" becomes "x.y".
					if (lVal instanceof ASTarrayReference) {
						Vector indices = ((ASTarrayReference) lVal).getIndices();
						
						if (indices != null && indices.size() != 0) {
							String key = normalizeMappingKey(CFMLDOMUtils.getNodeText((SimpleNode)indices.get(0), true));
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(key, mappingPath);
							return map;
						}
					}					
				}
			}
		}
		
		return null;		
	}
	
	private static Map<String, String> cfStructRefToMap (ASTstructureReference stRef, String varName, CFMLDOMManager domManager) {
		CFMLParserBase appCFCParser = domManager.getParser();
		ArrayList<VariableAssignmentInfo> variables = appCFCParser.getAllVariables();
		if (variables == null)
			return null;
		
		//get all ASTstructureReference lvals and ASTarrayReference  
		Map<String, String> result = new HashMap<String, String>(); 
		
		for (int i = 0; i < variables.size(); i++) {
			VariableAssignmentInfo varInfo = variables.get(i); 
			
			// Collects literal assignments to members of varName, such as varName.key or
			// varName["key"], across all variables in the file; later assignments to the same key
			// win.
			if (!(varInfo.lval instanceof ASTstructureReference || varInfo.lval instanceof ASTarrayReference))
				continue;
			
			if (varInfo.lval instanceof ASTstructureReference) {
				ASTstructureReference tmpStRef = (ASTstructureReference) varInfo.lval;
				
				if (!(tmpStRef.getStem() instanceof ASTsimpleVariableReference))
					continue;
									
				ASTsimpleVariableReference stem = (ASTsimpleVariableReference) tmpStRef.getStem();
				if (varName.equalsIgnoreCase(stem.getCodegenVariableName())) {
					
					if (varInfo.rval instanceof ASTliteral) {
						String value  = CFMLDOMUtils.getNodeText((SimpleNode)varInfo.rval, true);
						String[] keys = tmpStRef.getStructureKeys();
						
						if (keys != null) {
							for (int j = 0; j < keys.length; j++) {
								result.put(keys[j], value);
							}
						}							
					}										
				}				
			} else if (varInfo.lval instanceof ASTarrayReference){
				ASTarrayReference aryRef = (ASTarrayReference) varInfo.lval;				
				// Array references whose stem is not a simple variable are skipped.
				if (!(aryRef.getStem() instanceof ASTsimpleVariableReference))
					continue;
				ASTsimpleVariableReference stem = (ASTsimpleVariableReference) aryRef.getStem();
				if (varName.equalsIgnoreCase(stem.getCodegenVariableName())) {
					if (varInfo.rval instanceof ASTliteral) {
						String value  = CFMLDOMUtils.getNodeText((SimpleNode)varInfo.rval, true);						
						Vector indices = aryRef.getIndices();						
						
						if (indices != null) {
							for (int j = 0; j < indices.size(); j++) {
								Object indexObj = indices.get(j);
								
								if (indexObj instanceof SimpleNode) {
									result.put(CFMLDOMUtils.getNodeText((SimpleNode)indexObj, true), value); 
								}
							}
						}						
					}
				}
			}					
		}
		
		return result;
	}
	
	/**
	 * The structure initializer example: in mappings : 
	 * 		cf_stud = {path = "/test/selenium/esi_testsuite/test_data"}  
	 *      toplevel.nestme = {path = variables.barPath , itemName = variables.bardir}
	 * 
	 * @param stInit structure initializer object
	 * 
	 * @return map Map containing key, value pairs defined in the structure initializer
	 */
	private static Map<String, String> cfStructInitializerToMap (ASTStructInitializer stInit) {
		Map<String, String> result = new HashMap<String, String>();
		Map initMap = stInit.getInitializers();

		for (Iterator it = initMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			
			Object keyObj = entry.getKey();
			Object valueObj = entry.getValue();
			
			// Entries whose key or value is not a node are skipped.
			if (keyObj instanceof SimpleNode && valueObj instanceof SimpleNode) {
				String key = CFMLDOMUtils.getNodeText((SimpleNode) keyObj, true);
				String value = CFMLDOMUtils.getNodeText((SimpleNode) valueObj, true);
				
				result.put(key, value);
			}			
		}
		
		return result;
	}
	
    /**
     * Only one leading slash or backslash is removed; later forward slashes become dots, but
     * backslashes stay.
     */
    static String normalizeMappingKey (String key) {
    	//removd the prefix "/" char to match a cfc like this x.y.myCFC
    	if (key.length() > 0 && (key.charAt(0) == '/' || key.charAt(0) == '\\')) {
    		key = key.substring(1);
    	}
    	key = key.replace('/','.');    	
    	return key;    	
    }
    
    private static String getCFCPathFromMappings (String cfcName,Map<String, String> mappings) {    	
    	String cfcNamePath = cfcName.replace('.','/') + ".cfc";

    	for (Iterator it = mappings.entrySet().iterator(); it.hasNext();) {
    		Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
    		
    		String mappingKey = entry.getKey();
    		mappingKey = normalizeMappingKey (mappingKey);
    		
    		// A plain prefix test, so key "ab" also matches name "abc.X"; the first existing file
    		// found wins, in HashMap iteration order.
    		if (!cfcName.startsWith(mappingKey))
    			continue;
    		
    		String mappingDir = entry.getValue();
    		
    		// The key's length is cut from the slash form of the name; e.g. name "x.y.Foo" with
    		// key "x" leaves "/y/Foo.cfc" after the directory.
    		File tmpFile = new File(mappingDir + File.separator + cfcNamePath.substring(mappingKey.length()));
    		if (tmpFile.exists()) {
				try {
					return tmpFile.getCanonicalPath();
				} catch (Exception e) {
					return null;
				}
    		}  
    	}
    	
    	return null;
    }
    
    public static void getCFCsFromApplicationMappings (String currentLocationForAppCFCSearch, ArrayList<String> resultArray, int type) {
 
    	if (!CFCResolver.isAppCFCMappingResolverEnabled()) {
			return;
		}

		String appCFCPath = CFCResolver.getApplicationCFC(currentLocationForAppCFCSearch);
		if (appCFCPath == null) {
			return;
		}
		
		CFMLDOMManager appCFCDomManager = CFCResolver.getAppCFCDOMManager(appCFCPath);
		if (appCFCDomManager == null) {
			return;
		}
		
		ArrayList<String> cfcs = getCFCsFromApplicationMappings (appCFCDomManager, type);
		if (cfcs != null && cfcs.size() > 0) {
			resultArray.addAll(cfcs);
		}				
    } 
	/**
	 * Get the list of CFCs from the mappings defined in Application.cfc.
	 * If Application.cfc is not parsed to find out the mappings, it will be scheduled for parsing 
	 * and this internvcation will return null. 
	 * 
	 * @return nul if mappings could not be resolved from app cfc or array of all cfcs discovered from app cfc mapping   
	 */
	static ArrayList<String> getCFCsFromApplicationMappings (CFMLDOMManager appCFCDomManager, int type) {
		CFMLParserBase appCFCParser = appCFCDomManager.getParser();	
		ArrayList<String> cfcResult = null;
		ArrayList<String> interfaceResult = null;
		
		// type 1 means CFCs and type 2 interfaces; any other type always schedules a search job.
		if (type == 1)  { 			
			cfcResult = appCFCParser.getCfcsFromAppCFCMappings();
			if (cfcResult != null)
				return cfcResult;
		} else if (type == 2) {
			interfaceResult = appCFCParser.getCfInterfacesFromAppCFCMapping();
			if (interfaceResult != null)
				return interfaceResult;				
		}
		
		//if reached here, that means app cfc is not parsed to detect mappings. Schedule a parsing job
		CFCSearchJob searchJob = new CFCSearchJob(appCFCDomManager);
		searchJob.schedule();
		
		return null;
	}
		
	public static String resolveCFCFromProjectCFCMapping (String cfcName, Project project, int type) {
		CFProjectProperties properties = project.getProjectProperties();
		if (properties == null)
			return null;
		
		HashMap<String, CFCMappingInfo> cfcMappings = properties.getCFCMappings();
		
		if (cfcMappings == null || cfcMappings.size() == 0)
			return null;
	
		// The mapping name matches in any case; the rest of the name keeps its case for the file.
		String lowerName = cfcName.toLowerCase();
		
		try {
			for (Iterator it = cfcMappings.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, CFCMappingInfo> entry = (Map.Entry<String, CFCMappingInfo>) it.next();
				
				CFCMappingInfo info = entry.getValue();
				String path = info.getPath();
				String mappingName = info.getMappingName().toLowerCase();
				
				// The mapping name may appear anywhere in the lowercased name, yet its length is
				// always cut from the start; the name must be longer than the mapping.
				int index = lowerName.indexOf(mappingName);
				int mappingLen = mappingName.length();
				
				if (index >= 0 && cfcName.length() > mappingLen) {
					String nameToSearch = cfcName.substring(mappingLen);
					String cfcPath = CFMLDOMUtils.searchInCurrentFolder(nameToSearch, path);
					
					if (cfcPath != null)
						return cfcPath;
				}
			}
			
			return null;
		} catch (Exception e) {
			// Any exception from the mapping search gives null.
			return null;
		}
	}
	/**
	 * get all the componemnts defined in mapping defined in CF Server
	 * @param project
	 * @param resultArray
	 */
	public static void getCFCsFromMapping(Project project, ArrayList<String> resultArray, String currentLocation, int type) {
		if (!resolveServerCFC ()) 
			return;
    	CFProjectProperties projectProperties = project.getProjectProperties();
		if ( (projectProperties == null) ||  
			(projectProperties.srvName == null) || (projectProperties.srvName.equals("")))  
			return; 		

		IServerInfo srv = CFBContributionUtils.getServer(projectProperties.srvName);
		if (srv == null)
			return;
		
		Hashtable<String, String> temp = null;
    	if (type == 1) {
    		if (srv.getMappingCFCs() == null || srv.getMappingCFCs().size() == 0) {
    			return;
    		}
    	  temp = srv.getMappingCFCs();	
    	}
    	else if (type == 2) {
    		if (srv.getMappingCFIs() == null || srv.getMappingCFIs().size() == 0) {
    			return;
    		}
    		
    		temp = srv.getMappingCFIs();
    	} 
    	
    	// Separators are made forward slashes, and case is folded on Windows only, to match the
    	// same treatment of mapLoc below.
    	if (currentLocation != null && !currentLocation.equals("")) {
	    	currentLocation = currentLocation.replace('\\', '/');
	    	
	       	if (PlatformUtil.isWindows())
	       		currentLocation = currentLocation.toLowerCase();
    	}
		
		if (temp == null) {
			return;
		}
    		
		for (Iterator it = temp.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry)it.next();			
			String mapLoc = (String)e.getValue();
			
	       	if (PlatformUtil.isWindows())
	       		mapLoc = mapLoc.toLowerCase();
	       	
			mapLoc = mapLoc.replace('\\', '/');
			
			// Mappings whose location contains the current location are skipped; the keys of all
			// others are added.
			if (currentLocation != null && mapLoc.contains(currentLocation))	
				continue;
				
			resultArray.add((String)e.getKey());
		}
	}
	
	static String resolveCFCPathFromServerMapping(String name, Project project, int type)  {
		String path = null;
    	CFProjectProperties projectProperties = project.getProjectProperties();
		if ((projectProperties == null) || (projectProperties.srvName == null))
			return null; 
		
		IServerInfo srv = CFBContributionUtils.getServer(projectProperties.srvName);
		if (srv == null)
			return null;
		
		if (type == 1) {
			if ((srv.getMappingCFCs() != null) && (srv.getMappingCFCs().size() != 0)) {
				path = srv.getMappingCFCs().get(name);
    		}
			else return resolveCFCFromServerDocRoot(name, srv);    		
    	} else if (type == 2) {
    		if ((srv.getMappingCFIs() != null) && (srv.getMappingCFIs().size() != 0)) {
    			path = srv.getMappingCFIs().get(name);
    		}
    		else return resolveCFCFromServerDocRoot(name, srv);
    	} else if (type == 0) {
    		// type 0 tries CFC mappings, then interface mappings; an empty or null mapping table
    		// goes straight to the document root instead.
    		if ((srv.getMappingCFCs() != null) && (srv.getMappingCFCs().size() != 0)) {
    			path = srv.getMappingCFCs().get(name);
    		} else 
    			return resolveCFCFromServerDocRoot(name, srv);
    		
    		if (path == null) {
    			if ((srv.getMappingCFIs() != null) && (srv.getMappingCFIs().size() != 0)) {
        			path = srv.getMappingCFIs().get(name);
        		} 
    			else return resolveCFCFromServerDocRoot(name, srv);
    		}
    	} 
		
		if (path == null) {
			return resolveCFCFromServerDocRoot(name, srv);
		}
		
		return path;
	}
	
	private static String resolveCFCFromServerDocRoot(String name, IServerInfo srv) {
		// This check comes before the docroot search, so a disabled setting returns null here even
		// when mappings were consulted.
		if (!resolveServerCFC ())
			return null;
		String docRoot = srv.getDocRoot(); 
		if (docRoot != null) {
			//convert the string into os specific format
			String tmpName = name.replace('.','/');
			// Dots in the name become folders; e.g. "a.b.Foo" under docroot "/www" gives
			// "/www/a/b/Foo.cfc".
			String filePath = docRoot.replace(File.separatorChar,'/') + "/" + tmpName + ".cfc";
			File tmpFile = new File(filePath);
			if (tmpFile.exists()) {
				try {
					return tmpFile.getCanonicalPath();
				} catch (Exception e) {
					return null;
				}
    		} 
 		}
		
		return null;
	}
}
