/*
 * Tracks whether the scanner is inside a single- or double-quoted string as characters are read
 * and unread. A quote of the open kind closes the string, a quote with none open opens one, and a
 * different quote inside an open string is ignored, so these paths keep at most one entry on the
 * stack. Nothing changes while inComments is set.
 */
package com.adobe.editor.common.partition.scanner;

import java.util.Stack;

public class QuoteStackManager {

    Stack<Character> quoteStack = new Stack<Character>();
    private char lastOpenQuote = 0;
    private boolean quoteEscapeAllowed = false;
    private boolean inComments = false;

    public void emptyQuoteStack() {
        quoteStack.clear();
        lastOpenQuote = 0;
    }

    /**
     * isRead is false when the character is being unread; a matching quote then toggles the state
     * back, so unreading the opening quote of 'a' leaves no string open. With escapes allowed, a
     * read quote after a backslash that matches the open quote is skipped.
     */
    void updateQuoteStack(char ch, int prevChar, boolean isRead) {
        if (isInComments()) {
            return;
        }
        if (ch == '\'' || ch == '"') {
            if (isRead) {
                if (quoteEscapeAllowed) {
                    if (prevChar == '\\' && (ch == lastOpenQuote)) {
                        return;
                    }
                }
                if (lastOpenQuote == ch) {
                    quoteStack.pop();
                    if (!quoteStack.isEmpty()) {
                        lastOpenQuote = quoteStack.peek().charValue();
                    } else {
                        lastOpenQuote = 0;
                    }
                } else if (lastOpenQuote == 0) {
                    quoteStack.push(ch);
                    lastOpenQuote = ch;
                }
            } else {
                if (lastOpenQuote == ch || lastOpenQuote == 0) {
                    if (quoteStack.isEmpty()) {
                        quoteStack.push(ch);
                        lastOpenQuote = ch;
                    } else {
                        quoteStack.pop();
                        if (!quoteStack.empty()) {
                            lastOpenQuote = quoteStack.peek();
                        } else {
                            lastOpenQuote = 0;
                        }
                    }
                }
            }
        }
    }

    boolean isInQuotes() {
        return !quoteStack.isEmpty();
    }

    public boolean isQuoteEscapeAllowed() {
        return quoteEscapeAllowed;
    }

    public void setQuoteEscapeAllowed(boolean quoteEscapeAllowed) {
        this.quoteEscapeAllowed = quoteEscapeAllowed;
    }

    public boolean isInComments() {
        return inComments;
    }

    public void setInComments(boolean inComments) {
        this.inComments = inComments;
    }
}
