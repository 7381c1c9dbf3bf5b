package com.adobe.editor.cfml.references.search;

import java.util.HashMap;

/**
 * This data structure contains the list of the match containers for the project.
 * A project is consists of multiple match containers or packages
 */
public class ProjectContainer {
	

	
	/**
	 * Name of the project
	 * i.e. The project containing the match containers
	 */
	private String fName;

	/**
	 * A collection of all the matches in the project
	 */
	private HashMap fMatches;

	/**
	 * Default constructor
	 * 
	 * @param fproject
	 */
	public ProjectContainer(String fproject)
	{
		fName = fproject;
		this.fMatches = new HashMap();
	}

	/**
	 * Returns the project name
	 * @return String
	 */
	public String getName()
	{
		return fName;
	}
	
	/**
	 * An internal used hash code to have a unique Key
	 * for Project Container
	 * 
	 * @return int
	 */
	public int hashCode() 
	{
		return fName.hashCode();
	}
	
	/**
	 * Checks if the current project container
	 * and the input container are equal
	 * @param obj
	 * @return boolean
	 */
	public boolean equals(Object obj) 
	{
		if (obj instanceof ProjectContainer) 
			return fName.compareTo(((ProjectContainer)obj).fName)==0;
		return super.equals(obj);
	}

	
	/**
	 * Number of Match Containers in the Project Structure. 
	 * i.e. returns the number of children
	 * 
	 * @return int
	 */
	public int getChildCount()
	{
		return fMatches.size();
	}
	
	/**
	 * Add a match conatiner of a match to a project structure.
	 * Defines a package strucure for the match
	 * 
	 * @param match
	 */
	public void addMatch(CFMatch match)
	{
		
		// The absolute path is the grouping key; matches from the same file share a container.
		String file = match.getFile().getAbsolutePath();
		
		Object object = fMatches.get(file);
		if (object==null)
		{
			// Need a new MatchContainer for the match.
			// Create and add to the Container set.
			MatchContainer container = new MatchContainer(file);
			container.addMatch(match);
			fMatches.put(file, container)	;
		}
		else
		{
			//Add the new match to the existing container
			((MatchContainer)object).addMatch(match);
		}
	}

	/**
	 * Returns all the MatchContainers in this
	 * project structure
	 * 
	 * @return MatchContainer[] An array of MatchContainers
	 */
	public MatchContainer[] getMatchContainers()
	{
		// Containers come back in HashMap order, which is not sorted by path.
		return (MatchContainer[])fMatches.values().toArray(new MatchContainer[0]);
	}

	
}
