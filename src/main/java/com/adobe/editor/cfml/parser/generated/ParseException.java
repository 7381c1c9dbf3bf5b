/*
 * Describes a parse or wrapped compile error through two token positions: errorToken, where the
 * failure is reported, and currentToken, the last token the parser accepted. Related errors are
 * collected as annotations and rendered by getDetail as an HTML list, while token text is escaped
 * for display through add_escapes and escapeChar. The static wrap methods turn any exception plus
 * a node position into a ParseException, reusing an existing one or wrapping others in
 * CompilerExceptionWrapper.
 */
package com.adobe.editor.cfml.parser.generated;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

public class ParseException
    extends RuntimeException
{
    /**
     * Reported position; getLine and getColumn return -1 while it is null, and patchPagePosition
     * only fills it if it is still unset.
     */
    protected Token errorToken = null;
    /**
     * Only the token-sequence constructor sets this, to the last successfully consumed token.
     */
    protected Token currentToken=null;
    private File pageFile;
    private Vector annotations = null;
    public String snippet = null;
      /**
       * Used by the generated parser. The error token is the one following
       * the last successfully consumed token.
       */
    ParseException(Token errorTokenVal,
        int expectedTokenSequencesVal[][],
        String tokenImageVal[])
    {
        this();
        if(errorTokenVal != null)
        {
            // The passed token is the last one consumed, so the failure is pinned to its
            // successor; a null token leaves both positions null.
            currentToken = errorTokenVal;
            errorToken = errorTokenVal.next;
        }
        // token kind 1 is a start tag
        if(errorToken != null && errorToken.kind == CFMLParserConstants.STAGO)
        {
            // An unexpected start tag also gets its own annotation, which getDetail then lists.
            addAnnotation(new UnexpectedStartTagException(errorToken));
        }
    }

    protected ParseException(Token errorToken)
    {
        this();
        this.errorToken = errorToken;
    }
    
    ParseException()
    {
    }

    public ParseException(String message)
    {
        super(message);
    }

    private ParseException(Exception ex, SimpleNode n)
    {
        super(ex);
        this.errorToken = n.getStartToken();
        patchPagePosition(n);
    }

    /**
     * Returns the escaped text of the error token.
     */
    public String getTokenText()
    {
        if(errorToken != null)
        {
            return add_escapes(errorToken.image);
        }
        else
        {
            // Already HTML-escaped, so the placeholder shows as angle brackets when the text is
            // rendered as HTML.
            return "&lt;unknown parse element&gt;";
        }
    }


    /**
     * @return line number for this parsing or runtime error.
     */
    public int getLine()
    {
        if(errorToken != null)
        {
            return errorToken.getBeginLine();
        }
        else
        {
            return -1;
        }
    }


    public int getColumn()
    {
        if(errorToken != null)
        {
            return errorToken.getBeginColumn();
        }
        else
        {
            return -1;
        }
    }

    /*
     * Returns the text of 'currentToken'.
     */
    public String getKnownText()
    {
        if(currentToken != null)
        {
            return add_escapes(currentToken.image);
        }
        else
        {
            return "&lt;unknown&gt;";
        }
    }


    /**
     * Returns the line number of 'currentToken'
     */
    public int getKnownLine()
    {
        if(currentToken != null)
        {
            return currentToken.getBeginLine();
        }
        else
        {
            return -1;
        }
    }


    /**
     * Returns the column number of 'currentToken'
     */
    public int getKnownColumn()
    {
        if(currentToken != null)
        {
            return currentToken.getBeginColumn();
        }
        else
        {
            return -1;
        }
    }


    public Token _getErrorToken()
    {
        return errorToken;
    }

    public void _setPageFile(File pageFile)
    {
        this.pageFile = pageFile;
    }

    public File _getPageFile()
    {
        return pageFile;
    }

    /**
     * Returns any secondary compilation errors relevant to this error, as html
     */
    public String getDetail()
    {
        // Recurses through each annotation, appending its message when present and then its own
        // detail, so one annotation with message X and no annotations of its own yields
        // <ul>X</ul>.
        if(annotations != null)
        {
            StringBuffer result = new StringBuffer();
            // The opening list tag here must stay paired with the closing tag below.
            result.append("<ul>");
            int count = annotations.size();
            for(int i = 0; i < count; i++)
            {
                ParseException nextAnnotation = (ParseException) annotations.elementAt(i);
                if(nextAnnotation.getMessage() != null)
                    result.append(nextAnnotation.getMessage());
                result.append(nextAnnotation.getDetail());
            }
            result.append("</ul>");
            return result.toString();
        }
        else
        {
            return "";
        }
    }

    /**
     * Add an annotation to this error
     */
    void addAnnotation(ParseException annotation)
    {
        // Created lazily, so an error that never gets an annotation keeps a null list and
        // getDetail returns an empty string.
        if(annotations == null)
        {
            annotations = new Vector();
        }
        annotations.add(annotation);
    }

    /**
     * Inner rather than static, so each instance is created through an enclosing ParseException,
     * as the token-sequence constructor does with this.
     */
    public class UnexpectedStartTagException
        extends ParseException
    {
        UnexpectedStartTagException(Token startToken)
        {
            super(startToken);
        }
    }

    public class StartAnnotations
        extends ParseException
    {
        StartAnnotations()
        {
        }
    }




    public void setSnippet(String s)
    {
        snippet = s;
    }

    public void setStartToken(Token t)
    {
        errorToken = t;
    }
    
    public void patchPagePosition(Node n, Token t)
    {
        // The first known position wins: a later call never overwrites a token already set, so
        // wrapping an exception again at an outer node keeps the position it already had.
        if(errorToken == null)
            errorToken = t;
    }
    
    public void patchPagePosition(SimpleNode n)
    {
        patchPagePosition(n, n.getStartToken());
    }
    
    /**
     * Used to convert raw characters to their escaped version
     * when these raw version cannot be used as part of an ASCII
     * string literal.
     */
    public static String add_escapes(String str)
    {
        // str must not be null; for example a<b becomes a&lt;b.
        StringBuffer retval = new StringBuffer();
        for(int i = 0; i < str.length(); i++)
        {
            retval.append(escapeChar(str.charAt(i)));
        }
        return retval.toString();
    }

    public static String escapeChar(char curChar)
    {
        String result;
        switch(curChar)
        {

        case 0x8:
            result = "\\b";
            break;

        case 0x9:
            result = "\\t";
            break;
        case 0xa:
            result = "\\n";
            break;
        case 0xc:
            result = "\\f";
            break;
        case 0xd:
            result = "\\r";
            break;
        case '"':
            result = "\\\"";
            break;
        case '\'':
            result = "\\'";
            break;
        case '\\':
            result = "\\\\";
            break;
        // Angle brackets become HTML entities rather than backslash escapes, so the escaped text
        // can be placed in HTML output.
        case '>':
            result = "&gt;";
            break;
        case '<':
            result = "&lt;";
            break;
        default:
            // Characters below 0x20 or above 0x7e become a backslash-u escape with four hex
            // digits: 0xe9 gives 0000e9, whose last four characters yield u00e9.
            if((curChar < 0x20) || (curChar > 0x7e))
            {
                String s = "0000" + Integer.toString(curChar, 16);
                result = "\\u" + s.substring(s.length() - 4, s.length());
            }
            else
            {
                result = String.valueOf(curChar);
            }
            break;
        }
        return result;
    }

    public static ParseException wrap(Exception ex, SimpleNode n)
    {
        return wrap(ex, n, n.getStartToken());
    }
    
    public static ParseException wrap(Exception ex, Node n, Token t)
    {
        ParseException result;
        // An existing ParseException is returned as the same object with its position filled in
        // only if missing; any other exception becomes a CompilerExceptionWrapper positioned at t.
        if(ex instanceof ParseException)
        {
            result = (ParseException) ex;
            result.patchPagePosition(n, t);
        }
        else
        {
            result = new CompilerExceptionWrapper(ex, n, t);
        }
        return result;
    }

    public static class CompilerExceptionWrapper
        extends ParseException
    {
        private Throwable t;

        /**
         * Uses the no-argument superclass constructor, so getMessage returns null and callers read
         * the wrapped class name, message and stack trace through the getters below.
         */
        CompilerExceptionWrapper(Exception t, Node n, Token errorToken)
        {
            this.t = t;
            this.errorToken = errorToken;
        }

        public String getWrappedClassName()
        {
            return t.getClass().getName();
        }

        public String getWrappedMessage()
        {
            return t.getMessage();
        }

        public String getWrappedStackTrace()
        {
            // Prints the wrapped throwable's full stack trace into an in-memory writer and returns
            // it as text.
            StringWriter w = new StringWriter();
            PrintWriter p = new PrintWriter(w);
            t.printStackTrace(p);
            return w.toString();
        }
    }

    public Token getCurrentToken()
    {
        return currentToken;
    }
}
