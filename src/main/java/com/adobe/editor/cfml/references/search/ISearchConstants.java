package com.adobe.editor.cfml.references.search;

/**
 * Interface defining constants used in the search infrastructure
 */

public interface ISearchConstants
{
	// Now define constants used in adding of actions in the contexts menu	
	//The context group in menu where the groups for different groups
	public static final String GROUP_REFERENCES = "references.contextMenu";
	
	
	//Action ids of the reference actions
	public static final String FIND_REFERENCES_IN_PROJECT_ACTION_ID="com.adobe.cfml.editor.ui.FindReferencesInProjectAction";
	public static final String FIND_REFERENCES_IN_WORKSPACE_ACTION_ID="com.adobe.cfml.editor.ui.FindReferencesInWorkspaceAction";
	public static final String FIND_REFERENCES_IN_FILE_ACTION_ID="com.adobe.cfml.editor.ui.FindReferencesInFileAction";
	
	
	//definition ids of the reference actions
	public static final String FIND_REFERENCES_IN_PROJECT_ACTION_DEFINITIONID =
		"com.adobe.cfml.editor.find.all.references.in.in.project";	
	public static final String FIND_REFERENCES_IN_WORKSPACE_ACTION_DEFINITIONID =
		"com.adobe.cfml.editor.find.all." + //$NON-NLS-1$
	   "references.in.workspace"; //$NON-NLS-1$
	
	public static final String FIND_REFERENCES_IN_FILE_ACTION_DEFINITIONID =
		"com.adobe.cfml.editor.find.all.references.in.file"; //$NON-NLS-1$
	
		
}
