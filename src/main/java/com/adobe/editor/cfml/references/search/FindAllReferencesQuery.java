package com.adobe.editor.cfml.references.search;

import com.adobe.coldfusion.ls.workspace.Resource;

import org.eclipse.jface.text.IDocument;

/**
 * The query to perform a search for all the
 * references of a selected expression within
 * the text editor
 */
public class FindAllReferencesQuery extends AbstractSearchQuery
{
	/**
	 * Constructor which sets the position of the 
	 * search, the document of the search, the file
	 * and the scope which has to be searched
	 * 
	 * @param searchStart
	 * @param document
	 * @param file
	 * @param scope
	 * @param searchType
	 */
	public FindAllReferencesQuery(int searchStart, IDocument document, Resource file, SearchScope scope, int searchType)
	{
		super(searchStart, document, file, scope, searchType);
	}
	
	/**
	 * Gets the name of the search
	 */
	public String getName()
	{
		return Messages.getString("FindAllReferencesQuery.references"); //$NON-NLS-1$
	}
}
