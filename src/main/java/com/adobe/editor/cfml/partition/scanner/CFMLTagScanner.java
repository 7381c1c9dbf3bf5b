/*
 * Recognises CFML tags, meaning tag names starting with "cf" outside quotes, as __CFML_TAGS
 * partitions by specialising TagScanner, and reports tag events back to the CFMLPartitionScanner.
 * The start-tag hooks set and clear the scanner's insideStartTag flag. The tag-end hooks keep the
 * scanner's cfquery status current, so the CFQuery scanner can tell a SQL body from a cfscript
 * nested inside a query.
 */
package com.adobe.editor.cfml.partition.scanner;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class CFMLTagScanner extends TagScanner
{
	
	IToken successToken = new Token("__CFML_TAGS");

	private boolean cfscriptStarted = false;

	/**
	 * Copied from the partition scanner on each processTag call, so isScriptTagName sees the value
	 * from the latest call.
	 */
	private boolean enableSQLColorization = false;
	
	public CFMLTagScanner()
	{
		super("__CFML_TAGS");
	}
	
	@Override
	protected boolean processTag(ICharacterScanner scanner, boolean resume)
	{
		if (scanner instanceof CFMLPartitionScanner) {
			CFMLPartitionScanner cfmlScanner = (CFMLPartitionScanner) scanner;
			enableSQLColorization = cfmlScanner.isEnableSQLColorization();
						
			int tagStatusInCFQuery = cfmlScanner.getTagStatusInCFQuery();
			// When not resuming inside a cfquery body, or inside a cfscript nested in one, this
			// returns false without delegating. CFQueryScanner resets the status to 0 when it
			// stops before a cf tag, so that tag gets through on the next attempt.
			if (!resume && cfmlScanner.isInCFQueryBlock() && 
					(tagStatusInCFQuery == CFMLPartitionScanner.TAG_BODY_IN_CFQUERY ||
					tagStatusInCFQuery == CFMLPartitionScanner.CFSCRIPT_BODY_IN_CFQUERY)){
					//second part of the conditon is written to check cfml tags in-between cfscript blocks in cfquery
					return false;
			}
				
		}
		return super.processTag(scanner, resume);
	}
	
	@Override
	protected boolean isValidTagName(String name)
	{
		return (name.toLowerCase().startsWith("cf") && !isInQuotes());
	}
	
	@Override
	protected boolean isValidCharInPartition(char ch, ICharacterScanner scanner) {
        // A '<' outside quotes followed by "!---" ends the partition so the CFML comment rule can
        // take over. A '<' inside quotes does not.
        if (ch == '<' && !isInQuotes()) {
            if (matchString("!---", true)) {
                return false;
            }
        }
		
		return true;
	}
	
	@Override
	protected boolean isScriptTagName(String name) {
		if(super.isScriptTagName(name))
			return true;
		
		if(name.equalsIgnoreCase("cfscript"))
			return true;
		
		// cfquery is treated as a script tag only while SQL colorization is on.
		if(enableSQLColorization && name.equalsIgnoreCase("cfquery"))
			return true;
		return false;
	}
	
	protected boolean matchNativeScriptTagEnd()
	{
		if (cfscriptStarted)
		{
			cfscriptStarted = false;
			if (!matchString("</cfscript", true, false))
				return false;
		}
		return true;
	}
	
	@Override
	protected void onStartOfStartTag(ICharacterScanner scanner)
	{
		CFMLPartitionScanner cfmlScanner = (CFMLPartitionScanner) scanner;
		cfmlScanner.insideStartTag = true;
	}

	@Override
	protected void onEndOfStartTag(ICharacterScanner scanner)
	{
		CFMLPartitionScanner cfmlScanner = (CFMLPartitionScanner) scanner;
		cfmlScanner.insideStartTag = false;
	}
	@Override
	protected boolean isInsideStartTag(ICharacterScanner scanner)
	{
		CFMLPartitionScanner cfmlScanner = (CFMLPartitionScanner) scanner;
		return cfmlScanner.insideStartTag;
	}
	
	@Override
	protected void onStartTagEnd(String tagName, ICharacterScanner scanner) {
		CFMLPartitionScanner cfmlScanner = (CFMLPartitionScanner) scanner;
		if (!cfmlScanner.isEnableSQLColorization()) {
			return;
		}
		// A cfquery start tag enters the SQL body state. Inside a query, a cfscript start tag
		// marks a nested script body, and any other start tag resets the status to 0.
		if (tagName.equalsIgnoreCase("cfquery")) {
			cfmlScanner.setTagStatusInCFQuery(CFMLPartitionScanner.TAG_BODY_IN_CFQUERY);
		} else if (cfmlScanner.isInCFQueryBlock()) {
			if (tagName.equalsIgnoreCase("cfscript")) {
				cfmlScanner.setTagStatusInCFQuery(CFMLPartitionScanner.CFSCRIPT_BODY_IN_CFQUERY);
			} else {
				// In case of other start tags inside cfquery
				cfmlScanner.setTagStatusInCFQuery(0);
			}
		}
	}	
	
	@Override
	protected void onEndTagEnd(String tagName, ICharacterScanner scanner) {
		CFMLPartitionScanner cfmlScanner = (CFMLPartitionScanner) scanner;
		if (!cfmlScanner.isEnableSQLColorization()) {
			return;
		}
		// Closing cfquery leaves query mode. Any other end tag inside a query restores the SQL
		// body state, so SQL resumes after </cfscript>.
		if (tagName.equalsIgnoreCase("cfquery")) {
			cfmlScanner.inCFQuery = false;
		} else if (cfmlScanner.isInCFQueryBlock()) {
			// In case of other end tags that within cfquery and after cfscript
			cfmlScanner.setTagStatusInCFQuery(CFMLPartitionScanner.TAG_BODY_IN_CFQUERY);
		}
	}
}
