/*
 * Holds the state of one rename: the file or node being renamed, old and new names, search scope
 * and the scope the variable resolves to. setSelectedResource or setSourceFile fixes the source
 * file and its canonical path. setSelectedResource also derives the rename type and old name from
 * the file extension and name. processVariableRenameNode needs the rename node and old name set
 * first. It then works out whether the variable is local to its function and records its scope,
 * which resolveScope reads along with isVariableDeclaration. Parsed DOM managers are cached per
 * canonical path for reuse across the files a rename touches.
 */
package com.adobe.editor.cfml.references;

import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTfunctionDefinition;
import com.adobe.editor.cfml.parser.generated.ASTvariableDefinition;
import com.adobe.editor.cfml.parser.generated.CFMLParserTreeConstants;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.cfml.references.search.Scopes;
import com.adobe.editor.cfml.references.search.SearchEngine;
import com.adobe.editor.cfml.references.search.SearchUtility;
import com.adobe.ide.coldfusion.common.util.CaseInsensitiveHashtable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.IDocument;

public class RenameInfo {
	/**
	 * Offset and length of the renamed text, plus the lines it spans, as given by callers.
	 */
	private int offset, length, startLine, endLine;
	public static final int RENAME_CFM = 1;
	public static final int RENAME_CFC = 2;
	public static final int RENAME_METHOD = 3;
	public static final int RENAME_VARIABLE = 4;
	private SimpleNode renameNode;
	private File file;

	private Resource sourceResource;
	private String oldName, newName, newUri, cannonicalFilePath;
	private boolean isCFM, isVariableDeclaration;
	private int searchscope;
	private String[] searchString4Variables;
	/**
	 * Starts as Scopes.NO_SCOPE and is only changed by processVariableRenameNode or
	 * setScopeOfVariable.
	 */
	private int scopeOfVariable = Scopes.NO_SCOPE;
	private int renameType;

	private IDocument renameDocument;

	private ASTfunctionDefinition functionNode;
	private Resource selectedResource;

	private Resource applicationCFMorCFC;

	/**
	 * Cache of DOM managers keyed by canonical file path, filled lazily by getCFCDOMMgr.
	 */
	private HashMap<String, CFMLDOMManager> parsedFilesMap = new HashMap<String, CFMLDOMManager>();;

	private CFMLDOMManager applicationCFMDomMgr;

	private CaseInsensitiveHashtable applicationCFMUDFs;

	public CaseInsensitiveHashtable getApplicationCFMUDFs() {
		return applicationCFMUDFs;
	}

	public CFMLDOMManager getApplicationCFMDomMgr() {
		return applicationCFMDomMgr;
	}

	/**
	 * Copies the parser's UDF map into a case-insensitive table so function lookups ignore case; a
	 * null manager leaves any earlier table in place.
	 */
	public void setApplicationCFMDomMgr(CFMLDOMManager applicationCFMDomMgr) {
		this.applicationCFMDomMgr = applicationCFMDomMgr;
		if (applicationCFMDomMgr != null) {
			applicationCFMUDFs = new CaseInsensitiveHashtable();
			Map<String, ASTcffunction> m = applicationCFMDomMgr.getParser().getUDFs();
			applicationCFMUDFs.putAll(m);
		}
	}

	public Resource getApplicationCFMorCFC() {
		return applicationCFMorCFC;
	}

	public void setApplicationCFMorCFC(Resource applicationCFMorCFC) {
		this.applicationCFMorCFC = applicationCFMorCFC;
	}

	/**
	 * A null manager from SearchEngine is stored too, so the next call for that path parses again.
	 */
	public CFMLDOMManager getCFCDOMMgr(String canonicalPath) {
		if (parsedFilesMap.get(canonicalPath) == null) {
			File f = new File(canonicalPath);
			CFMLDOMManager domManager = SearchEngine.getDomManager(f);
			parsedFilesMap.put(canonicalPath, domManager);
		}

		return parsedFilesMap.get(canonicalPath);
	}

	public IDocument getRenameDocument() {
		return renameDocument;
	}

	public void setRenameDocument(IDocument renameDocument) {
		this.renameDocument = renameDocument;
	}

	public ASTfunctionDefinition getFunctionNode() {
		return functionNode;
	}

	public void setFunctionNode(ASTfunctionDefinition functionNode) {
		this.functionNode = functionNode;
	}

	public boolean getIsVariableDeclaration() {
		return (isVariableDeclaration);
	}

	public void setIsVariableDeclaration(boolean isVariableDeclaration) {
		this.isVariableDeclaration = isVariableDeclaration;
	}

	public String[] getSearchString4Variables() {
		return searchString4Variables;
	}

	/**
	 * Splits the old name on literal dots, e.g. "a.b.c" gives ["a", "b", "c"]; with no old name
	 * the previous array is kept.
	 */
	public void setSearchString4Variables() {
		if (oldName != null) {
			this.searchString4Variables = oldName.split("\\.");
		}
	}

	public SimpleNode getRenameNode() {
		return renameNode;
	}

	public void setRenameNode(SimpleNode renameNode) {
		this.renameNode = renameNode;
	}

	public int getRenameType() {
		return renameType;
	}

	public int setRenameType(int renameType) {
		this.renameType = renameType;
		return renameType;
	}

	public Resource getSelectedResource() {
		return selectedResource;
	}

	/**
	 * Assigning a Resource to the File field works because Resource is a File subtype. Only ".cfm"
	 * and ".cfc" endings, in any case, set renameType; other files leave it unchanged.
	 */
	public void setSelectedResource(Resource selectedResource) {
		this.selectedResource = selectedResource;

		if (selectedResource instanceof Resource) {
			sourceResource = selectedResource;
			file = sourceResource;
			try {
				cannonicalFilePath = file.getCanonicalPath();
			} catch (IOException e) {
				// Falls back to the absolute path when the path cannot be canonicalized, so the
				// path field is never left null here.
				cannonicalFilePath = file.getAbsolutePath();
			}

			if (cannonicalFilePath.toLowerCase().endsWith(".cfm")) {
				renameType = RENAME_CFM;
			} else if (cannonicalFilePath.toLowerCase().endsWith(".cfc")) {
				renameType = RENAME_CFC;
			}

			// The old name comes from the file name with its extension handled by SearchUtility,
			// not from the full path.
			oldName = SearchUtility.getFileNameWithoutExt(file.getName());
		}
	}

	public String getCanonicalPath() {
		return this.cannonicalFilePath;
	}

	public File getFile() {
		// Fails fast when neither setSelectedResource nor setSourceFile has run.
		if (file == null)
			throw new RuntimeException("sourceResource not set");
		return file;
	}

	public boolean iscfm() {
		return this.isCFM;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getStartLine() {
		return startLine;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public int getEndLine() {
		return endLine;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * With no explicit new name, it is the last path segment of newUri, e.g. "/a/b/Foo.cfc" gives
	 * "Foo.cfc" with its extension kept. newUri must then be set.
	 */
	public String getNewName() {
		if (newName == null) {
			newName = new File(newUri).getName();
		}
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getOldName() {
		return oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

	public Resource getSourceFile() {
		return sourceResource;
	}

	public String getNewUri() {
		return newUri;
	}

	public void setNewUri(String newUri) {
		this.newUri = newUri;
	}

	/**
	 * Unlike setSelectedResource, this sets isCFM but leaves renameType and oldName untouched.
	 */
	public void setSourceFile(Resource sourceResource) {
		this.sourceResource = sourceResource;
		file = this.sourceResource;

		try {
			cannonicalFilePath = file.getCanonicalPath();
		} catch (IOException e) {
			cannonicalFilePath = file.getAbsolutePath();
		}
		isCFM = cannonicalFilePath.toLowerCase().endsWith(".cfm");

		cannonicalFilePath.toLowerCase().endsWith(".cfc");

	}

	public int getSearchScope() {
		return this.searchscope;
	}

	/**
	 * True limits the search to the current file; false widens it to the project.
	 */
	public void setSearchScope(boolean currentFileSearchScope) {
		// if true, we search current file only, else search the project
		if (currentFileSearchScope) {
			this.searchscope = SearchEngine.SEARCH_IN_FILE;
		} else {
			this.searchscope = SearchEngine.SEARCH_IN_PROJECT;
		}
	}
	
	public void setSearchScope(int searchScope) {
		this.searchscope = searchScope;
	}

	public int getScopeOfVariable() {
		return this.scopeOfVariable;
	}

	// Sets the scope of the current variable.
	public void setScopeOfVariable(int scopeOfVariable) {
		this.scopeOfVariable = scopeOfVariable;
	}

	/**
	 * Requires renameNode and oldName to be set. The search string may be replaced by the text of
	 * the variable's assignment node, but the split tokens always come from oldName.
	 */
	public void processVariableRenameNode() {

		String searchString = this.getOldName();

		SimpleNode node = this.getRenameNode();
		ASTfunctionDefinition funcDef = node.getFunctionDef();

		this.setFunctionNode(funcDef);
		boolean isLocalScope = false;
		if (funcDef != null) {

			// Only the text before the first dot counts as a container, e.g. "LOCAL.abc" gives
			// "LOCAL".
			int indexOfDot = searchString.indexOf('.');
			String container = null;
			if (indexOfDot != -1) {
				container = searchString.substring(0, indexOfDot);
			}
			if ("LOCAL".equalsIgnoreCase(container)) {
				// Special case if the variable scope is LOCAL. eg:
				// LOCAL.abc
				isLocalScope = true;
				this.scopeOfVariable = Scopes.LOCAL_SCOPE;
			}
			SimpleNode grandparentNode = CFMLDOMUtils.getParentNodeOfType(node, ASTvariableDefinition.class);
			// Outside a variable definition, the parser's assignment info for the name at this
			// line decides the scope: an argument node means ARGUMENTS scope, and a declaring node
			// inside a variable definition means local.
			if (grandparentNode == null) {
				// It is tricky to predict whether it is a LOCAL variable based
				// on the node definition.
				// Hence an additional check is needed in the assignment info.
				// For eg : the type 'key' variable in <CFLOOP collection ='
				// array' item='key'>
				VariableAssignmentInfo declaredVar = node.getParser().getVariableInfo(searchString,
						node.getStartToken().getBeginLine(), funcDef, true);

				if (declaredVar != null) {
					SimpleNode lval = declaredVar.lval;
					if (lval.getId() == CFMLParserTreeConstants.JJTCFARGUMENT) {
						// Not a LOCAL but its a attribute to cfset. Eg:
						// <cfset key ='xyz'>
						this.scopeOfVariable = Scopes.ARGUMENTS_SCOPE;
					} else {
						SimpleNode tmpvarDefNode = CFMLDOMUtils.getParentNodeOfType(lval, ASTvariableDefinition.class);
						if (tmpvarDefNode != null || lval instanceof ASTcfargument) {
							isLocalScope = true;
						}
					}

					searchString = CFMLDOMUtils.getNodeText(lval, true /*
																		 * We
																		 * need
																		 * to
																		 * resolve
																		 * the
																		 * variable
																		 * expression
																		 * in
																		 * case
																		 * of
																		 * filePath
																		 * expressions
																		 */
					);
				}

			}
			// case a blank dim score variable. eg: var oo;
			if (grandparentNode instanceof ASTvariableDefinition || isLocalScope) {
				isLocalScope = true;
				this.scopeOfVariable = Scopes.LOCAL_SCOPE;
			}

			/**
			 * NOTE: If isLocalScope is true and if there is a variable like
			 * VARIABLES.scopeTest42 : here the VARIABLES is an object/structure
			 * converted as a variable and hence cant be considered as a scope.
			 * Only the first token of the seperated expression can qualify for
			 * scope. eg: LOCAL.scopeTest42. - here LOCAL is the scope.
			 */
		} else {
			// Outside a function nothing is local, so the prefix-based resolution below always
			// runs.
			isLocalScope = false;
		}

		this.setSearchString4Variables();
		String[] searchString4Variables = this.getSearchString4Variables();
		// A local variable is re-resolved only when its first token is itself a scope name. A name
		// with no dot keeps whatever scope was already set.
		if (!isLocalScope || (searchString4Variables != null && searchString4Variables.length > 0
				&& Scopes.isScope(searchString4Variables[0]))) {
			int indexOfDot = searchString.indexOf('.');
			String container = null;
			int scope = Scopes.NO_SCOPE;
			if (indexOfDot != -1) {
				container = searchString.substring(0, indexOfDot);
				scope = resolveScope(container, true);
				this.setScopeOfVariable(scope);
			}
		}
	}

	/**
	 * Scope resolution also depends on isVariableDeclaration, so set it before calling.
	 */
	public int resolveScope(String container, boolean originalVarBeingRename) {
		return Scopes.resolveScope(container, originalVarBeingRename, isVariableDeclaration);
	}
}
