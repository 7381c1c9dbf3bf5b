/*
 * Matches an end-of-line comment that starts with the given sequence, but never while the
 * partition scanner reports an open quote, so a comment marker inside a string remains part of the
 * string.
 */
package com.adobe.editor.common.partition.scanner;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class SingleLineCommentRule extends EndOfLineRule {

    protected CFBPartitionScanner partitionScanner = null;

    public SingleLineCommentRule(String startSequence, IToken token,
            CFBPartitionScanner partitionScanner) {
        super(startSequence, token);
        this.partitionScanner = partitionScanner;
    }

    @Override
    public IToken evaluate(ICharacterScanner scanner, boolean resume) {
        if (this.partitionScanner.isInQuotes()) {
            return Token.UNDEFINED;
        }
        // The in-comment flag is set only for the duration of the match attempt by the superclass.
        this.partitionScanner.setInComment(true);
        IToken result = super.evaluate(scanner, resume);
        this.partitionScanner.setInComment(false);

        return result;
    }
}
