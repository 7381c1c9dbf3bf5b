/*
 * Models one content-assist proposal: display text, text to insert, a kind code and the document
 * offset where assist was invoked. generateTextToInsert cuts from insertStr the characters already
 * present in the document, judged from shiftOffset and how far the caret moved since invocation,
 * and records where the caret should land. getSelection then uses that caret position to select a
 * function's first argument or to place the caret, optionally adding a space. apply changes
 * nothing, so inserting insertStr is up to the caller. Proposals sort by display string.
 */
package com.adobe.editor.common.codeassist;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.common.utils.CommonEditorUtils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class CFBCompletionProposal implements ICompletionProposal, Comparable<CFBCompletionProposal>
{
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_FUNCTION = 1;
	public static final int TYPE_VARIABLE = 2;
	public static final int TYPE_SEPARATOR = 3;
	protected static int TYPE_NEXT = 4;
	
	protected String displayStr;
	protected String insertStr;
	protected int type;
	
	
	/**
	 * Offset when assist was invoked; later offsets are compared with it to count characters typed
	 * since.
	 */
	protected int offetAtInvocation;
	protected int caretPosAfterInsert = 0;
	/**
	 * Count of leading insertStr characters treated as already in the document and cut from the
	 * text to insert.
	 */
	protected int shiftOffset;

	protected Object data = null;
	protected boolean fixCase = true;
	protected String helpString = null;
	protected int relativeCaretPositionAfterInsert = 0;
	
	protected boolean addSpaceAfterInsertion = false;
	
	protected CFBCompletionProposal()
	{
	}
	
	public CFBCompletionProposal(String displayStr, String insertStr, int offset)
	{
		// Type -1 matches none of the kind constants, and no characters are treated as already
		// typed.
		this(displayStr, insertStr, -1, offset, 0, null);
	}
	
	public CFBCompletionProposal(String displayStr, String insertStr, int type, int offset, int shiftOffset, Object data)
	{
		this.displayStr = displayStr;
		this.insertStr = insertStr;
		this.type = type;
		this.offetAtInvocation = offset;
		this.shiftOffset = shiftOffset;
		this.data = data;
	}

	/*
	 * This is used by the caller to fix caret after the text is inserted.
	 */
	protected void setCaretPositionAfterInsert(ITextViewer viewer, int offset, String textInserted)
	{
		IDocument doc = viewer.getDocument();
		
		try {
			// The caret goes to the end of the inserted text less shiftOffset, and one step
			// further if it lands on a quote. Example: offset 10, text "abc" and shift 1 give 12,
			// or 13 if a quote is at 12. A read past the document end throws, leaving the field
			// set but the viewer unmoved.
			caretPosAfterInsert = offset + textInserted.length() - shiftOffset;
			char ch = doc.getChar(caretPosAfterInsert);
			if(ch == '"' || ch == '\'')
				caretPosAfterInsert++;
			viewer.setSelectedRange(caretPosAfterInsert, 0);
			viewer.revealRange(caretPosAfterInsert, 0);
		}catch(Exception e)
		{
			
		}
	}
	
	@Override
	public void apply(IDocument document) 
	{
	}

	@Override
	public Point getSelection(IDocument document) {
		
		//using variable 'insertStr' here just to check if the proposal is a function
		//only function have '(' in their names.
		if(type == TYPE_FUNCTION)
		{
			// Only a '(' after the first character counts. Example: insertStr "foo(a,b)" with
			// caret 20 gives start 12; '(' at 3 and ',' at 5 give Point(16, 1), selecting "a".
			// Without ',' the closing ')' bounds the selection.
			int index = insertStr.indexOf("(");
			if(index > 0)
			{
				index = insertStr.indexOf(",");
				if(index < 0)
					index = insertStr.indexOf(")");
				int offset = caretPosAfterInsert - insertStr.length();
				if(index > 0 && index > 0)
					return new Point(offset+insertStr.indexOf("(")+1,index  - insertStr.indexOf("(")-1);
			}
				
		}
		if(addSpaceAfterInsertion)
		{
			try {
				// Replaces the character before the caret with itself plus a space, and moves the
				// relative caret past that space.
				int offset = caretPosAfterInsert+relativeCaretPositionAfterInsert-1;
				char ch = 0;
				ch = document.getChar(offset);
				document.replace(offset, 1, ch+ " ");
				relativeCaretPositionAfterInsert++;
			} catch (BadLocationException e) 
			{
				
			}
		}
		return new Point(caretPosAfterInsert+relativeCaretPositionAfterInsert, 0);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return helpString;
	}

	@Override
	public String getDisplayString() {
		return displayStr;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}

	public int getShiftOffset() {
		return shiftOffset;
	}

	public void setShiftOffset(int shiftOffset) {
		this.shiftOffset = shiftOffset;
	}
	
	

	private void fixProposalCase1(int actualOffset, int shiftOffset, IDocument doc,
			String displayString) {
		try
		{
			int startOffset = actualOffset - shiftOffset;
			String newDisplayStr = CommonEditorUtils.trimQuotes(displayString, false);
			String textToReplace = newDisplayStr.substring(0,shiftOffset);
			int lenthToReplace = textToReplace.length();
			doc.get(startOffset, lenthToReplace);
		}
		catch (Exception e) 
		{
			
		}
	}
	
	private void fixProposalCase(int currentOffst, int shiftOffset, IDocument doc,
			String displayString) {
		try
		{
			shiftOffset += currentOffst - offetAtInvocation;
			int startOffset = currentOffst - shiftOffset;
			String newDisplayStr = CommonEditorUtils.trimQuotes(displayString, false);
			String textToReplace = newDisplayStr.substring(0,shiftOffset);
			int lenthToReplace = textToReplace.length();
		}
		catch (Exception e) 
		{
			
		}
	}
	
	protected int generateTextToInsert(int actualOffset, IDocument doc)
	{
		int caretOffsetfDiff = 0;
		caretPosAfterInsert = actualOffset;
		int len = 0;
		// When the caret moved forward, the text from invocation through the caret is read,
		// clamped to the document end. Any whitespace before the caret returns 0 and leaves
		// insertStr unchanged. Example: invocation 10 and caret 13 read offsets 10 to 13.
		if(actualOffset > offetAtInvocation)
		{
			try {
				len = actualOffset - offetAtInvocation+1;
				int docLen = doc.getLength();
				if(offetAtInvocation + len >= docLen)
				{
					len = docLen - offetAtInvocation;
				}	
				String tmpStr = doc.get(offetAtInvocation, len);
				for(int i = 0; i < tmpStr.length(); i++)
				{
					if(Character.isWhitespace(tmpStr.charAt(i)) && offetAtInvocation+i != actualOffset)
						return caretOffsetfDiff;
				}
			} catch (BadLocationException e) 
			{
				CFLanguageServerGateway.logException(e);
			}
		}
		char ch = 0;
		try
		{
			// A failed read leaves ch as 0.
			ch = doc.getChar(offetAtInvocation);
		}
		catch(BadLocationException e)
		{
			
		}
		String insertionText = insertStr;
		
		int shiftOffset = this.shiftOffset;
		
		// Characters typed since invocation are added to a positive shiftOffset that fits
		// insertStr; otherwise their count replaces it. Nothing changes when nothing was typed or
		// a line break sits at the invocation offset. Example: shift 2 and 3 typed give 5.
		if(shiftOffset > 0 && (insertionText.length() >= shiftOffset ))
		{
			try
			{
				if(actualOffset != offetAtInvocation && ch != '\n' && ch != '\r'){
					shiftOffset += actualOffset - offetAtInvocation;
				}
			}
			catch(Exception e)
			{
				
			}
		}
		else{
			try
			{
				if(actualOffset != offetAtInvocation && ch != '\n' && ch != '\r'){
					shiftOffset = actualOffset - offetAtInvocation;
				}
			}
			catch(Exception e)
			{
				
			}
		}
		//insertionText correction
		try
		{
			// Counts the leading insertStr characters that match the document from the invocation
			// offset, up to shiftOffset, and drops them; with no match, shiftOffset characters are
			// dropped. Example: insertStr "foo()", shift 2 and document "fo" leave "o()".
			int j = 0;
			int docLength = doc.getLength();
			if(shiftOffset > 0)
				for(int i = offetAtInvocation; i < offetAtInvocation + shiftOffset && i <  docLength && j < insertionText.length(); i++, j++)
				{
					if(doc.getChar(i) == insertionText.charAt(j))
					{
					}	
					else
						break;
				}
			if(j > 0)
				insertionText = insertionText.substring(j);
			else
				insertionText = insertionText.substring(shiftOffset);
		}
		catch(BadLocationException e)
		{
			CFLanguageServerGateway.logException(e);
		}
		
		insertStr = insertionText;
		// The caret lands after the trimmed text; this path always returns 0.
		caretPosAfterInsert = actualOffset + insertStr.length();
		return caretOffsetfDiff;
	}
	
	
	public static boolean isValidProposal(String proposalStr, String filterTxt)
	{
		// A null filter accepts every proposal. Only the proposal is lowercased, so the filter
		// matches only if it is already lowercase.
		if(filterTxt == null)
			return true;
		return proposalStr.toLowerCase().startsWith(filterTxt);
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int compareTo(CFBCompletionProposal o) {
		
		// When either display string is null the two proposals compare as equal.
		if(this.displayStr != null && o.getDisplayString() != null)
			return this.displayStr.compareTo(o.getDisplayString());
		else
			return 0;
	}
}
