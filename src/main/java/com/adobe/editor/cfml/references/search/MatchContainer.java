package com.adobe.editor.cfml.references.search;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * This is a data structure to model a set of matches. 
 * A set of matches can be considered to grouped together
 * to form a package. MatchContainer is this package
 */
public class MatchContainer {

	/**
	 * Name of the package or in other words an intermediate level
	 * node in the resource hierarchy
	 */
	private String fName;
	
	/**
	 * A collection of all the matches in the package
	 */
	private TreeSet fMatches;
	
	/**
	 * Defines how two matches compare.
	 * 
	 */
	class CFMatchComparator implements Comparator
	{
		public int compare(Object o1, Object o2) 
		{
			if ((o2 instanceof CFMatch)&&(o2 instanceof CFMatch))
			{
				if (((CFMatch)o1).getOffset()>((CFMatch)o2).getOffset())
					return 1;
				else if (((CFMatch)o1).getOffset()<((CFMatch)o2).getOffset())
					return -1;
				else return 0;
			}
			// Non-match objects compare equal to everything.
			return 0;				
		}
	}
	
	/**
	 * Default constructor
	 * 
	 * @param fPackageName, the package name
	 */
	public MatchContainer(String fPackageName)
	{
		fName = fPackageName;
		this.fMatches = new TreeSet(new CFMatchComparator());
	} 	
	
	/**
	 * Returns the name of the package
	 * 
	 * @return String
	 */
	public String getName()
	{
		return fName;
	}
	
	/**
	 * An internal used hash code to have a unique Key
	 * for Match Container
	 * 
	 * @return int
	 */
	public int hashCode() 
	{
		return fName.hashCode();
	}
	
	/**
	 * Checks if the current match container
	 * and the input container are equal
	 * @param obj
	 * @return boolean
	 */
	public boolean equals(Object obj) 
	{
		if (obj instanceof MatchContainer) 
			return fName.compareTo(((MatchContainer)obj).fName)==0;
		return super.equals(obj);
	}

	/**
	 * Number of Matches in the container. 
	 * i.e. returns the number of children
	 * 
	 * @return int
	 */
	public int getChildCount() 
	{
		return fMatches.size();
	}

	/**
	 * Add a match to a match container.
	 * Defines a package strucure for the match
	 * 
	 * @param match
	 */
	public void addMatch(CFMatch match)
	{
		fMatches.add(match);
	}

	/**
	 * Returns the set of all CFMatches in this package
	 * 
	 * @return CFMatch[]
	 */
	public CFMatch[] getMatches()
	{
		return (CFMatch[])fMatches.toArray(new CFMatch[0]);
	}
}
