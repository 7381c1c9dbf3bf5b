package com.adobe.editor.cfml.parser.generated;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

/**
 * The character stream of the CFML parser. The whole input is read at construction, so any offset
 * can be read again: the parser's error recovery backs up to earlier tokens, and the formatter
 * reads characters by absolute offset. Lines and columns are 1-based; in the columns of
 * getBeginColumn, getEndColumn and getColumn a tab counts as the editor's tab width, while the
 * "actual" columns are 0-based offsets into the input and the raw column counts a tab as one.
 */
public class ASCII_CharStream implements CharStream
{
    /** Offset in the buffer where the input starts; the buffer is never shifted. */
    public int bufPosResetAt = 0;

    private char[] buffer;
    private int length;
    /** Offset of the first character of each line; line n starts at lineStarts[n - 1]. */
    private int[] lineStarts;
    private int lineCount;
    /** Offset of the last character read, -1 before the first read. */
    private int bufpos = -1;
    private int tokenBegin = 0;
    private final int tabWidth;

    public ASCII_CharStream(Reader reader)
    {
        // Read once; a later change of the gateway's tab width doesn't affect this stream.
        tabWidth = CFLanguageServerGateway.getDefault().getTabWidth();
        char[] buf = new char[4096];
        int n = 0;
        try {
            int read;
            while ((read = reader.read(buf, n, buf.length - n)) != -1) {
                n += read;
                // The buffer doubles (4096, 8192, ...) when it fills, so read is never asked for 0
                // characters, which would return 0 and loop forever.
                if (n == buf.length) {
                    buf = Arrays.copyOf(buf, buf.length * 2);
                }
            }
        } catch (IOException e) {
            // The characters read before the failure are kept and parsed.
            CFLanguageServerGateway.logException(e);
        }
        buffer = buf;
        length = n;
        lineStarts = new int[16];
        lineCount = 1;
        for (int i = 0; i < n; i++) {
            char c = buf[i];
            // "\n", a lone "\r" and "\r\n" (counted at its "\n") each end a line; "a\r\nb" gives
            // lines starting at 0 and 3.
            if (c == '\n' || (c == '\r' && (i + 1 >= n || buf[i + 1] != '\n'))) {
                if (lineCount == lineStarts.length) {
                    lineStarts = Arrays.copyOf(lineStarts, lineCount * 2);
                }
                // A trailing line end adds a last, empty line that starts at length.
                lineStarts[lineCount++] = i + 1;
            }
        }
    }

    public char readChar() throws IOException
    {
        // After dispose the buffer is null, and reads fail just as at the end of input.
        if (buffer == null || bufpos + 1 >= length) {
            throw new IOException("end of input");
        }
        return buffer[++bufpos];
    }

    public char BeginToken() throws IOException
    {
        try {
            char c = readChar();
            tokenBegin = bufpos;
            return c;
        } catch (IOException e) {
            // At the end of input, tokenBegin points at the last character, or at 0 when nothing
            // was read.
            tokenBegin = Math.max(bufpos, 0);
            throw e;
        }
    }

    public void backup(int amount)
    {
        bufpos -= amount;
    }

    public void backup()
    {
        backup(1);
    }

    /** The next read starts at the token's first character, or after its last one. */
    public void backup(Token errToken, boolean isQuotedStringLiteral)
    {
        if (isQuotedStringLiteral) {
            // bufpos at the end offset makes the next read the character after the literal; the
            // start offset minus 1 makes it the token's first character.
            bufpos = errToken.actualEndColumnOffset;
        } else {
            bufpos = errToken.actualStartColumnOffset - 1;
        }
    }

    /** The character at the offset becomes the last one read. */
    public void backupToActualOffset(int offset)
    {
        // -1 makes the next read offset 0; offsets past the end stop at the last character.
        bufpos = Math.max(-1, Math.min(offset, length - 1));
    }

    public String GetImage()
    {
        // Empty when bufpos has been backed up to before the token's start.
        if (bufpos < tokenBegin) {
            return "";
        }
        return new String(buffer, tokenBegin, bufpos - tokenBegin + 1);
    }

    public char[] GetSuffix(int len)
    {
        char[] ret = new char[len];
        // The last len characters read, ending at bufpos.
        System.arraycopy(buffer, bufpos - len + 1, ret, 0, len);
        return ret;
    }

    /** The character at an absolute offset, or -1 outside the input. */
    public int getCharAt(int offset)
    {
        if (buffer == null || offset < 0 || offset >= length) {
            return -1;
        }
        return buffer[offset];
    }

    /** Offset of the first character of a 1-based line. */
    public int getLineOffset(int line)
    {
        // Lines below 1 give 0, and lines after the last give length.
        if (line < 1) {
            return 0;
        }
        if (line > lineCount) {
            return length;
        }
        return lineStarts[line - 1];
    }

    private int lineOf(int offset)
    {
        int i = Arrays.binarySearch(lineStarts, 0, lineCount, offset);
        return i >= 0 ? i + 1 : -i - 1;
    }

    private int columnOf(int offset)
    {
        int column = 1;
        for (int i = lineStarts[lineOf(offset) - 1]; i < offset && i < length; i++) {
            // Each tab adds the full width, not up to the next tab stop; with width 4, the x in
            // "\tx" is at column 5.
            column += buffer[i] == '\t' ? tabWidth : 1;
        }
        return column;
    }

    private int rawColumnOf(int offset)
    {
        // Line-relative, counting a tab as one character.
        return offset - lineStarts[lineOf(offset) - 1] + 1;
    }

    public int getBeginLine()
    {
        return lineOf(tokenBegin);
    }

    public int getBeginColumn()
    {
        return columnOf(tokenBegin);
    }

    public int getEndLine()
    {
        // Before the first read bufpos is -1, so it is clamped to offset 0.
        return lineOf(Math.max(bufpos, 0));
    }

    public int getEndColumn()
    {
        return columnOf(Math.max(bufpos, 0));
    }

    public int getBeginOffset()
    {
        return tokenBegin;
    }

    public int getActualBeginColumn()
    {
        return tokenBegin;
    }

    public int getActualEndColumn()
    {
        return bufpos;
    }

    public int getColumn()
    {
        return getEndColumn();
    }

    public int getLine()
    {
        return getEndLine();
    }

    /** Raw 1-based column of the first character of the current token. */
    public int getActualLineColumnNumber()
    {
        return rawColumnOf(tokenBegin);
    }

    /** Raw 1-based column of the last character read. */
    public int getSemanticColumn()
    {
        return rawColumnOf(Math.max(bufpos, 0));
    }

    public void dispose()
    {
        buffer = null;
        // A single line starting at 0 keeps lineOf and getLineOffset working on the emptied
        // stream.
        lineStarts = new int[] { 0 };
        lineCount = 1;
        length = 0;
    }
}
