/*
 * Runs a reference search for one file or one cursor position and collects each hit into a
 * CFSearchResult as a file, a start offset and a length. The constructor stores the search inputs
 * and creates an empty result. run() then takes one of three paths chosen by fSearchType: 2
 * searches with SearchEngine.CFC, 1 with SearchEngine.CFM, and any other value finds the node
 * under fStartSearchOffset and searches for that function or variable. Each path gets its engine
 * scope code from getSearchScope(). Callers read fResult after run(); a CoreException inside a
 * branch ends that branch silently and keeps the matches already added.
 */
package com.adobe.editor.cfml.references.search;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.editor.cfml.core.CDocument;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.references.RenameInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;

/**
 * Subclasses add only naming; all search state lives in these protected fields, and same-package
 * callers such as FindReference read fResult directly after run().
 */
public abstract class AbstractSearchQuery {

	/**
	 * Character offset into fDocument where the cursor search starts; only the node-based branch
	 * of run() uses it.
	 */
	protected int fStartSearchOffset;

	/**
	 * May be null for file-type searches (FindReference passes null); only the node-based branch
	 * hands it to FindNodeAtCursor.
	 */
	protected IDocument fDocument;

	/**
	 * Created once in the constructor and only appended to, so calling run() a second time adds
	 * every match again.
	 */
	protected CFSearchResult fResult;

	protected Resource fFile;

	protected String fName;

	protected SearchScope fScope;

	/**
	 * 2 selects the SearchEngine.CFC search, 1 the SearchEngine.CFM search, and any other value
	 * (FindReference uses -1) the search at the cursor.
	 */
	protected int fSearchType;

	public AbstractSearchQuery(int searchStart, IDocument document, Resource file, SearchScope scope, int searchType) {
		fStartSearchOffset = searchStart;
		fDocument = document;
		fScope = scope;
		fResult = new CFSearchResult();
		fFile = file;
		fSearchType = searchType;
	}

	public SearchScope getScope() {
		return fScope;
	}

	/**
	 * Returns the status of the query.
	 * 
	 * @return The result status
	 */

	public IStatus run() throws OperationCanceledException, IOException {

		new HashMap<>();

		if (fSearchType == 2) {
			// All references from and to a function
			try {
				// In this branch the RenameInfo carries only the source file: no old name, node or
				// rename type is set.
				RenameInfo renameRefillTypeNode = new RenameInfo();
				renameRefillTypeNode.setSourceFile(fFile);
				ArrayList<SearchResult> searchList = com.adobe.editor.cfml.references.search.SearchEngine.search(getSearchScope(), renameRefillTypeNode, SearchEngine.CFC);
				for (Iterator<SearchResult> iterator = searchList.iterator(); iterator.hasNext();) {
					SearchResult searchResult = iterator.next();
					List<SearchMatch> nodeList = searchResult.getNodeList();
					for (Iterator<SearchMatch> iterator2 = nodeList.iterator(); iterator2.hasNext();) {
						SearchMatch searchMatch = iterator2.next();
						// Engine end offsets are inclusive, so the length adds one: a match from
						// offset 10 to 14 gives 14 - 10 + 1 = 5 characters.
						fResult.addMatch(new CFMatch(searchResult.getFile(), searchMatch.actualStartColumnOffset, searchMatch.actualEndColumnOffset - searchMatch.actualStartColumnOffset + 1));
					}
				}
			} catch (CoreException e) {
			}

		} else if (fSearchType == 1) {
			// All references for a cfm file
			try {
				RenameInfo renameRefillTypeNode = new RenameInfo();
				renameRefillTypeNode.setSourceFile(fFile);
				// Unlike the type 2 branch, this one also sets the rename type to RENAME_CFM
				// before searching with SearchEngine.CFM.
				renameRefillTypeNode.setRenameType(RenameInfo.RENAME_CFM);
				ArrayList<SearchResult> searchList = com.adobe.editor.cfml.references.search.SearchEngine.search(getSearchScope(), renameRefillTypeNode, SearchEngine.CFM);
				for (Iterator<SearchResult> iterator = searchList.iterator(); iterator.hasNext();) {
					SearchResult searchResult = iterator.next();
					List<SearchMatch> nodeList = searchResult.getNodeList();
					for (Iterator<SearchMatch> iterator2 = nodeList.iterator(); iterator2.hasNext();) {
						boolean confirmMatch = true;
						SearchMatch searchMatch = iterator2.next();
						SimpleNode node = searchMatch.node;
						int actualStartColumnOffset = searchMatch.actualStartColumnOffset;
						int actualEndColumnOffset = searchMatch.actualEndColumnOffset;
						if (confirmMatch) {
							fResult.addMatch(new CFMatch(searchResult.getFile(), actualStartColumnOffset, actualEndColumnOffset - actualStartColumnOffset + 1));
						}
					}
				}
			} catch (CoreException e) {
			}

		} else {
			SearchUtility.NodeDetail n;
			
			// node based search

			n = SearchUtility.FindNodeAtCursor(fDocument, fFile, fStartSearchOffset);
			// A missing or empty name at the cursor logs an error and returns null rather than a
			// status, so callers must handle null; fResult stays empty.
			if (n.nodeString == null || "".equalsIgnoreCase(n.nodeString)) {
				String message = "Reference Search not possible for this part of source. Please select a function node";
				CFLanguageServerGateway.logError(message);
				return null;
			}
			// Every detail FindNodeAtCursor found is copied onto the RenameInfo, which then drives
			// both the function and the variable search below.
			RenameInfo renameInfo = new RenameInfo();
			renameInfo.setSourceFile(fFile);
			renameInfo.setOldName(n.nodeString);
			renameInfo.setRenameNode(n.node);
			renameInfo.setApplicationCFMDomMgr(n.applicationCFMDomMgr);
			renameInfo.setApplicationCFMorCFC(n.applicationCFMOrCFC);
			// A declaration is searched as an implicit variables-scope name and flagged, so the
			// variable branch starts from that scope rather than an explicit prefix.
			if (n.isVariableDeclaration) {
				renameInfo.setScopeOfVariable(Scopes.IMPLICIT_VARIABLES_SCOPE);
				renameInfo.setIsVariableDeclaration(true);
			}
			// For a method reference, the rename document is rebuilt from the file the node was
			// parsed from and rooted at fFile.rootURI.
			if (n.methodReference) {
				renameInfo.setSourceFile(fFile);
				// this piece of code is added because n.node does not have the file content as n.doc is null
				// for node from cfc.
				renameInfo.setRenameDocument(new CDocument(fFile.rootURI, CFMatch.readFile(n.node.getParser().getFilePath())));
			}
			// An n.type other than 1 or 2 adds no matches and still returns OK_STATUS.
			if (n.type == 1) {
				// Find all occurrences of a function
				try {

					// getScope() returns the scope which is set while creating search query class like find
					// reference in file, find in project, find in workspace
					ArrayList<SearchResult> searchList = null;
					// this may happen when variable siganture help or find reference is fired within a cfc for variables.xxx
					if (renameInfo.getApplicationCFMorCFC() != null)
						searchList = com.adobe.editor.cfml.references.search.SearchEngine.search(SearchEngine.SEARCH_IN_APPLICATION_FOLDER, renameInfo, SearchEngine.METHOD);
					else
						searchList = com.adobe.editor.cfml.references.search.SearchEngine.search(getSearchScope(), renameInfo, SearchEngine.METHOD);
					// Converts each engine match with the same inclusive-length rule as the
					// branches above.
					for (Iterator<SearchResult> iterator = searchList.iterator(); iterator.hasNext();) {
						SearchResult searchResult = iterator.next();
						List<SearchMatch> nodeList = searchResult.getNodeList();
						for (Iterator<SearchMatch> iterator2 = nodeList.iterator(); iterator2.hasNext();) {
							boolean confirmMatch = true;
							SearchMatch searchMatch = iterator2.next();
							SimpleNode node = searchMatch.node;
							int actualStartColumnOffset = searchMatch.actualStartColumnOffset;
							int actualEndColumnOffset = searchMatch.actualEndColumnOffset;
							if (confirmMatch) {
								fResult.addMatch(new CFMatch(searchResult.getFile(), actualStartColumnOffset, actualEndColumnOffset - actualStartColumnOffset + 1));
							}
						}
					}

				} catch (CoreException e) {
				}

			} else if (n.type == 2) {
				// find all occurrences of a variable
				try {
					// Runs before the checks below, which read the function node and variable
					// scope from renameInfo.
					renameInfo.processVariableRenameNode();
					ArrayList<SearchResult> searchList = null;
					// A local-scoped variable inside a function is searched only within that
					// function's AST, whatever fScope says.
					if (renameInfo.getFunctionNode() != null && renameInfo.getScopeOfVariable() == Scopes.LOCAL_SCOPE) {
						searchList = SearchEngine.searchFunctionAST(renameInfo.getFunctionNode(), renameInfo.getOldName(), renameInfo, SearchEngine.VARIABLE);
					} else {
						if (renameInfo.getApplicationCFMorCFC() != null)
							// this means it is a variable siganture help or find all references search for instance like variables.xyz in cfc
							searchList = SearchEngine.search(SearchEngine.SEARCH_IN_APPLICATION_FOLDER, renameInfo, SearchEngine.VARIABLE);
						else
							// find in file
							// find in project
							// find in workspace
							// variable signature help
							searchList = SearchEngine.search(getSearchScope(), renameInfo, SearchEngine.VARIABLE);
					}

					// Flattens every per-file SearchResult into fResult, in the order the engine
					// returned the files and matches.
					for (Iterator<SearchResult> iterator = searchList.iterator(); iterator.hasNext();) {
						SearchResult searchResult = iterator.next();
						List<SearchMatch> nodeList = searchResult.getNodeList();
						int actualStartColumnOffset = 0;
						int actualEndColumnOffset = 0;
						for (Iterator<SearchMatch> iterator2 = nodeList.iterator(); iterator2.hasNext();) {
							boolean confirmMatch = true;
							SearchMatch searchMatch = iterator2.next();
							SimpleNode node = searchMatch.node;
							actualStartColumnOffset = searchMatch.actualStartColumnOffset;
							actualEndColumnOffset = searchMatch.actualEndColumnOffset;
							if (confirmMatch) {
								fResult.addMatch(new CFMatch(searchResult.getFile(), actualStartColumnOffset, actualEndColumnOffset - actualStartColumnOffset + 1));
							}
						}
					}
				} catch (CoreException e) {
				}
			}
		}
		// Also reached after a branch caught a CoreException, so OK_STATUS does not prove the
		// search finished.
		return Status.OK_STATUS;
	}

	public IDocument getSearchDocument() {
		return fDocument;
	}

	public int getSearchOffset() {
		return fStartSearchOffset;
	}

	/**
	 * FILE, PROJECT and WORKSPACE contexts map one-to-one onto engine codes; any other context
	 * falls back to a project search.
	 */
	private int getSearchScope() {
		// maps the search context to the scope used by the search engine
		if (fScope.getContext() == SearchScope.FILE_CONTEXT) {
			return SearchEngine.SEARCH_IN_FILE;
		} else if (fScope.getContext() == SearchScope.PROJECT_CONTEXT) {
			return SearchEngine.SEARCH_IN_PROJECT;
		} else if (fScope.getContext() == SearchScope.WORKSPACE_CONTEXT) {
			return SearchEngine.SEARCH_IN_WORKSPACE;
		}
		//default is project
		return SearchEngine.SEARCH_IN_PROJECT;
	}

}
