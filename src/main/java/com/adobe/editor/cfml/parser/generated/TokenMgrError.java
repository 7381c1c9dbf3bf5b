package com.adobe.editor.cfml.parser.generated;

/**
 * Lexical error of the CFML token manager. The position of the error is kept in public fields,
 * which the parser's error recovery reads to back the input up.
 */
public class TokenMgrError extends Error
{
    private static final long serialVersionUID = 1L;

    /** Lexical error occurred. */
    static final int LEXICAL_ERROR = 0;

    /** An attempt was made to create a second instance of a static token manager. */
    static final int STATIC_LEXER_ERROR = 1;

    /** Tried to change to an invalid lexical state. */
    static final int INVALID_LEXICAL_STATE = 2;

    /** Detected (and bailed out of) an infinite loop in the token manager. */
    static final int LOOP_DETECTED = 3;

    /** One of the four constants above. */
    int errorCode;

    /** 1-based line and column of the character the lexer could not match. */
    public int errorLine = -1;
    /**
     * Both stay -1, and errorAfter stays empty, when the error is made without a position.
     */
    public int errorColumn = -1;

    /** The text read since the start of the token, before the failing character. */
    public String errorAfter = "";

    protected static final String addEscapes(String str)
    {
        StringBuilder retval = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            switch (ch) {
            case 0:
                continue;
            case '\b':
                retval.append("\\b");
                continue;
            case '\t':
                retval.append("\\t");
                continue;
            case '\n':
                retval.append("\\n");
                continue;
            case '\f':
                retval.append("\\f");
                continue;
            case '\r':
                retval.append("\\r");
                continue;
            case '\"':
                retval.append("\\\"");
                continue;
            case '\'':
                retval.append("\\\'");
                continue;
            case '\\':
                retval.append("\\\\");
                continue;
            default:
                if (ch < 0x20 || ch > 0x7e) {
                    String s = "0000" + Integer.toString(ch, 16);
                    retval.append("\\u" + s.substring(s.length() - 4, s.length()));
                } else {
                    retval.append(ch);
                }
            }
        }
        return retval.toString();
    }

    protected static String LexicalError(boolean EOFSeen, int lexState, int errorLine, int errorColumn, String errorAfter, int curChar)
    {
        // At end of input no character is shown; otherwise it appears escaped and as its decimal
        // code.
        return "Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
                + (EOFSeen ? "<EOF> " : ("\"" + addEscapes(String.valueOf((char) curChar)) + "\"") + " (" + curChar + "), ")
                + "after : \"" + addEscapes(errorAfter) + "\"";
    }

    public TokenMgrError()
    {
    }

    public TokenMgrError(String message, int reason)
    {
        super(message);
        errorCode = reason;
    }

    public TokenMgrError(boolean EOFSeen, int lexState, int errorLine, int errorColumn, String errorAfter, int curChar, int reason)
    {
        // this(...) must come first, so the position fields are set only after the message is
        // built.
        this(LexicalError(EOFSeen, lexState, errorLine, errorColumn, errorAfter, curChar), reason);
        this.errorLine = errorLine;
        this.errorColumn = errorColumn;
        this.errorAfter = errorAfter;
    }
}
