/*
 * Builds content-assist proposals for ColdFusion components. These cover the methods and
 * implicit-accessor properties of a component reached through a creation call, a variable or a
 * chain of function calls, ORM CFC names, and component names for extends or implements
 * attributes. A component name is first resolved to a file path, and the way it is resolved
 * depends on its type: a webservice URL, an ORM CFC path taken as given, or normal resolution with
 * an ORM fallback. The target's DOM manager is then fetched and its UDFs are collected through the
 * parent ContentAssistHelper; if that lookup throws, the UDFs are read from the compiled class
 * instead. Instances share the current file's DOM manager and the parent helper, and dispose nulls
 * both.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.CFProjectProperties;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDOMUtilsThreadLocal;
import com.adobe.editor.cfml.model.FunctionInfo;
import com.adobe.editor.cfml.model.NodeInfo;
import com.adobe.editor.cfml.parser.CFMLClassReader;
import com.adobe.editor.cfml.parser.CompiledFunctionInfo;
import com.adobe.editor.cfml.parser.generated.ASTcfcomponent;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.CFMLParser;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.util.EditorUtil;
import com.adobe.editor.cfml.util.orm.ORMEntityInfo;
import com.adobe.editor.cfml.util.orm.ORMUtils;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.editor.contribution.CFBContributionUtils;
import com.adobe.editor.contribution.IServerInfo;
import com.adobe.ide.coldfusion.common.util.PlatformUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class CAHelperForCFC {

    /**
     * DOM of the file being edited. It is used to look up variables and UDFs in that file and to
     * build FunctionInfo for compiled methods.
     */
    CFMLDOMManager    domManager = null;
    ContentAssistHelper parent = null;

    public CAHelperForCFC(CFMLDOMManager domManager, ContentAssistHelper parentCAHelper) {
        this.domManager = domManager;
        this.parent = parentCAHelper;
    }
    
    public void dispose() {
    	domManager = null;
    	parent = null;
    }

    /**
     * Returns true only when the target component's UDFs were appended to result. It returns false
     * when the call does not name a component, no path can be resolved, or the DOM cache throws.
     */
    boolean processMethodCallOnCFCCreation(String prefix, ASTruntimeCall runtimeCall, CodeAssistContext ctx, CodeAssistResult result) {
		String[] compNameResult = CFMLDOMUtils.getComponentNameFromFunctionCall(runtimeCall, domManager);
		if(compNameResult == null) {
			return false;
		}
		// Element 0 is the creation type and element 1 is the component name.
		String type = compNameResult[0];
		String componentName = compNameResult[1];
		// A project variable mapping, when one exists, replaces the name before resolution.
		String mappedName = EditorUtil.getProjectVariableMapping(componentName);
		if(mappedName != null) {
			componentName = mappedName;
		}
		String componentPath = null;
		if("webservice".equalsIgnoreCase(type)) { //webservice 
			componentPath = CFMLDOMUtils.resolveComponentNameFromURL(componentName);
		} else {
			if(type.equalsIgnoreCase("ormcfc")) { //ormcfc
				componentPath = componentName;
			} else { //normal cfc
				componentPath = CFMLDOMUtils.resolveComponentName(componentName, 1, runtimeCall, null);
			}
			if(componentPath == null) { //component not found. might be orm component
				// A name that looks like a bare entity name, not a path, is mapped to its CFC path
				// through the ORM entities of the current parser. Anything else is used as a path
				// as written.
				if(componentName.indexOf('/') < 0 && componentName.indexOf('\\') <= 0) {
					componentPath = ORMUtils.getCFCPathFromEntityName((CFMLParser)runtimeCall.getParser(), componentName);
				} else {
					componentPath = componentName;
				}
			}
		}
		if(componentPath == null) {
			return false;
		}
		
		CFMLDOMManager cfcDomManager = null;
		try {
			cfcDomManager = CFLanguageServerGateway.getDefault().getCFMLDOMCache().getDOMManager(componentPath);
		} catch (Exception e) {
			return false;
		}
	    // Passing false excludes internal functions from the proposals.
	    CodeAssistResult udfs = parent.getUDFs(prefix, runtimeCall, cfcDomManager, false); //no internal functions required
	    result.addAll(udfs);
	    return true;
    }

	/**
	 * returns code assist with the full names of all orm cfcs.
	 */
	protected CodeAssistResult getORMCFCs(SimpleNode node, String prefix, int shiftOffset) {
		ArrayList<ORMEntityInfo> entities = ORMUtils.getORMEntities((CFMLParser)node.getParser());
		if(entities == null) {
			return null;
		}
		if(prefix != null) {
			prefix = prefix.toLowerCase();
		}
		ArrayList<NodeInfo> result = new ArrayList<NodeInfo>();
		String currTemplatePath = node.getParser().getFilePath();
		// Returns null when the template path has no separator beyond its first character.
		String currTemplateFolderPath = getParentFolder(currTemplatePath);
		if(currTemplateFolderPath == null) {
			return null;
		}
		// Serves as a second base folder for building dotted names. It stays null when there is no
		// current editor, project, server name or server.
		String serverDocRoot = null;
		CFMLEditorContext currentEditor = CFMLEditorContext.getCurrentEditor();
		if(currentEditor != null) {
			Project currProject = currentEditor.getProject();
			if(currProject != null) {
			    CFProjectProperties projectProperties = currProject.getProjectProperties();
				if(projectProperties != null && projectProperties.srvName != null) {
				    IServerInfo serverInfo = CFBContributionUtils.getServer(projectProperties.srvName);
			    	if(serverInfo != null) {
				    	serverDocRoot = serverInfo.getDocRoot();
			    	}
			    }
			}
		}
		for(int i = 0; i < entities.size(); i++) {
			ORMEntityInfo entity = entities.get(i);
			if(entity.getEntityName() == null) {
				continue;
			}
			String cfcPath = entity.getCfcPath();
			String cfcFullName = getCFCFullName(serverDocRoot, cfcPath, currTemplatePath, currTemplateFolderPath);
			// With a prefix set, a name that cannot be built is dropped. With no prefix, an entity
			// still yields a proposal even if its full name is null.
			if(prefix != null) {
				if(cfcFullName == null || !CodeAssistFilterUtil.isValidProposal(cfcFullName.toLowerCase(), prefix)) {
					continue;
				}
			}
			NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_CFC_NAME, cfcFullName);
			nodeInfo.setShiftOffset(shiftOffset);
			nodeInfo.setRequiresQuote(true);
			result.add(nodeInfo);
		}
		return new CodeAssistResult(CodeAssistResultCategory.CFC_NAMES, result, true, prefix);
	}

	private String getCFCFullName(String serverDocRoot, String cfcPath, String currFilePath, String currFileFolderPath) {
		String cfcParentPath = getParentFolder(cfcPath);
		if(cfcParentPath == null) {
			return null;
		}
		// The template's own folder is tried first, then the server doc root. For example, with
		// template /a/b/x.cfm and CFC /a/b/m/User.cfc, the result is "m.User".
		if(PlatformUtil.isFileInDirectory(cfcParentPath, currFileFolderPath)) {
			return getRelativePackageName(cfcPath, currFileFolderPath);
		} else if(serverDocRoot != null && PlatformUtil.isFileInDirectory(cfcParentPath, serverDocRoot)) {
			return getRelativePackageName(cfcPath, serverDocRoot);
		} else {
			return null;
		}
	}
	
	private String getParentFolder(String filePath) {
		// Returns null both when there is no separator and when the only one is at index 0. For
		// example, "/x" gives null.
		int index = filePath.lastIndexOf(File.separatorChar);
		if(index > 0) {
			return filePath.substring(0, index);
		} else {
			return null;
		}
	}
	
	private String getRelativePackageName(String cfcFilePath, String parentFolderPath) {
		String cfcParentPath = getParentFolder(cfcFilePath);
		if(cfcParentPath == null) {
			return null;
		}
		// A plain string-prefix test decides whether the CFC lies under the base folder.
		if(cfcParentPath.startsWith(parentFolderPath)) {
			// Drops the extension, then the base folder and its separator, then turns separators
			// into dots. For example, /root/m/User.cfc with base /root becomes "/root/m/User",
			// then "m/User", then "m.User".
			int index = cfcFilePath.lastIndexOf('.');
			cfcFilePath = cfcFilePath.substring(0, index);
			String cfcFullName = cfcFilePath.substring(parentFolderPath.length() + 1);
			cfcFullName = cfcFullName.replace(File.separator, ".");
			return cfcFullName;
		} else {
			return null;
		}
	}
    /**
     * To handle content assist on Cfml file when user has typed - abc.efk.<var here> where abc is the varName is component name.
     */
    CodeAssistResult processCFC(String varName, String methodName, SimpleNode node, VariableAssignmentInfo varInfo) {
    	
    	
    	// If varName has a project mapping, it is taken as the component name directly, with no
    	// assignment check. componentType then stays null, so getUDFsInCFC resolves the name
    	// normally.
    	String componentName = EditorUtil.getProjectVariableMapping(varName);
    	String componentType = null;
    	if(componentName == null) {
    		if(varInfo == null) {
    			// With no assignment info, varName is handled as a chain of function calls such as
    			// a().b().
    			return getCFCCodeAssistFromFunctionCall(varName, methodName, node);
    		}
    		String[] asgnmtVarNames = CFMLDOMUtils.getVariableName(varInfo, false, domManager);
    		
    		// The "variables." scope prefix is removed here and from each assigned name below, so
    		// "variables.x" and "x" match.
    		if(varName != null && varName.toLowerCase().startsWith("variables.")) { //$NON-NLS-1$
    			varName = varName.substring("variables.".length()); //$NON-NLS-1$
    		}
    		
    		// For "arr[1]" only "arr" is compared, and the full name is restored below once a
    		// match is found.
    		int index = varName.indexOf('[');
    		String oldVarName = varName;
    		if(index > 0) {
    			varName = varName.substring(0 , index);
    		}
    		
    		boolean matchFound = false;
    		for(String asgnmtVarName : asgnmtVarNames) {
    			if(asgnmtVarName.toLowerCase().startsWith("variables.")) { //$NON-NLS-1$
    				asgnmtVarName = asgnmtVarName.substring("variables.".length()); //$NON-NLS-1$
    			}
    			if(asgnmtVarName.equalsIgnoreCase(varName)) {
    				matchFound = true;
    				break;
    			}
    		}
    		// The component is looked up only when varInfo really assigns this variable.
    		if(!matchFound) {
    			return null;
    		}
    		varName = oldVarName; 
    		
    		Map info = new HashMap();
    		info.put("variable_name", varName); //$NON-NLS-1$
    		// The thread-local carries the variable name into getComponentName and is cleared
    		// right after that call.
    		CFMLDOMUtilsThreadLocal.setAdditionalInfo(info);
    		
    		String[] componentDetail = CFMLDOMUtils.getComponentName(varName, varInfo, domManager);
    		
    		CFMLDOMUtilsThreadLocal.setAdditionalInfo(null);
    		if(componentDetail == null) {
    			return null;
    		} else {
    			componentType = componentDetail[0];
    			componentName = componentDetail[1];
    		}
    	}
        
        if(componentName == null) {
            return null;
        }
        
        return getUDFsInCFC(componentName, methodName, componentType, node, true);
    }

	/**
	 * type selects how cfcName becomes a path. getProperties adds implicit-accessor property names
	 * to the UDF proposals.
	 */
	CodeAssistResult getUDFsInCFC(String cfcName, String methodName, String type, SimpleNode node, boolean getProperties) {
		String componentPath = null;
        if("webservice".equalsIgnoreCase(type)) { //webservice //$NON-NLS-1$
            componentPath = CFMLDOMUtils.resolveComponentNameFromURL(cfcName);
        } else if("ormcfc".equalsIgnoreCase(type)) { //ormcfc //$NON-NLS-1$
        	componentPath = cfcName;
        } else {
            componentPath = CFMLDOMUtils.resolveComponentName(cfcName, 1, node, null);
            if(componentPath == null) { //maybe an ormcfc
            	// A normal name that does not resolve is retried as "ormcfc". That branch uses the
            	// name as the path, so the recursion stops after one step.
            	return getUDFsInCFC(cfcName, methodName, "ormcfc", node, getProperties); //$NON-NLS-1$
            }
        }
        
	    CodeAssistResult ca1 = getUDFsInCFC(componentPath, methodName, node);
	    // Either result may be null. The properties are merged into the UDF result, or they
	    // replace it when it is null.
	    if(getProperties) {
		    CodeAssistResult ca2 = getProperties(componentPath, methodName, node);
		    if(ca2 != null) {
			    if(ca1 == null) {
			    	ca1 = ca2;
			    } else {
			    	ca1.addAll(ca2);
			    }
		    }
	    }
	    return ca1;
	}
	
	/**
	 * returns code assist for component properties
	 */
	CodeAssistResult getProperties(String componentPath, String prefix, SimpleNode node) {
		CFMLDOMManager cfcDOMManager = null;
		try {
			cfcDOMManager = CFMLDOMUtils.getCFMLDomManager(componentPath);
		} catch(Exception ex) {
			return null;
		}
		if(cfcDOMManager == null) {
			return null;
		}
		String appCFCPath = ORMUtils.getAppCFCPath(cfcDOMManager.getParser());
		if(appCFCPath == null) { //no Application.cfc
			return null;
		}
		// Proposals appear only when Application.cfc sets this.invokeimplicitaccessor to true, yes
		// or 1, compared without case.
		String value = ORMUtils.getAppCFCThisScopeVariableValue(appCFCPath, "this.invokeimplicitaccessor"); //$NON-NLS-1$
		if(value == null) {
			return null;
		}
		value = value.toLowerCase();
		if(!value.equals("true") && !value.equals("yes") && !value.equals("1")) { //$NON-NLS-1$,$NON-NLS-2$,$NON-NLS-3$
 			return null;
		}
		ArrayList<ASTcfproperty> properties = getComponentProperties(cfcDOMManager);
		if(properties == null) {
			return null;
		}
		// The shift offset is the length of the prefix as typed; the prefix is lowercased only for
		// matching.
		int shiftOffset = 0;
		if(prefix != null) {
			shiftOffset = prefix.length();
			prefix = prefix.toLowerCase();
		}
		ArrayList<NodeInfo> result = new ArrayList<NodeInfo>();
		for(int i = 0; i < properties.size(); i++) {
			ASTcfproperty property = properties.get(i);
			// Only properties with accessors enabled are offered.
			if(property.isCFCAccessors()) {
				String name = property.getAttributeValue("name"); //$NON-NLS-1$
				if(name == null) {
					continue;
				}
				if(prefix != null) {
					if(!CodeAssistFilterUtil.isValidProposal(name, prefix)) {
						continue;
					}
				}
				NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_RHS_VARIABLE, name);
				nodeInfo.setShiftOffset(shiftOffset);	
				result.add(nodeInfo);
			}
		}
		return new CodeAssistResult(CodeAssistResultCategory.VARIABLES, result, true, prefix);
	}
	
    /**
     * If the DOM lookup throws, the method falls through to reading the compiled class. A null
     * manager returns null without that fallback.
     */
    CodeAssistResult getUDFsInCFC(String componentPath, String prefix, SimpleNode node) {
        CFMLDOMManager cfcDomManager = null;
        try {
            cfcDomManager = CFMLDOMUtils.getCFMLDomManager(componentPath);
            if(cfcDomManager == null) {
                return null;
            } else {
        		return parent.getUDFs(prefix, node, cfcDomManager, false); //no internal functions required
            }
        } catch (Exception e) {}
        
        //component is not found in dom manager
        //need to load compiled class and get udfs from compiled class
        return getUDFsInCompiledCFC(prefix, node, componentPath);
    }

    private CodeAssistResult getUDFsInCompiledCFC(String methodPrefix, SimpleNode node, String cfcFilePath) {
        int shiftOffset = 0;
        if(methodPrefix != null) {
            shiftOffset = methodPrefix.length();
            methodPrefix = methodPrefix.toLowerCase();
        }
        try {
            // Any exception while reading or converting the compiled UDFs makes the method return
            // null.
            Map<String, CompiledFunctionInfo> functionsMap= CFMLClassReader.getUDFs(cfcFilePath);
            ArrayList<NodeInfo> result = new ArrayList<NodeInfo>();
            
            for(String functionName : functionsMap.keySet()) {
                if(methodPrefix != null) {
                    if(!CodeAssistFilterUtil.isValidProposal(functionName.toLowerCase(), methodPrefix))
                        continue;
                }
                    
                CompiledFunctionInfo info = functionsMap.get(functionName);
                // Built against the current file's DOM manager. Functions for which this returns
                // null are skipped.
                FunctionInfo funcInfo = CFMLDOMUtils.createFunctionInfo(info,domManager, true);
                if(funcInfo != null) {
                    NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_UDF, funcInfo.getName());
                    nodeInfo.setShiftOffset(shiftOffset);
                    nodeInfo.setFunctionInfo(funcInfo, true, true);
                    result.add(nodeInfo);
                }
            }   
            return new CodeAssistResult(CodeAssistResultCategory.UDFS, result, true, methodPrefix);
        }catch(Exception e1) {
        }
		return null;
    }
    
    /**
     * Walks a chain such as "a(1).b().c()". The first call is looked up as a UDF in the current
     * file, and its quoted returnType gives a component name. Each later call is resolved as a
     * method of that component, and its return type becomes the next component. The UDFs of the
     * last component are then proposed.
     */
    private CodeAssistResult getCFCCodeAssistFromFunctionCall(String varName, String methodName, SimpleNode node) {
    	//looping for cfc returned as functioncall--a.b(1).c.d
		int index = varName.indexOf('.');
		// Needs a dot after the first character, so a single call like "a()" returns null.
		if(index <= 0) {
			return null;
		}
		StringTokenizer tokenizer = new StringTokenizer(varName, ".");//$NON-NLS-1$
		String compName = null;
		while(tokenizer.hasMoreTokens()) {
			String funcName = tokenizer.nextToken();
			index = funcName.indexOf('(');
			// Every segment must contain "(" after its first character; a segment like "b" ends
			// the walk with null.
			if(index <= 0) {
				return null;
			}
			
			//function's name without the argument list
			funcName = funcName.substring(0, index);
			if(compName == null) {
				Object funcObj = CFMLDOMUtils.getUdf(funcName, domManager);
				if(funcObj == null || !(funcObj instanceof ASTcffunction)) {
					return null;
				}
				
				Object returnTypeObj = ((ASTcffunction)funcObj).getAttributeMap().get("returnType"); //$NON-NLS-1$
				if(returnTypeObj == null) {
					return null;
				}
				String returnType = CFMLDOMUtils.getNodeText((SimpleNode)returnTypeObj);
				compName = CommonEditorUtils.trimQuotes(returnType, true);
				continue;
			}
			String[] returnTypeInfo = null;
			// A dotted name and a file path are passed in different argument slots.
			if((compName.indexOf('/') < 0 && compName.indexOf('\\') < 0)) {
				returnTypeInfo = CFMLDOMUtils.getComponentNameFromFunctionReturnType(compName, null, funcName, node);
			} else {
				returnTypeInfo = CFMLDOMUtils.getComponentNameFromFunctionReturnType(null, compName, funcName, node);
			}
            
            if(returnTypeInfo == null) {
                return null;
            }
			compName = returnTypeInfo[1];
		}
		if(compName != null) {
			// false keeps accessor properties out of the proposals for call chains.
			return getUDFsInCFC(compName, methodName, AttributeTypeConstants.component, node, false);
		} else {
			return null;
		}
    }

    /**
     * Handles only cfcomponent extends or implements and cfinterface extends, and returns null for
     * any other tag and attribute pair.
     */
    protected CodeAssistResult processParentCFC(String tagName,String attributeName, ASTtagAttribute node , String startingText) {
        ArrayList <NodeInfo> cfcs = null;
        CodeAssistResult caResult = null;
        
        if(tagName.equalsIgnoreCase("cfcomponent") && attributeName.equalsIgnoreCase("extends")) { //$NON-NLS-1$ //$NON-NLS-2$
        	// Kind 1 is used for cfcomponent extends and kind 2 for the other two cases. The same
        	// kind is passed to filterComponents below.
        	caResult = CFMLDOMUtils.getContentAssistForComponentName(node, startingText, true, 1);
        } else if((tagName.equalsIgnoreCase("cfcomponent") && attributeName.equalsIgnoreCase("implements")) //$NON-NLS-1$ //$NON-NLS-2$
        		|| (tagName.equalsIgnoreCase("cfinterface") && attributeName.equalsIgnoreCase("extends"))) { //$NON-NLS-1$ //$NON-NLS-2$
        	caResult = CFMLDOMUtils.getContentAssistForComponentName(node, startingText, true, 2);
        }
        
        if(caResult != null) {
        	cfcs = caResult.getAllNodeInfos();
        }
        
        // Stays null, so filterComponents excludes no path.
        String excludePath = null;
        if(tagName.equalsIgnoreCase("cfcomponent") && attributeName.equalsIgnoreCase("extends")) { //$NON-NLS-1$ //$NON-NLS-2$
            return filterComponents(cfcs,excludePath, 1);
        } else if(tagName.equalsIgnoreCase("cfcomponent") && attributeName.equalsIgnoreCase("implements")) { //$NON-NLS-1$ //$NON-NLS-2$
            return filterComponents(cfcs,excludePath, 2);
        } else if(tagName.equalsIgnoreCase("cfinterface") && attributeName.equalsIgnoreCase("extends")) { //$NON-NLS-1$ //$NON-NLS-2$
            return filterComponents(cfcs,excludePath, 2);
        }
        
        return null;
    }
    
    /* ************************************************************************** *
     * Utilities used to get ASTcfcomponent node of cfc from parser
     * ************************************************************************** 
     */
    public static TagNode getComponentNode(CFMLDOMManager domManager) {
        
        TagNode cfcNode = null;
        
        try {
            ASTstart startNode = domManager.getStartNode();
            for(int i=0; i< startNode.jjtGetNumChildren(); i++) {
                SimpleNode node = (SimpleNode)startNode.jjtGetChild(i);
                if(node instanceof ASTcfcomponent || node instanceof ASTcomponent) {
                    cfcNode = (TagNode)node;
                    break;
                }
            }
            
        } catch(Exception e) {
            return cfcNode;
        }
        
        return cfcNode;
    }
    public static TagNode getComponentNode(CFMLParserBase parser) {
    		        
        TagNode cfcNode = null;
        
        try {
            ASTstart startNode = parser.getStartNode();
            for(int i=0; i< startNode.jjtGetNumChildren(); i++) {
                SimpleNode node = (SimpleNode)startNode.jjtGetChild(i);
                if(node instanceof ASTcfcomponent || node instanceof ASTcomponent) {
                    cfcNode = (TagNode)node;
                    break;
                }
            }
            
        } catch(Exception e) {
            return cfcNode;
        }
        
        return cfcNode;
    }
    
    /**
     * Parses the file at cfcPath with only the component start requested, then returns that node.
     * Any failure returns null, and the stream is closed in every case.
     */
    public static TagNode getComponentNode(String cfcPath) {
    	CFMLDOMManager domManager = null;
    	TagNode cfcNode = null;
        FileInputStream inStream = null;
        try {
            domManager = new CFMLDOMManager();
    		domManager.setSourceFilePath(cfcPath);
            domManager.setOnlyParseComponentStart(true);
    		inStream = new FileInputStream(cfcPath);
            domManager.buildCFMLDOM(inStream, 5000, false);
    		return getComponentNode(domManager);
    	} catch (Exception e) {    		
    	} finally {
    		try {
    			if(inStream != null) {
    				inStream.close();
    			}
    		} catch (Exception ex) {
    			//ignore
    		}
    	}
    	return cfcNode;
    }

    /*
     * utility to get Component Properties from component node
     */
    
    public static ArrayList<ASTcfproperty> getComponentProperties(CFMLDOMManager cfcDomManager) {
    	// Returns null when the parser holds no component node.
    	TagNode componentNode = getComponentNode(cfcDomManager.getParser());
    	if(componentNode == null) {
    		return null;
    	}
    	return getComponentProperties(componentNode);
    }

    /**
     * Collects only the direct cfproperty children of the component node, in source order. The
     * list is empty when there are none.
     */
    public static ArrayList<ASTcfproperty> getComponentProperties(TagNode componentNode) {
        
        if(componentNode == null )
            return null;
        
        ArrayList<ASTcfproperty> result = new ArrayList<ASTcfproperty>();
        
        for(int i=0; i< componentNode.jjtGetNumChildren();i++)  
        {
            if(componentNode.jjtGetChild(i) instanceof ASTcfproperty) 
            {
                result.add((ASTcfproperty)componentNode.jjtGetChild(i));
            }
        }
     
        return result;
    }  
    
    /* 
     * Returns Components satisfying the component type 
     */
    public static CodeAssistResult filterComponents(ArrayList<NodeInfo> cfcNodes, String exclidePath, int type) {
		if(cfcNodes == null) {
			return null;
		}
		ArrayList<NodeInfo> result = new ArrayList<NodeInfo>();
		for(int i = 0; i < cfcNodes.size(); i++) {
			NodeInfo nodeInfo = cfcNodes.get(i);
			String cfcName = nodeInfo.getName();
			try {
				String cfcPath = CFMLDOMUtils.resolveComponentName(cfcName, type, null, null);
		        if(cfcPath == null || cfcPath.equals(exclidePath)) {
		        	continue;
		        }
			} catch (Exception ex) {
	        	continue;
			}			
			result.add(nodeInfo);
		}		
		return new CodeAssistResult(CodeAssistResultCategory.CFC_NAMES, result, true, null);
	}    	
}
