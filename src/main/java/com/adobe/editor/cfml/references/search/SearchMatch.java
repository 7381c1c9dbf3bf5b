package com.adobe.editor.cfml.references.search;

import com.adobe.editor.cfml.parser.generated.SimpleNode;

/**
 * This data structure is used by the SearchEngine to return
 * the list of matched with the node and the location
 * where the match happened.
 *
 */

public class SearchMatch {
	
	/**
	 * Only this constructor leaves the offsets at 0; callers that add it to a result get a
	 * zero-based span at the start of the file.
	 */
	public SearchMatch(SimpleNode node)
	{
		this.node = node;
		confirmMatch = true;
	}
	public SearchMatch(SimpleNode node, int actualStartColumnOffset, int actualEndColumnOffset)
	{
		this.node = node;
		this.actualStartColumnOffset = actualStartColumnOffset;
		this.actualEndColumnOffset = actualEndColumnOffset;
	}
	public SearchMatch(SimpleNode node, int actualStartColumnOffset, int actualEndColumnOffset, boolean confirmMatch)
	{
		this.node = node;
		this.actualStartColumnOffset = actualStartColumnOffset;
		this.actualEndColumnOffset = actualEndColumnOffset;
		this.confirmMatch = confirmMatch;
	}
	
	/**
	 * This is the SimpleNode of the AST (Abstract Syntax Tree) that is found during the
	 * search for the expression. So this particular node, matches from the startColumnPosition to 
	 * the endColumnPosition
	 */
	public SimpleNode node;
	/**
	 * Both offsets are inclusive, so the matched length is end minus start plus one.
	 */
	public int actualStartColumnOffset;
	public int actualEndColumnOffset;
	/*
	 * confirmMatch is found to be false in cases where we have 
	 * a string match of unquoted text i.e. the token is not 
	 * embedded inside quotes. 
	 * In this case we scan the Literal text further and confirm
	 * the match or not 
	 */
	public boolean confirmMatch = true;
}
