/*
 * Recognises @import and @media statements. doEvaluate needs an unquoted '@' followed by one of
 * those two identifiers. After that, the base class extends the partition to the first unquoted
 * ';' or '{', which is pushed back for the single-char rules. On resume the keyword check is
 * skipped and the statement just runs on to its terminator.
 */
package com.adobe.editor.css.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.ScannerEOFException;

import org.eclipse.jface.text.rules.Token;

/**
 * This class scans the CSS at-statements @import and @media.
 */
public class CSSAtStmtScanner extends GenericCSSScanner 
{
	private String keywordType = null; //<null>/import/media
	
	public CSSAtStmtScanner() {
		successToken = new Token("__CSS_AT_STMT");
	}

	protected void doEvaluate(CFBPartitionScanner cfbScanner, boolean resume) {
		// This is reset on every call, so on resume keywordType stays null and only the last
		// branch of isValidScriptChar applies.
		keywordType = null;
		try {
			if( !resume ) {
				char ch = read();
				if( ch == '@' ) {
					String nextId = readNextIdentifier();
					if( "import".equals(nextId) ) {
						keywordType = "import";
					} else if( "media".equals(nextId) ) {
						keywordType = "media";
					}
					if( keywordType != null ) {
						success = true;
					}
				}
			} else {
				success = true;
			}
		} catch(Exception e) {
			success = false;
		}

	}

	protected boolean isValidScriptChar(char ch, char prevChar,
			CFBPartitionScanner scanner) throws ScannerEOFException
	{
		//for import keyword, stop the scanning when the first ";" is found
		if( ch == ';' && !isInQuotes() 
				&& "import".equals(keywordType) ) 
		{
			unread();
			return false;
		} else if( ch == '{' && !isInQuotes()
				&& "media".equals(keywordType) )
		{
			unread();
			return false;
		} else if( (ch == ';' || ch == '{') && !isInQuotes() ) {
			unread();
			return false;
		}
		return super.isValidScriptChar(ch, prevChar, scanner);
	}

	static boolean isAtKeyword(String name) {
		if( name.equals("import") || name.equals("media") ) 
			return true;
		return false;
	}
	
}
