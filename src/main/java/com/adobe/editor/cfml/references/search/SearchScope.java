/*
 * Describes where a search runs by pairing one of three shared context constants with a resource.
 * The constructor saves the resource's absolute path, and setString can replace it later. getPath
 * returns that saved path, or reads the path from the resource again when none was saved.
 */
package com.adobe.editor.cfml.references.search;

import com.adobe.coldfusion.ls.workspace.Resource;

public class SearchScope {

	/**
	 * Each context is one shared instance, and toString returns its label. Its package-private
	 * constructor stops code in other packages from making more contexts.
	 */
	public static final SearchContext	FILE_CONTEXT		= new SearchContext(
																	"file");			//$NON-NLS-1$
	public static final SearchContext	PROJECT_CONTEXT		= new SearchContext(
																	"project");		//$NON-NLS-1$
	public static final SearchContext	WORKSPACE_CONTEXT	= new SearchContext(
																	"workspace");		//$NON-NLS-1$
	/**
     *  This class represents the search context.
     *  
     */
    public static class SearchContext
    {
        private String fName;

        
        /**
         * Constructor
         * @param string
         */
        SearchContext(String string)
        {
            fName = string;
        }

        public String toString()
        {
            return fName;
        }
        
                
    }
    private SearchContext	fContext;
    private Resource		fResource;

    private String			fPath;
    
	/**
	 * The path is saved only when a resource is given. With a null resource, fPath stays null
	 * until setString is called.
	 */
	protected SearchScope(SearchContext context, Resource resource) {
		super();
		fContext = context;
		fResource = resource;
		if (resource != null) {
			fPath = resource.getAbsolutePath();
		}
	}
    
    public Resource getFile() {
		return fResource;
	}

	/**
	 * Replaces the path that getPath returns but leaves the resource as it was.
	 */
	public void setString(String fileString) {
		this.fPath = fileString;
	}

	/**
	 * A saved path wins, whether it was set by the constructor or by setString; otherwise the
	 * resource is asked for its absolute path each time.
	 */
	public String getPath() {
		if (fPath != null) {
			return fPath;
		}
		return fResource.getAbsolutePath();
	}

	public SearchContext getContext() {
		return fContext;
	}
	
	public static SearchScope createFileScope(Resource file) {
		return new SearchScope(FILE_CONTEXT, file);
	}

	public static SearchScope createProjectScope(Resource file) {
		return new SearchScope(PROJECT_CONTEXT, file);
	}
	
	public static SearchScope createWorkspaceScope(Resource file) {
		return new SearchScope(WORKSPACE_CONTEXT, file);
	}
}
