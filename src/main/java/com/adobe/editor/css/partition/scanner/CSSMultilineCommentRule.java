package com.adobe.editor.css.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.MultilineCommentRule;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class CSSMultilineCommentRule extends MultilineCommentRule implements
		IPredicateRule {

	public CSSMultilineCommentRule(String startSequence, String endSequence,
			IToken token, CFBPartitionScanner partitionScanner) 
	{
		super(startSequence, endSequence, token, partitionScanner, false);
	}

	/**
	 * Comments are only matched inside a CSS script block; elsewhere this rule never applies.
	 */
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		if( partitionScanner.isInCSSScriptBlock() ) {
			return super.evaluate(scanner, resume);
		}
		return Token.UNDEFINED;
	}

}
