/*
 * Supplies code assist proposals for functions in a CFML editor. It gathers user-defined functions
 * from the current parse tree, included files, the extended component and implemented components'
 * default functions. It lists built-in functions, filtered by client or server context and by an
 * expected return type, and the member functions of a data type reached through a dot. While the
 * caret is inside a call it proposes argument values, ORM entity names, component names for
 * createObject or SQL for queryExecute. It also proposes values for function-style tags. Many
 * steps delegate to the parent ContentAssistHelper and record the matched node and argument index
 * in CodeAssistProposalsThreadLocal for later steps to read.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.ArgumentInfo;
import com.adobe.editor.cfml.model.CFClientUtils;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.model.FunctionInfo;
import com.adobe.editor.cfml.model.NodeInfo;
import com.adobe.editor.cfml.model.ProjectDictionaryManager;
import com.adobe.editor.cfml.parser.CompiledFunctionInfo;
import com.adobe.editor.cfml.parser.generated.ASTStructInitializer;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcfscript;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTparameterDefinition;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTstructureReference;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.CFMLParser;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.Node;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.parser.generated.VariableReference;
import com.adobe.editor.cfml.util.orm.ORMEntityInfo;
import com.adobe.editor.cfml.util.orm.ORMUtils;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.editor.contribution.CFBContributionUtils;
import com.adobe.editor.contribution.IDatabaseContributor;
import com.adobe.editor.contribution.SQLCodeAssistContributionContext;
import com.adobe.ide.coldfusion.common.util.CaseInsensitiveHashtable;
import com.adobe.ide.coldfusion.dictionary.Function;
import com.adobe.ide.coldfusion.dictionary.Parameter;
import com.adobe.ide.coldfusion.dictionary.Trigger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.TextSelection;

/**
 * Helper class for Content assist related to functions
 */
public class CAHelperForFunction {
    
    /**
     * Parse model of the edited document, used by the call and parameter handlers below; getUDFs
     * receives its own domManager argument, which shadows this field inside that method.
     */
    CFMLDOMManager domManager = null;
    
    /**
     * Owning helper that this class hands work to: component functions, variables and functions in
     * scope, tag attributes and complex variables.
     */
    ContentAssistHelper parent = null;
    
    public CAHelperForFunction( CFMLDOMManager dm, ContentAssistHelper parentCAHelper ) {
        domManager = dm;
        parent = parentCAHelper;
    }
    
    
    /**
     * Clears both references, so it must be the last call made on this helper; any later path that
     * reaches domManager or parent will find null.
     */
    public void dispose() {
        domManager = null;
        parent = null;
    }
    
    /**
     * Retrieve all the UDF's at this node location
     * @param prefix
     * @param node
     * @return
     */
    CodeAssistResult getUDFs(String prefix, SimpleNode node, CFMLDOMManager domManager, boolean includePrivate, String returnType) {
        // The shift is taken from the prefix as typed, before lowercasing, so a proposal replaces
        // exactly that many characters; for "myFu" the shift is 4.
        int shiftOffset = 0;
        if (prefix != null) {
            shiftOffset = prefix.length();
            prefix = prefix.toLowerCase();
        }
        
        // The overload does all filtering; it returns null only when no source holds any function,
        // so no empty UDF category is built.
        ArrayList< FunctionInfo > udfs = getUDFs(prefix, domManager, includePrivate, returnType);
        if (udfs == null) {
            return null;
        }
        
        ArrayList< NodeInfo > result = new ArrayList< NodeInfo >();
        
        for( int i = 0; i < udfs.size(); ++i ) {
            FunctionInfo funcInfo = udfs.get( i );
            // Each proposal is a UDF node that carries the full FunctionInfo, so the signature and
            // help can be shown with it.
            NodeInfo nodeInfo = new NodeInfo( node, NodeInfo.NODE_UDF, 
                                              funcInfo.getName() );
            nodeInfo.setShiftOffset( shiftOffset );
            nodeInfo.setFunctionInfo( funcInfo, true, true );
            result.add( nodeInfo );
        }
        
        // The category is built with the lowercased prefix, not the text as typed.
        return new CodeAssistResult( CodeAssistResultCategory.UDFS, result, true, 
                                     prefix );   
    }
    
    /**
     * Gets all the UDF's matching the prefix, included private and given return type  
     * @param prefix
     * @param domManager
     * @param includePrivate
     * @param returnType
     * @return
     */
    public ArrayList< FunctionInfo > getUDFs(String prefix, CFMLDOMManager domManager, boolean includePrivate, 
                                             String returnType) {
        // this functions gets the user defined functions
        HashMap< String, Object > udfsMap = new HashMap< String, Object >();
 
        // First source: the functions the parser found in this document, keyed by name.
        Map< String, ? > domUdfs = domManager.getParser().getUDFs();
        // udfNames records each name already copied, so only the first entry met for a name is
        // taken from the parser map.
        CaseInsensitiveHashtable udfNames = new CaseInsensitiveHashtable();

        if( domUdfs != null )
        {
            for( Iterator< String > it = domUdfs.keySet().iterator(); it.hasNext(); )
            {
                String name = it.next();
                if( name != null && !udfNames.containsKey( name ) )
                {
                    udfsMap.put( name, domUdfs.get( name ) );
                    udfNames.put( name, name );
                }
            }
        }
        
        // Get UDF's in cfinclude files
        HashMap< String, Object > includefUDFs = CFMLDOMUtils.getUDFsInIncludedFiles( null, domManager );
        
        if( udfsMap == null ) {
            udfsMap = includefUDFs;
        } 
        else {
            // Merge order sets precedence for identical keys: local, then included, then the
            // extended component, then implemented default functions, with each later source
            // overwriting the earlier one.
            udfsMap.putAll( includefUDFs );
        }
        
        // Get UDF's in the CFC that we extend from
        
        CaseInsensitiveHashtable extendedUdfs = CFMLDOMUtils.getUDFsInExtendedCFC( null, domManager );
        
        // Functions inherited from the component named in extends; null means there is no parent
        // component or none could be read.
        if (extendedUdfs != null) {
            udfsMap.putAll( extendedUdfs );
        }
        
        // Get Default UDF's in the CFC that we implement from
        CaseInsensitiveHashtable implementedDefaultUdfs = CFMLDOMUtils.getDefaultUDFsInImplementedCFC( null, domManager );
        
        // Default functions of implemented components are merged last, so for an identical key
        // they take precedence.
        if (implementedDefaultUdfs != null) {
            udfsMap.putAll( implementedDefaultUdfs );
        }
        
        // Null instead of an empty list is the signal both getUDFs wrappers and
        // processFunctionCall test for.
        if( udfsMap == null || udfsMap.size() == 0 ) {
            return null;
        }
        ArrayList< FunctionInfo > result = new ArrayList< FunctionInfo >();
        FunctionInfo functionInfo = null;
        
        // Proposals come out in HashMap iteration order, not in the order of the sources or of the
        // file.
        for( Iterator it = udfsMap.keySet().iterator(); it.hasNext(); ) {
            String functionName = (String) it.next();
            boolean addfunction = true;
            // Callers pass a lowercased prefix, so the name is lowercased to match; a null prefix
            // keeps every function.
            if (prefix != null && functionName != null && !(CodeAssistFilterUtil.isValidProposal( functionName.toLowerCase(), prefix))) {
                addfunction = false;
            }
            
            if (addfunction) {
                Object funcObj = udfsMap.get( functionName );
                
                // Two kinds of entries are handled: parsed cffunction nodes, which are filtered by
                // access and return type, and compiled function descriptions, which are added
                // unfiltered; any other entry type is dropped.
                if( funcObj instanceof ASTcffunction ) {
                    ASTcffunction functionNode = (ASTcffunction) funcObj;
                    Hashtable attribMap = functionNode.getAttributeMap();
                    // Only an explicit access="private" removes a function; a function without an
                    // access attribute is kept.
                    if (!includePrivate) {
                        // skip private functions
                        Object accessNodeObj = null;
                        if (attribMap != null) {
                            accessNodeObj = attribMap.get( "access" );
                        }
                        
                        if (accessNodeObj != null) {
                            // The attribute node text still holds its quotes, so they are trimmed
                            // before the comparison; "private" in any case then matches.
                            String accessValue = CFMLDOMUtils.getNodeText ((SimpleNode) accessNodeObj);
                            accessValue = CommonEditorUtils.trimQuotes( accessValue, true );
    
                            if( accessValue.equalsIgnoreCase( "private" ) ) {
                                continue;
                            }
                        }
                    }
                    
                    String returnTypeValue = null;
                    
                    // A function is dropped only when it declares a return type that differs from
                    // the wanted one and neither side is "any". Wanted "string": declared
                    // "numeric" is dropped, declared "any" is kept, and no returntype attribute is
                    // kept.
                    if (returnType != null) {
                        Object returnTypeNodeObj = null;
                        if( attribMap != null ) {
                            returnTypeNodeObj = attribMap.get( "returntype" );
                        }
                        
                        if( returnTypeNodeObj != null ) {
                            returnTypeValue = CFMLDOMUtils.getNodeText( (SimpleNode) returnTypeNodeObj);
                            returnTypeValue = CommonEditorUtils.trimQuotes( returnTypeValue, true );
                            if( !returnTypeValue.equalsIgnoreCase( returnType ) 
                                  && !returnTypeValue.equalsIgnoreCase( "any" ) && !returnType.equalsIgnoreCase( "any" )) {
                                continue;
                            }
                        }                    
                    } else {
                        // With no wanted type nothing is filtered, but the declared type is still
                        // read so it can be copied onto the FunctionInfo below.
                        Object returnTypeNodeObj = null;
                        if( attribMap != null ) {
                            returnTypeNodeObj = attribMap.get( "returntype" );
                        }
                        
                        if( returnTypeNodeObj != null ) {
                            returnTypeValue = CFMLDOMUtils.getNodeText( (SimpleNode) returnTypeNodeObj);
                            returnTypeValue = CommonEditorUtils.trimQuotes( returnTypeValue, true );
                        }                    
                    }
                    // End - filtering logic
                    
                    functionInfo = CFMLDOMUtils.createFunctionInfo( functionNode, domManager, true );
                    
                    if (returnTypeValue != null) {
                        functionInfo.setReturnType( returnTypeValue );    
                    }
                    
                    if (functionInfo != null) {
                        result.add( functionInfo );
                    }
                } else if( funcObj instanceof CompiledFunctionInfo )  {
                    // Compiled functions skip the access and return type checks and are converted
                    // directly.
                    functionInfo = CFMLDOMUtils.createFunctionInfo( funcObj, domManager, true);
                    if (functionInfo != null) {
                        result.add( functionInfo );
                    }
                }
            }
        } // end of for loop
        
        return result;
    }
    
    /**
     * Gets all the UDF's in super component of the current CFC.
     * @param node
     * @return
     */
    CodeAssistResult getUDFsOfSuperComponent( SimpleNode node, String prefix )
    {
        // The path of the file that holds the node is used to find that file's component
        // declaration.
        String filePath = node.getParser().getFilePath();
        
        if (filePath == null) {
            return null;
        }
        
        TagNode cfcNode = CAHelperForCFC.getComponentNode( filePath );
        
        if (cfcNode == null) {
            return null;
        }
        
        // The extends attribute names the parent component; without it there is no super component
        // to list.
        String parentCFC = cfcNode.getAttributeValue( "extends" );
        
        if (parentCFC == null) {
            return null;
        }
        
        // The parent helper resolves the component name and returns its functions as a "component"
        // lookup, filtered by prefix.
        return parent.getUDFsInCFC( parentCFC, prefix, "component", node );
    }
    
    /**
     * Retrieve all the UDF's at this node location
     * @param prefix
     * @param node
     * @return
     */
    CodeAssistResult getUDFNames(String prefix, SimpleNode node, CFMLDOMManager domManager, boolean includePrivate, String returnType) {
        // Same collection as getUDFs, but each proposal is a plain tag-attribute-value name, with
        // no FunctionInfo attached, so no signature is shown.
        int shiftOffset = 0;
        if (prefix != null) {
            shiftOffset = prefix.length();
            prefix = prefix.toLowerCase();
        }
        
        ArrayList< FunctionInfo > udfs = getUDFs(prefix, domManager, includePrivate, returnType);
        if (udfs == null) {
            return null;
        }
        
        ArrayList< NodeInfo > result = new ArrayList< NodeInfo >();
        
        for( int i = 0; i < udfs.size(); ++i ) {
            FunctionInfo funcInfo = udfs.get( i );
            NodeInfo nodeInfo = new NodeInfo( node, NodeInfo.NODE_TAG_ATTRIBUTE_VALUE, 
                                              funcInfo.getName() );
            nodeInfo.setShiftOffset( shiftOffset );
            result.add( nodeInfo );
        }
        
        return new CodeAssistResult( CodeAssistResultCategory.UDFS, result, true, 
                                     prefix );   
    }
    
    /**
     * Case-insensitive match plus one one-way rule: an expected "string" also accepts "numeric".
     * ("String", "numeric") gives true, but ("numeric", "string") gives false.
     */
    private boolean areCompatibleTypes( String type1, String type2 ) {
        if( type1.equalsIgnoreCase( type2 ) ) {
            return true;
        }
        
        // Handle string vs numeric
        type1 = type1.toLowerCase();
        type2 = type2.toLowerCase();
        
        if( type1.equals( "string" ) && type2.equals( "numeric" ) ) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Looks up the member functions of a data type in the dictionary of the current editor. Each
     * one is converted with isMemberFunc true, so its alias becomes the proposal name. Returns
     * null when there is no dictionary or no function list for that type.
     */
    private static CodeAssistResult getCodeAssistForDataTypeFunctions( String dataType, String prefix, 
                                                                         SimpleNode node ) {
        ProjectDictionaryManager dict = CFMLDictionaryManager.getDictionaryForCurrentEditor();
        if( dict == null ) {
            return null;
        }
        
        Collection< Function > funcs = dict.getDataTypeFunctions( dataType, prefix );
        if( funcs == null ) {
            return null;
        }
        
        ArrayList< NodeInfo > result = new ArrayList< NodeInfo >();
        int shiftOffset = 0;
        if( prefix != null ) {
            // Shift is the raw prefix length; the prefix is passed on unchanged and not lowercased
            // here.
            shiftOffset = prefix.length();
        }
        
        for( Function func : funcs ) {
            ArrayList< NodeInfo > nodeInfos = functionToNodeInfo( node, func, shiftOffset, true, prefix );
            if( nodeInfos != null ) {
                result.addAll( nodeInfos );
            }
        }
        
        return new CodeAssistResult( CodeAssistResultCategory.BUILT_IN_FUNCTIONS, result, true, 
                                     prefix );
    }

    /**
     * Decides which data type's member functions to offer after a call followed by a dot. The
     * constructors structNew, arrayNew, queryNew and xmlNew map straight to their type. Otherwise
     * the return type comes from a definition in the document, then from a built-in function, then
     * from a built-in alias.
     */
    public CodeAssistResult getBuiltInDataTypeFunction( ASTruntimeCall as, String prefix, SimpleNode node ) {
        String funcName = as.getFunctionName();
        
        if( funcName.equalsIgnoreCase( "structnew" ) ) {
            // Provide completion for struct member functions
            return getCodeAssistForDataTypeFunctions( "struct", prefix, node );
        }
        
        if( funcName.equalsIgnoreCase( "arraynew" ) ) {
            // Provide completion for array member functions
            return getCodeAssistForDataTypeFunctions( "array", prefix, node );
        }
        
        if( funcName.equalsIgnoreCase( "querynew" ) ) {
            // Provide completion for query member functions
            return getCodeAssistForDataTypeFunctions( "query", prefix, node );
        }
        
        if( funcName.equalsIgnoreCase( "xmlnew" ) ) {
            // Provide completion for xml member functions
            return getCodeAssistForDataTypeFunctions( "xml", prefix, node );
        }
        
        // The first element of the definition array is the function found; its return type comes
        // from the compiled description or from the returntype attribute of a parsed cffunction.
        Object[] resultArray = CFMLDOMUtils.getFunctionDefinition(funcName, node, domManager );
        ProjectDictionaryManager dict = CFMLDictionaryManager.getDictionaryForCurrentEditor();
        if( resultArray != null && resultArray.length > 0 ) {
            String returnType = null;
            if( resultArray[ 0 ] instanceof CompiledFunctionInfo ) {
                FunctionInfo info =CFMLDOMUtils.createFunctionInfoForCompiledClass((CompiledFunctionInfo) resultArray[ 0 ]); 
                returnType = info.getReturnType();
            }
            else if( resultArray[ 0 ] instanceof ASTcffunction ) {
                Object tmpObj = ((ASTcffunction) resultArray[ 0 ]).getAttributeMap().get( "returntype" );
                if( tmpObj instanceof SimpleNode ) {
                    returnType = CFMLDOMUtils.getNodeText( (SimpleNode) tmpObj, true );
                }
            }
            
            // Only types accepted by isValidDataTypeForMemberFunctions give proposals; any other
            // type falls through to the alias lookup further down instead of returning.
            if( returnType != null && isValidDataTypeForMemberFunctions( returnType ) ) {
                return getCodeAssistForDataTypeFunctions( returnType, prefix, node );
            }
        }
        else if( dict != null ) {
            // We are still here, check from builtin functions
            Function func = dict.getBuiltInFunction(funcName);
            // Reached only when no definition was found in the document. A matching built-in
            // function returns at once, and a null return type there yields null.
            if(func!=null){
                String returnType = func.getReturnType();
                return getAssistforReturnType(prefix, node, returnType);
            }
        }
        
        // Also reached when a definition exists but its return type is not supported. A single
        // alias supplies its own return type; with several, the type comes from resolveReturnType.
        if( dict != null ) {
            Collection< Function > func = dict.getBuiltInFunctionAlias(funcName);
            if(func!=null){
                String returnType=null;
                if(func.size() == 1){
                    returnType = func.iterator().next().getReturnType();
                }
                else {
                    // Resolve return type
                    returnType = resolveReturnType(func, as);
                }
                
                return getAssistforReturnType(prefix, node, returnType);
            }   
        }   
        return null;
    }


    private CodeAssistResult getAssistforReturnType(String prefix, SimpleNode node, String returnType) {
        if(returnType!=null){
            // The built-in dictionary may report "datetime", which is mapped to "date", the name
            // accepted by isValidDataTypeForMemberFunctions; no further type check happens here.
            if("datetime".equalsIgnoreCase(returnType))
                returnType = "date";
            return getCodeAssistForDataTypeFunctions( returnType, prefix, node );
        }
        return null;
    }

    private String resolveReturnType(Collection<Function> funcName, ASTruntimeCall lastStem) {
        return null;
    }

    /**
     * Whitelist of types that have member function proposals: struct, array, string, list, date,
     * xml and query, compared case-insensitively. Null and every other type give false.
     */
    private static boolean isValidDataTypeForMemberFunctions( String type ) {
        if( type == null ) {
            return false;
        }
        
        if( type.equalsIgnoreCase( "struct" ) || type.equalsIgnoreCase( "array" ) ||
            type.equalsIgnoreCase( "string" ) || type.equalsIgnoreCase("list")
            || type.equalsIgnoreCase( "date" ) || type.equalsIgnoreCase("xml") || type.equalsIgnoreCase("query") ) {
            return true;
        }
        
        // Many of the valid return type isn't yet supported
        return false;
    }
    
    /**
     * Retrieve all the built in functions at this node location,
     * filtered by the expected return type when one is given.
     * @param prefix
     * @param node
     * @return
     */
    CodeAssistResult getBuiltInFunctions(String prefix, SimpleNode node, String returnType) {
        // Returns every built-in function that matches the prefix, minus those not allowed in the
        // caret's client or server context and those whose return type doesn't fit the expected
        // one.
        ArrayList< NodeInfo > result = null;
        
        int shiftOffset = 0;
        if (prefix != null) {
            shiftOffset = prefix.length();
            prefix = prefix.toLowerCase();
        }
        
        ArrayList< Function > functions = CodeAssistFilterUtil.getBuiltInFunctions( prefix );
        if( functions == null ) {
            return null;
        }
        
        result = new ArrayList< NodeInfo >();
        // Inside cfclient code, server-side-only functions are skipped; outside it, cfclient-only
        // functions are skipped.
        boolean inCFClient = CFClientUtils.isInCFClient( node);
        
        for( int i = 0; i < functions.size(); i ++ ) {
            Function func = functions.get( i );
        
            // Filter based on context
            if( !inCFClient && func.isCfclientOnly() ) {
                continue;
            }
            
            if( inCFClient && func.isServesideOnly() ) {
                continue;
            }
            
            
            // Filter based on expected return type
            String functionReturnType = CFMLDOMUtils.normalizeDataType( func.getReturnType() );
            
            if( returnType == null || returnType.equalsIgnoreCase( "any" ) ||
                 functionReturnType == null || areCompatibleTypes( returnType, functionReturnType ) ) {
                // isMemberFunc is false here, so each proposal uses the function's own name rather
                // than its alias.
                ArrayList< NodeInfo > nodeInfos = functionToNodeInfo( node, func, shiftOffset, false, prefix );
                if( nodeInfos != null ) {
                    result.addAll( nodeInfos );
                }
            }
        }
        
        return new CodeAssistResult( CodeAssistResultCategory.BUILT_IN_FUNCTIONS, result, true, prefix );
    }
    
    /**
     * Turns one dictionary function into proposals. A function with trigger parameters is split by
     * processFunctionWithTriggerParams into one variant per trigger key:value pair, and each
     * variant becomes a proposal with a prefilled first argument. Any other function yields at
     * most one proposal. processedNames is shared only by the helper calls made within this one
     * call.
     */
    static ArrayList< NodeInfo > functionToNodeInfo( SimpleNode node, Function func, 
                                                    int shiftOffset, boolean isMemberFunc, String prefix ) {
        ArrayList< NodeInfo > result = new ArrayList< NodeInfo >();
        CaseInsensitiveHashtable< String, String > processedNames = new CaseInsensitiveHashtable< String, String >();
        
        if( func.isHasTriggerParameter() ) {
            // Process functions with trigger parameter
            HashMap< String, Function > splitFunctionsMap = processFunctionWithTriggerParams( func );
            
            for( Iterator it = splitFunctionsMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                Function tmpFunction = (Function) entry.getValue();
                // Variant keys are built as "key:value"; the text after the last colon is the
                // trigger value, so "mode:read" gives read, which is inserted as the quoted first
                // argument.
                String paramValue = key.substring( key.lastIndexOf( ':' ) + 1  );

                NodeInfo nodeInfo = functionToNodeInfoHelper( node, tmpFunction, shiftOffset, isMemberFunc, prefix, processedNames );
                if( nodeInfo == null ) {
                    continue;
                }
                
                Set< Parameter > params = tmpFunction.getParameters();
                
                // check if it is a typedCollection method
                boolean isTypedCollectionMethod = isTypedCollectionMethod(params);
                
                StringBuffer displayBuf = new StringBuffer();
                StringBuffer insertBuf = new StringBuffer();
                StringBuffer textEditBuffer = new StringBuffer();
                boolean isFirstParam = true;
                
                // i counts only the parameters after the first, so snippet placeholders start at
                // ${1}. For parameters (trigger, name, size) the edit reads
                // name("read",${1:name},${2:size}).
                int i = 0; //reset parameter index position for each function
                for( Iterator< Parameter > it1 = params.iterator(); it1.hasNext(); ) {
                    Parameter tmpParam = it1.next();
                    // The first parameter in the set's iteration order is taken as the trigger
                    // parameter; its place is filled with the quoted trigger value in all three
                    // buffers.
                    if( isFirstParam ) {
                        displayBuf.append( "\"" + paramValue + "\"" );
                        insertBuf.append( "\"" + paramValue + "\"" );
                        textEditBuffer.append( "\"" + paramValue + "\"" );
                        isFirstParam = false;
                        continue;
                    }
                    
                    // Display text shows name: type for each remaining parameter, while the
                    // inserted text holds names only.
                    displayBuf.append( "," + tmpParam.getName() + ": " + tmpParam.getType() );
                    insertBuf.append( "," + tmpParam.getName() );
                    
                    if(tmpParam.getValues() != null && tmpParam.getValues().size() > 0){
                        // A parameter with known values becomes a snippet choice such as
                        // ${1|a,b|}; any other parameter becomes a named placeholder such as
                        // ${1:name}.
                        textEditBuffer.append(",").append("${"+(i + 1)+"|").append(String.join(",", tmpParam.getValuesAsString())).append("|}");
                                        }
                    else
                        textEditBuffer.append(",").append("${"+(i + 1)+":").append(tmpParam.getName()).append("}");
                    i++; //increase parameter index when params is not null
                }
                
                String displayString = tmpFunction.getName() + "(" + displayBuf.toString() + ")";
                
                if(isTypedCollectionMethod){
                    // Typed collection methods are shown as name[type:String],[params] in place of
                    // name(params).
                    displayString = tmpFunction.getName() + "[type:String]" + "," +"[" + displayBuf.toString() + "]";
                }
                
                String textToInsert = tmpFunction.getName() +"(" + insertBuf + ")";
                
                if(isTypedCollectionMethod){
                    textToInsert = tmpFunction.getName() + "[type:String]" + "," +"[" + insertBuf.toString() + "]"; 
                }
                
                
                nodeInfo.setTextToInsert( textToInsert );
                nodeInfo.setArgSelectionIndex( (short) 2 );
                nodeInfo.setTextToDisplay( displayString );
                // The text edit carries the snippet placeholders, while textToInsert is the plain
                // fallback with parameter names.
                nodeInfo.setTextEdit(tmpFunction.getName() + "(" +textEditBuffer.toString() + ")");
                result.add( nodeInfo );
            }
            
        }
        else {
            // Process normal functions
            NodeInfo nodeInfo = functionToNodeInfoHelper( node, func, shiftOffset, isMemberFunc, prefix,
                                                          processedNames );
            if( nodeInfo != null ) {
                result.add( nodeInfo );
            }
        }
        
        return result;
    }
    
    private static boolean isTypedCollectionMethod(Set<Parameter> params){
        if(params!=null){
            for(Iterator it=params.iterator();it.hasNext();){
                Parameter pm = (Parameter) it.next();
                if("typedCollection".equalsIgnoreCase(pm.getName()))
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Builds a single function-call proposal, or null when the helper rejects it. Member functions
     * are named by alias. A null prefix becomes "", and the position of its last dot is passed on
     * so the proposal can be matched against the segment after the dot.
     */
    static NodeInfo functionToNodeInfoHelper( SimpleNode node, Function func, 
                                              int shiftOffset, boolean isMemberFunc, String prefix,
                                              CaseInsensitiveHashtable< String, String > processedNames ) {
        if( prefix == null ) {
            prefix = "";
        }
        
        int prefixLastDotIndex = prefix.lastIndexOf( '.' );
        String name = func.getName();
        if( isMemberFunc ) {
            name = func.getAlias();
        }
        
        NodeInfo nodeInfo = CAHelperForVariable.createNodeInfoFromDotProposal( prefix, node, shiftOffset, 
                                                                               prefix.length(), prefixLastDotIndex, 
                                                                               processedNames, name, func.getHelp(),
                                                                               NodeInfo.NODE_FUNCTION_CALL );
        
        if( nodeInfo != null ) {
            
            // For a dotted name, the proposal is kept only if the segment after the last dot
            // equals the proposal's name, ignoring case; a non-matching segment gives null.
            int dotIndex = name.lastIndexOf( '.' );
            if( dotIndex > 0 && !name.substring( dotIndex + 1 ).equalsIgnoreCase( nodeInfo.getName() ) ) {
                    return null;
            }
            
            // Set the function info
            FunctionInfo funcInfo = CFMLDOMUtils.createFunctionInfo( func, isMemberFunc );
            if( funcInfo != null ) {
                // The FunctionInfo is renamed to the proposal's name so that signature help shows
                // the text that is actually inserted.
                funcInfo.setName( nodeInfo.getName() );
            }

            nodeInfo.setFunctionInfo( funcInfo, true, true );
            
            return nodeInfo;
        }
        
        return null;  
    }
    
    /**
     * Create separate function objects for each of the trigger params that function may have
     * 
     * @param func
     * @return
     */
    public static HashMap< String, Function > processFunctionWithTriggerParams( Function func ) {
        Set< Parameter > params = func.getParameters();
        HashMap< String, Function > functionMap = new HashMap< String, Function >();
        HashMap< String, ArrayList< Parameter > > functionsParams = new HashMap< String, ArrayList< Parameter > >();
        ArrayList< Parameter > triggerLessParams = new ArrayList< Parameter >();
        
        // Iterate over function parameters
        for( Iterator< Parameter > it = params.iterator(); it.hasNext(); ) {
            Parameter param = it.next();
            ArrayList< Trigger > triggers = param.getTriggers();
            if( triggers == null || triggers.size() == 0 ) {
                // Variants created later copy this list first, so triggerless parameters met
                // before the variant existed still end up in it.
                triggerLessParams.add( param );
                
                // Add this parameter to all of the created triggered parameters
                for( Iterator< ArrayList< Parameter > > paramsIt = functionsParams.values().iterator(); 
                     paramsIt.hasNext(); ) {
                    ArrayList< Parameter > tmpParams = paramsIt.next();
                    tmpParams.add( param );
                }
                
                continue;
            }
            
            // Process triggers of this parameter
            for( int i = 0; i < triggers.size(); i++ ) {
                Trigger trigger = triggers.get( i );
                HashMap triggerParams = trigger.getTriggerParams();
                int triggerIndex = trigger.paramIndex();
                
                // Iterate over trigger value and name map
                for( Iterator it1 = triggerParams.entrySet().iterator(); it1.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) it1.next();
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    
                    // Get the function for this key : value pair
                    String keyValue = key.toString() + ":" + value.toString();
                    Function splitFunction = functionMap.get( keyValue );
                    
                    // A variant copies the name, return type, creator flags and help of the
                    // original; its parameters are added only at the end, once every list is
                    // complete.
                    if( splitFunction == null ) {
                        // Create the function from original function
                        splitFunction = new Function( func.getName(), func.getReturnType(), func.getCreatorFlags() );
                        splitFunction.setHelp( func.getHelp() );
                        functionMap.put( keyValue, splitFunction );
                    }
                    
                    ArrayList< Parameter > tmpParams = functionsParams.get( keyValue );
                    if( tmpParams == null ) {
                        tmpParams = new ArrayList< Parameter >();
                        
                        // Add the triggerless params first from original function
                        for( int j = 0; j < triggerLessParams.size(); j++ ) {
                            tmpParams.add( triggerLessParams.get( j ) );
                        }
                        
                        functionsParams.put( keyValue, tmpParams );
                    }
                    
                    // Ensure enough space for params
                    if( triggerIndex > ( tmpParams.size() - 1 ) ) {
                        int count = triggerIndex - (tmpParams.size() - 1);
                        for( int k = 0; k < count; k++ ) {
                            tmpParams.add( null );
                        }
                    }
                    
                    // Set the param
                    tmpParams.set( triggerIndex, param );
                }
            }
        }
        
        // Now we have the list of parameters for each function
        // we need to add all of the function params in each of the function
        HashMap< String, Function > result = new HashMap< String, Function >();
        
        for( Iterator it1 = functionMap.entrySet().iterator(); it1.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it1.next();
            String key = (String) entry.getKey();
            Function tmpFunc = (Function) entry.getValue();
            
            ArrayList< Parameter > tmpParams = functionsParams.get( key );
            // Variants without a parameter list are left out of the result.
            if( tmpParams == null || tmpParams.size() == 0 ) {
                continue;
            }
            
            // Add all these parameters as functions's parameters
            for( int i = 0; i < tmpParams.size(); i++ ) {
                tmpFunc.addParameter( tmpParams.get( i ) );
            }
            
            result.put( key, tmpFunc );
        }
        
        // The result is keyed by the same "key:value" strings, which functionToNodeInfo splits to
        // get the trigger value.
        return result;
    }
    

    /**
     * Invoked when the caret is located inside a function call. In this case we cannot find the function
     * info from DOM as the DOM won't be complete nor up to date. In this case, we need to scan and 
     * resolve the function name
     * 
     * @param funcCallNode
     * @param ctx
     * @return
     */
    CodeAssistResult processFunctionCall( final ASTruntimeCall funcCallNode, final CodeAssistContext ctx )
    {
        CFMLEditorContext.getCurrentEditor();
        String functionName = null;

        // Runs only on explicit invocation; automatic activation returns nothing here.
        if( CFMLCompletionProcessor.isAutoActivated() ) {
            return null;
        }
        
        functionName = funcCallNode.getFunctionName();
        Token functionNameToken = funcCallNode.getNameToken();
        // With the caret inside the name token, the part before the caret becomes the prefix. For
        // image "arrayAppend", end column 11 and lineOffset 5, the code keeps 11 - (11 - 5) = 5
        // characters, "array", and proposes built-in functions.
        if( functionNameToken != null && ctx.lineOffset < functionNameToken.getEndColumn() ) {
            // cursor is within function name, return codeassist for function name
            functionName = functionNameToken.image.substring( 
                                    0, functionNameToken.image.length() - ( functionNameToken.getEndColumn() - ctx.lineOffset ) );
            
            return parent.getBuiltInFunctions( functionName, funcCallNode ,null);
        }

        ArrayList< Function > funcs = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInFunctions( 
                                            functionName, true ); 
        FunctionInfo funcInfo = null;
        boolean isBuiltInFunction = true;
        
        if( funcs == null ) {
            // It is a UDF
            ArrayList< FunctionInfo > udfs = getUDFs( functionName.toLowerCase(), domManager, true, null );
            
            for( int i = 0; udfs != null && i < udfs.size(); i++ ) {
                if( functionName.equalsIgnoreCase( udfs.get( i ).getName() ) ) {
                    isBuiltInFunction = false;
                    funcInfo = udfs.get( i );
                    break;
                }
            }
        }
        else {
            // It is a built in function, assume that there is only one entry
            Function func = funcs.get( 0 );
            // When several built-in entries exist, the first one is taken.
            funcInfo = CFMLDOMUtils.createFunctionInfo( func, false );
            isBuiltInFunction = true;
        }
        
        if( funcInfo == null ) {
            return null;
        }
        
        NodeInfo nodeInfo = new NodeInfo();
        nodeInfo.setName( "" );
        nodeInfo.setFunctionInfo( funcInfo, true, true );
        
        ArrayList< NodeInfo > result = new ArrayList< NodeInfo >();
        result.add( nodeInfo );
        
        return new CodeAssistResult( isBuiltInFunction ? CodeAssistResultCategory.BUILT_IN_FUNCTIONS : 
                                                         CodeAssistResultCategory.UDFS, 
                                     result, true, null );
    }
    
    /**
     * Invoked when the caret is located inside a function parameter
     * 
     * @param node
     * @param ctx
     * @return
     */
    CodeAssistResult processFunctionParameters( final ASTfuncparams node, final CodeAssistContext ctx )
    {
        // Both indexes are reset to -1 first, so a value left by an earlier request is never read
        // when this call exits early.
        CodeAssistProposalsThreadLocal.setParamIndex( -1 );
        node.setParamIndex( -1 );
        
        Token startToken = node.getStartToken();
        Token endToken = CFMLDOMUtils.getEndToken( node );
        
        if (endToken == null) {
            endToken = startToken;
        }
        
        // Caret on the same line but before the start token: the caret is not inside the argument
        // list.
        if (ctx.lineNumber == startToken.getBeginLine() && ctx.lineOffset < startToken.getBeginColumn()) {
            return null;
        }
        
        // This happens when the caret is placed at the end. The function params will marked as 
        // parse error node in this case
        if (ctx.lineNumber == endToken.getEndLine() && ctx.lineOffset >= endToken.getEndColumn() && endToken.image.equals( ")" )) {
            return null;
        }
        
        // check if the last token is runtimeCall
        if (ctx.lineNumber == endToken.getEndLine() && ctx.lineOffset > (endToken.getEndColumn() - 1) &&
              (node.getParentNode() != null) && node.getParentNode() instanceof ASTruntimeCall) {
              // we have a nested method call, process this as nested call
            SimpleNode parentNode = node.getParentNode().getParentNode();
            
            if( parentNode instanceof ASTfuncparams ) {
                return processFunctionParameters( (ASTfuncparams) parentNode, ctx );
            }
            else if( parentNode instanceof ASTstructureReference ) {
                SimpleNode stem = ((ASTstructureReference) parentNode).getStem();
                
                if( stem != null && stem instanceof ASTruntimeCall ) {
                    String[] componentNameResult = CFMLDOMUtils.getComponentNameFromFunctionCall( 
                                                (ASTruntimeCall) stem, domManager );
                    String componentName = null;
                    
                    if( componentNameResult != null ) {
                        // The resolver returns a pair: element 1 is the component name and element
                        // 0 the lookup type passed on to getUDFsInCFC.
                        componentName = componentNameResult[ 1 ];
                    }
                    
                    if( componentName != null ) {
                        return parent.getUDFsInCFC( componentName, "", componentNameResult[ 0 ], stem );
                    }
                }
            }
        }
        
        String name = node.getStartToken().image;
        ASTfuncparams param = node;
        ASTruntimeCall runtimeCall = param.getFunction();
        ArrayList< Function > builtInFunctions = null;
        String functionName = param.getFunctionName();
        
        // Special handling for createObject
        if( param.getFunctionName().equalsIgnoreCase( "createobject" ) ) {
            // Build the result here
            CodeAssistResult result = new CodeAssistResult();
            // createObject is handled on its own; when it reports done, the node is recorded and
            // its result, possibly empty, is returned without the general path.
            if( processParamsForCreateObject( param, ctx, result ) ) {
                // We can return from here
                CodeAssistProposalsThreadLocal.setMatchedNode( node );
                return result;
            }
        }
        
        // Special handling for queryExecute
        else if( param.getFunctionName().equalsIgnoreCase( "queryexecute" ) ) {
            Object dataSource = null;
            
            // With three arguments, the third is the options struct. A variable there is replaced
            // by the value it was assigned, so both an inline struct and a struct held in a
            // variable are searched for a datasource key.
            if( param.getChildren().length == 3 ) {
                Node struct = param.jjtGetChild( 2 );
                
                if( struct instanceof VariableReference ) {
                    SimpleNode varNode = (SimpleNode) struct;
                    struct = (Node) CFMLDOMUtils.getVariable( CFMLDOMUtils.getNodeText( varNode ), 
                                          node, domManager, true ).rval;
                }
                
                if( struct instanceof ASTStructInitializer ) {
                    Map map = ((ASTStructInitializer) struct).getInitializers();
                    
                    for( Object k : map.keySet() ) {
                        // Struct keys can come through as tokens or as strings, and both forms are
                        // matched against "datasource" ignoring case.
                        if( ( ( k instanceof Token ) &&
                            ((Token) k).image.equalsIgnoreCase( "datasource" ) ) || 
                                ( k instanceof String ) && ((String) k).equalsIgnoreCase( "datasource" ) ) {
                            Object val = map.get( k );
                            
                            // A datasource given as a variable is resolved to its assigned value;
                            // a node yields its source text, and anything else yields toString().
                            if( val instanceof VariableReference ) {
                                val = CFMLDOMUtils.getVariable( CFMLDOMUtils.getNodeText( (SimpleNode) val ), node, 
                                                domManager, true ).rval;
                            }
                            
                            if( val instanceof SimpleNode ) {
                                dataSource = CFMLDOMUtils.getNodeText( (SimpleNode) val );
                            }
                            else {
                                dataSource = val.toString();
                            }
                        }
                    }
                }
            }
            
            // Variables used in code assist for param name
            ParamInfoForCA paramInfo = new ParamInfoForCA();
            preProcessParamName( param, ctx, paramInfo );
            
            // Index 0 is the SQL text argument, so SQL proposals come from the database
            // contributor for the project's server and the datasource found above.
            if( paramInfo.paramIndex == 0 ) {
                // Provide SQL code assist in this case
                
                // Get server name and datasource
                CFMLEditorContext editor = CFMLEditorContext.getCurrentEditor();
                String serverName = editor.getProject().getProjectProperties().srvName;
                String dsName = (String) dataSource;
                String sqlText = CFMLDOMUtils.getNodeText( param.getChildren()[0] );
                
                int sqlTextStartOffset =  param.getChildren()[0].getStartToken().getActualStartColumnOffset();
                
                // Without a server, a datasource or the SQL text there is nothing to ask, and null
                // is returned.
                if( serverName == null || dsName == null || sqlText == null ) {
                    // Nothing we can do here
                    return null;
                }
                                
                // Invoke the SQL code assist contributor
                IDatabaseContributor dbContributor = CFBContributionUtils.getRDSDBContributor();
                
                if( dbContributor == null ) {
                    return null;
                }
                
                SQLCodeAssistContributionContext context = new SQLCodeAssistContributionContext();
                context.docText = sqlText;
                // The caret offset is made relative to the SQL literal: with docOffset 120 and a
                // literal starting at 100 the offset is 19.
                context.offset = ctx.docOffset - sqlTextStartOffset -1;
                context.selectedDS = dsName;
                context.selectedServer = serverName;
                
                try{
                    context.lineNum = ctx.lineNumber - editor.getDocument().getLineOfOffset(sqlTextStartOffset);
                    context.offsetInLine = ctx.lineOffset;
                    context.actualLineNum = editor.getDocument().getLineOfOffset(ctx.docOffset) + 1;
                    context.actualLineNum = context.actualLineNum - editor.getDocument().getLineOfOffset(sqlTextStartOffset);
                    context.actualOffsetInLine = context.offset;
                    
                }
                catch(BadLocationException e){
                    CFLanguageServerGateway.logException(e);
                }
                
                CodeAssistResult result = new CodeAssistResult();
                // The SQL proposals are passed through as an opaque dummyObject, not as node
                // proposals.
                result.isDummy = true;
                result.dummyObject = dbContributor.getSQLCodeAssitProposals( context );
                return result;
            }
        }
        
        name = "";
        // This happens when the caret is placed at the end. The function params will marked as 
        // parse error node in this case
        endToken = node.getActualEndToken();
        
        if (endToken == null) {
            endToken = node.getActualStartToken();
            
        }
        
        // Caret past the last token: the caret is beyond the arguments. An error node whose
        // trimmed caret offset equals the end column is still treated as in progress.
        if (endToken != null && ctx.lineOffset > endToken.getEndColumn() &&
                !(node.isErrorNode() && ctx.trimmedLineOffset == endToken.getEndColumn())) 
        {
            // the caret is after params
            return null;
        } 
        
        if( name != null && name.indexOf( '.' ) >= 0 ) {
            return parent.processComplexVariable( name, node, ctx.trimmedLineOffset, ctx.lineText, ctx );
        }
        
        CodeAssistResult result = null;
        ParamInfoForCA paramInfo = new ParamInfoForCA();
        
        // Special handling for the built in functions
        if( (builtInFunctions = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInFunctions( 
                                     functionName, true )) != null && 
            builtInFunctions.size() > 0 ) {
            result = new CodeAssistResult();
            StringBuffer nameBuf = new StringBuffer();
            boolean processed = processBuiltInFunctionParam( node, ctx, result, builtInFunctions, paramInfo );
            
            if( processed ) {
                // We can return from here
                return result;
            }
            else {
                // When the built-in handler leaves proposals to the general path, the prefix it
                // computed becomes the name to filter by.
                name = paramInfo.paramNamePrefix;
            }
        }
        else {
            // UDF or model function, fetch the function info
            FunctionInfo funcInfo = CFMLDOMUtils.createFunctionInfo( runtimeCall, domManager, true );
            
            // The called function can't be resolved, so the word before the caret is used as the
            // prefix for functions and variables. The delimiters are (, comma, space and line
            // breaks. Contribution proposals are joined to that list.
            if( funcInfo == null ) {
                // We can return from here
                if( paramInfo.paramNamePrefix == null || paramInfo.paramNamePrefix.length() == 0 ) {
                    // Find the actual prefix at the caret location, what can really be used as variable name
                    paramInfo.paramNamePrefix = ContentAssistHelper.getPrefixAtLocation( ctx.lineText, 
                                                            ctx.lineOffset, new char[] { '(', ',', ' ', 
                                                                                        '\n', '\r' } );
                }
                
                CodeAssistResult result1 = null;
                
                if( !CFMLCompletionProcessor.isAutoActivated() ) {
                    // Compute the functions and variables
                    result1 = parent.getFunctionsAndVariables( paramInfo.paramNamePrefix, node, 
                                                                            true, null, ctx );
                }

                // Process the code assist contributions
                CodeAssistResult result2 = processCodeAssistContributions( node, ctx, paramInfo );
                
                // Join the results
                if( result1 == null ) {
                    result1 = result2;
                }
                else {
                    // Contribution results are appended to the function and variable proposals
                    // when both exist.
                    result1.addAll( result2 );
                }
                
                return result1;
            }
            
            result = new CodeAssistResult();
            boolean processed = processUDFParam( node, ctx, result, funcInfo, paramInfo );
            
            if( processed ) {
                // We can return from here
                return result;
            }
            else {
                name = paramInfo.paramNamePrefix;
            }
        }
          
        
        // The string in a function parameter must not be treated as a variable,
        // so reset the name if it is not a valid identifier
        if( name.length() > 0 && !CFMLParserBase.isValidSimpleIdentifier( name )) {
            name = "";
        }
        
        if( CFMLCompletionProcessor.isAutoActivated() ) {
            return null;
        }
        
        // Do not provide code assist when the user has typed a dot
        if(ctx.lineText.charAt(ctx.trimmedLineOffset-1) == '.')
            return null;
        
        
        CodeAssistProposalsThreadLocal.setMatchedNode( node );
        
        // Invoke code assist for the param
        
        // Find out param type, to filter the functions
        String paramType = null;
        
        // The declared argument type is normalized and used to filter which functions and
        // variables fit the argument.
        if( paramInfo != null && paramInfo.paramType != null ) {
            paramType = CFMLDOMUtils.normalizeDataType( paramInfo.paramType );
        }
        
        // Compute the functions and variables
        CodeAssistResult result1 = parent.getFunctionsAndVariables( name, node, true, 
                                                                                paramType, ctx );

        // Value proposals already in result come first, followed by the functions and variables.
        if( result != null && result1 != null ) {
            // Merge the results
            result.addAll( result1 );
            return result;
        }
        
        if( result == null && result1 != null ) {
            return result1;
        }
        
        return result1;
    }

    /**
     * Used to process param name of function
     * 
     * @param params
     * @param ctx
     * @param paramInfo
     * @return
     */
    private boolean preProcessParamName( final ASTfuncparams params, final CodeAssistContext ctx,
                                         ParamInfoForCA paramInfo ) {
        SimpleNode node = null;
        String prefix = null;
        String fnName = params.getFunctionName();
        int paramIndex = 0;
        int paramIndexForContextHelp = 0;
        
        SimpleNode childNode = null;
        
        for( int i = 0; i < params.jjtGetNumChildren(); i++ ) {
            childNode = (SimpleNode) params.jjtGetChild( i );
            // For a nested call, its argument list node is checked for the caret, not the call
            // itself.
            if( childNode instanceof ASTruntimeCall ) {
                if( ((ASTruntimeCall) childNode).getParameters() != null ) {
                    childNode = ((ASTruntimeCall) childNode).getParameters();
                }
            }
            
            // The caret counts as inside when the node encloses the trimmed offset + 1, or when
            // the node's last token ends exactly at the trimmed offset on the caret's line, that
            // is, just after the argument.
            boolean caretInNode = parent.isNodeEnclosingLocation( childNode, ctx.lineNumber, 
                                                    ctx.trimmedLineOffset + 1);
            
            if (!caretInNode) {
                Token endToken = childNode.getActualEndToken();
                
                if (endToken == null) {
                    endToken = childNode.getActualStartToken();
                }
    
                if (endToken.getBeginLine()==ctx.lineNumber
                    && endToken.getEndColumn() == ctx.trimmedLineOffset) {
                    caretInNode = true;
                }
            }
            
            if (caretInNode) {
                // this is the node where the cursor is located
                Token startToken1 = childNode.getActualStartToken();
                Token endToken1 = childNode.getActualEndToken();
                StringBuffer prefixBuf = new StringBuffer();
                
                // The argument ends with a quote and the caret is past it, so the string is closed
                // and nothing is proposed.
                if( endToken1 != null && ( endToken1.image.endsWith( "\"" ) || endToken1.image.endsWith( "'" ) )&& 
                    ctx.lineOffset > ( endToken1.getEndColumn() - 1 ) ) { 
                    // Nothing we can do here
                    return true;
                }
                
                // Prefix text runs from the argument's start to the caret with quotes dropped. For
                // an argument starting at column 3 with text "abc" and lineOffset 5, indexes 2 to
                // 4 give "ab, so the prefix is ab.
                for( int j = startToken1.getBeginColumn() - 1; j < ctx.lineOffset; j++ ) {
                    if ( ctx.lineText.charAt( j ) != '"' && ctx.lineText.charAt( j ) != '\'' )
                        prefixBuf.append( ctx.lineText.charAt( j ) );
                }

                if( prefixBuf.length() > 0 ) {
                    prefix = prefixBuf.toString();
                }

                paramIndexForContextHelp++;
                break;
            }

            // Arguments are in order, so one that starts after the caret ends the search;
            // childNode then still refers to that later argument.
            if (childNode.getActualStartToken().getActualStartColumnOffset() > ctx.docOffset) {
                break;
            }

            // paramIndex counts the arguments before the caret; paramIndexForContextHelp counts
            // the same plus the matched one.
            paramIndex++;
            paramIndexForContextHelp++;
            childNode = null;
        }

        // A comma right before the caret means a new argument has begun. For f(a, | the count
        // becomes 1 + 1 and the decrement below gives context index 1.
        if( ctx.lineText.charAt( ctx.trimmedLineOffset - 1) == ',' ) {
            paramIndexForContextHelp++;
        }
        
        // Turns the 1-based count into a 0-based index, floored at 0.
        if( paramIndexForContextHelp > 0 ) {
            paramIndexForContextHelp--;
        }
        
        node = childNode;
        
        // Prepare the param name prefix
        String name = "";
        
        if( prefix != null ) {
            name = prefix;
        }
        else if( node != null ) {
            Token childEndToken = CFMLDOMUtils.getEndToken( node );
            if( childEndToken == null ) {
                childEndToken = node.getActualStartToken();
            }
            
            // With no typed prefix, the node's whole text is used only when it ends exactly at the
            // caret.
            if( childEndToken != null && childEndToken.getEndColumn() == ctx.lineOffset ) {
                name = CFMLDOMUtils.getNodeText( node );
            }
        }
        else {
            // Find the actual prefix at the caret location, what can really be used as variable name
            name = ContentAssistHelper.getPrefixAtLocation( ctx.lineText, ctx.lineOffset, 
                                                            new char[] { '(', ',', ' ', '\n', '\r' } );
        }
        
        // Signature help reads the index from the node and from the thread-local; paramInfo gets
        // the positional index.
        params.setParamIndex( paramIndexForContextHelp );
        // Fill the info
        CodeAssistProposalsThreadLocal.setMatchedNode( (SimpleNode) params );
        CodeAssistProposalsThreadLocal.setParamIndex( paramIndexForContextHelp );
        
        paramInfo.paramIndex = paramIndex;
        paramInfo.paramNamePrefix = name;
        paramInfo.paramNode = node;
        
        return false;
    }
    
    /**
     * Process the code assist contributions for the function params
     * 
     * @param params
     * @param ctx
     * @param paramInfo
     * @return
     */
    private CodeAssistResult processCodeAssistContributions( final ASTfuncparams params, final CodeAssistContext ctx,
                                                             ParamInfoForCA paramInfo ) {
        // A null holder is replaced so preProcessParamName always has somewhere to write; this
        // also refreshes the thread-local index and matched node.
        if( paramInfo == null ) {
            paramInfo = new ParamInfoForCA();
        }
        
        boolean processed = preProcessParamName( params, ctx, paramInfo );
         
        if( processed ) {
            // We can return from here
            return null;
        }
           
        
        return null;
    }
    
    /**
     * Prepares a UDF argument for the general path by setting paramInfo.paramType from the
     * declared argument. Returns true when nothing more should be proposed: no declared arguments,
     * a closed string, an index beyond the arguments, or a literal argument.
     */
    private boolean processUDFParam( final ASTfuncparams params, final CodeAssistContext ctx, 
                                    CodeAssistResult result, FunctionInfo funcInfo, 
                                    ParamInfoForCA paramInfo ) {
        ArrayList< ArgumentInfo > args = funcInfo.getArguments();
        
        if( args == null || args.size() == 0 ) {
            return true;
        }
        
        boolean processed = preProcessParamName( params, ctx, paramInfo );
        
        if( processed ) {
            // We can return from here
            return processed;
        }
        
        String name = paramInfo.paramNamePrefix;
        SimpleNode childNode = paramInfo.paramNode;
        String fnName = params.getFunctionName();
        int paramIndex = paramInfo.paramIndex;
        
        CodeAssistResult contribResult = processCodeAssistContributions( params, ctx, paramInfo );
        
        if( contribResult != null && !contribResult.isEmpty() ) {
            // Add our own comparisons
            result.addAll( contribResult );
        }
        
        if( paramIndex >= 0 ) {
            // An index equal to the argument count continues without a type; only larger indexes
            // stop here.
            if( paramIndex > args.size() ) {
                // no need to attach anything here
                return true;
            }
            
            int shiftOffset = 0;
            
            if( name != null ) {
                shiftOffset = name.length();
            }
            
            if((args.size() > paramIndex)) {
                // Use the declared param type, filter the variables based on it
                ArgumentInfo argInfo = args.get( paramIndex );
                // The argument's type description filters the functions and variables offered
                // later.
                paramInfo.paramType = argInfo.getTypeDesc();
            }
        }
        
        // no need to attach anything here
        if( childNode instanceof ASTliteral ) {
            return true;
        }
        
        
        
        paramInfo.paramNamePrefix = name;
        
        return false;
    }
    
    /**
     * Offers enumerated values or ORM entity names for a built-in function's argument; otherwise
     * it leaves the prefix and the declared type in paramInfo for the general path.
     */
    private boolean processBuiltInFunctionParam( final ASTfuncparams params, final CodeAssistContext ctx, 
                                                 CodeAssistResult result, ArrayList< Function > builtInFunctions,
                                                 ParamInfoForCA paramInfo ) {
        boolean processed = preProcessParamName( params, ctx, paramInfo );
        
        if( processed ) {
            // We can return from here
            return processed;
        }
        
        String name = paramInfo.paramNamePrefix;
        SimpleNode childNode = paramInfo.paramNode;
        String fnName = params.getFunctionName();
        int paramIndex = paramInfo.paramIndex;
        
        CodeAssistResult contribResult = processCodeAssistContributions( params, ctx, paramInfo );
        
        if( contribResult != null && !contribResult.isEmpty() ) {
            // Add our own comparisons
            result.addAll( contribResult );
        }
        
        // For built-in functions a direct match may not exist, so find the proper function
        Function func = null;
        
        // Picks the first overload that has at least as many parameters as the call has argument
        // nodes. With overloads of 1 and 3 parameters and 2 arguments typed, the 3-parameter one
        // is used.
        for( int i = 0; i < builtInFunctions.size(); i++ ) {
            Function tmpFunc = builtInFunctions.get( i );
            int numParams = 0;
            
            if( tmpFunc.getParameters() != null ) {
                numParams =  tmpFunc.getParameters().size();
            }
            
            if( numParams >= params.jjtGetNumChildren() ) {
                // use this function 
                func = tmpFunc;
                break;
            }
        }
        
        if( func != null && paramIndex >= 0 ) {
            
            Object[] paramArray = new Object[ 0 ];
            if(func.getParameters() != null)
            paramArray = func.getParameters().toArray();
            
            // No parameters, or an index beyond them: nothing is attached. Parameters are indexed
            // in the set's iteration order.
            if(paramArray.length == 0 || paramIndex > paramArray.length) {
                // no need to attach anything here
                return true;
            }
            
            int indexForFileContentAssist = paramIndex;
                        
            if( indexForFileContentAssist == 0 ) {
                indexForFileContentAssist = 1;
            }
            
            int shiftOffset = 0;
            
            if( name != null ) {
                shiftOffset = name.length();
            }
            
            //Special Handling of ORM entities.
            if((fnName.equalsIgnoreCase("entityLoad")||
                fnName.equalsIgnoreCase("entityLoadByPK")||
                fnName.equalsIgnoreCase("entityNew")||
                fnName.equalsIgnoreCase("ormevictcollection")||
                fnName.equalsIgnoreCase("ormevictentity")||
                fnName.equalsIgnoreCase("ormindex")||
                fnName.equalsIgnoreCase("ormindexpurge")) && paramIndex < 1 ||
                (fnName.equalsIgnoreCase("ormsearch")||
                        fnName.equalsIgnoreCase("ormsearchoffline")) && paramIndex == 1){
                CodeAssistResult tmpResult = getORMEntities(params,name,shiftOffset);
                if(tmpResult!=null)
                    result.addAll(tmpResult);
                return true;
            }
            
            // Use the declared param type and param values, filter the variables based on it
            // also add the literal values
            if(paramArray.length > paramIndex){
                
                // Handle the parameter values
                Parameter p = (Parameter) paramArray[ paramIndex ];
                // The declared type is kept for filtering even when the parameter has no values.
                paramInfo.paramType = p.getType();
                
                Set values = p.getValues();
                
                if( values != null && values.size() > 0 ) {
                    Object[] valuesArray = values.toArray();
                    ArrayList< NodeInfo > caNodes = new ArrayList< NodeInfo >();
                    
                    for( int i = 0; i < valuesArray.length; i++ ) {
                        String paramValue = valuesArray[ i ].toString();
                        
                        // Values containing "now(" are expressions, not literal choices, and are
                        // skipped.
                        if( paramValue.contains( "now(" ) ) {
                            continue;
                        }
                        
                        // Filter against the input string
                        paramValue = CommonEditorUtils.trimQuotes( paramValue, true );
                        
                        // Values are unquoted before matching, and a null prefix keeps every
                        // value.
                        if( name == null || CodeAssistFilterUtil.isValidProposal( paramValue.toLowerCase(), name.toLowerCase() ) ) {
                            NodeInfo nodeInfo = new NodeInfo(params, NodeInfo.NODE_TAG_ATTRIBUTE_VALUE, paramValue);
                            
                            // Values of string parameters are inserted with quotes.
                            if( p.getType().equalsIgnoreCase( "string" ) ) {
                                nodeInfo.setRequiresQuote( true );
                            }

                            // code assist using values always happens in the same line. special docOffset and shift handling not needed
                            nodeInfo.setShiftOffset( shiftOffset );
                            caNodes.add( nodeInfo );
                        }
                    }

                    // Values are returned only when at least one matches; otherwise the caller
                    // goes on to functions and variables.
                    if( caNodes.size() > 0 )
                    {
                        result.addCategory( CodeAssistResultCategory.ATTRIBUTE_VALUES, caNodes, true, name );
                        return true;
                    }
                }
            }
            
        }
        // no need to attach anything here
        if( childNode instanceof ASTliteral ) {
            return true;
        }
       
        paramInfo.paramNamePrefix = name;
        
        return processed;
    }
    
    /*
        return true if the code assist has been processed    
    */
    private boolean processParamsForCreateObject( final ASTfuncparams param, final CodeAssistContext ctx, 
                                                  final CodeAssistResult result ) {
        String paramPrefix = null;
        
        if( CFMLCompletionProcessor.isAutoActivated() ) {
            // we have just started typing function parameters. suppress code assist
            return true;
        }
        
        // provide code assist for component name
        
        CodeAssistResult tmpResult = null;
        ASTruntimeCall funcCallNode = param.getFunction();
        int numParamsEntered = funcCallNode.getParameters().getParamCount();
        SimpleNode firstParamNode = null;
        String firstParamValue = null;
        
        if( funcCallNode.getParameters().jjtGetNumChildren() > 0 ) {
            firstParamNode = (SimpleNode) funcCallNode.getParameters().jjtGetChild( 0 );
            firstParamValue = CFMLDOMUtils.getNodeText( firstParamNode, true );
        }
        
        if( !"component".equalsIgnoreCase( firstParamValue ) ) {
            // currently we provide code assist only for component param
            return false;
        }
        
        if( numParamsEntered == 1 ) {
            // With one argument, names are offered only right after the comma, with an empty
            // prefix; before that, true suppresses everything else.
            if( ctx.lineText.charAt( ctx.trimmedLineOffset - 1 ) == ',' ) {
                tmpResult = CFMLDOMUtils.getContentAssistForComponentName( param,
                                   "", true, 1 );
                if( tmpResult != null ) {
                    result.addAll( tmpResult );
                }
                
            }
            else {
                // proposals are provided only once the user enters a comma
                return true;
            }
            
        }
        // code assist on second param position
        else if( numParamsEntered >= 2 ) {
            SimpleNode secondParam = (SimpleNode) funcCallNode.getParameters().jjtGetChild( 1 );
            SimpleNode elementAtCaretLoc = domManager.getElementAt( param,
                                      ctx.lineNumber, ctx.lineOffset, ctx.trimmedLineOffset );
            
            // only proceed if the secondParam is under the caret
            if( elementAtCaretLoc == secondParam ) {
                // even though secondParam is under caret, if it is an errorNode then the typed prefix might be missing from secondParam node value, since error nodes might contain just whitespaces. Using lineOffset to obtain the prefix
                if( ! secondParam.isErrorNode() ) {
                    paramPrefix = CFMLDOMUtils.getNodeText( secondParam, true );
                }
                else {
                    try {
                        // An error node may hold only whitespace, so the prefix is cut from the
                        // line instead. The 1-based start column used as a 0-based index skips the
                        // node's first character. An out-of-range cut falls back to the node text.
                        paramPrefix = ctx.lineText.substring( secondParam.getStartToken().getBeginColumn(), ctx.lineOffset );
                    }
                    catch( Exception e ) {
                        paramPrefix = CFMLDOMUtils.getNodeText( secondParam, true );
                    }
                }
                
                
                tmpResult = CFMLDOMUtils.getContentAssistForComponentName( param,
                                   paramPrefix, true, 1 );
                if( tmpResult != null ) {
                    result.addAll( tmpResult );
                }
            }
            
        }
        
        CodeAssistProposalsThreadLocal.setMatchedNode( (SimpleNode) param );
        
        // Find the param under the caret
        int paramIndex = -1;
        // Records which argument holds the caret, or -1 when none, for signature help.
        for( int i = 0; i < param.jjtGetNumChildren(); i++ ) {
            if( CFMLDOMUtils.isOffsetWithinNode( (SimpleNode) param.jjtGetChild( i ), ctx.lineNumber, ctx.lineOffset ) ) {
                paramIndex = i;
                break;
            }
        }
        
        param.setParamIndex( paramIndex );
        CodeAssistProposalsThreadLocal.setParamIndex( paramIndex );
        return true;
    }
    
    
    /**
     * Lists the ORM entity names known to the file's parser that match the prefix. Entities
     * without a name are skipped, and each name is inserted with quotes. Returns null when no
     * entity list is available.
     */
    CodeAssistResult getORMEntities( SimpleNode node, String prefix, int shiftOffset ) {
        CFMLParser parser = (CFMLParser) node.getParser();
        ArrayList< ORMEntityInfo> entities = ORMUtils.getORMEntities(parser);
        if( entities == null ) {
            return null;
        }

        if( prefix != null ) {
            prefix = prefix.toLowerCase();
        }
    
        ArrayList< NodeInfo > result = new ArrayList< NodeInfo >();

        for( int i = 0; i < entities.size(); i++ ) {
            ORMEntityInfo entity = entities.get( i );

            if(entity.getEntityName() == null) continue;
            
            // Filter to check if prefix matches
            if( prefix == null || (CodeAssistFilterUtil.isValidProposal( entity.getEntityName().toLowerCase(), prefix ))) {

                NodeInfo nodeInfo = new NodeInfo( node, NodeInfo.NODE_CFC_NAME,
                                          entity.getEntityName() );

                // code assist using ORM entities always happens in the same line. special docOffset and shift handling not needed
                nodeInfo.setShiftOffset( shiftOffset );
                nodeInfo.setRequiresQuote(true);

                // Now add it to results
                result.add( nodeInfo );
            }
        }
        return new CodeAssistResult( CodeAssistResultCategory.ORM_ENTITIES, result, true, prefix );
    }

    
    
    
    /**
     * Function related to function ( identifier_list ) handling
     * @param functionNode
     * @param ctx
     * @param attribNameStartTxt
     * @return
     */
    CodeAssistResult processFunctionArgument( final ASTcffunction functionNode,
                                              final CodeAssistContext ctx, final String attribNameStartTxt) 
    {
        // check that we're within certain bounds
        Token functionDeclBoundryTk = functionNode.extagcToken;
        // The declaration ends at the tag's closing token or, in script, at the opening brace; a
        // caret past that point is in the body, and nothing is returned.
        if (functionDeclBoundryTk == null && functionNode.openBraceToken != null) {
            functionDeclBoundryTk = functionNode.openBraceToken;
        }
        
        if (functionDeclBoundryTk != null) {
            if (functionDeclBoundryTk.getEndLine()<ctx.lineNumber) {
                return null;
            }
            if (functionDeclBoundryTk.getEndLine()==ctx.lineNumber && functionDeclBoundryTk.getEndColumn() -1 < ctx.lineOffset) {
                return null;
            }
        }
        
        // if cfscript, make sure not in body of function. 
        // when user opens brace for body, body only shows up in the DOM after the parse
        SimpleNode scriptParent = CFMLDOMUtils.getParentNodeOfType(functionNode, ASTcfscript.class);
        if (scriptParent == null) {
            scriptParent = CFMLDOMUtils.getParentNodeOfType(functionNode, ASTcomponent.class);
        }
        
        // Script parent or component found: argument definitions return nothing here, and the name
        // position gets its own proposals.
        if (scriptParent != null ) {
            ASTparameterDefinition paramDef = functionNode.getParameterdefinition();
            if(paramDef !=null && CFMLDOMUtils.isOffsetWithinNode(paramDef, ctx.lineNumber, ctx.lineOffset)){
                return null;
            }
            
            // if ctrl+space fired on the function name 
            // has to deal with function () { } - function is initially an error eaten node
            Token nameToken = functionNode.getNameToken();
            if (nameToken == null) {
                nameToken = functionNode.getStartToken();
            }
            // Caret on or before the name's end, or a node holding a single token, as when
            // function () { } is first parsed as an error.
            if (nameToken != null && ctx.docOffset <= nameToken.getActualEndColumnOffset()
                    || (functionNode.getStartToken() != null && functionNode.getStartToken() == functionNode.getEndToken()) ) {
                String prefix = ContentAssistHelper.getPrefixAtLocation( ctx.lineText, ctx.lineOffset,
                        new char[ ] { ' ', '\t' } );
                
                // A whitespace character before the caret means nothing is typed yet, so the empty
                // prefix shows everything.
                if( Character.isWhitespace( ctx.lineText.charAt( ctx.lineOffset - 1 ) ) ) {
                    // our location is right after whitespace; we should show all params 
                    prefix = "";
                }
                
                if( prefix == null ) {
                    return null;
                }
                
                return parent.getFunctionsAndVariables( prefix, functionNode, true, null, ctx );
            }
            
        }
        
        // Tag form: attribute names of cffunction that start with the typed text.
        ArrayList< Parameter > attribs = parent.getTagAttributes(functionNode, "cffunction", attribNameStartTxt);
        return parent.createCodeAssistResultFromParameter( functionNode, attribs, attribNameStartTxt );
    }
    
    
    /**
     * Checks whether the given function call node can be passed with arguments.<br>
     * If the function definition cannot be found then this check returns true.
     * @param node
     * @param lineNumber
     * @param lineOffset
     * @return
     */
    private boolean canFunctionHaveArguments( ASTruntimeCall node, int lineNumber, int lineOffset ) {
        // Let us find if we have a . in the function call
        Token startToken = node.getStartToken();
        
        // This might be cfc method call
        int index = -1;
        // A dot after the first character marks object.method; the method is looked up among the
        // object's component functions.
        if( ( index = startToken.image.indexOf( '.' ) ) > 0 ) {
            // Find the variable, then definition and then the function name to tell if can have arguments
            String objName = startToken.image.substring( 0, index );
            String methodName = startToken.image.substring( index + 1 );
            
            VariableAssignmentInfo varInfo = CFMLDOMUtils.getVariable( objName, node, domManager, true );
            // Provide code assist 
            ArrayList< NodeInfo > nodes = null;
            CodeAssistResult caResult = parent.processCFC( objName, methodName, node, varInfo );
            if (caResult != null) nodes = caResult.getAllNodeInfos(); 
            if( nodes == null || nodes.size() == 0 ) {
                // Do the old processing
                return true;
            }
            
            // Get the matching method
            NodeInfo functionInfo = null;
            for( int i = 0; i < nodes.size(); i++ ) {
                NodeInfo info = nodes.get( i );
                if( info.getName().equalsIgnoreCase( methodName ) ) {
                    functionInfo = info;
                    break;
                }
            }
            
            if( functionInfo == null ) {
                return true;
            }
            
            ArrayList<ArgumentInfo> argsInfo = functionInfo.getFunctionInfo().getArguments();
            // No declared arguments, or as many typed as declared (3 typed against 3 declared): no
            // further arguments.
            if( argsInfo == null || argsInfo.size() == 0 ) {
                return false;
            }
            else if ( ( node.getParameters() != null  ) && ( node.getParameters().getParamCount() >= argsInfo.size() ) ) {
                return false;
            }
            
            return true;
        }
        
        // Let us check in built in functions
        String functionName = node.getFunctionName();
        
        ArrayList< Function > builtInFunctions = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInFunctions( 
                                                            functionName, true );
        if( builtInFunctions == null || builtInFunctions.size() <= 0 ) {
            // Check in current DOM
            CodeAssistResult caResult = parent.getFunctionsAndVariables( functionName, node, true, null );
            ArrayList< NodeInfo > nodesInfo = caResult.getAllNodeInfos();
            NodeInfo funcDefInfo = null;
            
            for( int i = 0; i < nodesInfo.size(); i++ ) {
                NodeInfo info = nodesInfo.get( i );
                if( info.getNodeType() == NodeInfo.NODE_UDF && info.getFunctionInfo() != null &&
                    info.getFunctionInfo().getName().equalsIgnoreCase( functionName ) ) {
                    funcDefInfo = info;
                    break;
                }
            }
            
            if( funcDefInfo != null ) {
                ArrayList< ArgumentInfo > args = funcDefInfo.getFunctionInfo().getArguments();
                if( args == null || args.size() == 0 ) {
                    return false;
                }
                
                if ( ( node.getParameters() != null  ) && ( node.getParameters().getParamCount() >= args.size() ) ) {
                    return false;
                }
                    
                return true;
            }
            
            return true;
        }
        
        // Get the function definition and number of parameters from there
        Function funcDef = null;
        
        // Built-ins are checked against the first dictionary entry only.
        funcDef = builtInFunctions.get( 0 );
        Set params = funcDef.getParameters();
        if( params == null || params.size() == 0 ) {
            return false;
        }
        else if ( ( node.getParameters() != null  ) && ( node.getParameters().getParamCount() >= params.size() ) ) {
            // We need to check the caret position too. Even if number of parameters are 
            // greater than what function accepts, if caret is located before all of the parameters
            // then we should return true
            boolean caretInParam = false;
            SimpleNode[] childNodes = node.getParameters().getChildren();
            // Even when all arguments are typed, a caret inside one of them still allows
            // proposals.
            for( int i = 0; i < childNodes.length; i++ ) {
                if( parent.isNodeEnclosingLocation( childNodes[ i ], lineNumber, lineOffset ) ) {
                    caretInParam = true;
                    break;
                }
            }
            
            if( !caretInParam ) {
                return false;
            }
        }
        
        return true;
    }
    
    
    
  /**
   * Handles built-in functions written as tags. It finds the attribute whose value holds the caret
   * and offers that attribute's listed values. Otherwise it offers functions and variables
   * filtered by the matching parameter's type.
   */
  public CodeAssistResult processTagAsFunction( ASTcftag tagNode, CodeAssistContext ctx )
   {
       if( !tagNode.isFunctionAsTag() ) {
           // not our case, we should not be called in this case
           return null;
       }
       
       Token endToken  = tagNode.getActualEndToken();

       // Use the error token end if error exists
       if( tagNode.getErrorToken() != null && tagNode.getErrorToken().compareTo(endToken )>0) {
           //The case : cfleft text=" | " |>
           //endtoken will be at last ">" and the error token will be at the last " "
           endToken = tagNode.getErrorToken();

       }
       
       if( endToken != null && endToken.getActualEndColumnOffset() < ctx.docOffset ) {
           // no need to process after end of this node
           return null;
       }
       
       // we need to get type from function as such
       String prefix = "";
       
       ASTexprlist exprList = tagNode.getAttributeList();
       
       // Some tags hold their attribute list as the first child rather than through
       // getAttributeList.
       if( exprList == null && tagNode.getChildren() != null && tagNode.getChildren().length > 0 &&
           tagNode.getChildren()[ 0 ] instanceof ASTexprlist ) {
           exprList = (ASTexprlist) tagNode.getChildren()[ 0 ];
       }
       
       int currParamIndex = 0;
       ASTtagAttribute attribNode = null;
       
       if( exprList != null && exprList.getChildren() != null ) {
           SimpleNode[] children = exprList.getChildren();
           TextSelection textSel = null;
           int currSelectionLen = 0;
           
           if( textSel != null ) {
               currSelectionLen = textSel.getLength();
           }
           
           // currParamIndex counts the tag attributes before the matched one; with no match it
           // ends as the number of tag attributes.
           for( int i = 0; i < children.length; i++ ) {
               if( !( children[ i ] instanceof ASTtagAttribute ) ) {
                   continue;
               }
               
               ASTtagAttribute tagAttribute = (ASTtagAttribute) children[ i ];
               SimpleNode valueNode = tagAttribute.getAttributeValueNode();
               
               // Offset + 1 makes a caret right at the value's end still count as inside it.
               if( valueNode != null && CFMLDOMUtils.isOffsetWithinNode( valueNode, ctx.lineNumber, 
                                                                         ctx.lineOffset + currSelectionLen + 1 ) ) {
                   // Determine the prefix
                   prefix = CFMLDOMUtils.getNodeText( valueNode );
                   
                   if( prefix.length() > 0 && currSelectionLen > 0 ) {
                       prefix = prefix.substring( currSelectionLen );
                   }
                   
                   attribNode = tagAttribute;
                   break;
               }
               
               currParamIndex++;
           }
       }
       
       if( prefix == null || prefix.length() == 0 ) {
           // The line prefix is used only when assist was started on the caret's line; delimiters
           // are space, tab and (.
           if( ctx.lineNumAtActivation == ctx.lineNumber ) {
               prefix = ContentAssistHelper.getPrefixAtLocation( ctx.lineText, ctx.lineOffset, 
                                                                 new char[ ] { ' ', '\t', '(' } );
           }
       }
       
       
       // See whether the code assist for that particular attribute is specifically requested
       CodeAssistResult result = null;
       result = processTagAttribute( prefix, currParamIndex, attribNode, tagNode, 
                                     exprList, ctx );
       
       if( result != null ) {
           // We can return from here
           return result;
       }
       
       // Output code assist for the param
       String type = null;
       
       // Find out param type, to filter the functions
       ArrayList< Function > funcs = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInFunctions( 
                                                               tagNode.getTagInvocationName(), true );
       // Attributes are matched to the first entry's parameters by position in the set's iteration
       // order.
       if( funcs != null && funcs.size() > 0 ) {
            Function func = funcs.get( 0 );
            Set params = func.getParameters();
            
            if( params != null && params.size() > currParamIndex ) {
                Parameter param = (Parameter) params.toArray()[ currParamIndex ];
                type = param.getType();
            }
       }
       
       
       // The false flag differs from the argument paths, which pass true.
       return parent.getFunctionsAndVariables( prefix, tagNode, false, type, ctx );
    }
  
    /**
     * Offers the enumerated values of one positional attribute of a function-style tag. cfproperty
     * is sent to attribute name processing instead. Returns null when the tag, attribute or values
     * are unknown or nothing matches.
     */
    private CodeAssistResult processTagAttribute( String prefix, int attribIndex, 
                                                  ASTtagAttribute attribNode, ASTcftag tagNode, 
                                                  ASTexprlist exprList, CodeAssistContext ctx )
    {        
        String functionName = tagNode.getTagInvocationName().toLowerCase();
        
        if( tagNode instanceof ASTcfproperty ) {
            return parent.processTagAttributeName( tagNode, ctx, prefix );
        }
        
        // Maps the lowercased invocation name to its ordered attribute names; the attribute index
        // picks one.
        String[] attributes = ContentAssistHelper.tagAsFunctionInfo.get( functionName );
        
        if( attributes == null || attributes.length <= attribIndex ) {
            // no code assist is supported for this node
            return null;
        }
        
        String paramName = attributes[ attribIndex ];
        
        // Let us get the parameter info
        ArrayList< Parameter > params = CFMLDictionaryManager.getDictionaryForCurrentEditor().getTagAttributes( 
                                                                tagNode.getTagName(), paramName );
        if( params == null ) {
            return null;
        }
        
        // Filter the param now
        Parameter param = null;

        for( int i = 0; i < params.size(); i++ ) {
            Parameter tmpParam = params.get( i );
            if( tmpParam.getName().equalsIgnoreCase( paramName ) )
            {
                param = tmpParam;
                break;
            }
        }
        
        if( param == null ) {
            return null;
        }
        
        Set valueSet = param.getValues();
        
        if( valueSet == null || valueSet.size() == 0 ) {
            return null;
        }
        
        // A blank prefix is treated as none, so every value is offered.
        if( prefix != null && prefix.trim().length() == 0 ) {
            prefix = null;
        }
        
        // Filter the proposals now on the basis of prefix
        int shiftOffset = 0;
        
        if( prefix != null ) {
            prefix = prefix.toLowerCase();
            shiftOffset = prefix.length();
        }
        
        // Create the node info object for each proposal and add it to results
        ArrayList< NodeInfo > caNodes = new ArrayList< NodeInfo >();
        Iterator it = valueSet.iterator();
        
        while( it.hasNext() ) {
            String paramValue = it.next().toString();
            
            // Plain startsWith on lowercase, unlike the isValidProposal matching used elsewhere.
            if( prefix != null && !paramValue.toLowerCase().startsWith( prefix ) ) {
                continue;
            }
            
            // Create a node info here
            NodeInfo nodeInfo = new NodeInfo(tagNode, NodeInfo.NODE_TAG_ATTRIBUTE_VALUE,paramValue);
            
            // Values of string attributes are inserted with quotes.
            if( param.getType().equalsIgnoreCase( "string" ) ) {
                nodeInfo.setRequiresQuote( true );
            }
            
            nodeInfo.setShiftOffset( shiftOffset );
            
            // Add it to proposal list
            caNodes.add( nodeInfo );
        }
        
        if( caNodes.size() == 0 ) {
            return null;
        }
        
        return new CodeAssistResult( CodeAssistResultCategory.ATTRIBUTE_VALUES, caNodes, true,
                                                        prefix );
     }
    
}
