/*
 * Supplies error and comment collection for the CSS parser that extends it. startParsing runs the
 * grammar's Start rule and turns a ParseException or TokenMgrError into a ParserError with a line
 * and column. The token manager calls commonTokenAction on each token and calls onCommentStart and
 * onCommentEnd around each comment. These callbacks fill in absolute offsets and build the comment
 * list.
 */
package com.adobe.editor.css.parser;

import com.adobe.editor.common.ParserError;
import com.adobe.editor.css.parser.generated.ASTStart;
import com.adobe.editor.css.parser.generated.CSSParser;
import com.adobe.editor.css.parser.generated.CSSParserTokenManager;
import com.adobe.editor.css.parser.generated.ParseException;
import com.adobe.editor.css.parser.generated.Token;
import com.adobe.editor.css.parser.generated.TokenMgrError;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the generated CSS parser. Collects syntax errors and comments.
 */
public abstract class CSSBaseParser
{
	/** Maintains all the syntax error that are found during the parsing process */
    private List<ParserError> syntaxErrors = null;

    public ASTStart startParsing()
    {
        // Reset on every call, so getSyntaxErrors returns null before the first call and only the
        // latest run's errors after it.
        syntaxErrors = new ArrayList<ParserError>();

        // The casts require the concrete subclass to be CSSParser; the token manager is linked to
        // this parser before parsing starts.
        try
        {
            ((CSSParser) this).token_source.setParser((CSSParser) this);
            return ((CSSParser) this).Start();
        }
        catch (ParseException e)
        {
            addException(e);
        }
        catch(Error er)
        {
            // Only a TokenMgrError is recorded; any other Error ends the parse with null and adds
            // no entry.
            if(er instanceof TokenMgrError)
                addTokenManagerException((TokenMgrError)er);
        }

        return null;
    }

    // skips whitespace and extracts the next word from str starting at fromIndex
    private String getNextWord(String str, int fromIndex)
    {
        int len = str.length();
        StringBuilder buf = new StringBuilder();

        int i;
        for (i = fromIndex; i < len; i++)
        {
            if (!Character.isWhitespace(str.charAt(i)))
               break;
        }

        while (i < len)
        {
            char ch = str.charAt(i);
            if (Character.isWhitespace(ch))
                break;

            buf.append(ch);
            i++;
        }
        return buf.toString();
    }

    protected void addError(Throwable t)
    {
        if(t instanceof ParseException)
            addException((ParseException)t);
        else if(t instanceof TokenMgrError)
            addTokenManagerException((TokenMgrError)t);
    }

    protected void addException(ParseException e)
    {
        ParserError parserError = new ParserError();
        parserError.errMsg = e.getLocalizedMessage();

        // keep just the first line of the message
        int index = parserError.errMsg.indexOf("\n");
        // The test is index > 0, so a message that starts with a newline is kept whole.
        if(index > 0)
            parserError.errMsg = parserError.errMsg.substring(0, index);

        // In JavaCC the current token is the last one consumed without error, so the reported
        // position is that token's start.
        Token errToken = e.currentToken;
        if(errToken != null)
        {
            parserError.lineNum = errToken.beginLine;
            parserError.colNum = errToken.beginColumn;
        }

        syntaxErrors.add(parserError);
    }

    protected void addTokenManagerException(TokenMgrError err)
    {
        ParserError parserError = new ParserError();
        parserError.errMsg = err.getLocalizedMessage();

        // extract line and column information
        int lineNum = 1, colNum = 1;
        String msg = err.getMessage();

        int index = msg.indexOf("line");
        if(index >= 0)
        {
            String word = getNextWord(msg, index + 4);
            try {lineNum = extractInteger(word, 1);}
            catch(NumberFormatException ne){}
        }

        index = msg.indexOf("column");
        if(index >= 0)
        {
            String word = getNextWord(msg, index + 6);
            try {colNum = extractInteger(word, 1);}
            catch(NumberFormatException ne){}
        }

        parserError.lineNum = lineNum;
        parserError.colNum = colNum;

        syntaxErrors.add(parserError);
    }

    private int extractInteger(String str, int defaultValue)
    {
        StringBuilder buf = new StringBuilder();
        for(char ch : str.toCharArray())
        {
            if(!Character.isDigit(ch))
                break;

            buf.append(ch);
        }

        if(buf.length() == 0)
            return defaultValue;

        // A run of digits too long for an int also falls back to the default.
        try {return Integer.parseInt(buf.toString());}
        catch(NumberFormatException ne){return defaultValue;}
    }

    public final List<ParserError> getSyntaxErrors()
    {
        return syntaxErrors;
    }

    /**
     * Action routine to be called by all the token managers. Takes the standard actions on
     * every token. It updates the absolute position of the tokens
     * @param tokenMgr token manager invoking this routine
     * @param t Token for which the action will be implemented
     */
    public void commonTokenAction(CSSParserTokenManager tokenMgr, Token t)
    {
        // update the absolute position
        t.absoluteBeginColumn = tokenMgr.getCurrentTokenAbsolutePosition();
        // The end is inclusive: a 5-character token starting at 40 ends at 44.
        t.absoluteEndColumn = t.absoluteBeginColumn + t.image.length() - 1;
    }

    /**
     * Created once per parser and never cleared by startParsing, so comments collect across runs
     * on the same instance.
     */
    private List<CSSCommentInfo> comments = new ArrayList<CSSCommentInfo>();
    private CSSCommentInfo currentComment = null;

    public void onCommentStart(CSSParserTokenManager tokenManager, String image, Token token)
    {
        currentComment = new CSSCommentInfo();
        currentComment.absoluteStartOffset = tokenManager.getCurrentTokenAbsolutePosition();
        currentComment.beginLine = token.beginLine;
    }

    public void onCommentEnd(CSSParserTokenManager tokenManager, String image, Token token)
    {
        // An end with no open comment is ignored; a second start before an end replaces the open
        // comment.
        if(currentComment != null)
        {
            // The end offset is inclusive and is computed as for tokens, from the current token's
            // position and the length of image.
            currentComment.absoluteEndOffset = tokenManager.getCurrentTokenAbsolutePosition() + image.length() - 1;
            currentComment.endLine = token.endLine;

            comments.add(currentComment);

            currentComment = null;
        }
    }

    public final List<CSSCommentInfo> getComments()
    {
        return comments;
    }
}
