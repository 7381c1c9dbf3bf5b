package com.adobe.editor.css.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.ScannerEOFException;

import java.util.List;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class CSSDefaultScriptScanner extends GenericCSSScanner {

	List<IPredicateRule> cssPartitionRules = null;
	
	/**  
	 * The given rules are tried first; only content none of them matches
	 * is returned as default CSS content.
	 * @param rules
	 */
	public CSSDefaultScriptScanner(List<IPredicateRule> rules)
	{
		this.cssPartitionRules = rules;
		successToken = defaultCSSToken;
	}
	
	/**
	 * Each given rule is tried first with resume false, so default content only covers text none
	 * of them claim.
	 */
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		if( cssPartitionRules != null ) {
			for( IPredicateRule rule: cssPartitionRules ) {
				IToken token = rule.evaluate(scanner, false);
				if( token != Token.UNDEFINED )
					return token;
			}
		}
		return super.evaluate(scanner, resume);
	}
	
	protected void doEvaluate(CFBPartitionScanner cfbScanner, boolean resume)
	{
		success = true;
	}

	/**
	 * An unquoted '@' read as the first char of a run is pushed back so the at-statement rule can
	 * try it; braces and ';' end default content, and are pushed back when content precedes them.
	 */
	protected boolean isValidScriptChar(char ch, char prevChar,
			CFBPartitionScanner scanner) throws ScannerEOFException
	{
		if( ch == '@' && prevChar == (char)0 && !isInQuotes() ) {
			//check for keyword like import or media
			unread();
			return false;
		} else if( (ch == '}' || ch == '{' || ch == ';') && !isInQuotes() ) {
			if( prevChar != (char)0 )
				unread();
			return false;
		}
		return super.isValidScriptChar(ch, prevChar, scanner);
	}
}
