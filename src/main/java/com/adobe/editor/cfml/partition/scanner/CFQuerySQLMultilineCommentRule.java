package com.adobe.editor.cfml.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.MultilineCommentRule;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class CFQuerySQLMultilineCommentRule extends MultilineCommentRule {

	public CFQuerySQLMultilineCommentRule(String startSequence, String endSequence,
			IToken token, CFBPartitionScanner partitionScanner) {		
		super(startSequence, endSequence, token, partitionScanner, false);
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		if((partitionScanner instanceof CFMLPartitionScanner) && 
				((CFMLPartitionScanner)partitionScanner).isInCFQueryBlock()){
			return super.evaluate(scanner, resume);
		}
		return Token.UNDEFINED;
	}	

}
