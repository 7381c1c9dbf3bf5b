/*
 * Hands out a one-shot set of queued proposals and offers static backward scans that read the word
 * before the caret or skip whitespace.
 */
package com.adobe.editor.common.codeassist;

import java.util.Arrays;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CFBContentAssistProcessor
{
	protected ICompletionProposal[] nextProposalsOnInvocation = null;
	
	public CFBContentAssistProcessor()
	{

	}
	
	public ICompletionProposal[] computeCompletionProposals(IDocument doc, int offset)
	{
		// Queued proposals are returned once and then cleared, so later calls return null until
		// setNextFilePathProposals queues more.
		if(nextProposalsOnInvocation != null)
		{
			ICompletionProposal[] result = nextProposalsOnInvocation;
			nextProposalsOnInvocation = null;
			return result;
		}
		return null;
	}
	
	
	public static String getPrefixAtOffset(IDocument doc, int offset, char[] delimiters) 
	{
		StringBuilder sb = new StringBuilder();
		int currOffset = offset -1;
		// Sorts the caller's array in place, which binarySearch requires.
		Arrays.sort(delimiters);
		boolean closingBrace = false;
		
		while(currOffset >= 0)			
		{
			try {
				char ch = doc.getChar(currOffset--);
				if(Arrays.binarySearch(delimiters, ch) < 0)
				{
					// A ')' seen earlier in the backward scan lets an earlier '(' join the prefix,
					// so "f(x)" stays whole; a bare '(' ends it, so "foo(ba" gives "ba".
					if(ch == ')')
						closingBrace = true;
					else if(ch == '(' && !closingBrace)
						break;
					sb.insert(0,ch);
				}
				else
					break;
			} catch (BadLocationException e) 
			{
				return null;
			}
		}
		return sb.toString();
	}
	
	
	public static int skipPrefixWhiteSpaces(IDocument doc, int offset)
	{
		int currOffset = offset;
		try
		{		
			while(currOffset >= 0)
			{
				// Returns the nearest non-whitespace offset at or before offset, or -1 if only
				// whitespace lies before it; a failed read returns the original offset.
				char ch = doc.getChar(currOffset);
				if(Character.isWhitespace(ch))
					currOffset--;
				else
					break;
			}
		}
		catch (Exception e) 
		{
			return offset;
		}
		return currOffset;
	}

	public final void setNextFilePathProposals(ICompletionProposal[] proposals)
	{
		nextProposalsOnInvocation = proposals;
	}
}
