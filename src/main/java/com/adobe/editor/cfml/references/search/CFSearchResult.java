package com.adobe.editor.cfml.references.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents the result of a search query, which is
 * a collcetion of matches
 * 
 */

public class CFSearchResult {
	
	/**
	 * A collection of all the matches
	 */
	List<CFMatch> matches;

	public CFSearchResult()
	{
		matches = new ArrayList<CFMatch>();
	}
	
	public void  addMatch(CFMatch match)
	{
		matches.add(match);
	}
	
	public void  addMatches(CFMatch[] m)
	{
		matches.addAll(Arrays.asList(m));
	}
	
	public List<CFMatch> getMatches()
	{
		return matches;
	}
	
}
