package com.adobe.editor.common.partition.scanner;

import com.adobe.editor.common.colorization.scanner.CFBDefaultColorTokenScanner;

import java.util.Stack;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Character reading helpers over an ICharacterScanner. Tracks how many characters this call has
 * read so a failed match can be rewound, and keeps quote state current on every read and unread.
 */
public class GenericScanner implements IPartitionScannerEventHandler {

    private int numCharsScanned = 0;
    private ICharacterScanner charScanner;
    protected int lastOffset = -1;

    /*
     * prevChar is used by updateQuoteStack to detect escaped quotes; readBuf
     * collects the characters read so far.
     */
    private int prevChar = 0;
    private StringBuilder readBuf = new StringBuilder();
    /**
     * When false, read and unread leave readBuf untouched and getStringRead returns null.
     */
    boolean readBufenabled = true;
    private int charsSinceLastBookmark = 0;
    private boolean bookmarkSet = false;

    protected QuoteStackManager quoteManager = new QuoteStackManager();

    /**
     * Reads character from char scanner and keeps count of characters so far
     * scanned.
     * 
     * @return char that is read.
     * @throws ScannerEOFException
     *             when character reader cannot read any more characters
     */
    protected char read() throws ScannerEOFException {
        // The character is counted and recorded only when it is not EOF, so numCharsScanned equals
        // the number of real characters to unread.
        int ch = charScanner.read();
        if (ch != -1) {
            numCharsScanned++;
            if (readBufenabled) {
                readBuf.append((char) ch);
            }
            if (bookmarkSet) {
                charsSinceLastBookmark++;
            }
            updateQuoteStack((char) ch, true);
        } else {
            // put back the EOF read before signalling it
            charScanner.unread();
            throw new ScannerEOFException();
        }
        return (char) ch;
    }

    protected void unread() {
        // Never unreads past where this scan began.
        if (numCharsScanned > 0) {
            unread(1);
        }
    }

    protected char lookahead() {
        char ch = 0;
        try {
            ch = read();
            unread();
        } catch (ScannerEOFException e) {
            ch = 0;
        }
        return ch;
    }

    /**
     * Quote state is updated from the character now at the offset, which needs an
     * ICFBCharacterScanner; other scanners leave quote state unchanged by unreads. Always returns
     * 0.
     */
    protected int unread(int count) {
        char ch = 0;
        while (count > 0) {
            charScanner.unread();
            numCharsScanned--;
            if (charScanner instanceof ICFBCharacterScanner) {
                ch = ((ICFBCharacterScanner) charScanner).getCharAtCurrOffset();
            } else {
                ch = 0;
            }
            if (ch != 0) {
                updateQuoteStack(ch, false);
            }
            count--;
            if (bookmarkSet) {
                charsSinceLastBookmark--;
            }
            if (readBufenabled && readBuf.length() > 0) {
                readBuf.setLength(readBuf.length() - 1);
            }
        }
        return count;
    }

    protected void setScanner(ICharacterScanner scanner) {
        this.charScanner = scanner;
    }

    /**
     * @return the character scanner currently in use.
     */
    public final ICharacterScanner getScanner() {
        return charScanner;
    }

    /**
     * Call this method before using any methods in GenericScanner.
     * 
     * @see #afterScanning(boolean)
     * @param scanner
     *            ICharacterScanner instance
     */
    protected void beforeScanning(ICharacterScanner scanner) {
        // Resets per-call state; numCharsScanned counts from here, so revertScanner returns
        // exactly to this point.
        emptyQuoteStack();
        charScanner = scanner;
        numCharsScanned = 0;
        resetReadBuffer();
    }

    /**
     * Call this method in finally block where beforeScanning was previously
     * called.
     * 
     * @param success
     *            the success status of the scanning operation.
     */
    protected void afterScanning(boolean success) {
        // A failed scan is rolled back before lastOffset is taken, so lastOffset is the position
        // after the rollback.
        if (!success) {
            revertScanner();
        }
        if (this.charScanner instanceof ICFBCharacterScanner) {
            ICFBCharacterScanner scanner = (ICFBCharacterScanner) charScanner;
            lastOffset = scanner.getCurrentOffset();
        }
        emptyQuoteStack();
    }

    /**
     * Reverts the character pointer to its original position.
     */
    protected void revertScanner() {
        while (numCharsScanned > 0) {
            unread();
        }
    }

    /**
     * Reads the next java identifier. Stops on first character that is not a
     * java identifier
     * 
     * @return match string upto the point where next non identifier character
     *         is encountered
     * @throws ScannerEOFException
     *             when EOF is reached
     */
    protected String readNextIdentifier() throws ScannerEOFException {
        StringBuilder sb = new StringBuilder();
        char ch = 0;
        // Ends through EOF as an exception if the text ends inside an identifier.
        while (Character.isJavaIdentifierPart(ch = read())) {
            sb.append(ch);
        }
        unread();
        return sb.toString();
    }

    protected char readNextNonSpaceChar(boolean unread) {
        char ch = 0;
        int charsRead = 0;
        try {
            while (Character.isWhitespace(ch = read())) {
                charsRead++;
            }
        } catch (ScannerEOFException e) {
            ch = 0;
        } finally {
            if (charsRead > 0) {
                // Only the whitespace is put back; the returned non-space character stays
                // consumed.
                unread(charsRead);
            }
        }
        return ch;
    }

    protected char readTillNextNonIdentifier(boolean unreadAll) {
        char ch = 0;
        int charsRead = 0;
        try {
            while (Character.isJavaIdentifierPart(ch = read())
                    || Character.isWhitespace(ch)) {
                charsRead++;
            }
            unread();
        } catch (ScannerEOFException e) {
            ch = 0;
        } finally {
            // With unreadAll, the identifier and whitespace characters are also put back.
            if (unreadAll && charsRead > 0) {
                unread(charsRead);
            }
        }
        return ch;
    }

    /**
     * Keeps reading character till it encounters a java identifier character.
     * 
     * @return match string upto the point where next non identifier is
     *         encountered
     * @throws ScannerEOFException
     *             when EOF is reached
     */
    protected String readNextNonIdentifier() throws ScannerEOFException {
        StringBuilder sb = new StringBuilder();
        char ch = 0;
        // The whitespace test reads ch before it is assigned, so on the first pass it sees 0.
        while (!(Character.isWhitespace(ch))
                && !Character.isJavaIdentifierPart(ch = read()) && ch != '\''
                && ch != '"') {
            sb.append(ch);

        }
        unread();
        return sb.toString();
    }

    /**
     * Reads the next String. To be used after starting quote '"' or single
     * quote ''' is found.
     * 
     * @return the characters read while still inside the quotes
     * @throws ScannerEOFException
     *             when EOF is reached
     */
    protected String readNextString(int startingQuote) throws ScannerEOFException {
        StringBuilder sb = new StringBuilder();
        int ch = 0;
        // isInQuotes is checked after the read, so the loop stops on the closing quote, which
        // updates the quote stack.
        while (((ch = read()) != -1) && isInQuotes()) {
            sb.append((char) ch);
        }

        // The closing quote stays consumed; any other stopping character is put back.
        if (ch != startingQuote) {
            unread();
        }
        return sb.toString();
    }

    /**
     * reads all the white spaces and unread the next char after the white spces
     * end.
     * 
     * @return number of white spaces skipped.
     */
    protected int skipWhiteSpaces() {
        try {
            // Reads one character past the whitespace and puts back only that one, so the
            // whitespace stays consumed.
            int ch = read();
            int numWitheSapcesSkipped = 0;
            if (Character.isWhitespace(ch)) {
                numWitheSapcesSkipped++;
                while (Character.isWhitespace(ch = read())) {
                    numWitheSapcesSkipped++;
                }
            }
            unread();
            return numWitheSapcesSkipped;
        } catch (ScannerEOFException e) {
            return 0;
        }
    }

    /**
     * 
     * @param toMatch
     *            the string to match (not case sensitive)
     * @param unreadAlways
     *            pass true to unread matched string always. This method never
     *            unreads when match is found
     * @return true if match is found
     */
    protected boolean matchString(String toMatch, boolean unreadAlways) {
        return matchString(toMatch, unreadAlways, true);
    }

    /**
     * Match the string but keep the caret in original position. That is if
     * string match is successful then continue scanning otherwise unread all
     * the characters that were read previously.
     * 
     * @param toMatch
     *            the string to match(not case sensitive)
     * @param unreadAlways
     *            pass true to unread matched string always. This method never
     *            unreads when match is found
     * @param skipWihiteSpaces
     *            pass true to skip starting white spaces while matching the
     *            string
     * @return true if match successful
     */
    protected boolean matchString(String toMatch, boolean unreadAlways,
            boolean skipWihiteSpaces) {
        int ch = 0;
        boolean success = true;
        // The count is zeroed so the rewind below undoes only this match, including skipped
        // whitespace, then restored so an outer revert still covers earlier reads.
        int oldNumCharsScanned = this.numCharsScanned;
        this.numCharsScanned = 0;
        try {
            if (skipWihiteSpaces) {
                skipWhiteSpaces();
            }
            for (int i = 0; i < toMatch.length(); i++) {
                ch = read();
                ch = Character.toLowerCase(ch);
                // Only the input is lowercased, so toMatch must be given in lower case to match.
                if (ch != toMatch.charAt(i)) {
                    success = false;
                    break;
                }
            }
        } catch (ScannerEOFException e) {
            success = false;
        }
        if (unreadAlways || !success) {
            while (this.numCharsScanned > 0) {
                unread(); // unread the above characters
            }
        }
        this.numCharsScanned = oldNumCharsScanned;
        return success;
    }

    protected String readNextWord() throws ScannerEOFException {
        StringBuilder sb = new StringBuilder();
        char ch = 0;
        while (!Character.isWhitespace(ch = read())) {
            sb.append(ch);
        }
        unread();
        return sb.toString();
    }

    /**
     * Reads upto the next character matching param <code>chr</code>
     * 
     * @param chr
     *            the char to read up to
     * @param allowWithinQuotes
     *            pass true to also stop on <code>chr</code> inside a quoted
     *            string
     * @return the characters read, including the matched char
     */
    protected String readTillNextChar(char chr, boolean allowWithinQuotes)
            throws ScannerEOFException {
        char ch = 0;

        Stack<Character> quoteStack = new Stack<Character>();
        StringBuilder sb = new StringBuilder();
        char lastOpenQuote = 0;

        // Uses its own local quote stack; a quote of the other kind opens a nested level. Without
        // a match it ends only at EOF through the exception.
        while ((ch = read()) != -1) {
            sb.append(ch);
            if (ch == chr && (allowWithinQuotes ? true : quoteStack.isEmpty())) {
                return sb.toString();
            } else if (ch == '\'' || ch == '"') {
                if (lastOpenQuote == ch) {
                    quoteStack.pop();
                    if (!quoteStack.isEmpty()) {
                        lastOpenQuote = quoteStack.peek();
                    } else {
                        lastOpenQuote = 0;
                    }
                } else {
                    quoteStack.push(ch);
                    lastOpenQuote = ch;
                }
            }
        }
        return null;
    }

    protected void emptyQuoteStack() {
        quoteManager.emptyQuoteStack();
    }

    protected void updateQuoteStack(char ch, boolean isRead) {
        quoteManager.updateQuoteStack(ch, prevChar, isRead);
        prevChar = ch;
    }

    protected boolean isInQuotes() {
        return quoteManager.isInQuotes();
    }

    /**
     * 
     * 
     * @param scanner
     *            the ICharacterScanner instance to test
     * @return true if the scanner has reached its EOF.
     */
    public static boolean isEOF(ICharacterScanner scanner) {
        // Peeks one character and steps back unless it was EOF.
        int ch = scanner.read();
        if (ch == ICharacterScanner.EOF) {
            return true;
        }
        scanner.unread();
        return false;
    }

    @Override
    public void beforeScanning() {
        lastOffset = -1;
    }

    @Override
    public void onEndScanning() {
        lastOffset = -1;
        prevChar = 0;
    }

    public void enableReadBuffer(boolean enable) {
        readBufenabled = enable;
    }

    protected void resetReadBuffer() {
        if (readBufenabled) {
            readBuf.setLength(0);
        }
    }

    protected String getStringRead() {
        if (!readBufenabled) {
            return null;
        }
        return readBuf.toString();
    }

    /**
     * Cannot be nested; setting a bookmark replaces the previous one. Use
     * {@link #clearBookmark()} to remove it.
     */
    protected void setBookmark() {
        charsSinceLastBookmark = 0;
        bookmarkSet = true;
    }

    protected void goToLastBookMark() {
        if (!bookmarkSet) {
            return;
        }
        unread(charsSinceLastBookmark);
        clearBookmark();
    }

    protected void clearBookmark() {
        charsSinceLastBookmark = 0;
        bookmarkSet = false;
    }

    public IToken evaluate(ICharacterScanner scanner, boolean resume) {
        if (isEOF(scanner)) {
            return Token.EOF;
        }

        return Token.UNDEFINED;
    }

    /**
     * Returns the char at required offset.
     * 
     * @param relativeOffset
     *            the offset relative to current offset
     * @return returns 0 if the scanner is not a CFBDefaultColorTokenScanner
     */
    public char getChar(int relativeOffset) {
        char ch = 0;
        // Only CFBDefaultColorTokenScanner supports random access; for other scanners this returns
        // 0.
        if (this.charScanner instanceof CFBDefaultColorTokenScanner) {
            CFBDefaultColorTokenScanner scanner = (CFBDefaultColorTokenScanner) charScanner;
            int offset = scanner.getCurrentOffset() + relativeOffset;
            ch = scanner.getCharAtOffset(offset);
        }
        return ch;
    }

    /**
     * 
     * @param relativeOffset
     *            the stating offset relative to current offset
     * @return the first non space character at or before
     *         <code>relativeOffset</code>, or 0 if there is none
     */
    public char getPrevNonSpaceChar(int relativeOffset) {
        char ch = 0;
        if (this.charScanner instanceof CFBDefaultColorTokenScanner) {
            CFBDefaultColorTokenScanner scanner = (CFBDefaultColorTokenScanner) charScanner;
            int offset = scanner.getCurrentOffset() + relativeOffset;
            // Walks backwards down to offset 0 and returns 0 if only whitespace is found.
            for (; offset >= 0; offset--) {
                ch = scanner.getCharAtOffset(offset);
                if (!Character.isWhitespace(ch)) {
                    return ch;
                }
            }
        }
        return 0;
    }

}
