/*
 * Limits the inherited single-line comment rule to cfscript content: it delegates to
 * SingleLineCommentRule only when the partition scanner given at construction is a
 * CFMLPartitionScanner inside a cfscript block, and otherwise returns Token.UNDEFINED.
 */
package com.adobe.editor.cfml.partition.scanner;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.SingleLineCommentRule;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class CFScriptSinglelineCommentRule extends SingleLineCommentRule
{
    public CFScriptSinglelineCommentRule(String startSequence, IToken token, CFBPartitionScanner partitionScanner)
    {
        super(startSequence, token, partitionScanner);
    }
    
    public IToken evaluate(ICharacterScanner scanner, boolean resume)
    {
    	// The check uses the stored partition scanner, not the scanner argument.
    	if(partitionScanner instanceof CFMLPartitionScanner)
        {
        	if(((CFMLPartitionScanner)partitionScanner).isInCFScriptBlock())
        		return super.evaluate(scanner, resume);
        }
    	return Token.UNDEFINED;
    }
}
