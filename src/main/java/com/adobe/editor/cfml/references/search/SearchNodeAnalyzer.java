/*
 * Finds references to the item being renamed by looking at one parsed CFML syntax-tree node per
 * call and, on a hit, appending a SearchMatch with the column range to rewrite to the caller's
 * list. analyzeNode picks one of four paths from the reference kind: method calls, variables,
 * component references, or .cfm template references. Each path pulls a name, dotted component path
 * or URL from tag attributes, createObject/new calls, extends/implements lists or variable
 * references. It resolves that to a path or name and compares it with what RenameInfo holds,
 * through SearchEngine.compareCFC or SearchEngine.compareVariableString. Ranges come from parser
 * token columns and are usually moved in by one on each side to step over quotes, and often
 * narrowed to the file base name. SearchEngine's static bind maps, its function-to-parameter map
 * and its per-resource document cache are read, and the variable path also fills that cache.
 */
package com.adobe.editor.cfml.references.search;

import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcfcomponent;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTfunctionDefinition;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTstructureReference;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.ASTvariableDefinition;
import com.adobe.editor.cfml.parser.generated.CFMLParserTreeConstants;
import com.adobe.editor.cfml.parser.generated.ExprNode;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.parser.generated.VariableReference;
import com.adobe.editor.cfml.references.ReferenceSetting;
import com.adobe.editor.cfml.references.RenameInfo;
import com.adobe.editor.cfml.util.EditorUtil;
import com.adobe.editor.common.utils.CommonEditorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

public class SearchNodeAnalyzer {

    /**
     * Dispatches on referenceType to the four analyzers. A value matching none of the four
     * SearchEngine constants adds nothing. BadLocationException can only come from the variable
     * path, which reads text from a cached document.
     */
    static void analyzeNode(SimpleNode n, Resource ifile, CFMLDOMManager domManager, String searchString, RenameInfo info, int referenceType, ArrayList<SearchMatch> nodeList, boolean isRefactorOriginFile, boolean isFileIncludesRefactoringFile) throws BadLocationException {
        // 1 = methods, 2 = variables, 4 = CFC, 3 = CFM
        if (referenceType == SearchEngine.METHOD) {
            // The method path gets the DOM manager because it may have to find which component a
            // called variable holds, or which UDFs an extended component defines.
            analyzeMethod(n, ifile, domManager, searchString, info, referenceType, nodeList, isRefactorOriginFile, isFileIncludesRefactoringFile);
        } else if (referenceType == SearchEngine.VARIABLE) {
            analyzeVariable(n, ifile, searchString, info, nodeList, isRefactorOriginFile, isFileIncludesRefactoringFile);
        } else if (referenceType == SearchEngine.CFC) {
            // referenceType is passed on so that AJAX bind handling in SearchEngine knows a
            // component rename is in progress.
            analyzeCFC(n, ifile, searchString, info, referenceType, nodeList);
        } else if (referenceType == SearchEngine.CFM) {
            // The Resource is handed over as a java.io.File, so a template path is resolved
            // against the parent directory of the file being searched.
            analyzeCFM(n, ifile, info, nodeList);
        }
    }

    /**
     * Handles three tag families. For cfinclude and cfmodule, the template attribute is resolved
     * relative to the including file and its canonical path is compared with the renamed file. For
     * cfhttp, cfschedule and cflocation the url attribute is used, and for cfmenuitem and
     * cftreeitem the href attribute; both are turned into a component path through the project.
     * Any other tag goes to the AJAX include check, and nodes that are not tags are ignored.
     */
    private static void analyzeCFM(SimpleNode n, File file, RenameInfo info, ArrayList<SearchMatch> nodeList) {
        // matched is set when the resolved target is the renamed file. urlnode records that the
        // attribute holds a URL, which must be resolved through the project rather than the file
        // system.
        boolean matched = false;
        boolean urlnode = false;
        if (n instanceof ASTcftag) {
            ASTcftag tagNode = (ASTcftag) n;
            SimpleNode attrNode = null;
            String attrValue = null;
            String tagName = tagNode.getTagName();
            if (n instanceof ASTcftag && ("CFINCLUDE".equalsIgnoreCase(tagName) || "CFMODULE".equalsIgnoreCase(tagName))) {
                attrNode = tagNode.getAttrNode("template");
                attrValue = tagNode.getAttributeValue("template");
                // Need to resolve cfm file location
                String realPath = CommonEditorUtils.resolveIncludedFilePath(file.getParent() + "/", attrValue);
                // The canonical paths are compared without regard to case, so a difference only in
                // letter case still counts as the same template.
                if (info.getCanonicalPath().equalsIgnoreCase(SearchUtility.getCanonicalPath(realPath))) {
                    matched = true;
                }
            } else if (n instanceof ASTcftag
                    && ("CFHTTP".equalsIgnoreCase(tagName) || "CFSCHEDULE".equalsIgnoreCase(tagName) || "CFLOCATION"
                            .equalsIgnoreCase(tagName))) {
                attrNode = tagNode.getAttrNode("url");
                attrValue = tagNode.getAttributeValue("url");
                // A URL tag with no url attribute, or whose value cannot be read, produces
                // nothing.
                if (attrNode == null || attrValue == null) {
                    return;
                }
                urlnode = true;
            } else if (n instanceof ASTcftag
                    && ("CFMENUITEM".equalsIgnoreCase(tagName) || "CFTREEITEM".equalsIgnoreCase(tagName))) {
                attrNode = tagNode.getAttrNode("href");
                attrValue = tagNode.getAttributeValue("href");
                if (attrNode == null || attrValue == null) {
                    return;
                }
                urlnode = true;
            } else {
                // Tags outside the named families may still point at a template through an AJAX
                // binding attribute. That check adds its own match, so this method stops here.
                processAJAXFileIncludeInTag(tagNode, nodeList, file, info);
                return;
            }
            if (urlnode) {
                // The URL is resolved against the project of the file being renamed, not the
                // project of the file being searched. A URL that does not map to a file in that
                // project gives null and no match.
                String componentPath = CFMLDOMUtils.resolveComponentNameFromURL(attrValue, info.getSourceFile()
                        .getProject());
                if (componentPath == null) {
                    return;
                }
                if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, true)) {
                    matched = true;
                }
            }
            // Include and URL matches share one range computation: the base name inside the
            // attribute literal.
            if (matched) {
                processMatchedCFMOrCFC(n, nodeList, attrNode);
            }
        }
    }

    /**
     * Narrows the range to the file base name inside a quoted path. Take a literal
     * "\"inc/header.cfm\"" at column 100 whose end token is the closing quote at 115. The last
     * slash is index 4, so the start is 100+4+1 = 105 (the 'h'). The end is 115-1-4 = 110 (the
     * 'r'), which covers exactly "header". With no separator, the start is base-1+1+1, one past
     * the opening quote.
     */
    private static void processMatchedCFMOrCFC(SimpleNode n, ArrayList<SearchMatch> nodeList, SimpleNode attrNode) {
        String templateName = CFMLDOMUtils.getNodeText(attrNode);
        int lastIndexOfSep1 = templateName.lastIndexOf("/");
        int lastIndexOfSep2 = templateName.lastIndexOf("\\");
        int actualStartColumnOffset = attrNode.getStartToken().getActualStartColumnOffset()
                + (lastIndexOfSep1 > lastIndexOfSep2 ? lastIndexOfSep1 : lastIndexOfSep2);
        actualStartColumnOffset += 1;
        if (lastIndexOfSep1 == -1 && lastIndexOfSep2 == -1) {
            actualStartColumnOffset += 1;
        }
        int actualEndColumnOffset = attrNode.getEndToken().getActualStartColumnOffset();
        actualEndColumnOffset -= 1;
        // Quotes are trimmed and the text lower-cased only for the extension test. Only .cfm and
        // .cfc get their four characters removed from the range; any other extension stays inside
        // it.
        templateName = CommonEditorUtils.trimQuotes(templateName, true).toLowerCase();
        if (templateName.endsWith(".cfm") || templateName.endsWith(".cfc")) {
            actualEndColumnOffset = actualEndColumnOffset - 4;
        }
        nodeList.add(new SearchMatch(n, actualStartColumnOffset, actualEndColumnOffset));
    }

    /**
     * Finds references to a renamed component. These are extends/implements on a component
     * declaration, createObject/new and CFC-dependent functions, cfinvoke/cfobject attributes,
     * AJAX binds, string literals inside createObject, cfhttp/cfschedule URLs, and type attributes
     * of arguments, properties and functions. The order of the else-if chain matters, because the
     * first branch that fits a node is the only one tried.
     */
    private static void analyzeCFC(SimpleNode n, Resource ifile, String searchString, RenameInfo info,
            int referenceType, ArrayList<SearchMatch> nodeList) {
        ASTcftag parentTag = (ASTcftag) CFMLDOMUtils.getParentNodeOfType(n, ASTcftag.class);
        // When the node is the value of the method attribute of a cfobject tag, the whole tag is
        // analyzed instead, so its component attribute is checked.
        if (n.getParentNode() != null && n.getParentNode() instanceof ASTtagAttribute) {
            String attribName = ((ASTtagAttribute) n.getParentNode()).getAttributeName();
            if (parentTag != null && parentTag.getTagName() != null
                    && parentTag.getTagName().equalsIgnoreCase("cfobject") && attribName.equalsIgnoreCase("method")) {
                n = parentTag;
            }
        }
        if (n instanceof ASTcfcomponent || n instanceof ASTcomponent) {
            processComponentNode(n, ifile, info, nodeList);
        } else if (n instanceof ASTruntimeCall) {
            // Matching createobject & new
            analyzeRuntimeCall(n, ifile, info, nodeList);
        } else if ((n instanceof ASTcftag)
                && ("CFINVOKE".equalsIgnoreCase(((ASTcftag) n).getTagName()) || "CFOBJECT"
                        .equalsIgnoreCase(((ASTcftag) n).getTagName()))) {
            ASTcftag tagNode = (ASTcftag) n;
            SimpleNode node = tagNode.getAttrNode("component");
            SimpleNode webserviceNode = tagNode.getAttrNode("webservice");
            processCFInvokeCFObject(ifile, info, nodeList, node, webserviceNode, tagNode);
        } else if ((n instanceof ASTcftag) && ((ASTcftag) n).getTagName() != null
                && !"CFHTTP".equalsIgnoreCase(((ASTcftag) n).getTagName())
                && !"CFSCHEDULE".equalsIgnoreCase(((ASTcftag) n).getTagName())) {
            // A tag listed as a CFC bind is handled by SearchEngine; a tag listed only as a CFM
            // bind goes through the template include check.
            if (SearchEngine.ajaxCFCBindsMap.containsKey(((ASTcftag) n).getTagName())) {
                SearchEngine.processAJAXBind(n, nodeList, referenceType, ifile, info, searchString);
            } else if (SearchEngine.ajaxCFMBindsMap.containsKey(((ASTcftag) n).getTagName())) {
                processAJAXFileIncludeInTag((TagNode) n, nodeList, ifile, info); 
            }
        } else if (n instanceof ASTliteral) {
            processComponentLiteralNode(n, ifile, info, nodeList);
        } else if ((n instanceof ASTcftag)
                && ("CFHTTP".equalsIgnoreCase(((ASTcftag) n).getTagName()) || "CFSCHEDULE"
                        .equalsIgnoreCase(((ASTcftag) n).getTagName()))) {
            ASTcftag tagNode = (ASTcftag) n;
            SimpleNode urlnode = tagNode.getAttrNode("url");
            String urlString = tagNode.getAttributeValue("url");
            if (urlnode == null || urlString == null) {
                return;
            }

            // Strip off the request parameters
            int indexOfQuestion = urlString.indexOf("?");
            if (indexOfQuestion != -1) {
                urlString = urlString.substring(0, indexOfQuestion);
            }

            String componentPath = CFMLDOMUtils.resolveComponentNameFromURL(urlString, info.getSourceFile()
                    .getProject());
            if (componentPath == null) {
                return;
            }

            // The last flag passed is false here, while the include and createObject paths pass
            // true.
            if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, false)) {
                int indexOfLastDot = urlString.lastIndexOf('.');
                int indexOfLastSlash = urlString.lastIndexOf('/');
                // A dot before the last slash, or no dot at all while a slash exists, means the
                // final segment has no extension. No range is produced in that case.
                if (indexOfLastDot < indexOfLastSlash) {
                    return; // We want to refactor only the file name, not the
                    // web application context.
                }
                // The indices come from the unquoted value but are added to the token start, which
                // begins at the opening quote. For "/app/Shop.cfc" the last slash is 4 and the
                // last dot is 9, so the range is start+6 to start+9, which is "Shop" in the quoted
                // text.
                int actualStartColumnOffset = urlnode.getStartToken().getActualStartColumnOffset() + indexOfLastSlash
                        + 2;
                int actualEndColumnOffset = urlnode.getStartToken().getActualStartColumnOffset() + indexOfLastDot;
                nodeList.add(new SearchMatch(n, actualStartColumnOffset, actualEndColumnOffset));
            }
        } else if ((n instanceof ASTcfargument) || (n instanceof ASTcfproperty) || (n instanceof ASTcffunction)) {
            // The declared types of arguments, functions and properties can name the component, so
            // these are checked as well.
            processComponentAsArgumentAndReturnType(n, ifile, info, nodeList);
        }
    }
    
    /**
     * Checks the attributes listed for this tag in SearchEngine.ajaxCFMBindsMap, in order. The
     * first one whose value resolves to the renamed file gives the match. A tag not in the map, or
     * with an empty list, adds nothing.
     */
    private static void processAJAXFileIncludeInTag(TagNode tagNode, ArrayList<SearchMatch> nodeList, File file, RenameInfo info) {
        String tagName = tagNode.getTagName();
        SimpleNode attrNode = null;
        String attrValue = null;
        boolean matched = false;
        String[] bindings = SearchEngine.ajaxCFMBindsMap.get(tagName);
        if (bindings != null && bindings.length > 0) {
            for (int i=0; i < bindings.length; i++) {
                attrNode = tagNode.getAttrNode(bindings[i]);
                if (attrNode != null) {
                    attrValue = tagNode.getAttributeValue(bindings[i]);
                    // Need to resolve component location
                    String realPath = CommonEditorUtils.resolveIncludedFilePath(file.getParent() + "/", attrValue);
                   
                    // If relative resolution fails, the value is treated as an absolute path. It
                    // is used only if such a file exists, and an error while canonicalizing leaves
                    // realPath null, which gives no match.
                    if (realPath == null) {    // attempt to resolve the attribute value as an absolute path
                        File tmpFile = new File(attrValue);
                        if (tmpFile.exists()) {
                            try {
                                realPath   = tmpFile.getCanonicalPath();
                            } catch(Exception e){ }
                        }                        
                    }
                    
                    if (info.getCanonicalPath().equalsIgnoreCase(SearchUtility.getCanonicalPath(realPath))){
                        matched = true;
                        // Breaking here keeps attrNode pointing at the matching attribute, because
                        // processMatchedCFMOrCFC computes the range from it. Without the break a
                        // later attribute could overwrite it.
                        break;
                    }
                }
            }
        }
        if (matched) {
            processMatchedCFMOrCFC(tagNode, nodeList, attrNode);
        }
    }

    /**
     * Looks at the type attribute of cfargument, the returntype attribute of cffunction, and both
     * type and cfc on cfproperty. A cfproperty can therefore yield two matches. Each resolved hit
     * is handed to SearchEngine.calculateChanges4CFProperty together with the attribute node,
     * which works out the range.
     */
    private static void processComponentAsArgumentAndReturnType(SimpleNode n, Resource ifile, RenameInfo info,
            ArrayList<SearchMatch> nodeList) {
        String type = null;
        SimpleNode typeNode = null;
        String cfc = null;
        SimpleNode cfcNode = null;
        if (n instanceof ASTcfargument) {
            ASTcfargument cfarg = ((ASTcfargument) n);
            type = cfarg.getArgumentType();
            typeNode = cfarg.getAttrNode("type");
        } else if (n instanceof ASTcffunction) {
            ASTcffunction funcDef = ((ASTcffunction) n);
            // A function's attributes come from its attribute map. If there is no map, type stays
            // null and nothing is checked.
            Map attrMap = funcDef.getAttributeMap();
            if (attrMap != null) {
                type = CFMLDOMUtils.getNodeText(((SimpleNode) attrMap.get("returntype")), true);
                typeNode = (SimpleNode) attrMap.get("returntype");
            }
        } else if (n instanceof ASTcfproperty) {
            ASTcfproperty property = ((ASTcfproperty) n);
            type = property.getAttributeValue("type");
            typeNode = property.getAttrNode("type");
            cfc = property.getAttributeValue("cfc");
            cfcNode = property.getAttrNode("cfc");
        }
        if (type != null && typeNode != null) {
            // Array suffixes are removed, however many there are, before resolution. For example,
            // "model.User[][]" becomes "model.User".
            while (type.endsWith("[]")) {
                type = type.substring(0, type.length() - 2);
            }
            String componentPath = CFMLDOMUtils
                    .resolveComponentName(type, ifile.getParent(), ifile.getProject(), 0);
            if (componentPath != null
                    && SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, false)) {
                SearchEngine.calculateChanges4CFProperty(n, nodeList, typeNode);
            }
        }
        if (cfc != null && cfcNode != null) {
            while (cfc.endsWith("[]")) {
                cfc = cfc.substring(0, cfc.length() - 2);
            }
            String componentPath = CFMLDOMUtils
                    .resolveComponentName(cfc, ifile.getParent(), ifile.getProject(), 0);
            // Returning here only skips the cfc check, since that is the last step.
            if (componentPath == null) {
                return;
            }
            if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, false)) {
                SearchEngine.calculateChanges4CFProperty(n, nodeList, cfcNode);
            }
        }
    }

    /**
     * Handles a string literal that is an argument of a createObject call. The literal's position
     * is found by identity among the parameter list's children. For
     * createObject("component","model.User"), index 0 is the type keyword and is skipped, while
     * index 1 is checked. For createObject("model.User"), index 0 is checked because it is not
     * "component". Any index past 1 is ignored.
     */
    private static void processComponentLiteralNode(SimpleNode n, Resource ifile, RenameInfo info,
            ArrayList<SearchMatch> nodeList) {
        SimpleNode parentNode = n.getParentNode();
        // 33 is the parser node id of a function parameter list
        if (parentNode != null && parentNode.getId() == CFMLParserTreeConstants.JJTFUNCPARAMS) {
            ASTfuncparams params = (ASTfuncparams) parentNode;
            String nodeText = CFMLDOMUtils.getNodeText(n, true);
            // Only createObject is considered, in any letter case.
            if (params.getFunctionName().equalsIgnoreCase("createobject")) {
                int paramIndex = -1;
                ArrayList<SimpleNode> children = params
                        .getAllChildNodes();
                if (children != null && children.size() > 0) {
                    for (int i = 0; i < children.size(); ++i) {
                        if (children.get(i) == n) {
                            paramIndex = i;
                            break;
                        }
                    }

                    if (paramIndex >= 0) {
                        boolean processCFC = true;
                        if ((paramIndex == 0 && nodeText.equalsIgnoreCase("component"))) {
                            processCFC = false;
                        } else if (paramIndex > 1) {
                            processCFC = false;
                        }
                        if (processCFC) {
                            // The literal is treated like a cfinvoke component attribute, but the
                            // match is recorded on the call node that owns the parameter list, not
                            // on the literal.
                            processCFInvokeCFObject(ifile, info, nodeList, n, null, params.getParentNode());
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles cfcomponent tags and script component declarations. The extends and implements
     * values are split on commas, and each entry is resolved relative to the searched file. An
     * entry counts only if compareCFC accepts its path and its last dotted segment equals the
     * renamed file's base name, ignoring case. For example, "base.Entity" is compared as "Entity".
     */
    private static void processComponentNode(SimpleNode n, Resource ifile, RenameInfo info,
            ArrayList<SearchMatch> nodeList) {
        ExprNode extendNode = null;
        ExprNode implementsNode = null;
        String extendStr = null;
        String implementsStr = null;
        if (n instanceof ASTcfcomponent) {
            ASTcfcomponent astcfcomp = ((ASTcfcomponent) n);
            // Tag and script forms expose the same attributes under the same upper-case names, so
            // both branches fill the same four locals.
            extendNode = astcfcomp.getAttrNode("EXTENDS");
            extendStr = astcfcomp.getAttributeValue("EXTENDS");
            implementsNode = astcfcomp.getAttrNode("IMPLEMENTS");
            implementsStr = astcfcomp.getAttributeValue("IMPLEMENTS");
        } else if (n instanceof ASTcomponent) {
            extendNode = ((ASTcomponent) n).getAttrNode("EXTENDS");
            extendStr = ((ASTcomponent) n).getAttributeValue("EXTENDS");
            implementsNode = ((ASTcomponent) n).getAttrNode("IMPLEMENTS");
            implementsStr = ((ASTcomponent) n).getAttributeValue("IMPLEMENTS");
        }
        if (extendNode != null && extendStr != null) {
            StringTokenizer tokens = new StringTokenizer(extendStr, ",");
            while (tokens.hasMoreTokens()) {
                String aToken = tokens.nextToken();
                String componentPath = CFMLDOMUtils.resolveComponentName(aToken, ifile.getParent(), ifile
                        .getProject(), 0);
                if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, true)
                        && aToken.substring(aToken.lastIndexOf('.') + 1).equalsIgnoreCase(SearchUtility.getFileNameWithoutExt(info.getFile().getName()))) {
                    SearchMatch match = getSearchMatch(n, info, extendNode, extendStr);
                    // A null match means the base name could not be found as written in the
                    // attribute, so that entry is skipped.
                    if (match == null) {
                        continue;
                    }
                    nodeList.add(match);
                }
            }
        }
        if (implementsNode != null && implementsStr != null) {
            StringTokenizer tokens = new StringTokenizer(implementsStr, ",");
            while (tokens.hasMoreTokens()) {
                String aToken = tokens.nextToken();
                String componentPath = CFMLDOMUtils.resolveComponentName(aToken, ifile.getParent(), ifile
                        .getProject(), 0);
                if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, true)
                        && aToken.substring(aToken.lastIndexOf('.') + 1).equalsIgnoreCase(SearchUtility.getFileNameWithoutExt(info.getFile().getName()))) {
                    SearchMatch match = getSearchMatch(n, info, implementsNode, implementsStr);
                    if (match == null) {
                        continue;
                    }
                    nodeList.add(match);
                }
            }
        }
    }

    /**
     * Builds the range for the base name inside an extends or implements value. The opening quote
     * is skipped with +1, and the position of the name within the value is added. indexOf is
     * case-sensitive and finds the first occurrence. So a value spelled "base" for Base.cfc gives
     * null, even though the caller's check ignored case.
     */
    private static SearchMatch getSearchMatch(SimpleNode n, RenameInfo info, ExprNode extendNode, String extendStr) {
        SearchMatch match = new SearchMatch(n);
        int indexOfExtendStr = extendStr.indexOf(SearchUtility.getFileNameWithoutExt(info.getFile().getName()));
        if (indexOfExtendStr == -1) {
            return null;
        }
        match.actualStartColumnOffset = (extendNode.getStartToken().getActualStartColumnOffset() + 1 + indexOfExtendStr);
        // The end is the start plus the renamed file name length minus five, which drops ".cfc"
        // and points at the last character. Example: "Base.cfc" at start 20 gives an end of 23.
        match.actualEndColumnOffset = (match.actualStartColumnOffset + info.getFile().getName().length() - 5);
        return match;
    }

    /**
     * Handles two kinds of reference. A component attribute is a dotted name resolved relative to
     * the searched file. A webservice attribute is a URL resolved through the source project, and
     * the resolved file name is kept. Offsets use the quoted text (cfcname), so its indices
     * already count the opening quote.
     */
    private static void processCFInvokeCFObject(Resource ifile, RenameInfo info, ArrayList<SearchMatch> nodeList,
            SimpleNode componentNode, SimpleNode webserviceNode, SimpleNode parentNode) {
        String componentPath = null;
        String compName = null;
        String cfcname = null;
        String componentFileName = null;
        if (componentNode != null) {
            compName = CFMLDOMUtils.getNodeText(componentNode, true);
            cfcname = CFMLDOMUtils.getNodeText(componentNode); // with quotes
            // The unquoted text is resolved, while cfcname with quotes is kept for offset
            // arithmetic further down.
            componentPath = CFMLDOMUtils.resolveComponentName(compName, ifile.getParent(), ifile.getProject(), 0);
        } else if (webserviceNode != null) {
            compName = CFMLDOMUtils.getNodeText(webserviceNode, true);
            cfcname = CFMLDOMUtils.getNodeText(webserviceNode);
            componentPath = CFMLDOMUtils.resolveComponentNameFromURL(compName, info.getSourceFile().getProject());
            if (componentPath != null) {
                componentFileName = new File(componentPath).getName();
            }
        }
        if (componentPath == null) {
            return;
        }
        if (compName != null) {
            // Only the last dotted segment is compared with the file base name. For example,
            // "model.User" becomes "User".
            int dotIndex = compName.lastIndexOf('.');
            if (dotIndex >= 0) {
                compName = compName.substring(dotIndex + 1);
            }
        }
        String fileName = info.getFile().getName();
        String fileNameWithoutExt = SearchUtility.getFileNameWithoutExt(info.getFile().getName());
        boolean sameCFC = SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, true);
        // A path match is rejected when the written name differs from the renamed file's base
        // name.
        if (sameCFC && !fileNameWithoutExt.equalsIgnoreCase(compName)) {
            sameCFC = false;
        }
        // For webservice references, a resolved file name equal to the renamed file name restores
        // the match. For component attributes componentFileName is null, and
        // equalsIgnoreCase(null) is false.
        if (!sameCFC && fileName.equalsIgnoreCase(componentFileName)) {
            sameCFC = true;
        }
        if (sameCFC) {
            int actualStartColumnOffset;
            int actualEndColumnOffset;
            if (webserviceNode != null) {
                int indexOfLastDot = cfcname.lastIndexOf('.');
                int indexOfLastSlash = cfcname.lastIndexOf('/');
                if (indexOfLastDot < indexOfLastSlash) {
                    return; // We want to refactor only the file name, not the
                    // web application context.
                }
                // Take the quoted "\"/svc/Shop.cfc\"": the last slash is 5 and the last dot is 10.
                // After the shared adjustment below, the range is start+6 to start+9, which is
                // "Shop".
                actualStartColumnOffset = webserviceNode.getStartToken().getActualStartColumnOffset() + indexOfLastSlash;
                actualEndColumnOffset = webserviceNode.getStartToken().getActualStartColumnOffset() + indexOfLastDot;
            } else {
                int indexOfLastDot = cfcname.lastIndexOf('.');
                if (indexOfLastDot == -1) {
                    actualStartColumnOffset = componentNode.getStartToken().getActualStartColumnOffset();
                } else {
                    // Take "\"model.User\"": the last dot is 6, and after the +1 below the start
                    // lands on 'U'. The end is the closing quote's column minus one.
                    actualStartColumnOffset = componentNode.getStartToken().getActualStartColumnOffset()
                            + indexOfLastDot;
                }
                actualEndColumnOffset = componentNode.getEndToken().getActualStartColumnOffset();
            }
            // This shared step moves past the separator or quote at the start and back before the
            // dot or closing quote at the end.
            actualStartColumnOffset += 1;
            actualEndColumnOffset -= 1;

            // The match is recorded on the owning tag or call node passed in by the caller, not on
            // the attribute node.
            nodeList.add(new SearchMatch(parentNode, actualStartColumnOffset, actualEndColumnOffset));
        }

    }

    /**
     * Finds calls of the renamed method. Script calls are matched by name and then by the
     * component that the calling variable holds. cfinvoke tags are matched through their method
     * attribute, cfhttp and cfschedule through a method named in the URL, and AJAX bind tags and
     * tags called as functions are also checked. A cfinvoke method attribute node is first turned
     * into its tag, so the component can be checked.
     */
    private static void analyzeMethod(SimpleNode n, Resource ifile, CFMLDOMManager domManager, String searchString,
            RenameInfo info, int referenceType, ArrayList<SearchMatch> nodeList, boolean isRefactorOriginFile,
            boolean isFileIncludesRefactoringFile) {
        // If the node is the method attribute of a cfinvoke tag, analyze the
        // tag itself
        ASTcftag parentTag = (ASTcftag) CFMLDOMUtils.getParentNodeOfType(n, ASTcftag.class);
        if (n.getParentNode() != null && n.getParentNode() instanceof ASTtagAttribute) {
            String attribName = ((ASTtagAttribute) n.getParentNode()).getAttributeName();
            if (parentTag != null && parentTag.getTagName() != null
                    && parentTag.getTagName().equalsIgnoreCase("cfinvoke") && attribName.equalsIgnoreCase("method")) {
                n = parentTag;
            }
        }
        if (n instanceof ASTruntimeCall) {
            ASTruntimeCall functionNode = (ASTruntimeCall) n;
            boolean match = false;
            // Only calls whose name equals the search string, ignoring case, go further.
            if (functionNode.getFunctionName().equalsIgnoreCase(searchString)) {
                String varName = null;
                VariableReference stem = functionNode.getStem();
                if (stem instanceof ASTsimpleVariableReference) {
                    varName = ((ASTsimpleVariableReference) stem).getCodegenVariableName();
                } else if (stem instanceof ASTstructureReference) {
                    varName = SearchEngine.getNodeText((ASTstructureReference) stem);
                }
                // A call with a stem, such as obj.doIt(), needs its component confirmed. A bare
                // call such as doIt() has no stem and always counts as a match.
                if (stem != null) {
                    // When the stem is a scope name with no project variable mapping, the call
                    // counts only in specific cases. These are: in the file being renamed, in a
                    // file that includes it, for names among the UDFs of the extended component,
                    // or for names among the Application.cfm UDFs in RenameInfo. The same applies
                    // when the stem equals the function name.
                    if (varName != null && (varName.equalsIgnoreCase(functionNode.getFunctionName()) || 
                                           (Scopes.isScope(varName) &&
                                           EditorUtil.getProjectVariableMapping(varName) == null))) {
                        Map ht = CFMLDOMUtils.getUDFsInExtendedCFC(null, domManager);
                        Map applicationUDFs = null;
                        if (info.getApplicationCFMUDFs() != null)
                            applicationUDFs = info.getApplicationCFMUDFs();
                        if (isRefactorOriginFile || isFileIncludesRefactoringFile || ht.containsKey(varName)
                                || (applicationUDFs != null && applicationUDFs.containsKey(varName))) {
                            match = true;
                        }
                    } else if (!info.iscfm()) {
                        String componentPath = null;
                        String compType = null;
                        String compName = null;
                        // getComponentName returns a pair of type and name. A pair with a null
                        // name ends the analysis here.
                        String[] compDetail = SearchEngine.getComponentName(varName, functionNode, domManager);
                        if (compDetail != null) {
                            compName = compDetail[1];
                            compType = compDetail[0];
                            if (compName == null) {
                                // Returning here, and at the other early returns below, also skips
                                // the non-strict match added at the end.
                                return;
                            }
                        }
                        if (compName != null) {
                            if ("webservice".equalsIgnoreCase(compType)) {
                                componentPath = CFMLDOMUtils.resolveComponentNameFromURL(compName, info
                                        .getSourceFile().getProject());
                            } else {
                                componentPath = CFMLDOMUtils.resolveComponentName(compName, ifile.getParent(), ifile
                                        .getProject(), 0);
                            }
                            if (componentPath == null) {
                                return;
                            }
                            if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, true)) {
                                match = true;
                            }
                        } else {
                            // When the stem's component is unknown but the stem is itself a call,
                            // such as getService().doIt(), the component is taken from that call.
                            if (stem instanceof ASTruntimeCall) {
                                ASTruntimeCall runtimeCall = (ASTruntimeCall) stem;
                                String[] compNameResult = CFMLDOMUtils.getComponentNameFromFunctionCall(runtimeCall,
                                        domManager);
                                if (compNameResult == null) {
                                    return;
                                }
                                // The result must hold both a type and a name before it is used.
                                if (compNameResult.length < 2) {
                                    return;
                                }
                                if (compNameResult[1] == null) {
                                    return;
                                }
                                if ("webservice".equalsIgnoreCase(compNameResult[0])) {
                                    componentPath = CFMLDOMUtils.resolveComponentNameFromURL(compNameResult[1], info
                                            .getSourceFile().getProject());
                                } else {
                                    componentPath = CFMLDOMUtils.resolveComponentName(compNameResult[1], ifile
                                            .getParent(), ifile.getProject(), 0);
                                }
                                if (componentPath == null) {
                                    return;
                                }
                                if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, true)) {
                                    match = true;
                                }
                            }
                        }
                    }
                } else {
                    match = true;
                }
                int actualStartColumnOffset = functionNode.getStartToken().getActualStartColumnOffset();
                int actualEndColumnOffset = functionNode.getStartToken().getActualEndColumnOffset();
                // The start token may be longer than the function name. Its start is shifted by
                // the difference so that only the name is covered. For example, a 7-character
                // image with a 4-character name moves the start 3 columns right.
                actualStartColumnOffset = actualStartColumnOffset
                        + (functionNode.getStartToken().image.length() - functionNode.getFunctionName().length());
                if (match) {
                    nodeList.add(new SearchMatch(functionNode, actualStartColumnOffset, actualEndColumnOffset));
                } else if (!ReferenceSetting.isMatchStrict()) {
                    // the function name matches but its component could not
                    // be confirmed, so add it as a non-strict match
                    nodeList.add(new SearchMatch(functionNode, actualStartColumnOffset, actualEndColumnOffset, false));
                }
            }
        } else if ((n instanceof ASTcftag) && "CFINVOKE".equalsIgnoreCase(((ASTcftag) n).getTagName())) {
            // A cfinvoke needs a method attribute and either a component or a webservice
            // attribute. When both are present, component wins.
            ASTcftag tagNode = (ASTcftag) n;
            SimpleNode node = tagNode.getAttrNode("component");
            SimpleNode webserviceNode = tagNode.getAttrNode("webservice");
            SimpleNode method = tagNode.getAttrNode("method");
            if (method == null) {
                return;
            }
            String methodName = CFMLDOMUtils.getNodeText(method, true);
            if (node == null && webserviceNode == null) {
                return;
            }
            if (searchString.equalsIgnoreCase(methodName)) {
                String componentPath = null;

                if (node != null) {
                    // getComponentNameFromNode may give a name that still has quotes, so they are
                    // trimmed before resolution.
                    String compName = CFMLDOMUtils.getComponentNameFromNode(node, domManager);
                    compName = CommonEditorUtils.trimQuotes(compName, true);
                    componentPath = CFMLDOMUtils.resolveComponentName(compName, ifile.getParent(), ifile.getProject(),
                            0);
                } else if (webserviceNode != null) {
                    String compName = CFMLDOMUtils.getComponentNameFromNode(webserviceNode, domManager);
                    compName = CommonEditorUtils.trimQuotes(compName, true);
                    componentPath = CFMLDOMUtils.resolveComponentNameFromURL(compName, info.getSourceFile()
                            .getProject());
                }
                if (componentPath == null) {
                    return;
                }
                // The method attribute's start and end tokens are its quotes, so the range is
                // moved inward by one on each side.
                if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, true)) {
                    // skip the surrounding quotes
                    int actualStartColumnOffset = method.getStartToken().getActualStartColumnOffset();
                    actualStartColumnOffset += 1;
                    int actualEndColumnOffset = method.getEndToken().getActualStartColumnOffset();
                    actualEndColumnOffset -= 1;
                    nodeList.add(new SearchMatch(n, actualStartColumnOffset, actualEndColumnOffset));
                }
            }
        } else if ((n instanceof ASTcftag)
                && ("CFHTTP".equalsIgnoreCase(((ASTcftag) n).getTagName()) || "CFSCHEDULE"
                        .equalsIgnoreCase(((ASTcftag) n).getTagName()))) {
            ASTcftag tagNode = (ASTcftag) n;
            SimpleNode urlnode = tagNode.getAttrNode("url");
            String urlString = tagNode.getAttributeValue("url");
            if (urlnode == null || urlString == null) {
                return;
            }
            // The URL is not stripped of its query here, because the method is looked up inside
            // the query afterwards.
            String componentPath = CFMLDOMUtils.resolveComponentNameFromURL(urlString, info.getSourceFile()
                    .getProject());
            if (componentPath == null) {
                return;
            }
            if (!SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, true)) {
            	return;
            }

            // The check uses searchString, but the position comes from the old name, and the range
            // spans the old name's length. For example, index 15 and old name "list" give start+15
            // to start+18.
            if (SearchUtility.searchMethodInURL(urlString, searchString) != -1) {
            	int index = SearchUtility.searchMethodInURL(urlString, info.getOldName());
            	int actualStartColumnOffset = urlnode.getStartToken().getActualStartColumnOffset()+index; // Quotes
                // are included
            	int actualEndColumnOffset = actualStartColumnOffset + (info.getOldName().length() - 1);
                nodeList.add(new SearchMatch(n, actualStartColumnOffset, actualEndColumnOffset));
            }
        } else if ((n instanceof ASTcftag) && ((ASTcftag) n).getTagName() != null
                && SearchEngine.ajaxCFCBindsMap.containsKey(((ASTcftag) n).getTagName())) {
            SearchEngine.processAJAXBind(n, nodeList, referenceType, ifile, info, searchString);
        } 
        else if ((n instanceof ASTcftag) && searchString.equalsIgnoreCase(((ASTcftag)n).getCalledName()) && ASTcftag.isTagAsFunction(((ASTcftag)n).getCalledName())) {
            ASTcftag tagNode = (ASTcftag) n;
            int actualStartColumnOffset = tagNode.getStartToken().getActualStartColumnOffset();
            int actualEndColumnOffset = actualStartColumnOffset + tagNode.getCalledName().length() - 1;
            nodeList.add(new SearchMatch(n, actualStartColumnOffset, actualEndColumnOffset));
        }
    }
    
    /**
     * Handles two kinds of call. createObject and new take a component name. Functions listed in
     * SearchEngine.methodDependentOnCfcRename take a component name at a parameter position stored
     * in that map. A match is recorded on the call node, or on the parameter node for the second
     * kind.
     */
    static void analyzeRuntimeCall(SimpleNode n, Resource ifile, RenameInfo info, ArrayList<SearchMatch> nodeList) {
        ASTruntimeCall functionNode = (ASTruntimeCall) n;
        String functionName = functionNode.getFunctionName();
        if ("CREATEOBJECT".equalsIgnoreCase(functionName) || functionNode.isNew()) {
            String componentName = null;
            String type = null;
            SimpleNode compNameNode = null;
            boolean isNew = functionNode.isNew();
            Token nameToken = null;
            if ("CREATEOBJECT".equalsIgnoreCase(functionName)) {
                // the function should at least have one argument that is the name of CFC
                ASTfuncparams params = functionNode.getParameters();
                if (params == null || params.jjtGetNumChildren() < 1) {
                    return;
                }
                // With exactly two arguments, the first is the type and the second the name. With
                // any other count, the type is "component" and the first argument is the name.
                if (params.jjtGetNumChildren() == 2) {
                    type = CFMLDOMUtils.getNodeText((SimpleNode) params.jjtGetChild(0));
                    compNameNode = (SimpleNode) params.jjtGetChild(1);
                } else {
                    type = "component";
                    compNameNode = (SimpleNode) params.jjtGetChild(0);
                }
                type = CommonEditorUtils.trimQuotes(type, true);
                componentName = CFMLDOMUtils.getNodeText(compNameNode, true);
                // nameToken is where the written name begins in the source and is the base for the
                // offsets below.
                nameToken = compNameNode.getActualStartToken();
            } else if (isNew) {
                // For new, the type stays null, so the name is resolved as a dotted component
                // path.
                componentName = functionNode.getNewArgumentCfc();
                nameToken = functionNode.getNewArgumentCfcToken();
            }
            String componentPath = null;
            String componentFileName = null;
            if ("webservice".equalsIgnoreCase(type)) {
                componentPath = CFMLDOMUtils.resolveComponentNameFromURL(componentName, info.getSourceFile()
                        .getProject());
                if (componentPath != null) {
                    componentFileName = new File(componentPath).getName();
                }
            } else {
                componentPath = CFMLDOMUtils.resolveComponentName(componentName, ifile.getParent(), ifile.getProject(),
                        0);
            }
            if (componentPath == null) {
                return;
            }
            int dotindex = 0;
            // Because && binds tighter than ||, the test is (path matches and last dotted segment
            // equals the base name) or (webservice file name equals the renamed file name).
            // componentFileName is only set for webservice calls.
            if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, true)
                    && SearchUtility.getFileNameWithoutExt(info.getFile().getName()).equalsIgnoreCase(
                            componentName != null ? (dotindex = componentName.lastIndexOf(".")) == -1 ? componentName
                                    : componentName.substring(dotindex + 1) : null)
                    || info.getFile().getName().equalsIgnoreCase(componentFileName)) {
                int actualStartColumnOffset;
                int actualEndColumnOffset;
                // controlling for createObject reference
                int indexOfLastDot = componentName.lastIndexOf('.');
                int indexOfLastSlash = componentName.lastIndexOf('/');
                if ("webservice".equalsIgnoreCase(type)) {
                    if (indexOfLastDot < indexOfLastSlash) {
                        return; // We want to refactor only the file name, not
                        // the web application context.
                    }
                    // Indices come from the unquoted name while the token starts at the quote. For
                    // "/svc/Shop.cfc" the last slash is 4 and the last dot is 9. With the quote
                    // step below, this gives start+6 to start+9, which is "Shop".
                    actualStartColumnOffset = nameToken.getActualStartColumnOffset() + indexOfLastSlash + 1;
                    actualEndColumnOffset = nameToken.getActualStartColumnOffset() + indexOfLastDot + 1;
                } else {
                    if (indexOfLastDot == -1) {
                        actualStartColumnOffset = nameToken.getActualStartColumnOffset();
                    } else {
                        // For "model.User" the last dot is 5, so the start lands on 'U' once the
                        // quote step below adds one.
                        actualStartColumnOffset = nameToken.getActualStartColumnOffset() + indexOfLastDot + 1;
                    }
                    // A createObject name ends at the closing quote of its string literal.
                    actualEndColumnOffset = isNew ? nameToken.getActualEndColumnOffset()
                            : compNameNode.getEndToken().getActualStartColumnOffset();
                }
                // Only createObject names are quoted string literals. The name after new is used
                // as is.
                if (!isNew) {
                    actualStartColumnOffset += 1;
                    actualEndColumnOffset -= 1;
                }
                nodeList.add(new SearchMatch(functionNode, actualStartColumnOffset, actualEndColumnOffset));
            }
        }
        else if (SearchEngine.methodDependentOnCfcRename.containsKey(functionName)) {
            // The map holds the position of the parameter that names the component for each
            // function name.
            Integer positionInteger = (Integer) SearchEngine.methodDependentOnCfcRename.get(functionName);
            int position = positionInteger.intValue();
            ASTfuncparams funcparams = functionNode.getParameters();
            if (funcparams == null) {
                return;
            }
            // A call with too few arguments to reach that position is ignored. For example,
            // position 1 in a call with one argument.
            if (position >= funcparams.jjtGetNumChildren()) {
                return;
            }
            // the parameter at this position is the cfc name
            SimpleNode paramNode = (SimpleNode) funcparams.jjtGetChild(position);

            String param = CFMLDOMUtils.getNodeText(paramNode, true);

            if (param == null) {
                return;
            }
            boolean match = false;
            // For functions whose name starts with "entity", a dotted name is resolved as a path.
            // A plain name is matched as an entity name: entityLoad("User") matches User.cfc only
            // when that component's root node has no entityname attribute.
            if (functionName.toLowerCase().startsWith("entity")) {
                if (param.indexOf(".") != -1) {
                    String componentPath = CFMLDOMUtils.resolveComponentName(param, ifile.getParent(), ifile
                            .getProject(), 0);
                    if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, false)) {
                        match = true;
                    }
                } else {
                    CFMLDOMManager dommgr = info.getCFCDOMMgr(info.getCanonicalPath());
                    ASTstart start = dommgr.getStartNode();
                    if (start != null) {
                        SimpleNode entityNode = start.getAttrNode("entityname");
                        start.getAttributeValue("entityname");
                        if (entityNode == null
                                && param
                                        .equalsIgnoreCase(SearchUtility.getFileNameWithoutExt(info.getFile().getName()))) {
                            match = true;
                        }
                    }
                }
            } else {
                // Other dependent functions always resolve the parameter as a component path
                // relative to the searched file.
                String componentPath = CFMLDOMUtils.resolveComponentName(param, ifile.getParent(), ifile.getProject(),
                        0);
                if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, false)) {
                    match = true;
                }
            }
            // The range skips any package prefix and both quotes, in the same way as the
            // createObject case.
            if (match) {
                // controlling for entityNew/entityLoad reference
                int indexOfLastDot = param.lastIndexOf(".");
                int actualStartColumnOffset = 0;
                if (indexOfLastDot == -1) {
                    actualStartColumnOffset = paramNode.getStartToken().getActualStartColumnOffset();
                } else {
                    actualStartColumnOffset = paramNode.getStartToken().getActualStartColumnOffset() + indexOfLastDot + 1;
                }
                int actualEndColumnOffset = paramNode.getEndToken().getActualStartColumnOffset();
                actualStartColumnOffset += 1;
                actualEndColumnOffset -= 1;

                nodeList.add(new SearchMatch(paramNode, actualStartColumnOffset, actualEndColumnOffset));
            }
        }
    }

    /**
     * Finds uses of the renamed variable in structure references, plain variable references,
     * cfargument names and tag attributes that name variables. Each kind of node picks
     * matchedNode, and one shared block at the end turns that node into a range. Literals that are
     * tag attributes set nothing, so they never produce a match here.
     */
    static void analyzeVariable(SimpleNode n, Resource ifile, String searchString, RenameInfo info,
            ArrayList<SearchMatch> nodeList, boolean isRefactorOriginFile, boolean isFileIncludesRefactoringFile)
            throws BadLocationException {
        boolean matched = false;
        SimpleNode matchedNode = null;
        if (n instanceof ASTstructureReference) {
            String nodeString = null;
            Token start = n.getStartToken();
            VariableReference stem = ((ASTstructureReference) n).getStem();
            String stemString = null;
            if (stem instanceof ASTsimpleVariableReference) {
                stemString = ((ASTsimpleVariableReference) stem).getCodegenVariableName();
            }
            // In a reference such as user.name, a search for "user" matches the stem, and only the
            // stem becomes the range.
            if (searchString.equalsIgnoreCase(stemString)) {
                matchedNode = stem;
                matched = true;
            } else {
                if (start == null) {
                    return;
                }
                nodeString = start.image;
                // Otherwise the whole start token text is compared as a non-local variable.
                if (SearchEngine.compareVariableString(searchString, false, nodeString, info,
                        isFileIncludesRefactoringFile, isRefactorOriginFile)) {
                    matchedNode = n;
                    matched = true;
                }
            }
        } else if (n instanceof ASTsimpleVariableReference) {
            // Plain references are only matched when the renamed variable has no explicit scope.
            if (!Scopes.isExplicitScope(info.getScopeOfVariable())) { // rename
                // only
                // local/default
                // scope
                // variable
                SimpleNode parent = n.getParentNode();
                // A simple reference inside a structure reference is handled by the structure
                // branch. A simple reference naming a called function of the same name is a call,
                // not a variable.
                if (!(parent instanceof ASTstructureReference)
                        && !(parent instanceof ASTruntimeCall && searchString
                                .equalsIgnoreCase(((ASTruntimeCall) parent).getFunctionName()))) {

                    String lvaltext = null;
                    String simpleVarName = null;
                    boolean localVarDef = false;
                    SimpleNode varDefNode = CFMLDOMUtils.getParentNodeOfType(n, ASTvariableDefinition.class);
                    // A reference inside a var definition counts as the local declaration itself,
                    // unless it is the right-hand value of the enclosing script statement.
                    if (varDefNode != null) {
                        // if the node is part of the variable definition,
                        // include it in search only if the search string is
                        // the variable in the var statement itself
                        localVarDef = true;
                        SimpleNode cfscriptStmt = n.getParentNode();

                        if (cfscriptStmt instanceof ASTcfscriptStatement) {
                            ASTcfscriptStatement cfscriptstatment = (ASTcfscriptStatement) cfscriptStmt;
                            if (n == cfscriptstatment.getNamedAttribute("rval")) {
                                localVarDef = false;
                            }
                        }

                    }
                    if (!localVarDef) { // Check the parser generated variable
                        // map for search string to see if
                        // local variables match
                        simpleVarName = ((ASTsimpleVariableReference) n).getCodegenVariableName();
                        // The parser's variable table is asked for the declaration visible at this
                        // line inside this function.
                        VariableAssignmentInfo declaredVar = n.getParser().getVariableInfo(simpleVarName,
                                n.getStartToken().getBeginLine(), n.getFunctionDef(), true);

                        if (declaredVar != null) {
                            // Need to check that the variable was declared
                            // in a var/function arg statement not in a
                            // cffunction tag.
                            if ((declaredVar.lval instanceof TagNode) && !(declaredVar.lval instanceof ASTcfargument)) {
                            }
                            // parentNode is var-definition -> local variable
                            // definition
                            else {
                                SimpleNode lval = declaredVar.lval;
                                SimpleNode tmpvarDefNode = CFMLDOMUtils.getParentNodeOfType(lval,
                                        ASTvariableDefinition.class);
                                // A declaration in a var statement, or as a cfargument, makes this
                                // a local variable for the comparison.
                                if (tmpvarDefNode != null || (lval instanceof ASTcfargument)) {
                                    localVarDef = true;
                                }
                                if (!(lval instanceof ASTcfargument)) { // use
                                    // for
                                    // namespace
                                    // match
                                    lvaltext = CFMLDOMUtils.getNodeText(lval);
                                }
                            }
                        }
                    }
                    Token start = n.getStartToken();
                    if (start == null) {
                        return;
                    }
                    String nodeString = start.image;
                    // When no declaration text is available, the reference's own token text is
                    // compared.
                    lvaltext = lvaltext != null ? lvaltext : nodeString;

                    // Need to check that if the search & lvaltext are in
                    // the same function.
                    if (areInSameFunction(n, info)
                            && SearchEngine.compareVariableString(searchString, localVarDef, lvaltext, info,
                                    isFileIncludesRefactoringFile, isRefactorOriginFile)) {
                        matchedNode = n;
                        matched = true;
                    }
                }
            }
        } else if (n instanceof ASTcfargument) {
            ExprNode argNameNode = ((ASTcfargument) n).getAttrNode("name");
            String argName = CFMLDOMUtils.getNodeText(argNameNode, true);
            // The argument name is matched either directly, ignoring case, or through the
            // comparison with the local flag set.
            if (areInSameFunction(n, info)) {
                // also handles namespace matches
                if (argName.equalsIgnoreCase(searchString)
                        || SearchEngine.compareVariableString(searchString, true, argName, info,
                                isFileIncludesRefactoringFile, isRefactorOriginFile)) {
                    matchedNode = argNameNode;
                    matched = true;
                }
            }

        } else if (n instanceof ASTliteral) {
            SimpleNode parent = n.getParentNode();
            if (parent instanceof ASTtagAttribute) {
                ASTtagAttribute attrib = (ASTtagAttribute) parent;
                ASTcftag tagNode = (ASTcftag) CFMLDOMUtils.getParentNodeOfType(parent, ASTcftag.class);
                if (tagNode != null && tagNode.getTagName() != null && tagNode.getTagName().equalsIgnoreCase("cfinvoke")
                        && attrib.getAttributeName().equalsIgnoreCase("method")) {
                }

            }
        } else if (n instanceof ASTcftag) {
            ASTcftag cftag = (ASTcftag) n;
            String tagName = cftag.getTagName();
            // getVariableName gives the attribute that names the variable for this tag, if any. It
            // is checked first.
            SimpleNode varNode = cftag.getVariableNode();
            String varName = cftag.getVariableName();

            if (varName != null) {
                if (SearchEngine.compareVariableString(searchString, false, varName, info, isFileIncludesRefactoringFile, isRefactorOriginFile)) { 
                    matchedNode = varNode;
                    matched = true;
                }
            }
            // If that fails, tags whose query attribute the dictionary marks as a query reference
            // are checked by their query attribute. A tag without a query value returns at once
            // and never reaches the generic attribute loop.
            if (matchedNode == null && tagName != null && CFMLDictionaryManager.getDictionary(ifile.getProject()).isQueryAttributeType(tagName, "query")) {
                 String queryName = cftag.getAttributeValue("query");
                 SimpleNode queryNode = cftag.getAttrNode("query");
                 if (queryName == null) {
                     return;
                 }
                 if(SearchEngine.compareVariableString(searchString, false, queryName, info, isFileIncludesRefactoringFile, isRefactorOriginFile)) {
                    matchedNode = queryNode;
                    matched = true;
                }
            }

            if (matchedNode == null && tagName != null) {
                // As a last step, each attribute the dictionary lists as holding a variable name
                // is checked. The first whose value compares equal wins.
                Map<String, String> variableAttributes = CFMLDictionaryManager.getDictionary(ifile.getProject()).getTagVariableAttributes(cftag.getTagName());
                Iterator<String> iterator = variableAttributes.keySet().iterator();
                String attrName = null;
                String attrValue = null;
                ExprNode attrNode = null;
                while (iterator.hasNext()) {
                    attrName = iterator.next();
                    attrNode = cftag.getAttrNode(attrName);
                    attrValue = null;
                    if (attrNode != null) {
                        attrValue = CFMLDOMUtils.getNodeText(attrNode, true);
                    }
                    if (attrValue != null) {
                        if (SearchEngine.compareVariableString(searchString, false, attrValue, info, isFileIncludesRefactoringFile, isRefactorOriginFile)) { 
                            matchedNode = attrNode;
                            matched = true;
                            break;
                        }
                    }
                }
            }
        }
        // if there is a matched node
        if (matched) {
            int actualStartColumnOffset = 0;
            int actualEndColumnOffset = 0;
            // Documents are cached per resource in SearchEngine.documentMap. The file is read only
            // on first use, and later nodes of the same file reuse the same document.
            IDocument doc = SearchEngine.documentMap.get(ifile);
            if (doc == null) {
                doc = new Document(CFMatch.readFile(ifile));
                SearchEngine.documentMap.put(ifile, doc);
            }
            if (matchedNode instanceof ASTsimpleVariableReference) {
                actualStartColumnOffset = matchedNode.getStartToken().getActualStartColumnOffset();
                // A zero offset on the start token is recomputed from its line and column through
                // the document, minus one. If that lookup fails, the node is dropped without a
                // match.
                if (actualStartColumnOffset == 0) {
                    try {
                        actualStartColumnOffset = CFMLDOMUtils
                                .lineOffsetToAbsoluteOffset(
                                        matchedNode.getStartToken().getBeginLine() - 1,
                                        CFMLDOMUtils.getTrimmedLineOffsetFromLineOffset(
                                                matchedNode.getStartToken().getBeginColumn(),
                                                matchedNode.getStartToken().getBeginLine() - 1, doc), doc);
                        actualStartColumnOffset -= 1;
                    } catch (Exception ex) {
                        return;
                    }
                }
                // The range spans exactly the token text, so "count" starting at 50 covers 50 to
                // 54.
                actualEndColumnOffset = actualStartColumnOffset + matchedNode.getStartToken().image.length() - 1;
            } else if (matchedNode instanceof ASTstructureReference) {
                actualStartColumnOffset = matchedNode.getStartToken().getActualStartColumnOffset();
                actualEndColumnOffset = actualStartColumnOffset + matchedNode.getStartToken().image.length() - 1;
                // The token text is read back from the document and searched for the last
                // occurrence of the search string, ignoring case. For "user.name" at 300 with
                // search "name", the offset is 5, so the range becomes 305 to 308. A hit at
                // position 0 or no hit leaves the start unchanged.
                String replacementStr = doc.get(actualStartColumnOffset, ((actualEndColumnOffset)
                        - (actualStartColumnOffset) + 1));
                int offset = replacementStr.toLowerCase().lastIndexOf(searchString.toLowerCase());
                if ((offset) > 0) {
                    actualStartColumnOffset += offset;
                }
            } else if (matchedNode instanceof SimpleNode) {
                actualStartColumnOffset = matchedNode.getStartToken().getActualStartColumnOffset();
                actualEndColumnOffset = matchedNode.getEndToken().getActualEndColumnOffset();
                // A zero end offset on the end token falls back to the end of the start token.
                if (actualEndColumnOffset == 0) {
                    actualEndColumnOffset = matchedNode.getStartToken().getActualEndColumnOffset();
                }
                // A quoted attribute value starts with its quote token, so one column is trimmed
                // from each end to leave only the name.
                if (matchedNode.getStartToken().image.equals("\"")
                        || matchedNode.getStartToken().image.equals("'")) {
                    actualStartColumnOffset += 1;
                }
                if (matchedNode.getStartToken().image.equals("\"")
                        || matchedNode.getStartToken().image.equals("'")) {
                    actualEndColumnOffset -= 1;
                }
            }
            nodeList.add(new SearchMatch(matchedNode, actualStartColumnOffset, actualEndColumnOffset));
        }
    }

    /**
     * Returns true if the node and the variable being refactored are in the
     * same function definition, or if the variable is not function scoped.
     * 
     * @param n
     * @param info
     *            - RenameInfo
     * @return - true/false
     */
    static boolean areInSameFunction(SimpleNode n, RenameInfo info) {
        String funcName1 = "";
        String funcName2 = "";
        // 39 is the function scope
        if (info.getScopeOfVariable() == Scopes.ARGUMENTS_SCOPE) {
            ASTfunctionDefinition funcDefOfNode = n.getFunctionDef();
            ASTfunctionDefinition funcDefAtRefactoring = info.getFunctionNode();
            if (funcDefOfNode != null) {
                funcName1 = funcDefOfNode.getFunctionName();
            }
            if (funcDefAtRefactoring != null) {
                funcName2 = funcDefAtRefactoring.getFunctionName();
            }
        }
        // Only the function names are compared, ignoring case; the definitions themselves are not
        // compared.
        return funcName1.equalsIgnoreCase(funcName2);
    }
}
