/*
 * Decides whether a function-argument hint stays open as the caret moves, and bolds the argument
 * the caret is in. install stores the hint, its document and the start offset, and counts the
 * hint's comma-separated arguments; isContextInformationValid and updatePresentation then work
 * from that shared state. The current argument index comes from scanning text from the call node's
 * start token when a node is available, else from the hint's stored index plus the commas between
 * the start offset and the caret.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;

import java.util.StringTokenizer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationPresenter;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

public class CFMLContextInformationValidator implements IContextInformationValidator, IContextInformationPresenter {

	/**
	 * Set only by install; while null, both the validity check and the presentation update return
	 * false.
	 */
	private CFMLProposalContextInformation contextInfo = null;
	private IDocument doc = null;
	private int initialOffset = -1;
	/**
	 * Number of comma-separated entries in the hint text; stays 0 when the hint text is null,
	 * which makes every validity check fail.
	 */
	private int numArgs = 0;

	@Override
	public void install(IContextInformation info, ITextViewer viewer,
			int offset) {
		// Any other hint type leaves all earlier state unchanged.
		if (!(info instanceof CFMLProposalContextInformation))
			return;

		contextInfo = (CFMLProposalContextInformation) info;

		String contextStr = contextInfo.contextInformation;
		if (contextStr != null) {
			StringTokenizer tkn = new StringTokenizer(contextStr, ",");
			// For example, "a,[b: string]" gives 2.
			numArgs = tkn.countTokens();
		}

		doc = viewer.getDocument();

		initialOffset = offset;
	}

	@Override
	public boolean isContextInformationValid(int offset){

		if (this.contextInfo == null) return false;

		// The swap is written back to the field, so later calls start from the smaller of the two
		// offsets.
		if (offset < initialOffset)
		{
			int tmp = offset;
			offset = initialOffset;
			initialOffset = tmp;
		}

		if (numArgs <= 0) return false;

		// When the caret still lies inside the call's AST node, measured as 1-based line and
		// column, the hint stays valid; any exception here falls through to the text scan below.
		if (contextInfo.astNode != null){
			try{
				int []offsetInfo = CFMLDOMUtils.getLineOffsetFromDocOffset(doc, offset);
				if (offsetInfo != null && offsetInfo.length > 0){
					int offsetInLine = offsetInfo[0] + 1;
					int lineNum = doc.getLineOfOffset(offset);
					lineNum += 1;
					if (CFMLDOMUtils.isOffsetWithinNode(contextInfo.astNode, lineNum, offsetInLine))
						return true;
				}
			} catch (Exception e){

			}
		}

		String argStr = null;
		char ch = 0;
		try{
			// A quote just before the start is pulled into the scanned text so the quote tracking
			// below sees it; a ')' there means the call is already closed.
			if (initialOffset > 0){
				ch = doc.getChar(initialOffset-1);
				if (ch == '\'' || ch == '"')
					initialOffset--;
				// check if current offset is also a closing brace
				if (ch == ')'){
					return false;
				}
			}
			argStr = doc.get(initialOffset,offset - initialOffset);
		} catch (Exception e){
			return false;
		}

		int argsTyped = getParamIndexAtOffset(initialOffset);

		try{
			// if current character is a comma, argsTyped will be correct for this step
			if (offset > 0 && doc.getChar(offset-1) == ','){
				if (argsTyped < numArgs) return true;
				return false;
			}
		} catch (Exception e){

		}
		if (argsTyped < 0) return false;

		boolean inQuotes = false;
		char lastQuoteChar = 0;
		ch = 0;
		char prevChar = 0;
		// Tracks string literals, with a backslash before a matching quote keeping it open; an
		// unquoted ')' closes the call, and each unquoted comma moves to the next argument,
		// failing once past the last one.
		for(int i=0;i < argStr.length();i++){
			ch = argStr.charAt(i);
			switch (ch){
			case '"':
				if (inQuotes && lastQuoteChar == '"'){
					// previous quote was a double quote
					if (prevChar != '\\'){
						inQuotes = false;
						lastQuoteChar = 0;
					}
				} else {
					inQuotes = true;
					lastQuoteChar = ch;
				}
				break;
			case '\'':
				if (inQuotes && lastQuoteChar == '\''){
					// previous quote was a single quote
					if (prevChar != '\\'){
						inQuotes = false;
						lastQuoteChar = 0;
					}
				} else {
					inQuotes = true;
					lastQuoteChar = ch;
				}
				break;
			case ')':
				if (!inQuotes)
					return false;
				break;
			case ',':
				if (!inQuotes){
					argsTyped++;
					if (argsTyped > numArgs)
						return false;
				}
				break;
			}
			prevChar = ch;
		}

		return true;
	}

	/**
	 * Returns -1 when there is no hint or the document can't be read; the fallback walk counts
	 * commas inclusively between the two offsets, ignoring quotes.
	 */
	private int getParamIndexAtOffset(int offset){
		if (contextInfo == null) return -1;

		// trying to skip the entire doc walk
		int paramIndex = getParamIndexAtOffsetFromASTNode(offset);
		if (paramIndex >= 0) return paramIndex;

		paramIndex = contextInfo.getParamIndex();
		try{
			if (offset > initialOffset){
				for(int i=initialOffset;i <= offset;i++)
				{
					if (doc.getChar(i) == ',')
						paramIndex++;
				}
			} else if (offset < initialOffset){
				for(int i=offset;i <= initialOffset;i++)
				{
					if (doc.getChar(i) == ',')
						paramIndex++;
				}
			}
			return paramIndex;
		} catch (Exception e){
			return -1;
		}
	}

	/**
	 * Counts unquoted commas from the node's start column offset up to the given offset, so for
	 * the text foo('a,b', c it returns 1; an out-of-range read returns 0.
	 */
	private int getParamIndexAtOffsetFromASTNode(int offset){
		if (this.contextInfo == null) return -1;
		int paramIndex = 0;

		SimpleNode astNode = null;
		if (contextInfo.nodeInfo != null)
			astNode = contextInfo.nodeInfo.getNode();
		else if (contextInfo.astNode != null)
			astNode = contextInfo.astNode;
		if (astNode == null) return -1;

		Token startToken = astNode.getActualStartToken();
		if (startToken == null)
			startToken = astNode.getStartToken();
		if (startToken == null) return -1;
		int startOffset = startToken.getActualStartColumnOffset();
		String tmpStr = null;
		try{
			tmpStr = doc.get(startOffset, offset - startOffset);
		} catch (BadLocationException be){
			return paramIndex;

		}
		boolean inQuote = false;
		char lastQuote = 0;
		for (int i = 0;i < tmpStr.length();i++){
			char ch = tmpStr.charAt(i);
			if ((ch == '"' || ch == '\'') && !inQuote){
				inQuote = true;
				lastQuote = ch;
			} else if ((ch == '"' || ch == '\'') && inQuote && lastQuote == ch){
				inQuote = false;
				lastQuote = 0;
			} else if (ch == ',' && !inQuote){
				paramIndex++;
			}
		}
		return paramIndex;
	}

	/**
	 * Bolds the argument at the caret in the hint text by finding the comma that ends the
	 * preceding argument and the next comma.
	 */
	@Override
	public boolean updatePresentation(int offset, TextPresentation presentation) {

		if (contextInfo == null) return false;

		int paramIndex = getParamIndexAtOffset(offset);

		String contextStr = contextInfo.getContextDisplayString();
		if (contextStr == null) return false;

		if (paramIndex < 0) return false;
		// Index 0 starts at the beginning; a larger index stays -1 if the text has too few commas,
		// which clears the bold.
		int startOffset = paramIndex == 0 ? 0 : -1;
		int endOffset = 0;
		if (paramIndex > 0){
			int currParamIndex = 0;
			for(int i=0;i < contextStr.length();i++){
				if (contextStr.charAt(i) == ','){
					currParamIndex++;
					if (currParamIndex == paramIndex){
						// With "a,[b: string]" and index 1, the start is 2 and, with no later
						// comma, the end is 12, giving length 11.
						startOffset = i+1 >= contextStr.length() ? contextStr.length() : i+1;
						break;
					}
				}
			}
		}

		boolean setStyle = true;
		if (startOffset < 0)
			setStyle = false;

		endOffset = contextStr.indexOf(',',startOffset);
		if (endOffset < 0){
			// End offsets are inclusive, hence length minus one or the character before the comma.
			endOffset = contextStr.length()-1;
		} else {
			endOffset--;
		}

		// The first existing range is reused and only added when the presentation had none.
		StyleRange styleRange = presentation.getFirstStyleRange();
		boolean addRange = false;
		if (styleRange == null){
			styleRange = new StyleRange();
			addRange = true;
		}
		if (setStyle){
			styleRange.start = startOffset;
			styleRange.length = endOffset - startOffset + 1;
			styleRange.fontStyle = SWT.BOLD;
		} else {
			styleRange.start = 0;
			styleRange.length = 0;
			styleRange.fontStyle = SWT.NORMAL;
		}
		if (addRange)
			presentation.addStyleRange(styleRange);

		return true;
	}

}
