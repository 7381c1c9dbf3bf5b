/*
 * Finds references to a method, variable, CFM page or CFC across one file, a project, the
 * workspace or an application folder, and groups the hits by file. `search` picks a root
 * container. For project scope it first asks `SearchIndexer` for candidate paths by name, then
 * either visits those paths or walks the container tree. Each file gets a DOM from `getDomManager`
 * and a post-order walk in `searchAST`, which passes every node to
 * `SearchNodeAnalyzer.analyzeNode` to append `SearchMatch` entries. The static `documentMap`
 * exists only for the length of one `search` or `searchFunctionAST` call. The package-level
 * helpers compute match columns, compare scoped variable names, compare CFC paths and read AJAX
 * bind attributes.
 */
package com.adobe.editor.cfml.references.search;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.indexer.SearchIndexer;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.generated.ASTcfcatch;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTcftry;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTstructureReference;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.references.RenameInfo;
import com.adobe.editor.cfml.util.EditorUtil;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.ide.coldfusion.common.util.CaseInsensitiveHashtable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;

/**
 * Has only static members, so `documentMap` and the lookup tables are shared by every caller of
 * this class.
 */
public class SearchEngine {
    /**
     * Reference-type codes passed as `referenceType`; in project scope, `search` narrows files
     * through the index for CFC, CFM, METHOD and VARIABLE.
     */
    public static final int METHOD = 1;
    public static final int VARIABLE = 2;
    public static final int CFM = 3;
    public static final int CFC = 4;
    public static final int CFC_METHOD = 5;
    
    /**
     * Scope codes for `search`; a value matching none of these leaves the root as the current
     * source file.
     */
    public static final int SEARCH_IN_FILE = 10;
    public static final int SEARCH_IN_PROJECT = 11;
    public static final int SEARCH_IN_WORKSPACE = 12;
    public static final int SEARCH_IN_APPLICATION_FOLDER = 13;
    
    /**
     * Resource-to-document map that `search` and `searchFunctionAST` each replace with a new empty
     * map on entry and set back to null on normal return, so it is null between searches.
     */
    static HashMap<Resource, IDocument> documentMap = null;

    /**
     * Function names, looked up without regard to case, each paired with the Integer 0 or 1.
     */
    static final CaseInsensitiveHashtable methodDependentOnCfcRename = new CaseInsensitiveHashtable();
    /**
     * Tag name to the attributes that may hold a `cfc:` bind expression; `getAjaxBindAttributes`
     * reads these attribute nodes from a tag.
     */
    static final CaseInsensitiveHashtable<String, String[]> ajaxCFCBindsMap = new CaseInsensitiveHashtable<String, String[]>();
    /**
     * Tag name to the attributes that hold a source or URL value, keyed without regard to case
     * like the other tables.
     */
    static final CaseInsensitiveHashtable<String, String[]> ajaxCFMBindsMap = new CaseInsensitiveHashtable<String, String[]>();

    static {
        // Keys are matched case-insensitively by `CaseInsensitiveHashtable`, so mixed-case entries
        // such as `EntityNew` still match lowercase source text.
        methodDependentOnCfcRename.put("isinstanceof", new Integer(1));
        methodDependentOnCfcRename.put("getcomponentmetadata", new Integer(0));
        methodDependentOnCfcRename.put("EntityNew", new Integer(0));
        methodDependentOnCfcRename.put("EntityLoad", new Integer(0));
    }

    static {
        // A tag may list several attributes; `CFAJAXPROXY` is checked for both `bind` and `cfc`,
        // and only those present on the tag are returned.
        ajaxCFCBindsMap.put("CFGRID", new String[] { "onchange", "bind" });
        ajaxCFCBindsMap.put("CFMAP", new String[] { "markerbind" });
        ajaxCFCBindsMap.put("CFINPUT", new String[] { "bind" });
        ajaxCFCBindsMap.put("CFProgressBar", new String[] { "bind" });
        ajaxCFCBindsMap.put("CFSELECT", new String[] { "bind" });
        ajaxCFCBindsMap.put("CFTEXTAREA", new String[] { "bind" });
        ajaxCFCBindsMap.put("CFTREEITEM", new String[] { "bind" });
        ajaxCFCBindsMap.put("CFAJAXPROXY", new String[] { "bind", "cfc" });
        ajaxCFCBindsMap.put("CFSPRYDATASET", new String[] { "bind" });
        ajaxCFCBindsMap.put("CFDIV", new String[] { "bind" });
    }

    static {
        ajaxCFMBindsMap.put("cflayoutarea", new String[] { "source" });
        ajaxCFMBindsMap.put("cfmediaplayer", new String[] { "source" });
        ajaxCFMBindsMap.put("cfpod", new String[] { "source" });
        ajaxCFMBindsMap.put("cftooltip", new String[] { "sourcefortooptip" });
        ajaxCFMBindsMap.put("cfwindow", new String[] { "source" });
        ajaxCFMBindsMap.put("cffileupload", new String[] { "url" });
        ajaxCFMBindsMap.put("cfinput", new String[] { "sourcefortooltip" });
    }

    /**
     * Returns a list of per-file results that is never null and is empty when nothing matches. For
     * project scope with a known reference type it looks up candidate paths by bare name in the
     * project's search index; if that yields a set, only those files are parsed, otherwise the
     * whole root container is walked. For example, renaming `Cart.cfm` queries the index for
     * `Cart`, while a component named Application ends the search at once with no results.
     */
    public static ArrayList<SearchResult> search(int searchScope, RenameInfo info, int referenceType) throws CoreException {
        Resource currentFile = info.getSourceFile();
        Resource rootContainer = currentFile;
        ArrayList<SearchResult> searchList = new ArrayList<SearchResult>();
        Set<String> paths = null;
        
        // Workspace scope is set here and none of the branches below matches it, so the workspace
        // stays the root.
        if(searchScope == SearchEngine.SEARCH_IN_WORKSPACE) {
        	rootContainer = WorkspaceManager.getInstance().getActiveWorkSpace();
         }
        
         if(searchScope == SearchEngine.SEARCH_IN_FILE) {
             rootContainer = currentFile;
         }
         else if(searchScope == SearchEngine.SEARCH_IN_PROJECT) {
             // The project replaces the current file as root only when it exists and is not the
             // default project; otherwise a project search covers just the current file unless the
             // index supplies paths.
             Project project = currentFile.getProject();
        	 if(project != null && !project.isDefault()){
        		rootContainer = project;
        	 }
        	 
        	 if(referenceType == CFC || referenceType == CFM){
                 String name = info.getSourceFile().getName();
                 // This drops the extension: five characters for ".cfml", otherwise four, as for
                 // ".cfc" or ".cfm".
                 name = name.substring(0, name.length() - (name.toLowerCase().endsWith(".cfml") ? 5 : 4));
                 try{
                     // For example, `Application.cfc` becomes `Application`, which matches here
                     // ignoring case, so no references are searched for it.
                     if(name.equalsIgnoreCase("application"))
                         return searchList;
                     // Any exception from the index, including one from a null project, leaves
                     // `paths` null, so the search falls back to walking `rootContainer`.
                     paths = SearchIndexer.getInstance(project.getName()).search(name);
                 }catch(Exception e){
                     
                 }
             }
             else if(referenceType == METHOD){
                 String name = info.getOldName();
                 try{
                     paths = SearchIndexer.getInstance(project.getName()).search(name);
                 }catch(Exception e){
                     
                 }                 
             }
             else if(referenceType == VARIABLE){
                 String name = info.getOldName();
                 // For a dotted variable only the last segment is looked up, e.g.
                 // `variables.cart.total` is split into segments and the index is searched for
                 // `total`.
                 String[] var = info.getSearchString4Variables();
                 if(var != null)
                     name = var[var.length - 1];
                 try{
                     paths = SearchIndexer.getInstance(project.getName()).search(name);
                 }catch(Exception e){

                 }
             }
         }
         else if(searchScope == SEARCH_IN_APPLICATION_FOLDER) {
        	 // The root becomes whatever `getApplicationCFMorCFC` returns; when that is null the
        	 // current file remains the root.
        	 Resource app = info.getApplicationCFMorCFC();
        	 if(app != null){
        		 rootContainer = app;
        	 }
         }
         
         // Set before any file is processed and cleared after, so analysis during this call sees a
         // map that holds only this search's entries.
         documentMap = new HashMap<Resource, IDocument>();
         
         // A non-null but empty set from the index processes no files and returns an empty list;
         // it does not fall back to the tree walk.
         if(paths != null)
             searchReference(paths, info, referenceType, searchList);
         else
             searchReference(rootContainer, info, referenceType, searchList);

         documentMap = null;
         return searchList;
    }

    /**
     * Processes indexed paths in the set's iteration order, keeping only `.cfc`, `.cfm` and
     * `.cfml` files; the extension test lowercases the name first, so `.CFM` passes.
     */
    private static void searchReference(Set<String> paths, RenameInfo info, int referenceType, ArrayList<SearchResult> searchResult) throws CoreException {

        for(String path: paths) {
            Resource file = new Resource(path);
            String name;
            if(!((name = file.getName().toLowerCase()).endsWith(".cfc") || name.endsWith(".cfm") || 
                    name.endsWith(".cfml") ))
                continue;
            
            ArrayList<SearchMatch> nodeList = new ArrayList<SearchMatch>();
            try {
                // Each file gets its own match list, so a failure in one file does not affect
                // matches already collected for others.
                processFile(file, info, referenceType, nodeList);

            }
            catch(Throwable throwable) {
                // The throwable is logged and the loop moves to the next path; any matches added
                // to `nodeList` before the failure are still reported below.
                CFLanguageServerGateway.logException(throwable);
            }
            if(nodeList.size() != 0) {
                searchResult.add(new SearchResult(file, nodeList));
            }
        }
    }
    
    /**
     * Walks the container depth-first in `members()` order, recursing into every non-file member
     * and processing files with a CFML extension. A throwable from a file is ignored without
     * logging here, and that file contributes only matches found before the failure.
     */
    private static void searchReference(Resource container, RenameInfo info, int referenceType, ArrayList<SearchResult> searchResult) throws CoreException {
        Resource rootContainer = null;
        if(!container.isFile()) {
            rootContainer = container;
            List<Resource> members = rootContainer.members();
            for(int i = 0; i < members.size(); i++) {
                if(!members.get(i).isFile()) {
                    searchReference(members.get(i), info, referenceType, searchResult);
                }
                else {
                    Resource file = members.get(i);
                    if(file.getName().toLowerCase().endsWith(".cfc") || file.getName().toLowerCase().endsWith(".cfm") || file.getName().toLowerCase().endsWith(".cfml")) {
                        ArrayList<SearchMatch> nodeList = new ArrayList<SearchMatch>();
                        try {
                            processFile(file, info, referenceType, nodeList);
                        }
                        catch(Throwable e) {

                        }
                        if(nodeList.size() != 0) {
                            searchResult.add(new SearchResult(file, nodeList));
                        }
                    }
                }
            }
        }
        else {
            // A container that is itself a file, as in file scope, is processed without the
            // extension check applied to directory members.
            ArrayList<SearchMatch> nodeList = new ArrayList<SearchMatch>();
            try {
                processFile(container, info, referenceType, nodeList);
            }
            catch(Throwable e) {

            }
            if(nodeList.size() != 0) {
                searchResult.add(new SearchResult(container, nodeList));
            }
        }
    }

    /**
     * Searches one file's AST and appends matches to `nodeList`. It first sets two flags that
     * later decide whether unscoped or variables-scope names can match: whether this file is the
     * rename's origin file, and, for CFM renames or variable searches, whether this file includes
     * the source file or is included by it.
     */
    private static boolean processFile(Resource file, RenameInfo info, int referenceType, ArrayList<SearchMatch> nodeList) {
        String searchString = info.getOldName();
        // A file that cannot be opened yields a null manager, and the next call then throws; the
        // callers' catch turns that into no matches for this file.
        CFMLDOMManager domManager = getDomManager(file);
        ASTstart start = domManager.getStartNode();
        boolean isRefactorOriginFile = false;
        boolean isFileIncludesRefactoringFile = false;
        if(info.getFile().equals(file)){
            isRefactorOriginFile = true;
        }
        if(info.iscfm() || referenceType == VARIABLE){
            // Without a parser there is no include map to check, so CFM and variable searches end
            // with no matches for this file.
            if(start == null || start.getParser() == null)
                return false;
            
            // First direction: each `cfinclude` path in this file is resolved against this file's
            // folder and compared with the source file's canonical path, ignoring case; for
            // example, `inc/header.cfm` in `/app/index.cfm` resolves under `/app/`.
            Map<String, SimpleNode> includedFilesMap = start.getParser().getIncludedFileMap();

            Iterator<String> it = includedFilesMap.keySet().iterator();
            while(it.hasNext()) {
                String path = it.next();
                path = CommonEditorUtils.resolveIncludedFilePath(file.getParent() + "/", path);
                if(info.getCanonicalPath().equalsIgnoreCase(SearchUtility.getCanonicalPath(path))){
                    isFileIncludesRefactoringFile = true;
                    break;
                }
            }
            // Second direction: checked only when the first found nothing and a DOM for the source
            // file is available; the source file's include paths are resolved against the source
            // file's folder and compared with this file.
            CFMLDOMManager sourceFileDomMgr = info.getCFCDOMMgr(info.getCanonicalPath());
            if(sourceFileDomMgr != null && !isFileIncludesRefactoringFile) {
                includedFilesMap = sourceFileDomMgr.getParser().getIncludedFileMap();

                it = includedFilesMap.keySet().iterator();
                while(it.hasNext()) {
                    String path = it.next();
                    path = CommonEditorUtils.resolveIncludedFilePath(new File(info.getCanonicalPath()).getParent() + "/", path);
                    if(SearchUtility.getCanonicalPath(file).equalsIgnoreCase(SearchUtility.getCanonicalPath(path))) {
                        isFileIncludesRefactoringFile = true;
                        break;
                    }
                }
                
                
                // Searching and returning inside this branch keeps the `searchAST` call after the
                // `if` from running a second time for the same file.
                searchAST(start, file, domManager, searchString, info, referenceType, nodeList, isRefactorOriginFile, isFileIncludesRefactoringFile);
                return false;
            }
        }
        searchAST(start, file, domManager, searchString, info, referenceType, nodeList, isRefactorOriginFile, isFileIncludesRefactoringFile);
        return false;
    }

    /**
     * Reports whether `name` occurs as a case-sensitive substring of a node's text or of any
     * descendant's text, checking the node, then its children, then its named attributes. A node
     * whose text is null returns false without checking its children. A substring hit counts, so
     * `cart` is found inside `cartTotal`.
     */
    private static boolean exists(String name, SimpleNode n) {
        String text = CFMLDOMUtils.getNodeText(n);
        
        if(text == null)
        	return false;
        
        if(text.contains(name))
            return true;
        SimpleNode children[] = n.getChildren();
        boolean exists = false;
        for(int i = 0; children != null && i < children.length; i++) {
            if(exists(name, children[i]))
            	return true;
        }

        Hashtable<String, SimpleNode> namedChildren = n.getNamedChildren();
        if(namedChildren != null && namedChildren.size() > 0) {
            Enumeration<String> keyEnum = namedChildren.keys();
            while(keyEnum != null && keyEnum.hasMoreElements()) {
                String key = keyEnum.nextElement();
                SimpleNode oldAttr = (SimpleNode)n.getNamedAttribute(key);
                if(exists(name, oldAttr))
                    return true;
            }
        }
        return false;
    }

    /**
     * Post-order walk that visits children, then named children, then tag attributes or
     * catch-block bodies, and only then analyzes the node itself. Matches for inner nodes are
     * therefore appended before the node that contains them. A null node returns immediately, so
     * missing attribute nodes are harmless.
     */
    private static void searchAST(SimpleNode n, Resource resource, CFMLDOMManager domManager, String searchString, RenameInfo info, int referenceType, ArrayList<SearchMatch> nodeList, boolean isRefactorOriginFile, boolean isFileIncludesRefactoringFile) {
        if(n == null) {
            return;
        }
        
        SimpleNode children[] = n.getChildren();
        for(int i = 0; children != null && i < children.length; i++) {
            searchAST(children[i], resource, domManager, searchString, info, referenceType, nodeList, isRefactorOriginFile, isFileIncludesRefactoringFile);
        }
        Hashtable<String, SimpleNode> namedChildren = n.getNamedChildren();
        if(namedChildren != null && namedChildren.size() > 0) {
            Enumeration<String> keyEnum = namedChildren.keys();
            while(keyEnum != null && keyEnum.hasMoreElements()) {
                String key = keyEnum.nextElement();
                SimpleNode oldAttr = (SimpleNode)n.getNamedAttribute(key);
                searchAST(oldAttr, resource, domManager, searchString, info, referenceType, nodeList, isRefactorOriginFile, isFileIncludesRefactoringFile);
            }
        }

        // Tag attribute nodes are reached through `getAttrNames` and `getAttrNode`, so expressions
        // inside attribute values are searched; an exception while walking them is ignored and the
        // tag itself is still analyzed below.
        if(n instanceof TagNode) {
            TagNode tagNode = (TagNode)n;
            try {
                Enumeration<String> keyEnum = tagNode.getAttrNames();
                while(keyEnum != null && keyEnum.hasMoreElements()) {
                    String key = keyEnum.nextElement();
                    SimpleNode oldAttr = tagNode.getAttrNode(key);
                    searchAST(oldAttr, resource, domManager, searchString, info, referenceType, nodeList, isRefactorOriginFile, isFileIncludesRefactoringFile);
                }
            }
            catch(Exception e) {

            }
        } else if(n instanceof ASTcftry) {
            ASTcftry cftry = (ASTcftry)n;
            Vector<ASTcfcatch> catchBlocks = cftry.getCatchBlocks();
            Iterator<ASTcfcatch> iterator = catchBlocks.iterator();
            while(iterator.hasNext()) {
                ASTcfcatch cfcatch = iterator.next();
                SimpleNode cfcatchchildren[] = cfcatch.getChildren();
                for(int l = 0; cfcatchchildren != null && l < cfcatchchildren.length; l++) {
                    searchAST(cfcatchchildren[l], resource, domManager, searchString, info, referenceType, nodeList, isRefactorOriginFile, isFileIncludesRefactoringFile);
                }
            }
        }
        // The analyzer decides whether this node matches and appends to `nodeList`; an exception
        // is logged for this node only, and the walk of the rest of the tree continues.
        try {
            SearchNodeAnalyzer.analyzeNode(n, resource, domManager, searchString, info, referenceType, nodeList, isRefactorOriginFile, isFileIncludesRefactoringFile);
        }
        catch(Exception bde) {
            CFLanguageServerGateway.logException("Bad Location Exception in document while searching", bde);
        }

    }

    /**
     * Adds a match covering only the last dotted segment of the CFC name in `typeNode`, stopping
     * before any `[`. The start column moves past the last dot and, when the start token is a
     * quote, one more column; the final `++` and `--` turn these into the first and last columns
     * of the name. For example, the unquoted text `shop.Cart` starting at column 10 has its dot at
     * index 4, giving 15 to 18, the columns of `Cart`. `Cart[]` at column 10 gives 10 to 13.
     */
    static void calculateChanges4CFProperty(SimpleNode n, ArrayList<SearchMatch> nodeList, SimpleNode typeNode) {
        int startColumnOffset = 0;
        int endColumnOffset = 0;
        String cfcName = CFMLDOMUtils.getNodeText(typeNode, true);

        int indexOfLastDot = cfcName.lastIndexOf('.');
        if(indexOfLastDot == -1) {
            startColumnOffset = typeNode.getStartToken().getActualStartColumnOffset() - 1;
            if(typeNode.getStartToken().image.equals("\"") || typeNode.getStartToken().image.equals("'"))
                startColumnOffset++;
        } else {
            startColumnOffset = typeNode.getStartToken().getActualStartColumnOffset() + indexOfLastDot;
            if(typeNode.getStartToken().image.equals("\"") || typeNode.getStartToken().image.equals("'"))
                startColumnOffset++;
        }

        int indexOfBracket = cfcName.indexOf('[');
        if(indexOfBracket == -1) {
            // For a single-token value, or one without an end token, the end is measured from the
            // text length; otherwise it is the column of the end token, such as a closing quote,
            // and the `--` below makes it the column before that token.
            if(typeNode.getEndToken() == typeNode.getStartToken() || typeNode.getEndToken() == null) {
                endColumnOffset = typeNode.getStartToken().getActualStartColumnOffset() + cfcName.length();
            } else {
                endColumnOffset = typeNode.getEndToken().getActualStartColumnOffset();
            }
        } else {
            endColumnOffset = typeNode.getStartToken().getActualStartColumnOffset() + indexOfBracket;
            if(typeNode.getStartToken().image.equals("\"") || typeNode.getStartToken().image.equals("'"))
                endColumnOffset++;
        }

        startColumnOffset++;
        endColumnOffset--;
        nodeList.add(new SearchMatch(n, startColumnOffset, endColumnOffset));

    }

    // Decides whether a dotted variable reference matches the variable being searched, taking scopes into account.
    static boolean compareVariableString(String searchString, boolean nodeStringVarLocalScope, String nodeString, RenameInfo info, boolean isFileIncludesRefactoringFile, boolean isRefactorOriginFile) {
    	
        // Returns false when there is no stored split of the search name or no node text, before
        // any scope work is done.
        String[] searchStringAry = info.getSearchString4Variables();
        
        if(nodeString == null ) 
        	return false;
        
        String[] nodeStringAry = nodeString.split("\\.");

        if(searchStringAry == null || nodeStringAry == null)
            return false;
        
        // Segment counts may differ by at most one, e.g. a three-segment search never matches a
        // one-segment node; a difference of one lets the variables-scope branch below compare a
        // prefixed form against an unprefixed one.
        if(Math.abs((searchStringAry.length - nodeStringAry.length)) > 1) {
            return false;
        }
        int searchStringScope = info.getScopeOfVariable();
        int nodeStringScope = Scopes.NO_SCOPE;
        // A single-segment node such as `total` has no scope prefix and stays NO_SCOPE; with more
        // segments the scope is resolved from the first one alone.
        if(nodeStringAry.length > 1) {
            nodeStringScope = info.resolveScope(nodeStringAry[0], false);
        }
        boolean isBuiltInScopeInSearchArray = false;
        // When the first segment is a name that `Scopes.isImplicitScope` accepts, the effective
        // length drops by one and the offset loops below skip that segment on this side.
        if(searchStringAry.length > 0 && Scopes.isImplicitScope(searchStringAry[0])) {
            isBuiltInScopeInSearchArray = true;
        }
        int searchStringAryLen = searchStringAry.length;
        if(isBuiltInScopeInSearchArray)
            searchStringAryLen = searchStringAryLen - 1;
        boolean isBuiltInScopeInNodeArray = false;
        if(nodeStringAry.length > 0 && Scopes.isImplicitScope(nodeStringAry[0])) {
            isBuiltInScopeInNodeArray = true;
        }
        int nodeStringAryLen = nodeStringAry.length;
        if(isBuiltInScopeInNodeArray)
            nodeStringAryLen = nodeStringAryLen - 1;
        // A node known to be local matches only a local- or arguments-scoped search with the same
        // number of segments, each equal ignoring case; every other search scope gives false.
        if(nodeStringVarLocalScope) {
            if(searchStringScope == Scopes.LOCAL_SCOPE || searchStringScope == Scopes.ARGUMENTS_SCOPE) {
                for(int i = 0; i < searchStringAry.length; i++) {
                    if(nodeStringAry.length >= (i + 1) && nodeStringAry.length == searchStringAry.length) {
                        if(searchStringAry[i].equalsIgnoreCase(nodeStringAry[i])) {
                            continue;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                return true;
            }
            return false;
        } else {
            // An explicitly scoped search needs the same segment count and every segment equal,
            // the scope word included, in any file.
            if(Scopes.isExplicitScope(searchStringScope)) {
                for(int i = 0; i < searchStringAry.length; i++) {
                    if(nodeStringAry.length >= (i + 1) && nodeStringAry.length == searchStringAry.length) {
                        if(searchStringAry[i].equalsIgnoreCase(nodeStringAry[i])) {
                            continue;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                return true;
            } else if(searchStringScope == Scopes.IMPLICIT_VARIABLES_SCOPE && nodeStringScope == Scopes.VARIABLES_SCOPE) {
                if(isRefactorOriginFile || isFileIncludesRefactoringFile) {
                    for(int i = 0; i < searchStringAry.length; i++) {
                        if(nodeStringAry.length >= (i + 2) && nodeStringAry.length == (searchStringAry.length + 1)) {
                            if(searchStringAry[i].equalsIgnoreCase(nodeStringAry[i + 1])) {
                                continue;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            } else if(searchStringScope == Scopes.IMPLICIT_VARIABLES_SCOPE && nodeStringScope == Scopes.NO_SCOPE) {
                if(isRefactorOriginFile || isFileIncludesRefactoringFile) {
                    for(int i = 0; i < searchStringAry.length; i++) {
                        if(nodeStringAry.length >= (i + 1) && nodeStringAry.length == searchStringAry.length) {
                            if(searchStringAry[i].equalsIgnoreCase(nodeStringAry[i])) {
                                continue;
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            } else if(searchStringScope == nodeStringScope) {
                if(((searchStringScope == Scopes.IMPLICIT_VARIABLES_SCOPE) || (searchStringScope == Scopes.NO_SCOPE) || (searchStringScope == Scopes.VARIABLES_SCOPE)) 
                		&& (!(isRefactorOriginFile || isFileIncludesRefactoringFile))){
                    return false;
                }
                if(nodeStringAryLen != searchStringAryLen) {
                    return false;
                }
                int j = isBuiltInScopeInNodeArray ? 1 : 0;
                for(int i = isBuiltInScopeInSearchArray ? 1 : 0; (i < searchStringAry.length) && (j < nodeStringAry.length); i++, j++) {
                    if(searchStringAry[i].equalsIgnoreCase(nodeStringAry[j])) {
                        continue;
                    } else {
                        return false;
                    }
                }
                return true;
            } else if((searchStringScope == Scopes.IMPLICIT_VARIABLES_SCOPE || searchStringScope == Scopes.VARIABLES_SCOPE) && (isRefactorOriginFile || isFileIncludesRefactoringFile)
                    && (nodeStringScope == Scopes.NO_SCOPE || nodeStringScope == Scopes.UNKNOWN_SCOPE)) {
                if(nodeStringAryLen != searchStringAryLen) {
                    return false;
                }
                int j = isBuiltInScopeInNodeArray ? 1 : 0;
                for(int i = isBuiltInScopeInSearchArray ? 1 : 0; (i < searchStringAry.length) && (j < nodeStringAry.length); i++, j++) {
                    if(searchStringAry[i].equalsIgnoreCase(nodeStringAry[j])) {
                        continue;
                    } else {
                        return false;
                    }
                }
                return true;
            }else if(searchStringScope == Scopes.NO_SCOPE && (nodeStringScope == Scopes.VARIABLES_SCOPE || nodeStringScope == Scopes.IMPLICIT_VARIABLES_SCOPE)
                    && (isRefactorOriginFile || isFileIncludesRefactoringFile)) {
                if(nodeStringAryLen != searchStringAryLen) {
                    return false;
                }
                int j = isBuiltInScopeInNodeArray ? 1 : 0;
                for(int i = isBuiltInScopeInSearchArray ? 1 : 0; (i < searchStringAry.length) && (j < nodeStringAry.length); i++, j++) {
                    if(searchStringAry[i].equalsIgnoreCase(nodeStringAry[j])) {
                        continue;
                    } else {
                        return false;
                    }
                }
                return true;
            }else if(searchStringScope == Scopes.UNKNOWN_SCOPE && nodeStringScope == Scopes.UNKNOWN_SCOPE) {
                for(int i = 0; i < searchStringAry.length; i++) {
                    if(nodeStringAry.length >= (i + 1) && nodeStringAry.length == searchStringAry.length) {
                        if(searchStringAry[i].equalsIgnoreCase(nodeStringAry[i])) {
                            continue;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            	return true;
            }else if(searchStringScope != Scopes.UNKNOWN_SCOPE && searchStringScope != Scopes.NO_SCOPE && nodeStringScope == Scopes.UNKNOWN_SCOPE) {
                if((searchStringScope == Scopes.VARIABLES_SCOPE || searchStringScope == Scopes.IMPLICIT_VARIABLES_SCOPE)
                        && (!(isRefactorOriginFile || isFileIncludesRefactoringFile))) {
                    return false;
                }
                if(nodeStringAryLen != searchStringAryLen) {
                    return false;
                }
                int j = isBuiltInScopeInNodeArray ? 1 : 0;
                for(int i = isBuiltInScopeInSearchArray ? 1 : 0; (i < searchStringAry.length) && (j < nodeStringAry.length); i++, j++) {
                    if(searchStringAry[i].equalsIgnoreCase(nodeStringAry[j])) {
                        continue;
                    } else {
                        return false;
                    }
                }
                return true;
            }

        }
        // Reached when no scope combination above applies; those pairs are treated as different
        // variables.
        return false;
    }

    /**
     * Searches only the subtree `n`, such as one function body, treating it as part of the origin
     * file, and parses the DOM from `info.getFile()`. Matches are reported under
     * `info.getSourceFile()`, so the returned list holds at most one result. `documentMap` is
     * reset on entry and cleared on return, as in `search`.
     */
    public static ArrayList<SearchResult> searchFunctionAST(SimpleNode n, String searchString, RenameInfo info, int referenceType) {
        File file = info.getFile();
        boolean isRefactorOriginFile = true;
        boolean isFileIncludesRefactoringFile = false;
        documentMap = new HashMap<Resource, IDocument>();
        CFMLDOMManager domManager = getDomManager(file);
        ArrayList<SearchMatch> nodeList = new ArrayList<SearchMatch>();
        searchAST(n, info.getSourceFile(), domManager, searchString, info, referenceType, nodeList, isRefactorOriginFile, isFileIncludesRefactoringFile);

        ArrayList<SearchResult> searchResult = new ArrayList<SearchResult>();
        if(nodeList.size() != 0) {
            searchResult.add(new SearchResult(info.getSourceFile(), nodeList));

        }
        documentMap = null;
        return searchResult;
    }

    /**
     * Compares two CFC paths after canonicalizing both; equal paths ignoring case match. With
     * `extendedMatch`, a CFC whose found extended or implemented CFCs, looked up in the source
     * file's project, contain the original path also matches. For example, a method call on
     * `Child.cfc` matches a renamed `Parent.cfc` that it extends. The set lookups compare exact
     * strings.
     */
    public static boolean compareCFC(String currentCFCPath, String origCFCPath, RenameInfo info, boolean extendedMatch) {
        if(currentCFCPath == null || origCFCPath == null)
            return false;
        currentCFCPath = SearchUtility.getCanonicalPath(currentCFCPath);
        origCFCPath = SearchUtility.getCanonicalPath(origCFCPath);
        if(currentCFCPath.equalsIgnoreCase(origCFCPath)) {
            return true;
        }
        if(extendedMatch) {
            Set<String> extendedCFCsSet = new HashSet<String>(2);
            Set<String> implementedCFCsSet = new HashSet<String>(2);
            SearchUtility.findInterfacesandExtendedCFCs(currentCFCPath, extendedCFCsSet, implementedCFCsSet, info.getSourceFile().getProject());
            if(extendedCFCsSet.contains(origCFCPath)) {
                return true;
            }
            if(implementedCFCsSet.contains(origCFCPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the dotted text of a structure reference from a simple-variable stem and its keys;
     * for example, stem `user` with keys `address` and `city` gives `user.address.city`. With no
     * keys the stem name alone is returned.
     */
    public static String getNodeText(ASTstructureReference ref) {

        if(ref == null)
            return null;

        String varName = null;
        SimpleNode stem = ref.getStem();
        if(stem instanceof ASTsimpleVariableReference) {
            varName = ((ASTsimpleVariableReference)stem).getCodegenVariableName();
        }
        String[] keys = ref.getStructureKeys();

        if(keys == null) {
            return varName;
        }

        String keyString = "";
        for(int i = 0; i < keys.length; i++) {
            keyString = keyString + "." + keys[i];
        }

        return varName + keyString;
    }

    /**
     * Resolves the component behind a variable name. A project variable mapping wins and is
     * returned as the pair `component` and the mapped name. Otherwise the assignment visible from
     * `node` is looked up and the answer comes from `CFMLDOMUtils`. Null means neither source
     * knows the variable.
     */
    static String[] getComponentName(String varName, SimpleNode node, CFMLDOMManager domManager) {
        String compName = EditorUtil.getProjectVariableMapping(varName);
        if(compName != null) {
            return new String[] { "component", compName };
        }

        VariableAssignmentInfo varinfo = CFMLDOMUtils.getVariable(varName, node, domManager, true);
        if(varinfo != null) {
            return CFMLDOMUtils.getComponentName(varName, varinfo, domManager);
        }
        return null;
    }

    /**
     * Scans a tag's bind attributes for `cfc:` expressions. The bind text is trimmed of quotes and
     * lowercased, and columns are computed as offsets into that trimmed text plus the attribute's
     * start column. A bind with no parenthesis is a bare component name. A bind with a parenthesis
     * after the colon is component-dot-method, matched as a method or as a component depending on
     * `referenceType`.
     */
    static void processAJAXBind(SimpleNode n, ArrayList<SearchMatch> nodeList, int referenceType, Resource ifile, RenameInfo info, String searchString) {
        ASTcftag ajaxTag = (ASTcftag)n;
        ArrayList<SimpleNode> bindNodes = getAjaxBindAttributes(ajaxTag);
        if(bindNodes == null) {
            return;
        }

        for(int i = 0; i < bindNodes.size(); i++) {
            SimpleNode bindNode = bindNodes.get(i);
            String bindTextWithQuotes = CFMLDOMUtils.getNodeText(bindNode);
            String bindText = SearchUtility.trimQuotes(bindTextWithQuotes);
            String bindTextLC = bindText.toLowerCase();
            int indexOfColon, indexOfOpenBracket;

            // The test runs on lowercased text, so `CFC:` prefixes are accepted too, and names
            // passed on below are lowercase.
            if(bindTextLC.startsWith("cfc")) {
                indexOfColon = bindTextLC.indexOf(":");
                indexOfOpenBracket = bindTextLC.indexOf("(");
                if(indexOfColon != -1 && indexOfOpenBracket == -1) {
                    String cfcName = bindTextLC.substring(indexOfColon + 1);
                    String cfcPath = CFMLDOMUtils.resolveComponentName(cfcName, ifile.getParent(), ifile.getProject(), 0);
                    processCFCNameInAJAXBind(nodeList, info, bindNode, indexOfColon, cfcName, cfcPath);
                } else if(indexOfOpenBracket != -1 && indexOfColon != -1 && indexOfColon < indexOfOpenBracket) {
                    String cfcNMethod = bindTextLC.substring(indexOfColon + 1, indexOfOpenBracket);
                    int indexOfLastDot = cfcNMethod.lastIndexOf(".");
                    if(indexOfLastDot != -1) {
                        String cfc = cfcNMethod.substring(0, indexOfLastDot);
                        String method = cfcNMethod.substring(indexOfLastDot + 1);
                        String componentPath = CFMLDOMUtils.resolveComponentName(cfc, ifile.getParent(), ifile.getProject(), 0);

                        if(referenceType == METHOD) {
                            if(compareCFC(componentPath, info.getCanonicalPath(), info, true) && searchString.equalsIgnoreCase(method)) {
                                int actualStartColumnOffset;
                                int actualEndColumnOffset;
                                actualStartColumnOffset = bindNode.getStartToken().getActualStartColumnOffset();
                                if(bindNode.getStartToken().image.equals("\"") || bindNode.getStartToken().image.equals("'")) {
                                    actualStartColumnOffset++; // skip the opening quote
                                }
                                // Worked example: bind text `cfc:shop.Cart.getTotal()` has its
                                // colon at 3, its parenthesis at 22 and a last dot at 9 within
                                // `shop.cart.gettotal`, so the match runs from offset 14 to 21,
                                // exactly `getTotal`, added to the start column.
                                actualEndColumnOffset = actualStartColumnOffset + indexOfOpenBracket - 1;
                                actualStartColumnOffset = actualStartColumnOffset + indexOfColon + indexOfLastDot + 1 + 1;
                                nodeList.add(new SearchMatch(bindNode,actualStartColumnOffset, actualEndColumnOffset));

                            }
                        } else if(referenceType == CFC) {
                            processCFCNameInAJAXBind(nodeList, info, bindNode, indexOfColon, cfc, componentPath);

                        }
                    }
                }
            }
        }
    }

    /**
     * Records the last segment of the component name in a bind, but only when the resolved path
     * equals the source CFC exactly, without extended or implemented lookups. The start moves past
     * the colon and the last dot; for example, `cfc:shop.cart` has its colon at 3 and a dot at 4,
     * so the match covers offsets 9 to 12, the text `cart`. A name with no dot starts right after
     * the colon.
     */
    private static void processCFCNameInAJAXBind(ArrayList<SearchMatch> nodeList, RenameInfo info, SimpleNode bindNode, int indexOfColon, String cfc, String componentPath) {
        if(compareCFC(componentPath, info.getCanonicalPath(), info, false)) {
            int actualStartColumnOffset;
            int actualEndColumnOffset;
            actualStartColumnOffset = bindNode.getStartToken().getActualStartColumnOffset();
            if(bindNode.getStartToken().image.equals("\"") || bindNode.getStartToken().image.equals("'")) {
                actualStartColumnOffset++; // skip the opening quote
            }
            
            int cfcNamewithoutPkgIndex = cfc.lastIndexOf(".");
            actualStartColumnOffset = actualStartColumnOffset + indexOfColon + cfcNamewithoutPkgIndex + 2;
            actualEndColumnOffset = actualStartColumnOffset + (cfc.length() - cfcNamewithoutPkgIndex - 2);
            nodeList.add(new SearchMatch(bindNode, actualStartColumnOffset, actualEndColumnOffset));
        }
    }

    /**
     * Collects the nodes of the bind attributes listed for this tag name, looked up ignoring case.
     * It returns null when the tag is not listed or none of its attributes are present, so callers
     * test only for null. For example, a `CFAJAXPROXY` tag with only a `cfc` attribute yields a
     * list of one.
     */
    private static ArrayList<SimpleNode> getAjaxBindAttributes(ASTcftag ajaxTag) {
        ArrayList<SimpleNode> result;

        String tagName = ajaxTag.getTagName();
        String[] bindAttribs = ajaxCFCBindsMap.get(tagName);
        if(bindAttribs == null || bindAttribs.length == 0) {
            return null;
        }

        result = new ArrayList<SimpleNode>();
        for(int i = 0; i < bindAttribs.length; i++) {
            SimpleNode attribNode = ajaxTag.getAttrNode(bindAttribs[i]);
            if(attribNode != null)
                result.add(attribNode);
        }
        return result.size() > 0 ? result : null;
    }

    /**
     * Returns a DOM for the file, preferring the temporary DOM cache keyed by the file's URI
     * string. A cached DOM is used as is, so its content rather than the file on disk is searched.
     * Otherwise the file is parsed from disk. Null is returned only when the file cannot be
     * opened.
     */
    public static CFMLDOMManager getDomManager(File file) {

        CFMLDOMManager domManager = null;

        try {
        	domManager = CFLanguageServerGateway.getInstance().getTempCFMLDOMCache().getDOMManager(file.toURI().toString());
        }
        catch(Exception e) {
           // A failure to reach the cache is printed and treated as a miss, so the file is parsed
           // from disk below.
           e.printStackTrace();
        }
        
        if(domManager != null){
        	return domManager;
        }
        
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
        }
        catch(FileNotFoundException e) {
            CFLanguageServerGateway.logException("File Not Found while Searching", e);
            return null;
        }

        domManager = new CFMLDOMManager();
        domManager.buildCFMLDOM(is, false);
        try {
            // The stream is closed after the DOM is built; a failure to close is ignored, and the
            // built DOM is still returned.
            is.close();
        }
        catch(Exception e) {

        }
        return domManager;
    }
    

    public static void main(String[] args) throws Exception {
        CFMLDOMManager domManager = new CFMLDOMManager();
        File file = new File("D:/dev/runtime-EclipseApplication/cfproject/CFC 1.cfc");
        domManager.buildCFMLDOM(new FileInputStream(file), false);
        ASTstart n = domManager.getStartNode();

        ArrayList<SearchMatch> nodeList = new ArrayList<SearchMatch>();
        boolean isRefactorOriginFile = false;
        boolean isFileIncludesRefactoringFile = false;

    }
    
    

}
