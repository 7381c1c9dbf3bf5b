package com.adobe.editor.common.partition.scanner;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Block comment rule that does not match inside quotes and can count nested comment starts when
 * nesting is allowed.
 */
public class MultilineCommentRule extends MultiLineRule implements
        IPartitionScannerEventHandler {

    protected CFBPartitionScanner partitionScanner = null;
    private int nestedComments = 0;
    private boolean isResume = false;
    private int resumeEndOffset = 0;
    private boolean nestingAllowed = false;

    public MultilineCommentRule(String startSequence, String endSequence,
            IToken token, CFBPartitionScanner partitionScanner,
            boolean nesting) {
        super(startSequence, endSequence, token);
        this.partitionScanner = partitionScanner;
        nestingAllowed = nesting;
    }

    @Override
    public IToken evaluate(ICharacterScanner scanner, boolean resume) {
        CFBPartitionScanner cfbScanner = null;

        // Falls back to the scanner given at construction when the caller's scanner is not a
        // CFBPartitionScanner.
        if (scanner instanceof CFBPartitionScanner) {
            cfbScanner = (CFBPartitionScanner) scanner;
        } else {
            cfbScanner = partitionScanner;
        }

        // A comment opener inside a quoted string is part of the string, not a comment.
        if (cfbScanner.isInQuotes()) {
            return Token.UNDEFINED;
        }

        return super.evaluate(cfbScanner, resume);
    }

    /**
     * Finds the next comment start within the specified range, and returns true
     * or false depending on whether or not the comment start was found. The
     * scanner is reset to the location it started at.
     */
    @SuppressWarnings("unused")
    private boolean findNextCommentStart(CFBPartitionScanner scanner,
            int endOffset) {
        int c = 0;
        int oldScannerOffset = scanner.getCurrentOffset();
        boolean matchFound = false;
        while ((scanner.getCurrentOffset() < endOffset)
                && (c = scanner.read()) != ICharacterScanner.EOF) {
            if (c == fStartSequence[0]) {
                if (sequenceDetected(scanner, fStartSequence, (char) c, false,
                        1)) {
                    matchFound = true;
                    break;
                }
            }
        }
        // Rewinds by offset, restoring the scanner to where the search began.
        while (scanner.getCurrentOffset() > oldScannerOffset) {
            scanner.unread();
        }
        return matchFound;
    }

    /**
     * Continues to read in new characters until the end sequence is detected
     * or appropriate resume offset is reached.
     */
    @SuppressWarnings("unused")
    private IToken readTillCommentEnd(ICharacterScanner scanner, int c) {
        this.partitionScanner.setInComment(true);
        // Steps back so that c is read again by sequenceDetected as the first character to test.
        scanner.unread();
        int startIndex = 0;
        while (c != ICharacterScanner.EOF) {
            // Checks for sequence detected so it knows when to advance. If the
            // end sequence
            // is located, we simply break.
            if (sequenceDetected(scanner, fEndSequence, (char) c, false,
                    startIndex)) {
                if (!nestingAllowed) {
                    break;
                } else {
                    // On a resume with a known end offset, only end sequences at or past that
                    // offset end the comment; nesting counts are not used.
                    if (isResume && resumeEndOffset > 0) {
                        // We're resuming to try to find the resume end offset
                        if (this.partitionScanner.getCurrentOffset() >= resumeEndOffset) {
                            break;
                        }
                    } else {
                        --this.nestedComments;
                        // stop once the outermost comment is closed
                        if (this.nestedComments <= 0) {
                            break;
                        }
                    }
                }
            }

            if (nestingAllowed) {
                if (sequenceDetected(scanner, fStartSequence, (char) c,
                        fBreaksOnEOF, startIndex)) {
                    ++this.nestedComments;
                }
            }
            c = scanner.read();
            // After the first pass c is already read, so matching starts at the second sequence
            // character.
            if (startIndex == 0) {
                startIndex = 1;
            }
        }
        this.partitionScanner.setInComment(false);
        return fToken;
    }

    /**
     * Detects a character sequence in the given
     * {@linkplain ICharacterScanner character scanner}, starting with the
     * sequence character at <code>startIndex</code>. When
     * <code>currChar</code> is not 0 it must match the first character of the
     * sequence. If the sequence does not match, the characters read by this
     * method are unread.
     * 
     * @param scanner
     *            the character scanner
     * @param sequence
     *            the character sequence
     * @param currChar
     *            the character already read, or 0
     * @param eofAllowed
     *            indicated whether EOF terminates the pattern
     * @param startIndex
     *            index of the first sequence character to read
     * @return <code>true</code> if the character sequence has been detected,
     *         <code>false</code> otherwise
     */
    protected boolean sequenceDetected(ICharacterScanner scanner,
            char[] sequence, char currChar, boolean eofAllowed, int startIndex) {
        // When currChar is given, its mismatch with the first sequence character fails without
        // reading anything.
        if (currChar != 0) {
            if (currChar != sequence[0])
                return false;
        }
        int c;
        for (int i = startIndex; i < sequence.length; i++) {
            c = scanner.read();
            if (c == ICharacterScanner.EOF && eofAllowed) {
                return true;
            } else if (c != sequence[i]) {
                // Non-matching character detected, rewind the scanner back
                // to the start.
                scanner.unread();
                // Unreads the matched characters too, so the scanner returns to where this call
                // began.
                for (int j = i - 1; j >= startIndex; j--) {
                    scanner.unread();
                }
                return false;
            }
        }

        return true;
    }

    @Override
    protected boolean sequenceDetected(ICharacterScanner scanner,
            char[] sequence, boolean eofAllowed) {
        // Index 1 because the caller has already consumed the first sequence character.
        return sequenceDetected(scanner, sequence, (char) 0, eofAllowed, 1);
    }

    @Override
    public void onEndScanning() {
        this.nestedComments = 0;
    }

    @Override
    public void beforeScanning() {
        this.nestedComments = 0;
    }
}
