/*
 * Mutable set of inputs passed to IDatabaseContributor.getSQLCodeAssitProposals; guessing and
 * sorting of proposals are on by default.
 */
package com.adobe.editor.contribution;

public class SQLCodeAssistContributionContext
{
	public String docText;
	public int offset;
	public String selectedServer;
	public String selectedDS;
	public int lineNum;
	public int offsetInLine;
	public boolean guessProposals = true;
	public boolean sortProposals = true;
	public int actualLineNum;
	public int actualOffsetInLine;
}
