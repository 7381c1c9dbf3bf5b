/*
 * Matches a quoted string as a partition rule. Unless it is resuming, it needs the quote character
 * at the current offset and then reads up to the closing quote. When resuming, it reads on from
 * the current offset only if the partitioner's region there has the type held by the success
 * token, so a string split across scans can continue. GenericScanner's beforeScanning and
 * afterScanning bracket the attempt, and afterScanning is told whether the attempt matched.
 */
package com.adobe.editor.common.partition.scanner;

import com.adobe.editor.common.CFBFastPartitioner;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class CFBStringScanner extends GenericScanner implements IPredicateRule {

	protected IToken successToken = null;
	protected final char quoteChar;
	
	public CFBStringScanner(IToken successToken, boolean singleQuoteType) {
		if(singleQuoteType) {
			quoteChar = '\''; 
		} else {
			quoteChar = '"';
		}
		this.successToken = successToken;
	}
	
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		return evaluate(scanner, false);
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		boolean success = false;
		beforeScanning(scanner);
		char ch = 0;
		int numCharsRead = 0;
		try {
			if(!resume) {
				ch = read();
				if(ch != quoteChar) {
					unread();
					afterScanning(false);
					return Token.UNDEFINED;
				}
			} else { //Resume behavior
				// Resume mode needs a CFBPartitionScanner that has a CFBFastPartitioner attached.
				CFBPartitionScanner cfbScanner = (CFBPartitionScanner)scanner;
				CFBFastPartitioner partitioner = cfbScanner.getCFBPartitioner();
				ITypedRegion region = partitioner.getPartition(cfbScanner.getCurrentOffset());
				// A region of the default content type is never resumed as a string.
				if(region != null && region.getType().equals(IDocument.DEFAULT_CONTENT_TYPE)) {
					return Token.UNDEFINED;
				}
				if(region != null && !region.getType().equals(successToken.getData().toString())) {
					afterScanning(false); //Region is not of this rule's string type
					return Token.UNDEFINED;
				}
			}
			// End of input ends this loop through ScannerEOFException, which is handled below.
			while((ch = read()) != quoteChar) {
				numCharsRead++;
			}
			if(ch == quoteChar) {
				success = true;
			}
		} catch(ScannerEOFException eofExcp) {
			// An unterminated string still matches at end of input if any character followed the
			// start, e.g. "ab then end of input gives 2 and succeeds, while a lone " fails.
			if(numCharsRead > 0) {
				success = true;
			}
		} catch(Exception e) {
			//Fall Through
		}
		afterScanning(success);
		if(success) {
			return successToken;
		}
		return Token.UNDEFINED;
	}

	@Override
	public IToken getSuccessToken() {
		return successToken;
	}

}
