package com.adobe.coldfusion.db;

import com.adobe.editor.sql.codeassist.model.SQLInfoBuilder;

/**
 * This class holds all the arguments required by SQL code assist engine to build proposals
 *
 */
public class SQLCodeAssistContext
{
	/**
	 * Entire document from the editor
	 */
	public String docText;
	
	/**
	 * Location for which proposals are needed
	 */
	public int offset;
	
	/**
	 * Current line number
	 */
	public int lineNum;
	
	/**
	 * Offset relative to line start
	 */
	public int offsetInLine;
	
	/**
	 * Location for which proposals are needed, <br/> 
	 * in the coordinates of the document
	 */
	public int actualOffsetInLine;
	
	/**
	 * Current line number in document
	 */
	public int actualLineNum;
	
	/**
	 * Name of selected server (if any)<br/>
	 * <b>null</b> if currently selected is <b>default</b> server
	 */
	public String selectedServer;
	
	/**
	 * Name of the selected data source (if any)
	 * <b>null</b> if currently selected is <b>default</b> data source
	 */
	public String selectedDS;
	
	/**
	 * Whether to guess relevant proposals<br/>
	 * Default value is <b>true</b>
	 */
	public boolean guessProposals = true;
	
	/**
	 * Whether to sort the proposals lists or not<br/>
	 * Default value is <b>true</b>
	 */
	public boolean sortProposals = true;
	
	/**
	 * SQL code assist engine specific builder of SQL info
	 */
	public SQLInfoBuilder sqlInfoBuilder;
	
	/**
	 * Database info provider
	 */
	public IDatabaseInfoProvider dbInfoProvider = null;
}
