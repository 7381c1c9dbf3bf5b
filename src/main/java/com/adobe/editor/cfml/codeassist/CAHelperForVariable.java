/*
 * Builds CFML code-assist proposals for variables: plain names, dotted member access, scope names,
 * project variable mappings, query columns and data-type member functions. processSimpleVariable
 * and processVariableDefinition are the entry points. Each reads the caret context and routes
 * either to processComplexVariable for dotted text or to the parent ContentAssistHelper.
 * getVariables collects assignments from the parser and from included files, then adds mapped
 * names, loop query columns and scope names, and removes duplicate names without regard to case.
 * The static helpers work out the data type of a variable's assigned value and offer that type's
 * member functions from the editor dictionary. All instance methods share domManager and parent,
 * which stay valid only until dispose.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.model.CFClientUtils;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.model.FunctionInfo;
import com.adobe.editor.cfml.model.NodeInfo;
import com.adobe.editor.cfml.model.ProjectDictionaryManager;
import com.adobe.editor.cfml.parser.CompiledFunctionInfo;
import com.adobe.editor.cfml.parser.Utils;
import com.adobe.editor.cfml.parser.generated.ASTArrayInitializer;
import com.adobe.editor.cfml.parser.generated.ASTStructInitializer;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfloop;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTfunctionDefinition;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstructureReference;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.ASTvariableDefinition;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.parser.generated.VariableReference;
import com.adobe.editor.cfml.util.EditorUtil;
import com.adobe.editor.cfml.util.orm.ORMUtils;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.editor.contribution.CFBContributionUtils;
import com.adobe.editor.contribution.IDatabaseContributor;
import com.adobe.ide.coldfusion.common.VariableMappingInfo;
import com.adobe.ide.coldfusion.common.util.CaseInsensitiveHashtable;
import com.adobe.ide.coldfusion.dictionary.CFScopeVariable;
import com.adobe.ide.coldfusion.dictionary.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each instance is bound to one document's DOM manager and to the helper that created it. Proposal
 * kinds it cannot resolve itself, such as function calls, CFC methods and new operators, are
 * handed back to that parent.
 */
public class CAHelperForVariable {
    
    /**
     * Scope names that can be proposed on their own or recognised as the head of a dotted name.
     * The static block sorts this array, so getScopes lists the names in alphabetical order and
     * processComplexVariable can binarySearch it.
     */
    public static String[] scopeNames =
    {"application", "arguments", "attributes", "cgi", "client", "cookie", "form", "local", "request", "server", "session", "this", "url", "variables",
        "cfclient"};
    
    
    /**
     * Supplies the parser, the source file path and variable lookups for the document being
     * edited. It is null after dispose.
     */
    CFMLDOMManager domManager = null;
    /**
     * Owning helper that handles function calls, CFCs, script statements and built-in functions
     * for this class. It is null after dispose.
     */
    ContentAssistHelper parent = null;
    
    static {
        // The sort is required because Arrays.binarySearch only gives correct answers on a sorted
        // array. Without it "cfclient", written last in the literal, would not be found by the
        // search in processComplexVariable.
        Arrays.sort(scopeNames);
    }
    
    public CAHelperForVariable(CFMLDOMManager domManager, ContentAssistHelper parentCAHelper) {
        this.domManager = domManager;
        this.parent = parentCAHelper;
    }
    
    /**
     * Drops both references. Any later call to an instance method that reads them would fail, so
     * this must be the last call on the instance.
     */
    public void dispose() {
        this.domManager = null;
        this.parent = null;
    }

    /**
     * Returns proposals for the identifier under the caret, or null when nothing should be
     * offered. It decides from the parent node first, then from the typed text between the token
     * start and trimmedLineOffset, and finally filters a lone proposal that the line already
     * completes.
     */
    CodeAssistResult processSimpleVariable(ASTsimpleVariableReference varRef, CodeAssistContext ctx) {		
        SimpleNode parentNode = varRef.getParentNode();

        // Writes back into the shared context, so every helper called after this point sees the
        // line with tabs expanded, not the raw text.
        ctx.lineText = ctx.lineText.replaceAll("\t", CFLanguageServerGateway.getDefault().getTabReplacementString());

        if (parentNode != null) {
            // The identifier is the name of a call being written, so the call handler produces the
            // proposals.
            if (parentNode instanceof ASTruntimeCall)
                return parent.processFunctionCall((ASTruntimeCall) parentNode, ctx);

            else if (parentNode instanceof ASTfuncparams) {
                // Inside a function's parameter list, parameter-aware proposals come from the
                // parent's processFunctionParameters.
                String functionName = ((ASTfuncparams) parentNode).getFunctionName();
                if (functionName.equalsIgnoreCase("createObject")
                        && (((ASTfuncparams) parentNode).getParamCount() <= 2)) {
                    return parent.processFunctionParameters((ASTfuncparams) parentNode, ctx);
                } else if (functionName.equalsIgnoreCase("entityLoad")) {
                    return parent.processFunctionParameters((ASTfuncparams) parentNode, ctx);
                } else {
                    return parent.processFunctionParameters((ASTfuncparams) parentNode, ctx);
                }
            }
        }

        boolean isLHValue = CFMLDOMManager.isLHValue(varRef);

        // Token columns are 1-based, so the begin column minus one is the string index. Example:
        // line "  foo.ba", token at column 3 and trimmedLineOffset 8 give "foo.ba".
        String varName = ctx.lineText.substring(varRef.getActualStartToken().getBeginColumn() - 1,
                ctx.trimmedLineOffset);
        // After "new", component proposals are offered when the caret is past trailing whitespace
        // (lineOffset beyond trimmedLineOffset) or when assist was triggered from another line.
        // With the caret directly after "new" on the same line, the word is treated like any other
        // identifier.
        if ("new".equalsIgnoreCase(varName)) {
            boolean validNewLocation = true;
            if (ctx.lineNumAtActivation == ctx.lineNumber && ctx.lineOffset <= ctx.trimmedLineOffset)
                validNewLocation = false;
            if (validNewLocation)
                return parent.processNewOperator(varRef, "");
        }
        // A non-empty word followed by whitespace before the caret means the word is finished. The
        // line check makes assist return nothing unless it was triggered on the line being edited.
        if ((ctx.trimmedLineOffset < ctx.lineOffset && varName != null && varName.length() > 0)
                || ctx.lineNumber != ctx.lineNumAtActivation) {
            return null;
        } else {
            // The check is for a dot after the first character, so "a.b" goes to the member-access
            // path while a leading dot does not.
            if (varName.indexOf('.') > 0) {
                return parent.processComplexVariable(varName, varRef, ctx.trimmedLineOffset, ctx.lineText, ctx);
            }

            // a variable name ending with '=' is treated as an empty prefix
            if (varName.endsWith("=")) {
                varName = "";
                isLHValue = false;
            }

            // In an assignment statement the script-statement handler decides the proposals, so it
            // takes over before the generic lookup runs.
            if ((parentNode instanceof ASTcfscriptStatement)
                    && ((((ASTcfscriptStatement) parentNode) ).getStatementType() == ASTcfscriptStatement.ASSIGNMENT)) {
                return parent.processScriptStatement(((ASTcfscriptStatement) parentNode), varRef, varName, ctx);
            }

            // A null result means the parent found nothing, and the caller gets null as well.
            CodeAssistResult result = parent.getFunctionsAndVariables(varName, varRef, false, null, ctx);

            if (result == null) {
                return null;
            }

            ArrayList<NodeInfo> nodeInfoArray = result.getAllNodeInfos();
            // A single proposal is suppressed when it adds nothing: either it equals the typed
            // text, or its remaining characters already follow the caret on the line.
            if (nodeInfoArray != null && nodeInfoArray.size() == 1) {
                NodeInfo nodeInfo = nodeInfoArray.get(0);
                String nodeName = nodeInfo.getName().toLowerCase();
                String lowerVar = varName.toLowerCase();
                if (nodeName.equals(lowerVar))
                    return null;
                else if (nodeName.startsWith(lowerVar)) {
                    int nodeNameIndex = lowerVar.length();
                    boolean matched = true;
                    // Compares the line from the caret onward with the rest of the proposal,
                    // case-insensitively, stopping at whitespace, '#' or a parenthesis. Example:
                    // typed "us", text "erName" after the caret, proposal "username": indexes 2 to
                    // 7 all match, nodeNameIndex reaches 8 and null is returned.
                    for (int i = ctx.lineOffset; i < ctx.lineText.length() && nodeNameIndex < nodeName.length(); i++, nodeNameIndex++) {
                        char ch = ctx.lineText.charAt(i);
                        if (Character.isWhitespace(ch) || ch == '#' || ch == ')' || ch == '(' || ch == ')') {
                            break;
                        }
                        if (Character.toLowerCase(ch) != nodeName.charAt(nodeNameIndex)) {
                            matched = false;
                            break;
                        }
                    }
                    // matched alone is not enough. The scan must also have reached the end of the
                    // proposal; a partial match such as "use" + "r" for "username" still returns
                    // the proposals.
                    if (matched && nodeNameIndex >= nodeName.length())
                        return null;
                    return result;
                }
            }
            return result;	
        }
    }

    /**
     * Collects variable proposals visible at the node for a case-insensitive prefix, optionally
     * keeping only entries compatible with a data type. The result is never null.
     * getVariableMappings always returns an object, so by the point where the loop query columns
     * have been merged, result already refers to one.
     */
    CodeAssistResult getVariables(String prefix, SimpleNode node, String type) {
        if (prefix != null) {
            prefix = prefix.toLowerCase();
        }

        // The enclosing function limits which assignments are visible. When the node does not know
        // its function, a cffunction enclosing its start position is looked up in the parser
        // instead.
        ASTfunctionDefinition parentFunction = null;
        if (node != null) {
            parentFunction = node.getFunctionDef();
        }
        if (parentFunction == null && node != null && node.getParser() != null) {
            SimpleNode tmpNode = CFMLDOMUtils.getNodeAtLocation(node.getParser(), node.getStartToken().getBeginLine(),
                    node.getStartToken().getBeginColumn(), ASTcffunction.class, null);
            if (tmpNode != null) {
                parentFunction = (ASTfunctionDefinition) tmpNode;
            }
        }
        int lineNum = -1;
        if (node != null) {
            lineNum = node.getStartToken().getBeginLine();
        }

        // The list returned here is extended in place with variables from included files. Included
        // files are searched with the same lowercased prefix.
        ArrayList<VariableAssignmentInfo> varInfoArray = domManager.getParser().getVariablesOnOrBeforeLine(lineNum,
                parentFunction);
        ArrayList<VariableAssignmentInfo> includedVarInfoArray = CFMLDOMUtils.getValirablesFromIncludedFiles(prefix,
                domManager, true);
        varInfoArray.addAll(includedVarInfoArray);

        // varInfoToCAResult returns null for an empty list. In that case the mapped variables
        // become the whole result, just below.
        CodeAssistResult result = this.varInfoToCAResult(varInfoArray, prefix, node);
        CodeAssistResult varMappings = getVariableMappings(prefix);
        CaseInsensitiveHashtable tmpNameMap = new CaseInsensitiveHashtable();

        // Names already found as real variables are trimmed of quotes, lowercased and recorded, so
        // a project mapping with the same name is not proposed twice.
        if (varMappings != null) {
            if (result == null) {
                result = varMappings;
            } else {
                ArrayList<NodeInfo> nodeInfoArray = result.getAllNodeInfos();
                for (int i = 0; i < nodeInfoArray.size(); i++) {
                    String tmpStr = CommonEditorUtils.trimQuotes(nodeInfoArray.get(i).getName().toLowerCase(), true);
                    if (tmpStr != null && tmpStr.length() != 0) {
                        tmpNameMap.put(tmpStr, nodeInfoArray.get(i));
                    }
                }
                nodeInfoArray = varMappings.getAllNodeInfos();
                // Only mappings whose lowercased name is absent from tmpNameMap are merged, under
                // MAPPED_VARIABLES.
                ArrayList<NodeInfo> filteredNodes = new ArrayList();
                for (int i = 0; i < nodeInfoArray.size(); i++) {
                    if (!tmpNameMap.containsKey(nodeInfoArray.get(i).getName().toLowerCase())) {
                        filteredNodes.add(nodeInfoArray.get(i));
                    }
                }
                result.mergeCategory(CodeAssistResultCategory.MAPPED_VARIABLES, filteredNodes, true, prefix);
            }
        }
        
        // Inside a cfloop over a query attribute, the loop's query is resolved. When it was
        // created by a tag, that tag's SQL columns are added, because columns can be referenced
        // bare inside such a loop.
        if (node != null) {
            SimpleNode loopNode = CFMLDOMUtils.getParentNodeOfType(node, ASTcfloop.class);
            if (loopNode != null) {
                ASTcfloop loopTagNode = (ASTcfloop) loopNode;
                String queryName = loopTagNode.getAttributeValue("query");
                if (queryName != null) {
                    queryName = CommonEditorUtils.trimQuotes(queryName, true);
                    VariableAssignmentInfo varInfo = CFMLDOMUtils.getVariable(queryName, loopTagNode, domManager, true);
                    if (varInfo != null && varInfo.lval != null && varInfo.lval instanceof ASTcftag) {
                        CodeAssistResult queryCols = this.getQueryColumns((ASTcftag) varInfo.lval, prefix);
                        if (queryCols != null) {
                            if (result == null) {
                                result = queryCols;
                            } else {
                                result.mergeAll(queryCols);
                            }
                        }
                    }
                }
            }
        }
        // tmpNameMap is refilled with every name now in the result, including mapped ones and
        // query columns. getScopes uses it to leave out scope names that a variable already
        // shadows.
        ArrayList<NodeInfo> nodeInfoArray = result.getAllNodeInfos();
        for (int i = 0; i < nodeInfoArray.size(); i++) {
            tmpNameMap.put(nodeInfoArray.get(i).getName(), nodeInfoArray.get(i));
        }

        CodeAssistResult scopeNodeResult = null;
        if (node != null) {
            scopeNodeResult = getScopes(prefix, node, tmpNameMap);
        }

        ArrayList<NodeInfo> scopeNodes = null;
        if (scopeNodeResult != null) {
            scopeNodes = scopeNodeResult.getAllNodeInfos();
        }
        // This second filter repeats the shadowing check on the scope list before it is merged
        // under SCOPE_VARIABLES.
        if (scopeNodes != null && scopeNodes.size() > 0) {
            ArrayList<NodeInfo> filteredNodes = new ArrayList();
            for (int i = 0; i < scopeNodes.size(); i++) {
                if (!tmpNameMap.containsKey(scopeNodes.get(i).getName())) {
                    filteredNodes.add(scopeNodes.get(i));
                }
            }
            result.mergeCategory(CodeAssistResultCategory.SCOPE_VARIABLES, filteredNodes, true, prefix);
        }

        // With a requested type, each category is rebuilt with only compatible entries. Categories
        // left empty are dropped, so the filtered result can hold no categories at all.
        if (result != null && type != null) {
            CodeAssistResult filteredResult = new CodeAssistResult();
            for (int i = 0; i < result.resultCategories.size(); i++) {
                CodeAssistResultCategory cat = result.resultCategories.get(i);
                int categoryType = cat.category;
                ArrayList<NodeInfo> nodes = cat.proposalNodes;
                ArrayList<NodeInfo> filteredNodes = new ArrayList();

                for (int j = 0; j < nodes.size(); j++) {
                    NodeInfo nodeInfo = nodes.get(j);
                    // An entry is kept when either side is "any", when the entry has no data type,
                    // or when isDataTypeCompatible accepts the pair.
                    if (type == null || type.equalsIgnoreCase("any") || nodeInfo.getDataType() == null
                            || isDataTypeCompatible(type, nodeInfo.getDataType()) || (nodeInfo.getDataType() != null && nodeInfo.getDataType().equalsIgnoreCase("any"))) {
                        filteredNodes.add(nodeInfo);
                    } 
                }
                if (filteredNodes.size() > 0) {
                    filteredResult.addCategory(categoryType, filteredNodes, true, prefix);
                }
            }
            return filteredResult;
        } else
            return result;
    }

    private CodeAssistResult processCodeAssistContributionsForComplexVariable(String varName) {
        return null;
    }

    /**
     * Two nulls are compatible, one null is not, and equal names compare without case. Otherwise a
     * connection-type type1 never matches, and a type2 that AttributeTypeConstants counts as
     * built-in matches only when it is "object" or "scope". Any other pair, such as a component
     * name, is accepted.
     */
    private boolean isDataTypeCompatible(String type1, String type2) {
        if (type1 == null && type2 != null || (type1 != null && type2 == null)) {
            return false;
        }
        if (type1 == null && type2 == null) {
            return true;
        }
        if (type1.equalsIgnoreCase(type2)) {
            return true;
        }
        type2 = type2.toLowerCase();
        if (AttributeTypeConstants.isConnectionType(type1)) {
            return false;
        }
        if (AttributeTypeConstants.isBuiltInType(type2) && !(type2.equals("object") || type2.equals("scope"))) {
            return false;
        }
        return true;
    }

    /**
     * Turns assignment records into VARIABLES proposals, at most one per lowercased name. Returns
     * null for a null or empty list. Each proposal's shift offset is the original prefix length,
     * taken before lowercasing.
     */
    CodeAssistResult varInfoToCAResult(ArrayList<VariableAssignmentInfo> varInfoArray, String varPrefix,
            SimpleNode node) {
        if (varInfoArray == null || varInfoArray.size() == 0) {
            return null;
        }

        ArrayList<NodeInfo> result = new ArrayList();
        HashMap<String, String> varMap = new HashMap();
        VariableAssignmentInfo varInfo = null;
        ASTfunctionDefinition funcDef = null;
        if (node != null) {
            funcDef = node.getFunctionDef();
        }
        int shiftOffset = 0;
        if (varPrefix != null) {
            shiftOffset = varPrefix.length();
            varPrefix = varPrefix.toLowerCase();
        }
        for (int i = 0; i < varInfoArray.size(); i++) {
            varInfo = varInfoArray.get(i);
            // Skips assignments made inside a different function than the node's. The exception is
            // a simple variable reference not flagged as local, which stays visible across
            // functions.
            if (funcDef != null && varInfo.lval != null && varInfo.lval.getFunctionDef() != null
                    && varInfo.lval.getFunctionDef() != funcDef
                    && !(varInfo.lval instanceof ASTsimpleVariableReference && !((ASTsimpleVariableReference)varInfo.lval).isLocalVariable()))
                continue;
            // A record can yield several names. With an empty prefix only the first one is
            // offered; with a prefix, every name is checked against it.
            String[] tmpVarNames = CFMLDOMUtils.getVariableName(varInfo, false, domManager);
            String varDataType = CFMLDOMUtils.getVariableType(varInfo, domManager);
            if (tmpVarNames != null && tmpVarNames.length > 0) {
                int nodeType = NodeInfo.NODE_LHS_VARIABLE;
                int lastIndex = tmpVarNames.length - 1;
                if (tmpVarNames.length > 1 && (varPrefix == null || varPrefix.length() == 0))
                    lastIndex = 0;

                for (int j = 0; j <= lastIndex; j++) {
                    String varName = CommonEditorUtils.trimQuotes(tmpVarNames[j], true);
                    if (varName == null || varName.length() <= 0)
                        continue;

                    String ignoreCaseVarName = varName.toLowerCase();

                    // Besides the prefix filter and the per-name duplicate check, a name equal to
                    // the prefix is dropped because it would complete nothing.
                    if ((varPrefix == null
                            || (varPrefix != null && CodeAssistFilterUtil.isValidProposal(ignoreCaseVarName, varPrefix)))
                            && !varMap.containsKey(ignoreCaseVarName) && !varName.equalsIgnoreCase(varPrefix)) {
                        NodeInfo nodeInfo = new NodeInfo(varInfo.lval, nodeType, varName);
                        nodeInfo.setShiftOffset(shiftOffset);
                        varMap.put(ignoreCaseVarName, ignoreCaseVarName);
                        nodeInfo.setVariableType(varInfo.valueType);
                        nodeInfo.setDataType(varDataType);
                        result.add(nodeInfo);
                    }
                }
            }
        }

        // The category is created even when every record was filtered out, so a non-empty input
        // list always yields a result object.
        return new CodeAssistResult(CodeAssistResultCategory.VARIABLES, result, true, varPrefix);
    }

    /**
     * Lists the scope names allowed at the node that match the prefix and are not already in the
     * variables map. The result object is never null.
     */
    private CodeAssistResult getScopes(String prefix, SimpleNode node, Map<String, NodeInfo> variables) {
        int shiftOffset = 0;
        if (prefix != null) {
            shiftOffset = prefix.length();
        }
        if (prefix != null) {
            prefix = prefix.toLowerCase();
        }

        ArrayList<NodeInfo> result = new ArrayList();

        // These three facts decide the rules below. "arguments" needs a function with at least one
        // argument, "this" needs a component, and "local" needs a function. "cfclient" appears
        // only inside cfclient code, where session, cgi, client, cookie, form, local, request, url
        // and server are left out.
        boolean isInFunction = node.getFunctionDef() != null;
        boolean isComponent = node.getParser().isComponent();
        boolean inCFClient = CFClientUtils.isInCFClient(node);
        try {
            // Example: in a component function without arguments and with an empty prefix, 13
            // names pass. These are every entry except "arguments" and "cfclient", unless the
            // variables map shadows some of them.
            for (int i = 0; i < scopeNames.length; i++) {
                if ((prefix == null || (prefix != null && prefix.length() <= 0)
                        || CodeAssistFilterUtil.isValidProposal(scopeNames[i], prefix))
                        && ((variables == null || !variables.containsKey(scopeNames[i]))
                                && !(scopeNames[i].equals("cfclient") && !inCFClient)
                                && !(inCFClient && (scopeNames[i].equals("session")
                                        || scopeNames[i].equals("cgi") 
                                        || scopeNames[i].equals("client")
                                    || scopeNames[i].equals("cookie") 
                                    || scopeNames[i].equals("form")
                                    || scopeNames[i].equals("local") 
                                    || scopeNames[i].equals("request")
                                    || scopeNames[i].equals("url") 
                                    || scopeNames[i].equals("server")))
                                && ((scopeNames[i].equals("arguments")
                                        && (isInFunction && node.getFunctionDef().getParameterdefinition()
                                                .getArguments() != null
                                                && node.getFunctionDef().getParameterdefinition().getArguments()
                                                        .size() != 0))
                                        || !(scopeNames[i].equals("arguments")))
                                && (!scopeNames[i].equals("this") || isComponent)
                                && (!scopeNames[i].equals("local") || isInFunction))) {

                    NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_LHS_VARIABLE, scopeNames[i]);
                    nodeInfo.setShiftOffset(shiftOffset);
                    nodeInfo.setDataType("scope");
                    result.add(nodeInfo);
                }
            }
        } catch (Exception e) {

        }

        return new CodeAssistResult(CodeAssistResultCategory.SCOPE_VARIABLES, result, true, prefix);
    }

    /**
     * Proposes names from the project's variable mappings that match the prefix, with no
     * duplicates by lowercase name. The proposals have no AST node. The method returns an empty
     * result, never null, when there are no mappings.
     */
    private CodeAssistResult getVariableMappings(String prefix) {
        ArrayList<NodeInfo> result = new ArrayList();

        int shiftOffset = 0;

        if (prefix != null) {
            shiftOffset = prefix.length();
            prefix = prefix.toLowerCase();
        }
        HashMap<String, VariableMappingInfo> varMappings = null;
        varMappings = EditorUtil.getProjectVariableMappings();
        if (varMappings != null) {
            HashMap<String, String> varMap = new HashMap();
            Iterator<String> it = varMappings.keySet().iterator();
            while (it.hasNext()) {
                String varName = it.next();
                // Each key is looked up again in lower case. An entry that cannot be retrieved
                // that way is skipped.
                VariableMappingInfo mappingInfo = varMappings.get(varName.toLowerCase());
                if (mappingInfo == null)
                    continue;
                else {
                    varName = mappingInfo.getName();
                    // With nothing typed yet, only the root of a mapped expression is offered.
                    // Example: "session.user.name" becomes "session" and "items[1]" becomes
                    // "items"; '[' is used only when the name has no dot.
                    if (prefix == null || prefix.length() == 0) {
                        int index = varName.indexOf('.');
                        if (index < 0)
                            index = varName.indexOf('[');
                        if (index > 0)
                            varName = varName.substring(0, index);
                    }
                    String ignoreCaseVarName = varName.toLowerCase();

                    if ((prefix == null
                            || (prefix != null && CodeAssistFilterUtil.isValidProposal(ignoreCaseVarName, prefix)))
                            && !varMap.containsKey(ignoreCaseVarName)) {
                        NodeInfo nodeInfo = new NodeInfo(null, NodeInfo.NODE_LHS_VARIABLE, varName);
                        nodeInfo.setShiftOffset(shiftOffset);
                        varMap.put(ignoreCaseVarName, ignoreCaseVarName);
                        result.add(nodeInfo);
                    }
                }
            }
        }
        return new CodeAssistResult(CodeAssistResultCategory.MAPPED_VARIABLES, result, true, prefix);
    }

    /**
     * Handles text that contains a dot by splitting it into the variable part (varName) and the
     * member being typed (methodName). It then picks proposals by matching well-known names, the
     * variable's assignment, mappings, data-type functions, CFC methods and client-side proposals,
     * in that order of precedence.
     */
    CodeAssistResult processComplexVariable(String prefix, SimpleNode node, int lineOffset, String lineText,
            CodeAssistContext ctx) {
        String varName = "";
        String methodName = "";
        boolean computeVarName = true;
        // When the AST already gives a stem, its name is used. methodName is what follows "stem."
        // in the prefix, and is set only when the filter accepts the prefix against that stem.
        if (node instanceof VariableReference) {
            SimpleNode stemRef = ((VariableReference) node).getStem();
            if (stemRef instanceof VariableReference) {
                String[] tmpVars = CFMLDOMUtils.getVariableName(stemRef, false, domManager);
                if (tmpVars != null) {
                    varName = tmpVars[0];
                    if (CodeAssistFilterUtil.isValidProposal(prefix.toLowerCase(), (varName.toLowerCase() + "."))) {
                        methodName = prefix.substring(varName.length() + 1);
                    }
                    computeVarName = false;
                }
            }
        }
        if (computeVarName) {
            // When the character before the caret is a dot, nothing of the member is typed yet.
            // The variable is read backwards from just before the dot until whitespace, '#' or the
            // token start is reached.
            if (lineText != null && lineText.charAt(lineOffset - 1) == '.') {
                StringBuffer buf = new StringBuffer();
                int startTokenBegin = node.getActualStartToken().getBeginColumn() - 1;
                // Example: line "#user.#" with lineOffset 6 and the token starting at column 2:
                // indexes 4 down to 1 give "resu", which the loop below reverses to "user".
                // methodName stays empty.
                for (int i = lineOffset - 2; i >= 0; i--) {
                    char ch = lineText.charAt(i);
                    if (Character.isWhitespace(ch) || i < startTokenBegin || ch == '#') {
                        break;
                    }
                    buf.append(ch);
                }
    
                StringBuffer buf1 = new StringBuffer();
                for (int i = buf.length() - 1; i >= 0; i--) {
                    buf1.append(buf.charAt(i));
                }
                varName = buf1.toString();
            } else {
                //This catches the case where we have delimited variables e.g. #aa."b"."c"#
                varName = prefix.substring(0, prefix.lastIndexOf('.'));
                methodName = prefix.substring(prefix.lastIndexOf('.') + 1);
            }
        }

        // varNameWithScope keeps the scope-qualified text for the CFC lookup near the end.
        // Stripping "arguments.", "local." or "variables." lets the assignment lookup find the
        // bare name.
        String tmpVarName = varName.toLowerCase();
        String varNameWithScope = varName;

        if (tmpVarName.startsWith("arguments.")) {
            varName = varName.substring("arguments.".length());
        } else if (tmpVarName.startsWith("local.")) {
            varName = varName.substring("local.".length());
        } else if (tmpVarName.startsWith("variables.")) {
            varName = varName.substring("variables.".length());
        }

        // Only the part before '[' is looked up. Example: "items[1]" is resolved as "items", then
        // varName is restored to "items[1]" for the checks that follow.
        int bracketIndex = varName.indexOf('[');
        String oldVarName = varName;
        if (bracketIndex > 0)
            varName = varName.substring(0, bracketIndex);

        VariableAssignmentInfo varInfo = CFMLDOMUtils.getVariable(varName, node, domManager, true);

        varName = oldVarName;
        // Later checks such as the cfclient test read the node's parser, so a node lacking one is
        // given the document's parser first.
        if (node.getParser() == null)
            node.setParser(domManager.getParser());
        boolean inCFClient = CFClientUtils.isInCFClient(node);
        // Special names map to dictionary scope entries. "error" is looked up under the dictionary
        // key "cferror". Apart from cfcatch, these apply only outside cfclient code.
        if (varName.equalsIgnoreCase("cfcatch")) {
            return this.getScopeAttributes("cfcatch", varName, methodName, node, lineOffset, lineText, false);
        } else if (varName.equalsIgnoreCase("error") && !inCFClient) {
            return this.getScopeAttributes("cferror", varName, methodName, node, lineOffset, lineText, false);
        } else if (varName.equalsIgnoreCase("server") && !inCFClient) {
            return this.getScopeAttributes("server", varName, methodName, node, lineOffset, lineText, false);
        } else if (varName.equalsIgnoreCase("client") && !inCFClient) {
            return this.getScopeAttributes("client", varName, methodName, node, lineOffset, lineText, false);
        } else if (varName.equalsIgnoreCase("cgi") && !inCFClient) {
            return this.getScopeAttributes("cgi", varName, methodName, node, lineOffset, lineText, false);
        } else if (varName.equalsIgnoreCase("cfhttp") && !inCFClient) {
            return this.getScopeAttributes("cfhttp", varName, methodName, node, lineOffset, lineText, false);
        } else if (varName.equalsIgnoreCase("local") && !inCFClient) {
            // Local-scope variables are used only when some exist. An empty or null result falls
            // through to the general handling further down.
            CodeAssistResult caResult = getLocalScopeVariables(methodName, node, lineOffset, lineText);
            if (caResult != null && !caResult.isEmpty())
                return caResult;
            // else deal with it as a regular variable (fall thru)
        } else if (varName.equalsIgnoreCase("cfclient")) {
            // The cfclient scope proposes its dictionary attributes merged with built-in functions
            // whose names start with "cfclient." and the typed member.
            if (!inCFClient) {
                return null;
            }
            CodeAssistResult result = this.getScopeAttributes("cfclient", varName, methodName, node, lineOffset,
                    lineText, true);
            CodeAssistResult scopeFunctionResult = parent.getBuiltInFunctions(varName + "." + methodName, node, null);
            if (scopeFunctionResult != null) {
                if (result == null) {
                    result = scopeFunctionResult;
                } else {
                    result.mergeAll(scopeFunctionResult);
                }
            }
            return result;
        } else if (varName.toLowerCase().startsWith("cfclient.")) {
            if (!inCFClient) {
                return null;
            }
            String tempVarName = varName;
            String tempMethodName = methodName;
            // Removes the 9 characters of "cfclient." so that nested attributes are matched by the
            // rest. Example: varName "cfclient.file" with methodName "re" becomes varName "file"
            // and methodName "file.re". Built-ins are still queried with the full
            // "cfclient.file.re".
            varName = varName.substring(9);
            if (methodName != null) {
                methodName = varName + "." + methodName;
            } else {
                methodName = varName;
            }
            CodeAssistResult result = this.getScopeAttributes("cfclient", varName, methodName, node, lineOffset,
                    lineText, true);
            CodeAssistResult scopeFunctionResult = parent.getBuiltInFunctions(tempVarName + "." + tempMethodName, node,
                    null);
            if (scopeFunctionResult != null) {
                if (result != null) {
                    result.mergeAll(scopeFunctionResult);
                } else {
                    result = scopeFunctionResult;
                }
            }
            return result;
        } else if (varName.equalsIgnoreCase("this") && domManager.getParser().isComponent()) {
            // Inside a component, "this." proposes the component's own variables and its UDFs. In
            // a file ending in application.cfc the dictionary's "this" settings are added as well.
            // getVariables never returns null here, so the merges are done on a real object.
            CodeAssistResult result = this.getVariables(varName + "." + methodName, node, null);

            String templatePath = domManager.getSourceFilePath();
            if (templatePath != null && templatePath.toLowerCase().endsWith("application.cfc")) {
                CodeAssistResult thisScopeResult = this.getScopeAttributes("this", varName, methodName, node, lineOffset,
                        lineText, true);
                if (thisScopeResult != null) {
                    result.mergeAll(thisScopeResult);
                }
            }

            String path = node.getParser().getFilePath();
            if (path != null) {
                CodeAssistResult udfs = parent.getUDFsInCFC(path, methodName, node);
                if (udfs != null)
                    result.mergeAll(udfs);
            }
            return result;
        } else if (varName.equalsIgnoreCase("this.ormsettings") && !inCFClient
                && domManager.getParser().getFilePath().toLowerCase().endsWith("application.cfc")) {
            // ORM settings proposals are produced only inside application.cfc and outside cfclient
            // code.
            return ORMUtils.getORMSettingProposals(methodName, node);
        } else if (((varName.toLowerCase().startsWith("this.") && domManager.getParser().isComponent()))) {
            String templatePath = domManager.getSourceFilePath();
            if (templatePath != null && templatePath.toLowerCase().endsWith("application.cfc")) {

                if ((varName.toLowerCase().startsWith("this."))) {
                    varName = varName.substring(5);
                }
                if (methodName != null) {
                    methodName = varName + "." + methodName;
                } else {
                    methodName = varName;
                }
                return this.getScopeAttributes("this", varName, methodName, node, lineOffset,
                        lineText, false);
            }
        } else if (varName.equalsIgnoreCase("super") && domManager.getParser().isComponent()) {
            // "super" proposes the UDFs of the component this one extends.
            return parent.getUDFsOfSuperComponent(node, methodName);
        } else if (varName.equalsIgnoreCase("arguments")) {

            // "arguments." proposes the arguments of the enclosing cffunction, filtered by the
            // member prefix.
            return this.getArgumentsVariables(methodName, node, lineOffset, lineText);
        }

        CodeAssistResult result = null;

        if (varInfo != null) {
            // A query variable gets its dictionary attributes plus the columns selected by its
            // SQL, when the variable was created by a tag.
            if (varInfo.valueType == VariableAssignmentInfo.TYPE_QUERY) {
                result = this.getScopeAttributes("cfquery", varName, methodName, node, lineOffset, lineText, false);
                CodeAssistResult columns = null;

                if (varInfo.lval instanceof ASTcftag)
                    columns = this.getQueryColumns((ASTcftag) varInfo.lval, methodName);

                if (columns != null) {
                    if (result != null) {
                        result.mergeAll(columns);
                    } else {
                        result = columns;
                    }
                }
            } else if (varInfo.lval instanceof ASTstructureReference
                    || (varInfo.rval != null && varInfo.rval instanceof ASTStructInitializer)
                    ||
                    // this will take care of x.a.b.c
                    // present x.a.b. may not be a valid variable. But can be
                    // used. So calculate it using the rule
                    prefix.indexOf('.') > 0) {
                // A struct, whether declared as a structure reference or initialised with a struct
                // literal, or any deeper path like x.a.b, is completed from the recorded variables
                // that match the whole dotted prefix.
                result = this.getVariables(prefix, node, null);
            }
        }

        // When the head is itself a scope name, such as "session" or "variables", only that
        // scope's variables are returned and any result built above is discarded.
        if (Arrays.binarySearch(scopeNames, varName.toLowerCase()) >= 0) {
            return this.getVariables(varName + "." + methodName, node, null);
        }
        // Mapped names matching the full dotted prefix are merged in. getVariableMappings never
        // returns null, so only emptiness is checked.
        CodeAssistResult mappingResult = getVariableMappings(prefix);
        if (mappingResult != null && !mappingResult.isEmpty()) {
            if (result == null) {
                result = mappingResult;
            } else {
                result.mergeAll(mappingResult);
            }
        }

        if (varInfo != null) {
            // When the variable's assigned value or declared type yields member functions, those
            // are merged in and returned, which skips the CFC and client-side lookups.
            CodeAssistResult dataStructFuncs = processBuiltInDataTypeFunctions(varInfo, methodName, node, lineOffset,
                    lineText, this.domManager);
            if (dataStructFuncs != null && !dataStructFuncs.isEmpty()) {
                if (result == null)
                    result = dataStructFuncs;
                else
                    result.mergeAll(dataStructFuncs);
                
                return result;
            }
        }

        // The scope-qualified name is passed so the parent can resolve the variable as a component
        // instance. A non-null answer ends the search.
        CodeAssistResult tmpResult = parent.processCFC(varNameWithScope, methodName, node, varInfo);
        if (tmpResult != null) {
            if (result == null)
                result = tmpResult;
            else
                result.mergeAll(tmpResult);
            return result;
        }

        if (result == null) {
            result = processCodeAssistContributionsForComplexVariable(varName);
        }

        // For CF11, client-side proposals are appended directly to the category list instead of
        // going through mergeAll.
        if (Utils.isCF11() && ctx != null) {
            CodeAssistResult jsResult = parent.getJSProposalsForCFClient(ctx, prefix);
            if (jsResult != null) {
                if (result == null) {
                    result = jsResult;
                } else {
                    result.resultCategories.addAll(jsResult.resultCategories);
                }
            }
        }

        // When a member is partly typed, ordinary variables matching the whole dotted prefix are
        // added as well. Right after a dot this step is skipped.
        if (lineText.charAt(lineOffset - 1) != '.') {
            CodeAssistResult tmp = this.getVariables(prefix, node, null);
            if (tmp != null) {
                if (result == null)
                    result = tmp;
                else
                    result.mergeAll(tmp);
            }
        }
        return result;
    }

    /**
     * Returns proposals for variables declared local in the function enclosing the node. Returns
     * null outside a function or when no such variable exists before the node's line.
     */
    private CodeAssistResult getLocalScopeVariables(String prefix, SimpleNode node, int lineOffset, String lineText) {
        ASTfunctionDefinition funcDef = CFMLDOMUtils.getFunctionDefinition(node);
        if (funcDef == null)
            return null;

        ArrayList<VariableAssignmentInfo> varInfos = node.getParser()
                .getVariablesOnOrBeforeLine(node.getStartToken().getBeginLine(), funcDef);
        ArrayList<VariableAssignmentInfo> filteredVars = new ArrayList();

        for (int i = 0; i < varInfos.size(); i++) {
            VariableAssignmentInfo varInfo = varInfos.get(i);
            boolean isLocalVar = false;
            // A variable counts as local when its target is inside a variable definition (a
            // declaration), or when its target is a variable reference that reports itself as
            // local.
            if (CFMLDOMUtils.getParentNodeOfType(varInfo.lval, ASTvariableDefinition.class) == null) {
                if (VariableReference.class.isAssignableFrom(varInfo.lval.getClass()))
                    if (((VariableReference) varInfo.lval).isLocalVariable()) {
                        isLocalVar = true;
                    }
            } else {
                isLocalVar = true;
            }

            if (isLocalVar) {
                filteredVars.add(varInfo);
            }
        }

        if (filteredVars.size() == 0)
            return null;

        return this.varInfoToCAResult(filteredVars, prefix, node);
    }

    /**
     * Turns dictionary entries for scopeName that match prefix into one proposal per next dotted
     * segment. The shared nestedScope table keeps a segment such as "a" from being proposed once
     * per "a.*" entry. Returns null when the dictionary has no matching entries.
     */
    private CodeAssistResult getScopeAttributes(String scopeName, String varName, String prefix, SimpleNode node,
            int lineOffset, String lineText, boolean ignoreNestedScopes) {

        ArrayList<CFScopeVariable> attribs = CFMLDictionaryManager.getDictionaryForCurrentEditor()
                .getScopeAttributes(scopeName, prefix);
        if (attribs == null || attribs.size() == 0) {
            return null;
        }

        int shiftOffset = 0;
        ArrayList result = new ArrayList();

        int prefixLen = 0;
        int prefixLastDotIndex = -1;
        if (prefix != null) {
            prefixLen = prefix.length();
            prefixLastDotIndex = prefix.lastIndexOf('.');
            shiftOffset = prefixLen;
        }

        // Shared across the loop so createNodeInfoFromDotProposal can see which segments were
        // already proposed.
        CaseInsensitiveHashtable nestedScope = new CaseInsensitiveHashtable();

        for (int i = 0; i < attribs.size(); i++) {
            String tmpScopeName = attribs.get(i).getScopeName();
            String helpTxt = attribs.get(i).getHelp();

            NodeInfo nodeInfo = createNodeInfoFromDotProposal(prefix, node, shiftOffset, prefixLen, prefixLastDotIndex,
                    nestedScope, tmpScopeName, helpTxt, NodeInfo.NODE_SCOPE_VARIABLES);

            if (nodeInfo != null)
                result.add(nodeInfo);
        }

        return new CodeAssistResult(CodeAssistResultCategory.SCOPE_VARIABLES, result, true, prefix);
    }

    /**
     * Reduces a dotted dictionary value to the single segment the user is completing, given the
     * prefix length and the index of the prefix's last dot. Returns null for a segment already in
     * existingScopes or equal to what was typed after the last dot. The table is written for every
     * proposal returned, so callers must pass one.
     */
    public static NodeInfo createNodeInfoFromDotProposal(String prefix, SimpleNode node, int shiftOffset, int prefixLen,
            int prefixLastDotIndex, CaseInsensitiveHashtable<String, String > existingScopes, String proposalValue,
            String helpTxt, int nodeType) {
        String newScopeName = proposalValue;
        int proposalShiftOffset = shiftOffset;
        int lastDotIndex = -1;

        // Finds the first dot at or beyond the prefix length and keeps the segment before it.
        // Example: prefix "a.b" (length 3) and value "a.bc.d": the dot at 1 is passed, the dot at
        // 4 gives "bc".
        for (int j = 0; j < newScopeName.length(); j++) {
            char ch = newScopeName.charAt(j);
            if (ch == '.') {
                if (j >= prefixLen) {
                    newScopeName = newScopeName.substring(lastDotIndex + 1, j);
                    lastDotIndex = j;
                    break;
                }
                lastDotIndex = j;
            }
        }

        // With no dot past the prefix, the segment runs from the last dot seen to the next dot or
        // the end. Example: "a.bc" with prefix "a.b" gives "bc". A value with no dot at all, such
        // as "recordcount", is kept whole.
        if (prefixLen > lastDotIndex) {
            int nextDotIndex = newScopeName.indexOf('.', lastDotIndex + 1);
            if (nextDotIndex == -1) {
                newScopeName = newScopeName.substring(lastDotIndex + 1);
            } else {
                newScopeName = newScopeName.substring(lastDotIndex + 1, nextDotIndex);
            }
        }

        String newPrefix = prefix;
        // The shift offset counts only the characters typed after the prefix's last dot. Example:
        // "a.b" gives 3 - 1 - 1 = 1, and newPrefix becomes "b".
        if (prefixLastDotIndex >= 0) {
            proposalShiftOffset = prefixLen - prefixLastDotIndex - 1;
            newPrefix = prefix.substring(prefixLastDotIndex + 1);
        }

        // check whether proposal has already been added to the map
        if (existingScopes != null && lastDotIndex != -1 &&
                (existingScopes.containsKey(newScopeName) 
                || newScopeName.equalsIgnoreCase(newPrefix))) {
            // Duplicate removal only applies to values that contain a dot. Dotless values are
            // always proposed.
            return null;
        }

        NodeInfo nodeInfo = new NodeInfo(node, nodeType, newScopeName);
        existingScopes.put(newScopeName, newScopeName);
        nodeInfo.setShiftOffset(proposalShiftOffset);
        nodeInfo.setHelp(helpTxt);

        return nodeInfo;
    }

    /**
     * Finds the cffunction enclosing the node's start and proposes its arguments filtered by
     * varPrefix. Returns null outside a function or when the function has no argument records.
     */
    public CodeAssistResult getArgumentsVariables(String varPrefix, SimpleNode node, int lineOffset, String lineText) {
        SimpleNode tmpNode = CFMLDOMUtils.getNodeAtLocation(node.getParser(), node.getStartToken().getBeginLine(),
                node.getStartToken().getBeginColumn(), ASTcffunction.class, null);
        if (tmpNode == null) {
            return null;
        }
        ASTcffunction functionNode = (ASTcffunction) tmpNode;
        ArrayList<VariableAssignmentInfo> varInfo = node.getParser().getFnuctionArgumentsInfo(functionNode);
        return this.varInfoToCAResult(varInfo, varPrefix, node);
    }

    /**
     * Proposes the columns that the query tag's SQL selects, filtered by prefix, using the
     * database contributor. Returns null when the server or datasource is unknown, when no
     * contributor is available, or when no columns come back.
     */
    CodeAssistResult getQueryColumns(ASTcftag tagNode, String prefix) {
        Object[] sqlInfo = CFMLDOMUtils.getServerDatasourceAndSQLTextFromQueryTag(CFMLEditorContext.getCurrentEditor(),
                tagNode, false);

        // The lookup answers with an array holding server name, datasource name and SQL text in
        // that order. Any of them may be null.
        String serverName = (sqlInfo[0] == null) ? null : sqlInfo[0].toString();
        String dsn = (sqlInfo[1] == null) ? null : sqlInfo[1].toString();
        String sqlText = (sqlInfo[2] == null) ? null : sqlInfo[2].toString();
        if (serverName == null || dsn == null || sqlInfo == null)
            return null;

        IDatabaseContributor dbContributor = CFBContributionUtils.getRDSDBContributor();
        if (dbContributor == null)
            return null;

        List<String> columns = dbContributor.getSelectedColumns(serverName, dsn, sqlText);
        if (columns == null || columns.size() == 0)
            return null;

        int shiftOffset = 0;
        ArrayList<NodeInfo> result = new ArrayList();
        if (prefix != null) {
            shiftOffset = prefix.length();
            prefix = prefix.toLowerCase();
        }

        NodeInfo nodeInfo = null;
        for (int i = 0; i < columns.size(); i++) {
            // An empty prefix (shift offset 0) keeps every column. Otherwise the lowercased column
            // name must pass the prefix filter.
            if (shiftOffset <= 0 || CodeAssistFilterUtil.isValidProposal(columns.get(i).toLowerCase(), prefix)) {
                nodeInfo = new NodeInfo(tagNode, NodeInfo.NODE_SQL_COLUMN, columns.get(i));
                nodeInfo.setShiftOffset(shiftOffset);
                result.add(nodeInfo);
            }
        }

        // A single column equal to the prefix completes nothing, so null is returned.
        if (result != null && result.size() == 1 && (result.get(0).getName().equalsIgnoreCase(prefix)))
            return null;

        return new CodeAssistResult(CodeAssistResultCategory.TABLE_COLUMNS, result, true, prefix);
    }

    /**
     * Keeps only those variables, from getVariables for startingText, whose recorded value type is
     * a query. Returns null when the single match already equals the typed text. getVariables
     * never returns null, so allVars can be used directly.
     */
    protected CodeAssistResult getQueryVariables(ASTtagAttribute node, SimpleNode parentNode, String startingText) {
        CodeAssistResult allVars = this.getVariables(startingText, node, null);

        ArrayList<NodeInfo> varNodes = allVars.getAllNodeInfos();
        NodeInfo nodeInfo = null;
        ArrayList<NodeInfo> filteredVars = new ArrayList();

        for (int i = 0; i < varNodes.size(); i++) {
            nodeInfo = varNodes.get(i);
            if (nodeInfo.getVariableType() == VariableAssignmentInfo.TYPE_QUERY) {
                filteredVars.add(nodeInfo);
            }
        }

        if (filteredVars.size() == 1) {
            if (filteredVars.get(0).getName().equalsIgnoreCase(startingText)) {
                return null;
            }
        }

        return new CodeAssistResult(CodeAssistResultCategory.VARIABLES, filteredVars, true, startingText);
    }

    public CodeAssistResult processVariableDefinition(ASTvariableDefinition node, CodeAssistContext ctx) {

        // The prefix is the text before the caret back to whitespace or a quote.
        String prefix = ContentAssistHelper.getPrefixAtLocation(ctx.lineText, ctx.lineOffset, new char[] { ' ', '\n', '\r', '\t', '\'', '\"' });

        // Dotted text goes to member-access handling. Other non-empty text uses the parent's
        // document-offset overload. An empty prefix yields null.
        if (prefix.indexOf('.') > 0) {
            return processComplexVariable(prefix, node, ctx.lineOffset, ctx.lineText, ctx);
        } else if (prefix.length() > 0) {
            return parent.getFunctionsAndVariables(prefix, ctx.docOffset, ctx.lineNumber, ctx.lineOffset);
        }
        return null;
    }

    /**
     * Code assist for any variable referencing a data type - array/list/struct/string/date
     */
    public static CodeAssistResult processBuiltInDataTypeFunctions(VariableAssignmentInfo varInfo, String prefix,
            SimpleNode node, int lineOffset, String lineText, CFMLDOMManager domManager) {
        // Without an assignment record there is nothing to infer a type from.
        if (varInfo == null) {
            return null; // e.g. node is unable to find the args of the
            // function
        }

        Object rVal = varInfo.rval;

        if (rVal == null) {

            // maybe the node is a cffunction arg node
            String argType = null;
            // With no assigned value, the type comes from a cfargument's declared type. A cfparam
            // contributes its "default" attribute, which is then treated as the assigned value.
            if (varInfo.lval instanceof ASTcfargument) {
                ASTcfargument arg = (ASTcfargument) varInfo.lval;
                argType = arg.getArgumentType();
            } else if (varInfo.lval instanceof ASTcftag) {
                ASTcftag tagNode = (ASTcftag) varInfo.lval;
                if (tagNode.getTagName().equalsIgnoreCase("cfparam")) {
                    // retrieve the "default" tag attribute
                    SimpleNode defaultNode = tagNode.getAttrNode("default");
                    if (defaultNode != null) {
                        // A literal default with children is replaced by its first child, so the
                        // value checks in getAssistForResultant see the inner expression.
                        if (defaultNode instanceof ASTliteral && defaultNode.jjtGetNumChildren() > 0) {
                            rVal = defaultNode.jjtGetChild(0);
                        } else {
                            rVal = defaultNode;
                        }
                    }
                }
            }
            // A declared argument type is used only when it is one of the seven types that have
            // member functions.
            if (argType != null && isValidDataTypeForMemberFunctions(argType)) {
                return getCodeAssistForDataTypeFunctions(argType, prefix, node, lineOffset, lineText);
            }

            if (rVal == null)
                return null;
        }

        if (rVal != null) {
            return getAssistForResultant(rVal, prefix, node, lineOffset, lineText, domManager);
        } else
            return null;
    }

    /**
     * Calculates code assist for the resultant of passed parameter, and returns
     * merged code assist result.
     **/
    public static CodeAssistResult getAssistForResultant(Object rVal, String prefix, SimpleNode node, int lineOffset,
            String lineText, CFMLDOMManager domManager) {
        // Chooses member functions by the kind of value. Struct and array initialisers give struct
        // or array functions, a literal gives both string and list functions, and a call is
        // resolved through its return type.
        if (rVal instanceof ASTStructInitializer) {
            return getCodeAssistForDataTypeFunctions("struct", prefix, node, lineOffset, lineText);
        } else if (rVal instanceof ASTArrayInitializer) {
            return getCodeAssistForDataTypeFunctions("array", prefix, node, lineOffset, lineText);
        } else if (rVal instanceof ASTliteral) { // it is a string literal
            // List functions are added only when string functions were found. Otherwise the null
            // result is returned as is.
            CodeAssistResult result = getCodeAssistForDataTypeFunctions("string", prefix, node, lineOffset, lineText);
            if (result != null) {
                result.mergeAll(getCodeAssistForDataTypeFunctions("list", prefix, node, lineOffset, lineText));
            }
            return result;
        } else if (rVal instanceof ASTruntimeCall) {
            ASTruntimeCall runtimeCall = (ASTruntimeCall) rVal;
            String funcName = runtimeCall.getFunctionName();
            // The four constructor functions are recognised by name, ignoring case, without
            // consulting the dictionary.
            if (funcName.equalsIgnoreCase("structnew"))
            {
                return getCodeAssistForDataTypeFunctions("struct", prefix, node, lineOffset, lineText);
            } else if (funcName.equalsIgnoreCase("arraynew")) {
                return getCodeAssistForDataTypeFunctions("array", prefix, node, lineOffset, lineText);
            } else if (funcName.equalsIgnoreCase("querynew")) {
                return getCodeAssistForDataTypeFunctions("query", prefix, node, lineOffset, lineText);
            } else if (funcName.equalsIgnoreCase("xmlnew")) {
                return getCodeAssistForDataTypeFunctions("xml", prefix, node, lineOffset, lineText);
            }
            
            // treat it as a UDF
            Object[] resultArray = CFMLDOMUtils.getFunctionDefinition(funcName, node, domManager);
            if (resultArray != null && resultArray.length > 0) {
                String returnType = getMethodType(resultArray);
                if (returnType != null && isValidDataTypeForMemberFunctions(returnType)) {
                    return getCodeAssistForDataTypeFunctions(returnType, prefix, node, lineOffset, lineText);
                }
            } else {
                // Otherwise the call is treated as a built-in. When no plain built-in has that
                // name, the dictionary's aliases are resolved against the value it is called on.
                ProjectDictionaryManager dict = CFMLDictionaryManager.getDictionaryForCurrentEditor();
                if (dict != null) {
                    Function func = dict.getBuiltInFunction(funcName);
                    if (func == null) {
                        func = calculateActualFunction(funcName, (ASTruntimeCall) rVal, dict, domManager, prefix, node);
                    }
                    if (func != null) {
                        String returnType = func.getReturnType();
                        if (returnType != null) {
                            // The dictionary's "datetime" return type is mapped to "date", the
                            // name under which date member functions are listed.
                            if ("datetime".equalsIgnoreCase(returnType)) {
                                returnType = "date";
                            }
                            return getCodeAssistForDataTypeFunctions(returnType, prefix, node, lineOffset, lineText);
                        }
                    }
                }
                // call it without function name
                resultArray = CFMLDOMUtils.getFunctionDefinition(null, (SimpleNode) rVal, domManager);
                // As a last resort the function definition is looked up from the call node itself,
                // without a name.
                if (resultArray != null && resultArray.length > 0) {
                    String returnType = getMethodType(resultArray);
                    if (returnType != null && isValidDataTypeForMemberFunctions(returnType)) {
                        return getCodeAssistForDataTypeFunctions(returnType, prefix, node, lineOffset, lineText);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the declared return type from the first lookup result: compiled function info or the
     * returntype attribute of a cffunction. Any other kind of result, or a missing attribute,
     * gives null.
     */
    private static String getMethodType(Object[] resultArray) {
        String returnType = null;
        if (resultArray[0] instanceof CompiledFunctionInfo) {
            FunctionInfo info = CFMLDOMUtils.createFunctionInfoForCompiledClass((CompiledFunctionInfo) resultArray[0]);
            returnType = info.getReturnType();
        } else if (resultArray[0] instanceof ASTcffunction) {
            Object tmpObj = (((ASTcffunction) resultArray[0]).getAttributeMap().get("returntype"));
            if (tmpObj instanceof SimpleNode) {
                returnType = CFMLDOMUtils.getNodeText((SimpleNode) tmpObj, true);
            }
        }
        return returnType;
    }

    /**
     * Picks which of several same-named dictionary functions a call refers to by checking the data
     * type of the value it is called on. Returns null when that type cannot be determined.
     */
    private static Function calculateActualFunction(String funcName, ASTruntimeCall rVal, ProjectDictionaryManager dict,
            CFMLDOMManager domManager, String prefix, SimpleNode node) {
        // No aliases gives null, and exactly one alias is returned without further checks.
        Collection<Function> funcs = dict.getBuiltInFunctionAlias(funcName);
        if (funcs == null || funcs.isEmpty())
            return null;
        if (funcs.size() <= 1)
            return funcs.iterator().next();

        // The stem is the expression before the call's dot. A plain variable stem is replaced by
        // that variable's assigned value when the value is itself a reference, such as another
        // call.
        VariableReference stemRef = rVal.getStem();

        if (stemRef != null && stemRef instanceof VariableReference && !(stemRef instanceof ASTruntimeCall))
             {
               String varName = "";
               String methodName = "";
               boolean computeVarName = true;
               // Variable name extraction here follows the same rules as processComplexVariable:
               // scope prefixes are stripped and the lookup uses the part before any '['.
               String[] tmpVars = CFMLDOMUtils.getVariableName(stemRef, false, domManager);
               if (tmpVars != null) {
                    varName = tmpVars[0];
                    if (CodeAssistFilterUtil.isValidProposal(prefix.toLowerCase(), (varName.toLowerCase() + "."))) {
                        methodName = prefix.substring(varName.length() + 1);
                    }
               }
      
               String tmpVarName = varName.toLowerCase();
               String varNameWithScope = varName;
      
               if(tmpVarName.startsWith("arguments.")) {
                   varName = varName.substring("arguments.".length());
               } else if(tmpVarName.startsWith("local.")) {
                   varName = varName.substring("local.".length());
               } else if(tmpVarName.startsWith("variables.")) {
                   varName = varName.substring("variables.".length());
               }
               
               int bracketIndex = varName.indexOf('[');
               String oldVarName = varName;
               if(bracketIndex > 0)
                   varName = varName.substring(0, bracketIndex);
      
               VariableAssignmentInfo varInfo = CFMLDOMUtils.getVariable(varName, node, domManager, true);
               stemRef = (varInfo != null && varInfo.rval instanceof VariableReference) ? (VariableReference) varInfo.rval : null;

        }
        // For a call stem, the stem's own function is resolved recursively, and the alias whose
        // data type name equals the stem's return type is chosen. Example: when the stem call's
        // return type is "array", the alias listed under "array" is returned.
        if (stemRef != null && stemRef instanceof ASTruntimeCall) {
            String parentFunc = ((ASTruntimeCall) stemRef).getFunctionName(); 
            Function func = dict.getBuiltInFunction(parentFunc);
            if (func == null) {
                func = calculateActualFunction(parentFunc, (ASTruntimeCall) stemRef, dict, domManager, prefix, node);
            }
            
            if (func == null)
                return null;
            
            String returnType = func.getReturnType();
            Iterator<Function> iterator = funcs.iterator();
            while (iterator.hasNext()) {
                Function newFunc = iterator.next();
                if(newFunc.getDataTypeName().equalsIgnoreCase(returnType)) {
                    return newFunc;
                }
            }
            
        }
        return null;

    }

    /**
     * These seven types have member function lists in the dictionary. Comparison ignores case.
     */
    private static boolean isValidDataTypeForMemberFunctions(String type) {
        if (type == null)
            return false;
        return (type.equalsIgnoreCase("struct") || type.equalsIgnoreCase("array") || type.equalsIgnoreCase("string")
                || type.equalsIgnoreCase("list") || type.equalsIgnoreCase("date") || type.equalsIgnoreCase("xml")
                || type.equalsIgnoreCase("query"));
    }

    /**
     * Converts the dictionary's member functions for dataType that match prefix into
     * BUILT_IN_FUNCTIONS proposals. Returns null when there is no dictionary or the dictionary
     * returns null. An empty collection gives an empty result.
     */
    private static CodeAssistResult getCodeAssistForDataTypeFunctions(String dataType, String prefix, SimpleNode node,
            int lineOffset, String lineText) {
        ProjectDictionaryManager dict = CFMLDictionaryManager.getDictionaryForCurrentEditor();
        if (dict == null) {
            return null;
        }
        Collection<Function> funcs = dict.getDataTypeFunctions(dataType, prefix);
        if (funcs == null) {
            return null;
        }
        ArrayList<NodeInfo> result = new ArrayList();
        int shiftOffset = 0;
        if (prefix != null) {
            shiftOffset = prefix.length();
        }

        // One function can produce several proposals, for example one per signature, so every
        // NodeInfo that functionToNodeInfo returns is added.
        for (Function func : funcs) {
            ArrayList<NodeInfo> nodeInfos = CAHelperForFunction.functionToNodeInfo(node, func, shiftOffset, true, prefix);
            if (nodeInfos != null) {
                result.addAll(nodeInfos);
            }
        }
        return new CodeAssistResult(CodeAssistResultCategory.BUILT_IN_FUNCTIONS, result, true,
                prefix);
    }

}
