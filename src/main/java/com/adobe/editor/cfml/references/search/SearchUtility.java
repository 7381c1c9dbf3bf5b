/*
 * Finds the parsed document node under a cursor, sorts it as a function or a variable for
 * reference search, and adds some path and name helpers. FindNodeAtCursor drives the work: it may
 * move the offset one character forward, then gets a NodeDetail from findElementAtOffset. It
 * records an application file for application-scope variables and falls back to the first
 * hyperlink target when the node is still unresolved. For functions declared in an application.cfm
 * it also attaches that file's DOM manager. findElementAtOffset takes the element at the cursor's
 * line and column and narrows it through the private process helpers.
 * findInterfacesandExtendedCFCs walks inheritance chains into two sets owned by the caller.
 */
package com.adobe.editor.cfml.references.search;

import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.hyperlink.CFMLHyperlinkDetector;
import com.adobe.editor.cfml.hyperlink.CFMLSourceHyperlink;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.parser.generated.ASTarrayReference;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstructureReference;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.ASTvariableDefinition;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.util.ApplicationCfmFinder;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class SearchUtility {

    /**
     * Needs an editor to be current, and returns that editor's project.
     */
    public static Project getActiveProject() {

        return CFMLEditorContext.getCurrentEditor().getProject();

    }

    /**
     * Fills a NodeDetail for the element at docoffset. Any exception is swallowed and the partly
     * filled result is returned, so callers must check node, type and nodeString rather than
     * expect an exception.
     */
    public static NodeDetail findElementAtOffset(IDocument doc, Resource file, int docoffset) {

        SimpleNode node = null;
        SimpleNode nodeLval = null;
        SimpleNode nodeRval = null;
        NodeDetail n = new NodeDetail();
        try {
            // getLineOfOffset counts lines from zero, and one is added for getElementAt. The
            // offset lookups below pass lineNum - 1 back to lineOffsetToAbsoluteOffset.
            int lineNum = doc.getLineOfOffset(docoffset) + 1;
            // Index 0 and index 2 of this array go to getElementAt. Index 0 is also compared with
            // token columns in processSimpleReference.
            int[] lineOffsets = CFMLDOMUtils.getLineOffsetFromDocOffset(doc, docoffset);
            CFMLDOMManager dommgr;
            File sourceFile = file;
            dommgr = SearchEngine.getDomManager(sourceFile);
            // The application file is handed to the DOM manager, and the parser's file path is
            // set, before the element lookup. The manager is stored in n so that hyperlink
            // resolution in FindNodeAtCursor can use it.
            String applicationCFM = ApplicationCfmFinder.getInstance()
                    .searchApplicationCFMSynchronous(SearchUtility.getCanonicalPath(sourceFile));

            dommgr.applicationCfmFound(applicationCFM);
            dommgr.getParser().setFilePath(getCanonicalPath(sourceFile));
            n.domMgr = dommgr;
            node = dommgr.getElementAt(lineNum, lineOffsets[0], lineOffsets[2]);
            // With no element found, n keeps type 0 and an empty nodeString, so FindNodeAtCursor
            // goes on to hyperlink resolution with a null node.
            if (node == null) {
                return n;
            }
            String nodeString = null;
            n.node = node;
            // type 1: function, 2: variable
            if (node instanceof ASTcffunction) {
                // The function tag is replaced by its name attribute's node, so the text taken at
                // the end is the function name.
                ASTcffunction cfNode = (ASTcffunction) node;
                node = (SimpleNode) cfNode.getAttributeMap().get("name");
                n.type = 1;
            } else if (node instanceof ASTtagAttribute && node.getParentNode() != null
                    && node.getParentNode().getParentNode() instanceof ASTcffunction) {
                // Only a name attribute with a value sets the function type here. Other attributes
                // of a function tag keep type 0 and go on to variable handling.
                ASTtagAttribute tagattrNode = (ASTtagAttribute) node;
                if (("name").equalsIgnoreCase(tagattrNode.getAttributeName())
                        && tagattrNode.getAttributeValueNode() != null) {
                    node = tagattrNode.getAttributeValueNode();
                    n.type = 1;
                }
            } else if (node instanceof ASTliteral && node.getParentNode() != null
                    && node.getParentNode().getParentNode() != null
                    && node.getParentNode().getParentNode().getParentNode() instanceof ASTcffunction) {
                // A literal three levels below a function tag is treated as the value of that
                // tag's attribute. node stays the literal, and its quotes are trimmed at the end.
                ASTtagAttribute tagattrNode = (ASTtagAttribute) node.getParentNode();
                if (("name").equalsIgnoreCase(tagattrNode.getAttributeName())) {
                    n.type = 1;
                }
            }
            // Everything below runs only for nodes not already found to be functions.
            if (n.type != 1) {
                if (node instanceof ASTtagAttribute) {
                    node = processASTTagAttributeForVariable(node, n, file);
                } else if (node instanceof ASTcfscriptStatement) {
                    // For a script statement, the left-hand side is chosen when the cursor is
                    // inside the LVAL's first token; otherwise the right-hand side is used.
                    nodeLval = (SimpleNode) node.getNamedAttribute("LVAL");
                    Token startToken = null;

                    if (nodeLval != null)
                        startToken = nodeLval.getStartToken();

                    int actualStartColumnOffset = 0;
                    int actualEndColumnOffset = 0;
                    if (startToken != null) {
                        actualStartColumnOffset = startToken.getActualStartColumnOffset();
                        actualEndColumnOffset = startToken.getActualEndColumnOffset();
                        // A zero start offset is treated as unset, and both ends are computed
                        // again from the token's columns on the cursor's line. If that fails, the
                        // offsets stay zero.
                        if (actualStartColumnOffset == 0) {
                            try {
                                actualStartColumnOffset = CFMLDOMUtils.lineOffsetToAbsoluteOffset(lineNum - 1, startToken
                                        .getBeginColumn(), doc);
                                actualEndColumnOffset = CFMLDOMUtils.lineOffsetToAbsoluteOffset(lineNum - 1, startToken
                                        .getEndColumn(), doc);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // One is taken from docoffset so that an offset FindNodeAtCursor moved forward
                    // still matches. For example, with a token from 10 to 14 and docoffset 15, 14
                    // falls inside the token and LVAL is picked.
                    if ((docoffset - 1) >= actualStartColumnOffset && (docoffset - 1) <= actualEndColumnOffset) {
                        node = nodeLval;
                    } else {
                        nodeRval = (SimpleNode) node.getNamedAttribute("RVAL");
                        node = nodeRval;
                    }
                }
                // Struct and array references keep their whole dotted text, with quotes trimmed.
                // FindNodeAtCursor later splits it on dots to find the scope.
                if (node instanceof ASTstructureReference) {
                    n.nodeString = processStructReference(node);
                    n.isVariableDeclaration = findVariableDeclarationOrUse(node, lineNum, doc, docoffset);
                    n.type = 2;
                } else if (node instanceof ASTarrayReference) {
                    n.nodeString = processStructReference(node);
                    n.isVariableDeclaration = findVariableDeclarationOrUse(node, lineNum, doc, docoffset);
                    n.type = 2;
                } else if (node instanceof ASTvariableDefinition) {
                    // A variable definition always counts as a declaration, and its name comes
                    // from getVariableName rather than from the node text.
                    ASTvariableDefinition astVarDef = (ASTvariableDefinition) node;
                    n.nodeString = processVariableDefinition(astVarDef, lineOffsets);
                    if (node != null) {
                        n.type = 2;
                        n.isVariableDeclaration = true;
                        if (node.getFunctionDef() != null) {
                            n.scope = Scopes.LOCAL_SCOPE;
                        }
                    }
                } else if (node instanceof ASTsimpleVariableReference) {
                    // processSimpleReference may return the parent node, the reference itself, or
                    // null. A parent that is a runtime call makes the result a function.
                    node = processSimpleReference((ASTsimpleVariableReference) node, lineOffsets);
                    if (node != null) {
                        if (node instanceof ASTruntimeCall) {
                            n.type = 1;
                        } else
                            n.type = 2;
                        n.isVariableDeclaration = findVariableDeclarationOrUse(node, lineNum, doc, docoffset);
                    }
                } else if (node instanceof ASTliteral) {
                    // A literal inside a tag attribute is handled exactly like that attribute.
                    SimpleNode parent = node.getParentNode();
                    if (parent != null && parent instanceof ASTtagAttribute) {
                        node = processASTTagAttributeForVariable(parent, n, file);
                    }
                }
            }

            // When no helper set a name, the chosen node's own text, with quotes trimmed, becomes
            // nodeString. n.node is moved to the narrowed node only in this case.
            if (node != null
                    && (("").equals(n.nodeString) || n.nodeString == null)) {
                nodeString = CFMLDOMUtils.getNodeText(node);
                if (nodeString != null) {
                    nodeString = trimQuotes(nodeString);
                    n.nodeString = nodeString;
                }
                n.node = node;
            }
        } catch (BadLocationException e) {

        } catch (Exception e) {

        }

        return n;
    }

    private static String processVariableDefinition(ASTvariableDefinition node, int[] lineOffsets) {
        String nodeText;
        nodeText = node.getVariableName();

        return nodeText;
    }

    /**
     * Maps a tag attribute to the node that names its variable, setting n.type and n.scope on the
     * way; if no rule applies, the input node is returned as it was. Attributes inside an argument
     * tag are local variables. Otherwise the project dictionary decides whether the attribute
     * holds a variable name, a query attribute gives the tag's query node, and a cfinvoke method
     * attribute gives type 5.
     */
    private static SimpleNode processASTTagAttributeForVariable(SimpleNode node, NodeDetail n, Resource file) {
        SimpleNode varNode;
        SimpleNode tmpNode = null;
        boolean isVariable = true;

        if (node instanceof ASTtagAttribute && CFMLDOMUtils.getParentNodeOfType(node, ASTcfargument.class) != null) {
            n.type = 2;
            n.scope = Scopes.LOCAL_SCOPE;

            node = ((ASTtagAttribute) node).getAttributeValueNode();

        } else if (node instanceof ASTtagAttribute && (tmpNode = CFMLDOMUtils.getParentNodeOfType(node, TagNode.class)) != null) {
            ASTtagAttribute tagAttrNode = (ASTtagAttribute) node;
            String tagAttrName = tagAttrNode.getAttributeName();
            TagNode tagNode = (TagNode) tmpNode;
            varNode = null;
            // The dictionary is looked up for the file's project, so the tag and attribute rules
            // can differ from project to project.
            boolean isVariableAttrType = CFMLDictionaryManager.getDictionary(file.getProject()).isVariableAttributeType(tagNode.getTagName(),
                    tagAttrName);
            if (isVariableAttrType) {
                varNode = tagAttrNode.getAttributeValueNode();
            } else if ("query".equalsIgnoreCase(tagAttrName)
                    && CFMLDictionaryManager.getDictionary(file.getProject())
                            .isQueryAttributeType(tagNode.getTagName(), "query")) {
                varNode = (SimpleNode) tagNode.getAttrNode("query");
            } else if (tmpNode instanceof ASTcftag) {
                ASTcftag cftag = (ASTcftag) tagNode;
                if (cftag.getTagName() != null && cftag.getTagName().equalsIgnoreCase("cfinvoke")
                        && tagAttrName.equalsIgnoreCase("method")) {
                    // n.node is the element first found at the cursor. Type 5 sends it to
                    // hyperlink resolution in FindNodeAtCursor.
                    varNode = n.node;
                    n.type = 5;
                    isVariable = false;
                    n.methodReference = true;
                } else
                    varNode = cftag.getVariableNode();
            }
            if (varNode != null) {
                // isVariable is false only for cfinvoke methods, so those keep type 5 instead of
                // being marked as variables.
                if (isVariable)
                    n.type = 2;
                node = varNode;

            }
        }
        return node;
    }

    private static String processStructReference(SimpleNode structRef) {
        String nodeText = null;

        nodeText = CFMLDOMUtils.getNodeText(structRef);
        if (nodeText != null)
            nodeText = SearchUtility.trimQuotes(nodeText);
        return nodeText;
    }

    /**
     * Returns null when the reference is the name of the runtime call around it, or when the
     * cursor column lineoffsets[0] lies outside the start token. The token spans from its begin
     * column, included, to begin plus image length, excluded. For example, begin column 5 with
     * image "abc" accepts columns 5, 6 and 7.
     */
    private static SimpleNode processSimpleReference(ASTsimpleVariableReference simpleRef, int[] lineoffsets) {
        String nodeText;
        nodeText = CFMLDOMUtils.getNodeText(simpleRef);
        if (nodeText != null)
            nodeText = SearchUtility.trimQuotes(nodeText);
        Token startToken = simpleRef.getStartToken();

        // A bare scope keyword is not searched itself. The enclosing node is used instead, or the
        // reference itself when it has no parent.
        if (Scopes.isScope(nodeText)) {
            SimpleNode parent = simpleRef.getParentNode();
            if (parent != null)
                return parent;
            return simpleRef;
        }
        SimpleNode functionNode = simpleRef.getParentNode();
        if ((functionNode instanceof ASTruntimeCall) && (nodeText.equalsIgnoreCase(((ASTruntimeCall) functionNode).getFunctionName()))) {
            return null;
        }

        if (lineoffsets[0] >= startToken.getBeginColumn() && lineoffsets[0] < (startToken.getBeginColumn() + (startToken.image.length()))) {
            return simpleRef;
        }
        return null;
    }

    /**
     * Climbs to the enclosing script statement and reports whether docoffset falls inside the
     * first token of its LVAL, meaning the cursor is on the target of an assignment. It returns
     * false when there is no enclosing statement or no LVAL. Unlike the check in
     * findElementAtOffset, docoffset is compared without taking one away.
     */
    private static boolean findVariableDeclarationOrUse(SimpleNode node, int lineNum, IDocument doc, int docoffset) {
        while (!(node instanceof ASTcfscriptStatement) && node != null) {
            node = node.getParentNode();
        }
        if (node == null)
            return false;
        if (node instanceof ASTcfscriptStatement) {
            node = (SimpleNode) node.getNamedAttribute("LVAL");
            if (node == null)
                return false;
            Token startToken = null;

            if (node != null)
                startToken = node.getStartToken();

            int actualStartColumnOffset = 0;
            int actualEndColumnOffset = 0;
            if (startToken != null) {
                actualStartColumnOffset = startToken.getActualStartColumnOffset();
                actualEndColumnOffset = startToken.getActualEndColumnOffset();
                if (actualStartColumnOffset == 0) {
                    try {
                        actualStartColumnOffset = CFMLDOMUtils.lineOffsetToAbsoluteOffset(lineNum - 1, startToken.getBeginColumn(), doc);
                        actualEndColumnOffset = CFMLDOMUtils.lineOffsetToAbsoluteOffset(lineNum - 1, startToken.getEndColumn(), doc);
                    } catch (Exception e) {
                    }
                }
            }
            if (docoffset >= actualStartColumnOffset && docoffset <= actualEndColumnOffset)
                return true;
            return false;
        }
        return false;
    }

    /**
     * A mutable result shared by the helpers. Type 0 means unresolved, 1 a function, 2 a variable
     * and 5 a cfinvoke method reference. nodeString starts empty, and an empty string counts as
     * unset.
     */
    public static class NodeDetail {
        public SimpleNode node;
        public String nodeString;
        public int type;
        public int scope;
        public boolean isVariableDeclaration;

        public NodeDetail() {
            super();
            nodeString = "";
        }

        public CFMLDOMManager domMgr;
        public boolean methodReference;
        /**
         * Set only for application-scope variables or for functions declared in an application.cfm
         * file; applicationCFMDomMgr is set only in the second case.
         */
        public Resource applicationCFMOrCFC;
        public CFMLDOMManager applicationCFMDomMgr;
    }

    /**
     * Strips every leading and trailing double quote, then repeated leading and trailing matches
     * of two message strings, one character per match, and finally whitespace. Since whitespace is
     * trimmed last, " \"x\" " keeps its quotes, while "\"\"abc\"" becomes abc.
     */
    public static String trimQuotes(String text) {
        if (text == null)
            return null;
        while (text.startsWith("\"")) {
            text = text.substring(1);
        }
        while (text.endsWith("\"")) {
            text = text.substring(0, text.length() - 1);
        }
        while (text.startsWith(Messages.getString("SearchUtility.15"))) {
            text = text.substring(1);
        }
        while (text.endsWith(Messages.getString("SearchUtility.16"))) {
            text = text.substring(0, text.length() - 1);
        }

        text = text.trim();
        return text;
    }

    public static NodeDetail FindNodeAtCursor(IDocument fDocument, Resource fFile, int fStartSearchOffset)
            throws IOException {
        try {
            // When the character at the offset is part of an identifier, the offset moves one
            // forward. A bad location leaves the offset as it was.
            char followingChar = fDocument.getChar(fStartSearchOffset);
            if (Character.isJavaIdentifierPart(followingChar))
                fStartSearchOffset++;
        } catch (BadLocationException e) {
            // Location getting is bad.
        }
        NodeDetail n = SearchUtility.findElementAtOffset(fDocument, fFile, fStartSearchOffset);

        if (n.type == 2) {
            String[] nodeStringAry = null;
            // The name is split on dots only when it differs from a message string, and the first
            // part decides the scope.
            if (n.nodeString != null && !Messages.getString("SearchUtility.17").equals(n.nodeString))
                nodeStringAry = n.nodeString.split("\\.");

            if (nodeStringAry != null && nodeStringAry.length > 0) {
                int scope = Scopes.resolveScope(nodeStringAry[0], false, false);
                // For application scope, the source file counts as the application file when it
                // ends in application.cfm or application.cfc. Otherwise the file the DOM manager
                // found is used, and a null or empty path leaves the field null.
                if (scope == Scopes.APPLICATION_SCOPE) {
                    String sourcefile = getCanonicalPath(fFile);
                    String appcfm = null;
                    if (sourcefile != null
                            && (sourcefile.toLowerCase().endsWith("application.cfm") || sourcefile.toLowerCase().endsWith(
                                    "application.cfc")))
                        appcfm = sourcefile;
                    else
                        appcfm = n.domMgr.getApplicationCfmPath();
                    n.applicationCFMOrCFC = getApplicationCFMorCFCFolder(appcfm);
                }
            }

        }

        // Unresolved nodes, method references and runtime calls are resolved through hyperlink
        // targets; the first link is used.
        if (n.type == 0 || n.type == 5
                || n.node instanceof ASTruntimeCall || n.nodeString == null || ("").equals(n.nodeString)) {

            // The detector is asked at a zero-length region at the offset, which may have been
            // moved. Any target node makes the result a function, and a function tag also sets the
            // name and marks a method reference.
            CFMLHyperlinkDetector hyperlinkDetector = new CFMLHyperlinkDetector();
            IHyperlink[] hyperLinks = hyperlinkDetector.processASTNode(n.node, n.domMgr, new Region(
                    fStartSearchOffset, 0));
            if (hyperLinks != null && hyperLinks.length > 0) {
                CFMLSourceHyperlink hyperlink = ((CFMLSourceHyperlink) hyperLinks[0]);
                SimpleNode node = hyperlink.getNode();
                if (node != null) {
                    n.type = 1;
                    n.node = node;
                    if (n.node instanceof ASTcffunction) {
                        n.nodeString = ((ASTcffunction) n.node).getFunctionName();
                        n.methodReference = true;
                    }
                }
            }
        }

        // For a method reference, the file checked is the one whose parser produced the node;
        // otherwise it is the searched file. Only an application.cfm gets a resource and its own
        // DOM manager.
        if (n.type == 1) {
            String sourcefile = null;
            if (n.methodReference)
                sourcefile = n.node.getParser().getFilePath();
            else
                sourcefile = (fFile).getCanonicalPath();
            if (sourcefile != null && sourcefile.toLowerCase().endsWith("application.cfm")) {
                n.applicationCFMOrCFC = getApplicationCFMorCFCFolder(sourcefile);
                CFMLDOMManager dommgr = SearchEngine.getDomManager(new File(sourcefile));
                n.applicationCFMDomMgr = dommgr;
            }
        }
        return n;
    }

    /**
     * Walks implements and extends chains recursively, adding canonical paths to the sets. A path
     * already in a set is not walked again, so a cycle ends.
     */
    public static void findInterfacesandExtendedCFCs(String canonicalPath, Set<String> extendedCFCsSet,
            Set<String> implementedCFCsSet, Project project) {
        // A null path ends this branch of the recursion.
        if (canonicalPath == null)
            return;
        File currentFile = new File(canonicalPath);
        CFMLDOMManager domManager = SearchEngine.getDomManager(currentFile);
        boolean isInterface = domManager.getParser().isInterface();

        // Interfaces are not scanned for implemented types. Their extends entries are added to the
        // implemented set below instead.
        if (!isInterface) {
            Map<String, SimpleNode> implementedCFCs = domManager.getParser().getImlpementedCFCs();
            Iterator<String> iterator = implementedCFCs.keySet().iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                // Implemented names are resolved with mode 2 and a component's extended names with
                // mode 1, both relative to the current file's folder.
                String path = CFMLDOMUtils.resolveComponentName(name, currentFile.getParent(), 2);
                String cp = getCanonicalPath(path);
                // Recursion runs only when add returns true, so each canonical path is walked at
                // most once.
                if (implementedCFCsSet.add(cp))
                    findInterfacesandExtendedCFCs(cp, extendedCFCsSet, implementedCFCsSet, project);
            }
        }

        Map<String, SimpleNode> extendedCFCs = domManager.getParser().getExtendedCFCs();
        Iterator<String> iterator = extendedCFCs.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            String path = null;
            String cp = null;
            boolean added = false;

            // an interface "extends" other interfaces, so resolve them as implemented ones
            if (isInterface) {
                path = CFMLDOMUtils.resolveComponentName(name, currentFile.getParent(), 2);
                cp = getCanonicalPath(path);
                added = implementedCFCsSet.add(cp);
            } else {
                path = CFMLDOMUtils.resolveComponentName(name, currentFile.getParent(), 1);
                cp = getCanonicalPath(path);
                added = extendedCFCsSet.add(cp);
            }

            if (added)
                findInterfacesandExtendedCFCs(cp, extendedCFCsSet, implementedCFCsSet, project);
        }
    }

    public static String getCanonicalPath(String filePath) {
        return CFFileUtil.getCanonicalPath(filePath);
    }

    /**
     * If canonicalizing fails with an I/O error, the absolute path is returned instead.
     */
    public static String getCanonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException ioe) {
            return file.getAbsolutePath();
        }
    }

    /**
     * Returns the index in the quoted attribute text just past "method=" when the query has
     * method=functionName, otherwise -1. Any parameter without an "=" ends the search with -1.
     */
    public static int searchMethodInURL(String urlString, String functionName) {

        URL url = null;
        try {
            url = new URL(urlString);
        } catch (Exception e) {
            return -1;
        }
        // Only the query part is looked at, and a URL that fails to parse gives -1.
        String query = url.getQuery();
        if (query == null || ("").equals(query))
            return -1;
        String[] queryParams = query.split("&");
        for (int i = 0; i < queryParams.length; i++) {
            String[] queryNames = queryParams[i].split("=");
            if (queryNames == null || queryNames.length < 2)
                return -1;
            if (queryNames[0].trim().equalsIgnoreCase("method")
                    && queryNames[1].equalsIgnoreCase(functionName)) {
                int indexofQuestionMark = urlString.indexOf("?");
                // The offset is taken from the first "method=" in the lowercased query.
                int indexofMethod = query.toLowerCase().indexOf("method=");
                if (indexofMethod != -1) {
                    indexofQuestionMark++;
                    // Adds 1 to skip the "?", 7 for "method=" and 1 for the opening quote the
                    // caller counts from, so for "a.cfc?method=f" this gives 5+1+0+8 = 14.
                    return (indexofQuestionMark + indexofMethod + 8);
                }
            }

        }
        return -1;
    }

    /**
     * Cuts at the last dot, so "a.b.cfc" gives "a.b"; a name with no dot is returned as it was.
     */
    public static String getFileNameWithoutExt(File file) {
        String fileName = file.getName();
        int indexOfDot = fileName.lastIndexOf(".");
        if (indexOfDot != -1)
            fileName = fileName.substring(0, indexOfDot);
        return fileName;
    }

    /**
     * Same rule as the File version; a null name gives null.
     */
    public static String getFileNameWithoutExt(String fileName) {
        if (fileName == null)
            return null;
        int indexOfDot = fileName.lastIndexOf(".");
        if (indexOfDot != -1)
            fileName = fileName.substring(0, indexOfDot);
        return fileName;
    }

    /**
     * Wraps the given path itself as a Resource; a null or empty path gives null.
     */
    private static Resource getApplicationCFMorCFCFolder(String appcfm) {
        if (appcfm == null || ("").equals(appcfm))
            return null;
        return new Resource(new File(appcfm));
    }

}
