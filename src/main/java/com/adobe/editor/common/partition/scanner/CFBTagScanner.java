/*
 * Recognizes a tag as one partition for the JFace rule-based scanner: both evaluate methods call
 * processTag, which skips whitespace, reads '<' or '</' and a name, checks the name with the
 * subclass's isValidTagName, then reads the rest of the tag with readTillTagClosing and maps the
 * outcome to the success token or UNDEFINED. Subclasses supply name and character checks, handling
 * for text that does not start with '<', and script-tag processing, and may override the empty
 * hooks fired around tags. A quoted style value inside a tag stops the scan and registers this
 * rule with the partition scanner, so a later evaluate with resume set continues from there
 * through readTillTagClosing alone.
 */
package com.adobe.editor.common.partition.scanner;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public abstract class CFBTagScanner extends GenericScanner implements IPredicateRule {

    /**
     * Token returned on a match; built from the tag type given to the constructor and replaceable
     * through setSuccessToken.
     */
    protected IToken successToken = null;

    public CFBTagScanner(String tagType) {
        successToken = new Token(tagType);
    }

    @Override
    public IToken evaluate(ICharacterScanner scanner) {
        if (processTag(scanner, false)) {
            return successToken;
        }
        return Token.UNDEFINED;
    }

    @Override
    public IToken getSuccessToken() {
        return successToken;
    }

    @Override
    public IToken evaluate(ICharacterScanner scanner, boolean resume) {
        if (processTag(scanner, resume)) {
            return successToken;
        }
        return Token.UNDEFINED;
    }

    /**
     * Returns whether a tag partition was matched. Quote escaping is switched off before scanning,
     * and any exception from reading, such as ScannerEOFException, is caught, so afterScanning
     * always receives the final success value.
     */
    protected boolean processTag(ICharacterScanner scanner, boolean resume) {
        boolean success = false;
        quoteManager.setQuoteEscapeAllowed(false);
        beforeScanning(scanner);
        try {
            // On resume no '<' or name is expected; only the remainder of the tag is read from the
            // current position.
            if (resume) {
                // resume
                success = readTillTagClosing(scanner, null);
            } else {
                int whiteSpaceSkipped = skipWhiteSpaces();
                int ch = read();
                boolean isEndTag = true;
                if (ch == '<') {
                    ch = read();
                    if (ch != '/') {
                        isEndTag = false;
                        // not end tag, so we shouldn't
                        // be swallowing the char
                        unread();
                    }

                    // The name is read right after '<' or '</'; a name the subclass rejects leaves
                    // success false.
                    String name = readNextIdentifier();
                    if (isValidTagName(name.toLowerCase())) {
                        // A closing script or style tag preceded by whitespace is not matched
                        // here: the end-tag hook still runs so subclasses can track it, but
                        // success stays false.
                        if (isEndTag && isScriptTagName(name)
                                && whiteSpaceSkipped > 0) {
                            onEndTagEnd(name, scanner);
                            success = false;
                        } else {
                            onStartOfStartTag(scanner);

                            success = readTillTagClosing(scanner, null);
                            if (!isEndTag) {
                                onStartTagEnd(name, scanner);
                            } else {
                                onEndTagEnd(name, scanner);
                            }

                            processScriptTags(name, isEndTag, scanner);

                            // The skipped whitespace was consumed before '<', so the token offset
                            // is moved past it; with two spaces before '<x>' the token start moves
                            // forward by 2 and the partition begins at '<'.
                            if (whiteSpaceSkipped > 0) {
                                int tokenOffset = ((CFBPartitionScanner) scanner)
                                        .getTokenOffset();
                                ((CFBPartitionScanner) scanner)
                                        .setTokenOffset(tokenOffset
                                                + whiteSpaceSkipped);
                            }
                        }
                    }
                } else {
                    // Sampled before processNonTagStart moves the scanner, so it reflects the
                    // state at the start of this scan.
                    boolean insideStartTag = isInsideStartTag(scanner);
                    TagProcessResult ret = processNonTagStart(scanner);
                    // A failed non-tag scan still counts as a match when it began or ended inside
                    // a start tag; a successful one is kept as a match.
                    success = ret.success;
                    if (!ret.success) {
                        if (!insideStartTag) {
                            if (!ret.wasWithinStartTag) {
                                success = ret.success;
                            } else {
                                success = true;
                            }
                        } else {
                            success = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        afterScanning(success);
        return success;
    }

    protected boolean isScriptTagName(String name) {
        return (name.equalsIgnoreCase("script") || name.equalsIgnoreCase("style"));
    }

    /**
     * Receives the tag name already lower-cased by processTag.
     */
    protected abstract boolean isValidTagName(String name);

    /**
     * Reads until an unquoted '>', a character the subclass rejects for this partition (unread,
     * with success), or the opening quote of a style value. Reaching '>' always ends with success,
     * because the '>' goes into sb; it also marks result.wasWithinStartTag and fires
     * onEndOfStartTag.
     */
    protected boolean readTillTagClosing(ICharacterScanner scanner,
            TagProcessResult result) throws Exception {
        StringBuilder sb = new StringBuilder();
        char ch = 0;
        boolean success = false;

        // a quoted value of a style attribute is handed over to the
        // partition scanner to be processed separately
        StringBuilder attributeNameBuffer = new StringBuilder();
        String attribName = null;
        boolean prevNonAttributeNameChar = false;
        boolean quoteStarted = false;

        while ((ch = read()) != -1) {
            if (ch == '>' && !isInQuotes()) {
                if (isInsideStartTag(scanner)) {
                    success = false;
                }
                break;
            }
            if (!isValidCharInPartition(ch, scanner)) {
                unread();
                success = true;
                break;
            }

            // Outside quotes, identifier characters build the current attribute name, any other
            // character marks a break so the next identifier character starts a new name, and '='
            // captures the trimmed name. For ' style = "', the buffer holds style when '='
            // arrives.
            if (!isInQuotes()) {
                quoteStarted = false;
                if (ch == '=') {
                    attribName = attributeNameBuffer.toString().trim();
                    attributeNameBuffer.setLength(0);
                } else if (!Character.isJavaIdentifierPart(ch)) {
                    prevNonAttributeNameChar = true;
                    continue;
                } else {
                    if (prevNonAttributeNameChar) {
                        attributeNameBuffer.setLength(0);
                    }
                    attributeNameBuffer.append(ch);
                }
            } else {
                // now we are in quote
                if (!quoteStarted && "style".equals(attribName)
                        && scanner instanceof CFBPartitionScanner) {
                    if (isKeyValuePairPresent(ch)) {
                        ((CFBPartitionScanner) scanner)
                                .setStyleAttributeValueStarted(true);
                    }
                    unread(); // unread the quote
                    attribName = null;
                    attributeNameBuffer.setLength(0);
                    ((CFBPartitionScanner) scanner).setResumeLastRule(this);
                    ((CFBPartitionScanner) scanner).setStyleValueQuoteChar(ch);
                    ((CFBPartitionScanner) scanner)
                            .setStyleQuoteCharOffset(((CFBPartitionScanner) scanner)
                                    .getCurrentOffset());
                    success = true;
                    break;
                }
                quoteStarted = true;
            }
            // Reached for every character except non-identifier ones outside quotes, which skip it
            // through continue.
            prevNonAttributeNameChar = false;
        }
        if (ch == '>') {
            sb.append(ch);
        }
        if (!success) {
            if (sb.length() > 0) {
                success = true;
            }
        }

        if (ch == '>') {
            if (result != null) {
                result.wasWithinStartTag = true;
            }
            onEndOfStartTag(scanner);
        }
        return success;
    }

    /**
     * True if walking back over whitespace and quote characters meets '=' first, or else if a ':'
     * appears before the next matching quote. Each backward step is unread, read, unread, a net
     * move of one, undone afterwards by as many reads; the forward scan is undone by readCount
     * unreads. End of input while walking back ends the walk.
     */
    private boolean isKeyValuePairPresent(char quote) {
        char ch = '=';
        int readCount = 0;
        int unreadCount = 0;
        boolean result = false;

        // Walk back over whitespace and quotes to see whether an '='
        // precedes the quote, then restore the position
        do {
            unread();
            try {
                ch = read();
            } catch (ScannerEOFException e) {
                result = false;
                break;
            }
            unread();
            unreadCount++;
        } while ((Character.isWhitespace(ch) || ch == '=' || ch == quote)
                && ch != '=');

        for (int i = 0; i < unreadCount; i++) {
            try {
                read();
            } catch (ScannerEOFException e) {
                CFLanguageServerGateway.logException(e);
            }
        }

        if (ch == '=') { // the quote directly follows an '='
            return true;
        }

        // With no '=' before the quote, the value is scanned forward to the closing quote; a ':'
        // found first, as in "color:red", gives true, as does nothing else.
        do {
            try {
                ch = read();
                readCount++;
                if (ch == ':') {
                    result = true;
                    break;
                }
            } catch (ScannerEOFException e) {
                result = false;
                break;
            }
        } while (ch != quote);

        for (int i = 0; i < readCount; i++) {
            unread();
        }

        return result;
    }

    protected abstract void processScriptTags(String tagName, boolean isEndTag,
            ICharacterScanner scanner);

    /**
     * Called when the text after skipped whitespace does not start with '<'; its success and
     * wasWithinStartTag flags, together with whether scanning began inside a start tag, decide the
     * match.
     */
    protected abstract TagProcessResult processNonTagStart(
            ICharacterScanner scanner) throws Exception;

    protected void setSuccessToken(IToken successToken) {
        this.successToken = successToken;
    }

    /**
     * Returning false makes readTillTagClosing unread the character and end the partition with
     * success.
     */
    protected abstract boolean isValidCharInPartition(char ch,
            ICharacterScanner scanner);

    /**
     * Defaults to false; an override changes how processTag treats a failed non-tag scan.
     */
    protected boolean isInsideStartTag(ICharacterScanner scanner) {
        return false;
    }

    /**
     * These hooks do nothing by default; processTag calls onStartOfStartTag before reading the tag
     * body and onStartTagEnd or onEndTagEnd after it, and readTillTagClosing calls onEndOfStartTag
     * on '>'.
     */
    protected void onStartOfStartTag(ICharacterScanner scanner) {

    }

    protected void onEndOfStartTag(ICharacterScanner scanner) {

    }

    protected void onStartTagEnd(String tagName, ICharacterScanner scanner) {

    }

    protected void onEndTagEnd(String tagName, ICharacterScanner scanner) {

    }
}
