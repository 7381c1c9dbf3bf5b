/*
 * Entry points that turn a language-server request into a FindAllReferencesQuery and return the
 * matches it gathered. find() turns a zero-based line and character into a document offset and
 * searches from the node there. findAllReferencesForFile() picks the search by file extension
 * instead. Both build a SearchScope from the context, return null for any context other than file,
 * project or workspace, and return the partial result even if run() threw.
 */
package com.adobe.editor.cfml.references.search;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.DummyResource;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;

import java.io.IOException;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;

public class FindReference {

    public CFSearchResult find(String path, Position position,SearchScope.SearchContext fContext) throws BadLocationException, IOException {
    	Resource file = new DummyResource(path);
        SearchScope scope = null;
        if(fContext == SearchScope.FILE_CONTEXT)
        {
        	scope = SearchScope.createFileScope(file);
        }
        else if(fContext == SearchScope.PROJECT_CONTEXT)
        {
        	scope = SearchScope.createProjectScope(file);	
        }
        else if(fContext == SearchScope.WORKSPACE_CONTEXT)
        {	
        	scope = SearchScope.createWorkspaceScope(file);
        }
        else
        {
        	return null;
        }
        
        // Offsets are computed against the current editor's document, not against the file at
        // path.
        IDocument doc = CFMLEditorContext.getCurrentEditor().getDocument();
        int offset = doc.getLineOffset(position.getLine());
      	// The scope is built from the DummyResource, while the query gets a plain Resource for the
      	// same path.
      	FindAllReferencesQuery q = FindAllReferences(scope, offset + position.getCharacter(), new Resource(path));
        try {
        	// run() may return null when no name is found at the cursor; that status is ignored
        	// and the empty result is returned.
        	q.run();
        }
        catch (Throwable t) {
        	// a failed search returns the matches collected so far
        }
        return q.fResult;
	}

    public CFSearchResult findAllReferencesForFile(SearchScope.SearchContext fContext, Resource file) {
    	// A name ending in neither .cfc nor .cfm keeps -1, which sends run() down the cursor
    	// branch at offset 0 with no document.
    	int searchType = -1;
    	// Lowercased first, so the extension test is case-insensitive: a name ending in ".CFC"
    	// also selects type 2.
    	String ext = file.getName().toLowerCase();
    	if(ext.endsWith(".cfc")) //$NON-NLS-1$
    		searchType = 2;
    	else if(ext.endsWith(".cfm")) //$NON-NLS-1$
    		searchType = 1;
    	
        SearchScope scope = null;
        if(fContext == SearchScope.FILE_CONTEXT)
        {
        	scope = SearchScope.createFileScope(file);
        }
        else if(fContext == SearchScope.PROJECT_CONTEXT)
        {
        	scope = SearchScope.createProjectScope(file);	
        }
        else if(fContext == SearchScope.WORKSPACE_CONTEXT)
        {	
        	scope = SearchScope.createWorkspaceScope(file);
        }
        else
        {
        	return null;
        }         
        FindAllReferencesQuery q = new FindAllReferencesQuery(0, null, file, scope, searchType);
        
        try {
        	q.run();
        }
        catch (Throwable t) {
        	// Unlike find(), failures here are logged, but the partial result is still returned.
        	CFLanguageServerGateway.logException(t);
        }
        return q.fResult;
    }

	/**
	 * Creates the query which finds all the references for the selected expression
	 * 
	 * @return FindAllReferencesQuery
	 */
	protected FindAllReferencesQuery FindAllReferences(SearchScope scope, int startOffset, Resource file)
	{
		IDocument doc = CFMLEditorContext.getCurrentEditor().getDocument();
		return new FindAllReferencesQuery(startOffset, doc, file, scope, -1);
	}
}
