package com.adobe.editor.cfml.partition.scanner;

import com.adobe.editor.common.partition.scanner.GenericScanner;
import com.adobe.editor.common.partition.scanner.ScannerEOFException;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Rule that reads cfquery body text as SQL until it reaches </cfquery, a comment start, or a
 * cf-prefixed tag.
 */
public class CFQueryScanner extends GenericScanner implements IPredicateRule
{

	IToken successToken = new Token("__CFML_CFQUERY");

	StringBuilder tmpBufffer = null;
	
	@Override
	public IToken evaluate(ICharacterScanner scanner)
	{
		return evaluate(scanner, false);
	}

	@Override
	public IToken getSuccessToken()
	{
		return successToken;
	}
	
	/**
	 * Tokenize cfquery. Read all characters of the cfquery body till it finds
	 * </cfquery>, a comment or another CF tag.
	 */
	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume)
	{
		CFMLPartitionScanner cfmlScanner = null;
		if (scanner instanceof CFMLPartitionScanner)
		{
			cfmlScanner = (CFMLPartitionScanner) scanner;
			
			// skip offsets that were already scanned
			if(lastOffset >= cfmlScanner.getCurrentOffset())
				return Token.UNDEFINED;
			
			// quotes are not escaped inside the CFQuery body
			quoteManager.setQuoteEscapeAllowed(false);
			
			beforeScanning(scanner);
			// Declines when scanning is outside a cfquery or inside a cfscript nested in one,
			// unless resuming a partition.
			if (!resume && (!cfmlScanner.isInCFQueryBlock() || cfmlScanner.getTagStatusInCFQuery() == CFMLPartitionScanner.CFSCRIPT_BODY_IN_CFQUERY))
			{
				afterScanning(false);
				return Token.UNDEFINED;
			}
			
			if(!readScriptBlock(cfmlScanner, resume))
				return Token.UNDEFINED;
			else
				return successToken;
		}
		return Token.UNDEFINED;
	}

	private boolean readScriptBlock(CFMLPartitionScanner scanner, boolean resume)
	{
		boolean success = false;
		int charsRead = 0;
		
		try {
			char ch = 0, prevChar = 0;
			tmpBufffer = new StringBuilder(); 
			
			for (;;)
			{
				ch = read();
				if (!isValidScriptChar(ch, prevChar, scanner, resume))
				{
					// The character that stopped the loop is not counted. A '<' is pushed back
					// alone; before a '*' or '/' the counted character of "/*" or "</" goes back
					// with it. A body of length 0 then gives charsRead ≤ 0 and the token fails.
					if (ch != '<')
						charsRead--;
					break;
				}
				
				charsRead++;
				prevChar = ch;
			}
		} catch (Exception e) {
		}
				
		if (charsRead > 0)
			success = true;

		return success;
	}	
	boolean isValidScriptChar(char ch, char prevChar, CFMLPartitionScanner scanner, boolean resume) throws ScannerEOFException
	{		
		if(resume || ch == '/' || ch == '*' || ch == '<'){
			//Check if it is the end of the cfquery tag
			if (ch == '/' && prevChar == '<'){
				if (matchString("cfquery", true)) {
					// Steps back over "</" so the end tag is scanned as its own partition.
					unread(2);
					scanner.onEndCFQueryScriptBlock();
					return false;
				}
			} else if (ch == '*' && prevChar == '/') {
				//Check if it is the start of a multiline comment
				unread(2);
				return false;
			} else if (ch == '<' && !isInQuotes()
					&& (matchString("!---", true) || matchString("!--", true))) {
				//Start of a CFML or HTML comment inside cfquery
				unread();
				return false;
			} else if(ch == '<'){
				//check the start tag or end tag inside cfquery
				int offset = scanner.getCurrentOffset();
				
				ch = read();
				if (ch != '/'){
					unread();
				}
				String name = readNextIdentifier();
				int endOffset = scanner.getCurrentOffset();
				
				if(name.length() > 0 && name.toLowerCase().startsWith("cf")){
					// Rewinds to just before '<': for "<cfif", 4 characters are read after '<', so
					// 4+1 are unread; for "</cfif" the '/' is among the 5 read.
					unread((endOffset - offset)+1); // + 1 we read extra '<' char
					// A CF tag inside the query resets the status, so CFMLTagScanner can then
					// claim that tag.
					scanner.setTagStatusInCFQuery(0);
					return false;
				}
			}
			
		}
		
		return true;
	}
}
