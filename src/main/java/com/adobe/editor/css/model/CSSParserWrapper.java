package com.adobe.editor.css.model;

import com.adobe.editor.common.ParserError;
import com.adobe.editor.common.model.IParsedElement;
import com.adobe.editor.css.parser.CSSCommentInfo;
import com.adobe.editor.css.parser.SimpleCharStream;
import com.adobe.editor.css.parser.generated.ASTStart;
import com.adobe.editor.css.parser.generated.CSSParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses CSS source and keeps the resulting AST, syntax errors and comments.
 */
public class CSSParserWrapper
{
    private IParsedElement rootElement = null;
    private List<ParserError> errors = new ArrayList<ParserError>();
    private int initialScriptOffset = 0;
    private String sourceStr = null;
    private boolean includedScript = false;
    private ASTStart startNode = null;
    private List<CSSCommentInfo> comments = null;

    public int getInitialScriptOffset()
    {
        return initialScriptOffset;
    }

    public CSSParserWrapper(IParsedElement script) throws Exception
    {
        this.initialScriptOffset = script.getContentStartOffset();
        parse(script.getStartLine(), script.getContent());
    }

    public CSSParserWrapper(String srcCode, int startOffset, int startLineNum) throws Exception
    {
        this.initialScriptOffset = startOffset;
        parse(startLineNum, srcCode);
    }

    public CSSParserWrapper(String srcCode) throws Exception
    {
        parse(1, srcCode);
    }

    public CSSParserWrapper(String srcCode, boolean saveSource) throws Exception
    {
        parse(1, srcCode, saveSource);
    }

    public List<ParserError> getErrors()
    {
        return errors;
    }

    private void parse(int startLineNum, String src) throws Exception
    {
        parse(startLineNum, src, false);
    }

    private void parse(int startLineNum, String src, boolean saveSource) throws Exception
    {
        StringReader reader = new StringReader(src);
        // Line counting starts at startLineNum so reported lines follow the script's place in its
        // file; columns start at 1.
        SimpleCharStream charStream = new SimpleCharStream(reader, startLineNum, 1);
        CSSParser parser = new CSSParser(charStream);
        // Null when parsing ended in an exception; the errors are then in the parser's syntax
        // error list.
        startNode = parser.startParsing();

        // Replaces the empty list the field starts with, so getErrors reports only this parse.
        this.errors = parser.getSyntaxErrors();
        this.comments = parser.getComments();
    }

    public boolean isIncludedScript()
    {
        return includedScript;
    }

    /**
     * Package-private; CSSDOMManager sets it for scripts whose text was loaded from a source path.
     */
    void setIncludedScript(boolean includedScript)
    {
        this.includedScript = includedScript;
    }

    public ASTStart getRootASTNode()
    {
        return startNode;
    }

    public final List<CSSCommentInfo> getComments()
    {
        return comments;
    }
}
