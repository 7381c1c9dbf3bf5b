/*
 * Computes the edits for a ColdFusion rename of a method or variable at the cursor, or of a CFM or
 * CFC file. rename runs three steps in order. checkInitialConditions validates the request and
 * fills the shared RenameInfo from the node at the cursor. checkFinalConditions searches for
 * references into searchList, and createChangesForProject turns the cursor node and every match
 * into TextEdits grouped per file in the changes map. Errors or exceptions in the first two steps
 * make rename return null, and the list and map are per-instance state, so each processor serves
 * one rename.
 */
package com.adobe.editor.cfml.refactoring.core;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.core.CDocument;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.generated.ASTcfcomponent;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ExprNode;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.references.RenameInfo;
import com.adobe.editor.cfml.references.Util;
import com.adobe.editor.cfml.references.search.CFMatch;
import com.adobe.editor.cfml.references.search.Scopes;
import com.adobe.editor.cfml.references.search.SearchEngine;
import com.adobe.editor.cfml.references.search.SearchMatch;
import com.adobe.editor.cfml.references.search.SearchResult;
import com.adobe.editor.cfml.references.search.SearchUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.TextEdit;

public class CFRenameProcessor {
    /**
     * Request data shared by all steps: checkInitialConditions writes the old name, document,
     * rename type and node into it, and the later steps read them.
     */
    private final RenameInfo info;

    /**
     * Filled by checkFinalConditions and walked by createChangesForProject.
     */
    private ArrayList<SearchResult> searchList;

    /**
     * One CFDocumentChange per file, created on first use so the cursor edit and every match in
     * the same file end up in a single TextDocumentEdit.
     */
    private HashMap<Resource, CFDocumentChange> changes = new HashMap<Resource, CFDocumentChange>();

    public CFRenameProcessor(RenameInfo info) {
        this.info = info;
    }

    /**
     * The old name is only set once checkInitialConditions has run for a method or variable
     * rename.
     */
    public Object[] getElements() {
        return new Object[] {info.getOldName()};
    }

    /**
     * Searches for references as needed and returns a {@link RefactoringChange} to perform renaming. Returns null in
     * the event that an error occurred.
     *
     * @return {@link RefactoringChange}
     */
    public RefactoringChange rename() {
        try {
            RefactoringStatus status;
            // Several errors may be collected, but only the first is shown to the client.
            status = checkInitialConditions();
            if (status.errors != null && !status.errors.isEmpty()) {
                CFLanguageServerGateway.showClientMessage(MessageType.Error, status.errors.get(0));

                return null;
            }

            // Runs only when no errors were recorded, because the search relies on the old name,
            // node, document and rename type set by the first step.
            checkFinalConditions();
        } catch (Exception e) {
            CFLanguageServerGateway.logException("Error occured while preprocessing for rename", e);
            return null;
        }

        // Outside the try, so an exception while building edits propagates to the caller instead
        // of producing null.
        return createChangesForProject();
    }

    /*********************
     * REFACTORING STEPS *
     *****************************************************************************************************************/

    /**
     * Check initial conditions.
     */
    private RefactoringStatus checkInitialConditions() throws IOException {
        RefactoringStatus result = new RefactoringStatus();
        // Method and variable renames start from the cursor offset; every other type starts from
        // the selected resource.
        if (info.getRenameType() == RenameInfo.RENAME_METHOD || info.getRenameType() == RenameInfo.RENAME_VARIABLE) {
            Resource sourceFile = info.getSourceFile();
            // A missing source file is recorded as an error but the checks continue.
            if (sourceFile == null || !sourceFile.exists()) {
                result.addFatalError(Messages.getString("CFRenameProcessor.5"));
            }
            // The node is looked up in the current editor's document at the offset taken from the
            // request.
            IDocument doc = CFMLEditorContext.getCurrentEditor().getDocument();
            SearchUtility.NodeDetail n = SearchUtility.FindNodeAtCursor(doc, sourceFile, info.getOffset());
            // Without a name at the cursor nothing below can work, so the checks stop here.
            if (n.nodeString == null || "".equalsIgnoreCase(n.nodeString)) {
                result.addFatalError(Messages.getString("CFRenameProcessor.7"));
                return result;
            }
            info.setOldName(n.nodeString);
            info.setRenameDocument(doc);
            info.setApplicationCFMDomMgr(n.applicationCFMDomMgr);
            // Declarations are placed in the implicit variables scope; checkFinalConditions
            // restricts the search to one function only when the scope is local.
            if (n.isVariableDeclaration) {
                info.setScopeOfVariable(Scopes.IMPLICIT_VARIABLES_SCOPE);
                info.setIsVariableDeclaration(true);
            }

            if (n.methodReference) {
                Resource ifile = null;
                // A method reference is renamed from the file that declares the method, which must
                // belong to a project; otherwise the rename is refused.
                if (sourceFile.getProject() != null) {
                    ifile = new Resource(n.node.getParser().getFilePath());
                }
                if (ifile == null) {
                    result.addFatalError(Messages.getString("CFRenameProcessor.23"));
                    return result;
                }
                info.setSourceFile(ifile);
                // The rename document becomes the declaring file's text read from disk, so offsets
                // of the rename node are resolved against that file rather than the editor.
                info.setRenameDocument(
                        new CDocument(n.node.getParser().getFilePath(), CFMatch.readFile(n.node.getParser().getFilePath())));
                info.setOldName(n.nodeString);
            }
            // Node types 1 and 5 are renamed as methods and 2 as variables; any other type refuses
            // the rename.
            if (n.type == 1 || n.type == 5) {
                // For methods the Application file or CFC is only recorded when
                // getApplicationCFMDomMgr is non-null, while variables always record it; a
                // non-null value later narrows the search to the application folder.
                if (info.getApplicationCFMDomMgr() != null) {
                    info.setApplicationCFMorCFC(n.applicationCFMOrCFC);
                }
                info.setRenameType(RenameInfo.RENAME_METHOD);
            } else if (n.type == 2) {
                info.setRenameType(RenameInfo.RENAME_VARIABLE);
                info.setApplicationCFMorCFC(n.applicationCFMOrCFC);
            } else {
                result.addFatalError(Messages.getString("CFRenameProcessor.8"));
                return result;
            }

            info.setRenameNode(n.node);
            // Write permission is checked on the file that will be edited, which for a method
            // reference is the declaring file set above.
            if (!info.getSourceFile().canWrite()) {
                result.addFatalError(Messages.getString("CFRenameProcessor.9"));
            } else if (isEmpty(info.getOldName()) || isEmpty(info.getNewName())) {

                result.addFatalError(Messages.getString("CFRenameProcessor.10"));
            }
        } else {
            // File renames need a selected resource, and it must be a file.
            if (info.getSelectedResource() == null) {
                result.addFatalError(Messages.getString("CFRenameProcessor.11"));
            } else {
                if (!info.getSelectedResource().isFile()) {
                    result.addFatalError(Messages.getString("CFRenameProcessor.12"));
                }
            }
        }
        return result;
    }

    /**
     * Searches for the references to rename according to the rename type and stores them in the search list.
     */
    private void checkFinalConditions() throws CoreException {
        try {
            if (info.getRenameType() == RenameInfo.RENAME_CFC) {
                // CFC renames search the scope configured in RenameInfo.
                searchList = SearchEngine.search(info.getSearchScope(), info, SearchEngine.CFC);
            } else if (info.getRenameType() == RenameInfo.RENAME_VARIABLE) {
                info.processVariableRenameNode();
                // A local-scope variable inside a function is searched only in that function's
                // AST, so same-named variables elsewhere are left alone.
                if (info.getFunctionNode() != null && info.getScopeOfVariable() == Scopes.LOCAL_SCOPE) {
                    searchList = SearchEngine.searchFunctionAST(info.getFunctionNode(), info.getOldName(), info, SearchEngine.VARIABLE);
                } else {
                    // A recorded Application file or CFC limits the variable search to the
                    // application folder instead of the configured scope.
                    if (info.getApplicationCFMorCFC() != null) {
                        searchList = SearchEngine.search(SearchEngine.SEARCH_IN_APPLICATION_FOLDER, info, SearchEngine.VARIABLE);
                    } else {
                        searchList = SearchEngine.search(info.getSearchScope(), info, SearchEngine.VARIABLE);
                    }
                }
            } else if (info.getRenameType() == RenameInfo.RENAME_CFM) {
                searchList = SearchEngine.search(info.getSearchScope(), info, SearchEngine.CFM);

            } else if (info.getRenameType() == RenameInfo.RENAME_METHOD) {

                // Method renames follow the same rule: the application folder when an Application
                // file or CFC was recorded, else the configured scope.
                if (info.getApplicationCFMorCFC() != null) {
                    searchList = SearchEngine.search(SearchEngine.SEARCH_IN_APPLICATION_FOLDER, info, SearchEngine.METHOD);
                } else {
                    searchList = SearchEngine.search(info.getSearchScope(), info, SearchEngine.METHOD);
                }
            }
        } catch (CoreException ex) {
            throw ex;
        }

    }

    /**
     * Adds the edit for the rename node itself in the source file; createChangesForProject calls
     * this only for method renames, before it processes the search matches.
     */
    private void calculateRenameChangeForCursorPosition() {
        Resource file = info.getSourceFile();
        if (!changes.containsKey(file)) {
            CFDocumentChange change = new CFDocumentChange(file);
            changes.put(file, change);
        }

        SimpleNode renameNode = info.getRenameNode();
        // For a tag function the edit targets the node of its name attribute rather than the whole
        // function tag.
        if (renameNode instanceof ASTcffunction) {
            renameNode = (SimpleNode) ((ASTcffunction) renameNode).getAttributeMap().get("name");
        }

        int actualStartColumnOffset = renameNode.getStartToken().getActualStartColumnOffset();
        // A zero offset is treated as missing, so the absolute offset is computed from the token's
        // begin line and column in the rename document; any failure there is rethrown unchecked.
        if (actualStartColumnOffset == 0) {
            try {

                actualStartColumnOffset = CFMLDOMUtils.lineOffsetToAbsoluteOffset(renameNode.getStartToken().getBeginLine(),
                        renameNode.getStartToken().getBeginColumn(), info.getRenameDocument());

            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        // A quoted literal starts at its quote, so one is added to land on the name. Example: for
        // "foo" starting at offset 40 the edit starts at 41 and spans the old name's 3 characters.
        if (renameNode instanceof ASTliteral) {
            if (renameNode.getStartToken().image.equals("\"") || (renameNode.getStartToken().image.equals("'"))) {
                actualStartColumnOffset += 1;
            }
        }
        TextEdit edit = new TextEdit();
        try {
            edit.setNewText(info.getNewName());
            // The range covers exactly the old name's length from the start offset.
            edit.setRange(Util.fileOffsetToRange(file, actualStartColumnOffset, info.getOldName().length()));
        } catch (BadLocationException e) {
            CFLanguageServerGateway.logException(e);
        }
        changes.get(file).addEdit(edit);
    }

    /**
     * Builds the text edits for every search match, grouped per file, plus the resource rename for file and
     * component renames.
     */
    private RefactoringChange createChangesForProject() {
        new HashMap<>();

        if (info.getRenameType() == RenameInfo.RENAME_METHOD) {
            calculateRenameChangeForCursorPosition();
        }

        // Each search result carries a file and its matches; files not yet in the map get a new
        // change entry first.
        for (Iterator<SearchResult> iterator = searchList.iterator(); iterator.hasNext();) {
            SearchResult searchResult = iterator.next();

            List<SearchMatch> nodeList = searchResult.getNodeList();

            if (!changes.containsKey(searchResult.getFile())) {
                CFDocumentChange change = new CFDocumentChange(searchResult.getFile());

                changes.put(searchResult.getFile(), change);
            }

            // Tracks nodes already edited in this file so a node matched more than once gets only
            // one edit; indexOf compares with equals.
            ArrayList<SimpleNode> nodesProcessed = new ArrayList<SimpleNode>();

            for (Iterator<SearchMatch> matchIterator = nodeList.iterator(); matchIterator.hasNext();) {
                SearchMatch searchMatch = matchIterator.next();
                SimpleNode node = searchMatch.node;

                if (nodesProcessed.indexOf(node) >= 0) {
                    continue;
                }

                nodesProcessed.add(node);

                int actualStartColumnOffset = 0;
                int actualEndColumnOffset = 0;
                boolean replaceEdit = false;

                // For a CFC rename, component declarations get their extends and implements
                // attributes rewritten as a whole, while any other match replaces only its own
                // span.
                if (info.getRenameType() == RenameInfo.RENAME_CFC) {
                    if ((node instanceof ASTcfcomponent) || (node instanceof ASTcomponent)) {
                        ExprNode extendNode = null;
                        ExprNode implementsNode = null;

                        String extendStr = null;
                        String implementsStr = null;

                        if (node instanceof ASTcfcomponent) {
                            ASTcfcomponent astcfcomp = (ASTcfcomponent) node;

                            extendNode = astcfcomp.getAttrNode("EXTENDS");
                            extendStr = astcfcomp.getAttributeValue("EXTENDS");

                            implementsNode = astcfcomp.getAttrNode("IMPLEMENTS");
                            implementsStr = astcfcomp.getAttributeValue("IMPLEMENTS");
                        } else if (node instanceof ASTcomponent) {
                            extendNode = ((ASTcomponent) node).getAttrNode("EXTENDS");
                            extendStr = ((ASTcomponent) node).getAttributeValue("EXTENDS");

                            implementsNode = ((ASTcomponent) node).getAttrNode("IMPLEMENTS");
                            implementsStr = ((ASTcomponent) node).getAttributeValue("IMPLEMENTS");
                        }

                        // Rewrites each comma-separated parent name that resolves to the renamed
                        // CFC, keeping its package prefix and swapping the last segment. Example:
                        // with new name Widget.cfc, extends "a.b.Old,x.Other" becomes
                        // "a.b.Widget,x.Other" when only a.b.Old resolves to the renamed file; a
                        // name without a dot is replaced whole.
                        if ((extendNode != null) && (extendStr != null)) {
                            StringTokenizer tokens = new StringTokenizer(extendStr, ",");
                            String newExtendsString = "";
                            boolean firstExtend = true;

                            while (tokens.hasMoreTokens()) {
                                if (!firstExtend) {
                                    newExtendsString = newExtendsString.concat(",");
                                }

                                String aToken = tokens.nextToken();

                                // Each name is resolved relative to the matching file's folder and
                                // the source file's project before it is compared with the renamed
                                // CFC's canonical path.
                                String componentPath =
                                        CFMLDOMUtils.resolveComponentName(aToken, searchResult.getFile().getParent(),
                                                info.getSourceFile().getProject(), 0);

                                if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, false)) {
                                    int indexOfDot = aToken.lastIndexOf(".");
                                    newExtendsString = newExtendsString
                                            .concat(aToken.substring(0, indexOfDot + 1)
                                                    .concat(SearchUtility.getFileNameWithoutExt(info.getNewName())));
                                } else {
                                    newExtendsString = newExtendsString.concat(aToken);
                                }

                                firstExtend = false;
                            }

                            // start after the opening ' or "
                            actualStartColumnOffset = extendNode.getStartToken().getActualStartColumnOffset() + 1;
                            // chomp off the ending ' or "
                            actualEndColumnOffset = extendNode.getEndToken().getActualStartColumnOffset() - 1;

                            // The span runs from the first to the last character inside the
                            // quotes. Example: start 51 and end 58 give a length of 8.
                            updateEdits(searchResult.getFile(), actualStartColumnOffset,
                                    actualEndColumnOffset - actualStartColumnOffset + 1, newExtendsString);
                        }

                        // Implements is rewritten the same way, as a separate edit on its own
                        // attribute.
                        if ((implementsNode != null) && (implementsStr != null)) {
                            StringTokenizer tokens = new StringTokenizer(implementsStr, ",");
                            String newImplementsString = "";
                            boolean firstImplement = true;

                            while (tokens.hasMoreTokens()) {
                                if (!firstImplement) {
                                    newImplementsString = newImplementsString.concat(",");
                                }

                                String aToken = tokens.nextToken();

                                String componentPath =
                                        CFMLDOMUtils.resolveComponentName(aToken, searchResult.getFile().getParent(),
                                                info.getSourceFile().getProject(), 0);

                                if (SearchEngine.compareCFC(componentPath, info.getCanonicalPath(), info, false)) {
                                    int indexOfDot = aToken.lastIndexOf(".");
                                    newImplementsString = newImplementsString
                                            .concat(aToken.substring(0, indexOfDot + 1)
                                                    .concat(SearchUtility.getFileNameWithoutExt(info.getNewName())));
                                } else {
                                    newImplementsString = newImplementsString.concat(aToken);
                                }

                                firstImplement = false;
                            }

                            // start after the opening ' or "
                            actualStartColumnOffset = implementsNode.getStartToken().getActualStartColumnOffset() + 1;
                            // chomp off the ending ' or "
                            actualEndColumnOffset = implementsNode.getEndToken().getActualStartColumnOffset() - 1;

                            updateEdits(searchResult.getFile(), actualStartColumnOffset,
                                    actualEndColumnOffset - actualStartColumnOffset + 1, newImplementsString);
                        }
                    } else {
                        // Other matches carry their own start offset and inclusive end offset.
                        actualStartColumnOffset = searchMatch.actualStartColumnOffset;
                        actualEndColumnOffset = searchMatch.actualEndColumnOffset;
                        replaceEdit = true;
                    }
                } else if (info.getRenameType() == RenameInfo.RENAME_VARIABLE) {
                    actualStartColumnOffset = searchMatch.actualStartColumnOffset;
                    actualEndColumnOffset = searchMatch.actualEndColumnOffset;
                    replaceEdit = true;
                } else {
                    // Method renames, and any type not handled above, use the match span as is.
                    actualStartColumnOffset = searchMatch.actualStartColumnOffset;
                    actualEndColumnOffset = searchMatch.actualEndColumnOffset;
                    replaceEdit = true;
                }

                if (replaceEdit) {
                    String newName = info.getNewName();
                    // File renames drop a trailing .cfc or .cfm in any case from the new name.
                    // Example: Report.CFM becomes Report, four characters shorter.
                    if (((info.getRenameType() == RenameInfo.RENAME_CFC)
                            || (info.getRenameType() == RenameInfo.RENAME_CFM))) {
                        if (newName.toLowerCase().endsWith(".cfc") || newName.toLowerCase().endsWith(".cfm")) {
                            newName = newName.substring(0, newName.length() - 4);
                        }
                    }
                    // End offsets are inclusive, so the length is end - start + 1; start 10 and
                    // end 14 replace 5 characters.
                    updateEdits(searchResult.getFile(), actualStartColumnOffset,
                            actualEndColumnOffset - actualStartColumnOffset + 1, newName);
                }
            }
        }

        RefactoringChange refactoringChanges = new RefactoringChange();
        new ArrayList<>(changes.values());
        // CFM and CFC renames also carry the move of the source file to the new URI, which
        // RefactoringChange places after the text edits.
        if (info.getRenameType() == RenameInfo.RENAME_CFM || info.getRenameType() == RenameInfo.RENAME_CFC) {
            RenameResourceChange change = null;
            change = new RenameResourceChange(info.getSourceFile(), info.getNewUri());

            refactoringChanges.setRenameResourceChange(change);
        }

        // Hands over the map's live values view, so the files appear in hash order, not in the
        // order they were met.
        refactoringChanges.setDocumentChangeList(changes.values());

        return refactoringChanges;
    }

    /**
     * Builds one edit from an offset and length; when the offset cannot be mapped to a range the
     * error is logged and no edit is added. The file must already be in changes, because the
     * lookup assumes an entry exists.
     */
    private void updateEdits(Resource file, int actualStartColumnOffset, int length, String newName) {
        TextEdit edit = null;
        try {
            edit = new TextEdit(Util.fileOffsetToRange(file, actualStartColumnOffset, length), newName);
        } catch (BadLocationException e) {
            CFLanguageServerGateway.logException(e);
        }
        if (edit != null) {
            changes.get(file).addEdit(edit);
        }
    }

    /**
     * Null or whitespace-only strings count as empty.
     */
    private boolean isEmpty(String candidate) {
        return (candidate == null) || (candidate.trim().length() == 0);
    }

}
