/*
 * Holds the indexed results of parsing one file so later lookups need not walk the tree again.
 * Parsers fill the extended and implemented CFC maps, included files, UDFs, local variables, tag
 * and comment nodes, quick-fix nodes, errors and per-line info. The getters hand out the live
 * collections, so callers add to and read from the same objects this index owns. The CFC, include,
 * UDF and line-info maps are ConcurrentHashMaps, while the lists, the local-variable map and the
 * comment stack are plain collections. Path, mapping and start-node fields stay null until their
 * setters run.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.parser.QuickFixNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class CFIndex implements Serializable
{
	static final long serialVersionUID = 1L;

	public boolean isInterface()
	{
		// module attribute 2 marks an interface
		if ( moduleAttribute == CFMLParserBase.CF_INTERFACE) {
			return true;
		}
		return false;
	}

	/**
	 * Keys are strings and values are the SimpleNode behind each entry. The included-file and
	 * implemented-CFC maps follow the same shape.
	 */
	private ConcurrentHashMap <String, SimpleNode> extendedCFCs = new ConcurrentHashMap<String, SimpleNode>();
	public ConcurrentHashMap <String, SimpleNode> getExtendedCFCs() { return extendedCFCs; }

	/**
	 * This is a Stack, so the most recently pushed comment is the one peek or pop returns.
	 */
	private Stack<ASTcfcomment> commentNodes = new Stack<ASTcfcomment>();
	public Stack<ASTcfcomment> getCommentNodes() {	return commentNodes; }

	private ConcurrentHashMap <String, SimpleNode> includedFiles = new ConcurrentHashMap<String, SimpleNode>();
	public ConcurrentHashMap <String, SimpleNode> getIncludedFiles() { return includedFiles; }

	private ConcurrentHashMap <String, SimpleNode> implementedCFCs = new ConcurrentHashMap<String, SimpleNode>();
	public ConcurrentHashMap <String, SimpleNode> getImplementedCFCs() { return implementedCFCs; }

	/**
	 * This stays null until setAppCFCMappings is called, and the getter hands back the caller's
	 * map itself.
	 */
	private Map <String,String> appCFCMappings;
	public Map <String,String> getAppCFCMappings() { return appCFCMappings; }

	/**
	 * Fixed once per instance from the dictionary active when the index is created: true from
	 * ColdFusion2021 on. The release number of the version key is compared, since "ColdFusion9"
	 * or "ColdFusionMX7" sort after "ColdFusion2021" as strings.
	 */
	private boolean supportStatic = isStaticSupported(CFMLDictionaryManager.getDictionaryForCurrentEditor().getVersion());

	/**
	 * Only the digits are kept, so "ColdFusion2023" gives "2023", which is at least "2021", and
	 * yields true. "ColdFusion9" gives "9", which has a length of one and yields false.
	 */
	private static boolean isStaticSupported(String version) {
		String release = version.replaceAll("\\D", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return release.length() == 4 && release.compareTo("2021") >= 0; //$NON-NLS-1$
	}

	public boolean isSupportStatic() {
		return supportStatic;
	}
	
	private String applicationCfmPath;
	public String getApplicationCfmPath() { return applicationCfmPath; }

	private ArrayList <String> cfcsFromAppCFCMapping;
	public ArrayList <String> getCfcsFromAppCFCMapping() { return cfcsFromAppCFCMapping; }

	private ArrayList <String> cfInterfacesFromAppCFCMapping;
	public ArrayList <String> getCfInterfacesFromAppCFCMapping() { return cfInterfacesFromAppCFCMapping; }

	private String filePath;
	public String getFilePath() { return filePath; }

	/**
	 * Starts at 0, so isInterface returns false until setModuleAttribute stores a value equal to
	 * CFMLParserBase.CF_INTERFACE.
	 */
	private int moduleAttribute = 0;
	public int getModuleAttribute() { return moduleAttribute; }

	private ArrayList<String> importedPaths = new ArrayList<String>();
	public ArrayList<String> getImportedPaths() { return importedPaths; }

	private HashMap<String, SimpleNode> localVariables = new HashMap<String, SimpleNode>();
	public HashMap<String, SimpleNode> getLocalVariables() {	return localVariables; }

	protected ArrayList<QuickFixNode> quickFixNodes = new ArrayList<QuickFixNode>();
	public ArrayList<QuickFixNode> getQuickFixNodes() { return quickFixNodes; }
	
	private ArrayList<SimpleNode> tagNodes = new ArrayList<SimpleNode>();
	public ArrayList<SimpleNode> getTagNodes() { return tagNodes; }

	/**
	 * Maps each key to its function node, and putting an existing key replaces the earlier node.
	 */
	private ConcurrentHashMap<String, ASTcffunction> udfs = new ConcurrentHashMap<String, ASTcffunction>();
	public ConcurrentHashMap<String, ASTcffunction> getUdfs() { return udfs; }


	private ConcurrentHashMap <Integer, LineNumberParserInfo> lineNumParserInfoMap = new ConcurrentHashMap <Integer, LineNumberParserInfo>();
	public ConcurrentHashMap <Integer, LineNumberParserInfo> getLineNumParserInfoMap() { return lineNumParserInfoMap; }

	private ArrayList<ErrorInfo> parserErrors = new ArrayList<ErrorInfo>();
	public ArrayList<ErrorInfo> getParserErrors() { return parserErrors; }

	/**
	 * This stays null until setStartNode is called.
	 */
	private ASTstart startNode = null;
	public ASTstart getStartNode() { return startNode; }
	public void setStartNode(ASTstart startNode) { this.startNode = startNode; }

	public void setAppCFCMappings(Map<String, String> appCFCMappings) { this.appCFCMappings = appCFCMappings; }
	public void setCfcsFromAppCFCMapping(ArrayList<String> cfcsFromAppCFCMapping) { this.cfcsFromAppCFCMapping = cfcsFromAppCFCMapping; }
	public void setCfInterfacesFromAppCFCMapping(ArrayList<String> cfInterfacesFromAppCFCMapping) { this.cfInterfacesFromAppCFCMapping = cfInterfacesFromAppCFCMapping; }
	public void setApplicationCfmPath(String applicationCfmPath) { this.applicationCfmPath = applicationCfmPath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }

	public void setModuleAttribute(int moduleAttribute) { this.moduleAttribute = moduleAttribute; }
}
