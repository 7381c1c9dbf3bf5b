/*
 * Parses the CSS scripts of a document into CSSParserWrapper objects and keeps them for later
 * queries. parseScripts splits its input into two groups: scripts whose text is given inline, and
 * scripts whose text must be loaded from their source path. It parses the loaded ones first and
 * the inline ones after, and every parse appends its wrapper to the shared parsedScripts list.
 * That list grows across calls until removeParsedScripts empties it, and getParserErrors merges
 * the errors of every wrapper in it. Any completed parse marks the DOM as built.
 */
package com.adobe.editor.css.model;

import com.adobe.editor.common.ParserError;
import com.adobe.editor.common.model.CFBDOMManagerCache;
import com.adobe.editor.common.model.IParsedElement;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.editor.contribution.EmbeddedScriptInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * Parses the CSS scripts of a document and keeps the resulting parsers.
 */
public class CSSDOMManager extends CFBDOMManagerCache
{
    /**
     * Created lazily on the first parse, so it is null until then and getAllParsedScripts can
     * return null.
     */
    private ArrayList<CSSParserWrapper> parsedScripts = null;

    private boolean domBuilt = false;

    public boolean isDomBuilt()
    {
        return domBuilt;
    }

    public void setDomBuilt(boolean domBuilt)
    {
        this.domBuilt = domBuilt;
    }

    public void removeParsedScripts()
    {
        if(parsedScripts!=null)
            parsedScripts.removeAll(parsedScripts);
    }

    private synchronized CSSParserWrapper parseCSSScript(IParsedElement script) throws Exception
    {
        return new CSSParserWrapper(script);
    }

    public void parseScripts(List<EmbeddedScriptInfo> scripts) throws Exception
    {
        List<EmbeddedScriptInfo> includedScripts = new ArrayList<EmbeddedScriptInfo>();
        List<EmbeddedScriptInfo> parentScript = new ArrayList<EmbeddedScriptInfo>();

        List<CSSParserWrapper> parsedIncludedScripts = null;

        for (EmbeddedScriptInfo script : scripts)
        {
            String scriptSource = script.getScriptSource();
            // A script counts as inline when it has text, or when its text is empty and it has no
            // path to load from. For example, empty text with a path goes to the else branch, and
            // null text goes there in every case.
            if (scriptSource != null && (scriptSource.length()!=0 || script.getSourcePath() == null))
            {
                parentScript.add(script);
            }
            else
            {
                // Content is loaded here only to decide whether the script is kept;
                // parseScriptsHelper loads it again before parsing.
                scriptSource = CommonEditorUtils.getScriptContentFromPath(script.getSourcePath());
                if (scriptSource != null && scriptSource.length()!=0)
                    includedScripts.add(script);
            }
        }

        // Included scripts are parsed first so that their wrappers exist when the inline scripts
        // are parsed and can be handed to that second pass.
        if (includedScripts.size() > 0)
            parsedIncludedScripts = parseScriptsHelper(includedScripts, null);

        if (parentScript.size() > 0)
            parseScriptsHelper(parentScript, parsedIncludedScripts);

        setTimeCompiled();
    }

    private List<CSSParserWrapper> parseScriptsHelper(List<EmbeddedScriptInfo> scripts,
            List<CSSParserWrapper> includedScripts) throws Exception
    {
        List<CSSParserWrapper> result = new ArrayList<CSSParserWrapper>();
        for (EmbeddedScriptInfo script : scripts)
        {
            String scriptSource = script.getScriptSource();
            int scriptOffset = script.getOffset();
            int startLine = script.getLineNum();
            boolean isIncludedScript = false;
            if (scriptSource == null || (scriptSource.length()==0 && script.getSourcePath() != null))
            {
                scriptSource = CommonEditorUtils.getScriptContentFromPath(script.getSourcePath());

                // if not null, then only parse
                if (scriptSource == null || scriptSource.length()==0)
                    continue;
                else
                {
                    scriptOffset = 0;
                    startLine = 1;
                    isIncludedScript = true;
                }
            }

            // Goes through the public overload, which also records the wrapper in parsedScripts.
            CSSParserWrapper parser = parseCSSScript(scriptSource, scriptOffset, startLine, includedScripts);
            if (parser != null)
            {
                if (isIncludedScript)
                    parser.setIncludedScript(true);
            }

            result.add(parser);
        }

        return result;
    }

    public synchronized CSSParserWrapper parseCSSScript(String srcCode, int startOffset, int lineNum, List<CSSParserWrapper> includedParsers) throws Exception
    {
        CSSParserWrapper parser;
        parser = new CSSParserWrapper(srcCode, startOffset, lineNum);

        if (parsedScripts == null)
            parsedScripts = new ArrayList<CSSParserWrapper>();

        parsedScripts.add(parser);
        setTimeCompiled();

        return parser;
    }

    public ArrayList<CSSParserWrapper> getAllParsedScripts()
    {
        return parsedScripts;
    }

    /**
     * marks the dom as built
     */
    public synchronized void setTimeCompiled()
    {
        domBuilt = true;
    }

    /**
     * Returns null when nothing has been parsed, but an empty list when scripts were parsed
     * without errors.
     */
    public List<ParserError> getParserErrors()
    {

        if (parsedScripts == null || parsedScripts.size() == 0)
            return null;

        ArrayList<ParserError> result = new ArrayList<ParserError>();

        for (CSSParserWrapper parser : parsedScripts)
        {
            List<ParserError> errors = parser.getErrors();
            if (errors != null)
                result.addAll(errors);
        }

        return result;
    }
}
