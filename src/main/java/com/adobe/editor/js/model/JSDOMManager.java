/*
 * Parses a page's embedded JavaScript blocks into JSParserWrapper objects and records token
 * positions for each one. parseScripts sorts scripts by where their text comes from, and
 * parseScriptsHelper loads path-based text and calls parseJSScript. parseJSScript appends every
 * wrapper to the shared parsedScripts list. extractLineColumnInfo then fills the wrapper's
 * comment, string, brace, word and operator position lists. The domBuilt flag is set by each
 * parse, and getParserErrors merges the errors from all wrappers parsed so far.
 */
package com.adobe.editor.js.model;

import com.adobe.coldfusion.ls.semantictokens.Position;
import com.adobe.editor.common.ParserError;
import com.adobe.editor.common.model.CFBDOMManagerCache;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.editor.contribution.EmbeddedScriptInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSDOMManager extends CFBDOMManagerCache {

	/**
	 * Accumulates wrappers across calls and stays null until the first parseJSScript call.
	 */
	private ArrayList<JSParserWrapper> parsedScripts = null;
	private boolean domBuilt = false;

	/**
	 * Operator characters match one at a time, so "a>=b" yields two operators of length 1, at
	 * columns 1 and 2.
	 */
	private Pattern operatorPattern = Pattern.compile("[~!><=%\\*\\?\\^\\+\\|\\&\\-/]|instanceof|typeof");
	private Pattern bracesPattern = Pattern.compile("[{}()\\[\\]]");
	/**
	 * Covers letters, digits, '$', '_' and every character from U+00A0 upward, so "foo1 bar" gives
	 * two words.
	 */
	private Pattern wordsPattern = Pattern.compile("[a-zA-Z$_0-9\\xA0-\\uFFFF]+");

	public boolean isDomBuilt() {
		return domBuilt;
	}

	public void setDomBuilt(boolean domBuilt) {
		this.domBuilt = domBuilt;
	}

	public void removeParsedScripts() {
		if(parsedScripts != null) {
			// Removing the list from itself empties it but keeps the same list object.
			parsedScripts.removeAll(parsedScripts);
		}
	}	

	/**
	 * Inline scripts are those with non-null text that is non-empty or has no path. For example,
	 * "" with no path is still parsed as inline. Path-based scripts are kept only when the file
	 * content is non-empty, and they are parsed before the inline group.
	 */
	public void parseScripts(List<EmbeddedScriptInfo> scripts) throws Exception
	{
		List<EmbeddedScriptInfo> scriptsWithSrcComponent = new ArrayList<EmbeddedScriptInfo>();
		List<EmbeddedScriptInfo> scriptsWithoutSrcComponent = new ArrayList<EmbeddedScriptInfo>();
		{
			for( EmbeddedScriptInfo script : scripts )
			{
				String src = script.getScriptSource();
				if( src != null && ( src.length() != 0 || script.getSourcePath() == null ) )
					scriptsWithoutSrcComponent.add( script );					
				else
				{
					// This content is read only to filter; parseScriptsHelper reads the path
					// again.
					src = CommonEditorUtils.getScriptContentFromPath( script.getSourcePath() );
					if(src != null && src.length() != 0) {
						scriptsWithSrcComponent.add( script );	
					}
				}
			}
		}
		List<JSParserWrapper> jsParserObjsSrcComponent = null;
		if( scriptsWithSrcComponent.size() > 0 )
			jsParserObjsSrcComponent = parseScriptsHelper( scriptsWithSrcComponent, null );
		if( scriptsWithoutSrcComponent.size() > 0 )
			parseScriptsHelper( scriptsWithoutSrcComponent, jsParserObjsSrcComponent );
		setTimeCompiled();
	}

	private List<JSParserWrapper> parseScriptsHelper( List<EmbeddedScriptInfo> scripts, List<JSParserWrapper> jsParserObjsSrcComponent ) throws Exception
	{
		List<JSParserWrapper> jsParserObjs = new ArrayList<JSParserWrapper>();
		for( EmbeddedScriptInfo script : scripts )
		{
			String srcCode = script.getScriptSource();
			int initialScripOffset = script.getOffset();
			int lineNum = script.getLineNum();
			boolean isExternalScria = false;
			// A script loaded from a path is its own text, so its offset is reset to 0 and its
			// line to 1.
			if(srcCode == null || ( srcCode.length() == 0 && script.getSourcePath() != null )) { 
				srcCode = CommonEditorUtils.getScriptContentFromPath( script.getSourcePath() );
				if(srcCode == null || srcCode.length() == 0) {		
					continue;
				}
				isExternalScria = true;			
				initialScripOffset = 0;
				lineNum = 1;
			}

			JSParserWrapper parser = parseJSScript( srcCode, initialScripOffset,
					lineNum, jsParserObjsSrcComponent );

			if(parser != null) {
				if( isExternalScria )
					parser.setIncludedScript( true);
				parser.setSourceStr(srcCode);
			}
			// Only scripts loaded from a path are flagged as included.
			parser.setIncludedScript( isExternalScria);

			// Positions use lineNum as the first line, so inline scripts keep their page line
			// numbers.
			extractLineColumnInfo(parser, lineNum, srcCode);		
			jsParserObjs.add(parser);
		}
		return jsParserObjs;
	}

	/**
	 * Comments and strings are blanked first, so the token patterns below never match inside them.
	 * Each Position holds a line, a column within that line and a length.
	 */
	private void extractLineColumnInfo(JSParserWrapper parser, int lineNum, String srcCode) {

		srcCode = adjustQuotedText(parser, lineNum, srcCode).toString();

		// Lines are split on "\n" only; a trailing '\r' stays in the line but matches none of the
		// patterns.
		String[] lines = srcCode.split("\n");

		ArrayList<Position> braces = parser.getBraces();
		ArrayList<Position> words = parser.getWords();
		ArrayList<Position> operators = parser.getOperators();

		for(int i = 0; i < lines.length; i++) {
			String line = lines[i];
			Matcher matcher = bracesPattern.matcher(line);
			while(matcher.find()) {
				braces.add(new Position(lineNum + i, matcher.start(), 1));
			}

			matcher = wordsPattern.matcher(line);
			while(matcher.find()) {
				int start = matcher.start();
				words.add(new Position(lineNum + i, start, matcher.end() - start, matcher.group()));
			}

			matcher = operatorPattern.matcher(line);
			while(matcher.find()) {
				int start = matcher.start();
				operators.add(new Position(lineNum + i, start, matcher.end() - start));
			}
		}
	}

	/**
	 * Copies the text with comment and string characters turned into spaces and newlines kept, so
	 * columns still line up, while recording comment and string positions.
	 */
	private StringBuilder adjustQuotedText(JSParserWrapper parser, int lineNum, String originalText) {
		StringBuilder sb = new StringBuilder();
		int i = 0;

		ArrayList<Position> strings = parser.getStrings();
		ArrayList<Position> comments = parser.getComments();

		boolean singleQuote = false;
		boolean doubleQuote = false;

		StringBuilder quotedString = new StringBuilder();

		// lineNo counts newlines seen; lastNewLineChar is the index of the latest one, or -1 before
		// any.
		int lineNo = 0;
		int lastNewLineChar = -1;

		while(i < originalText.length()) {
			char ch = originalText.charAt(i);

			if(ch == '\n') {
				lineNo++;
				lastNewLineChar = i;
			}

			if(ch == '/' && !singleQuote && !doubleQuote && i+1 < originalText.length()) {
				char next = originalText.charAt(i+1);
				if(next == '/') {
					int j = i+2;

					sb.append("  ");

					while(j < originalText.length() && originalText.charAt(j) != '\n') {
						j++;
						sb.append(" ");
					}
					// Column is i minus the index after the last newline. For "x; // hi", i=3, so
					// the column is 3 and the length is 5, running to the line's end.
					comments.add(new Position(lineNum + lineNo, i-1-lastNewLineChar, j-i));
					i = j;			
					continue;
				}
				else if(next == '*') {
					int lineNoLiteral = lineNo; //Line on which the block comment starts
					boolean commentClosed = false;

					sb.append("  ");

					// A block comment gets one Position per line. The first starts at the
					// comment's column, and each later line starts at column 0.
					for(int j = i + 2; j < originalText.length()-1; j++) {
						ch = originalText.charAt(j);
						if(ch == '*') {
							next = originalText.charAt(j+1);
							if(next == '/') {
								sb.append("  ");

								if(lineNo == lineNoLiteral) {
									comments.add(new Position(lineNum + lineNo, i - lastNewLineChar -1, j-i+2));
								}
								else {
									comments.add(new Position(lineNum + lineNo, 0, j-lastNewLineChar+1));
								}
								i = j+2;
								commentClosed = true;
								break;
							}
							else {
								sb.append(" ");
							}
						}
						else if(ch == '\n') {
							if(lineNo == lineNoLiteral) {
								comments.add(new Position(lineNum + lineNo, i - lastNewLineChar -1, j-i));
							}
							else {
								comments.add(new Position(lineNum + lineNo, 0, j-lastNewLineChar));
							}

							// Newlines inside the comment are counted here, because the outer loop
							// skips past the whole comment.
							lineNo++;
							i = j;
							lastNewLineChar = j;
							sb.append('\n');
						}
						else {
							sb.append(" ");
						}
					}
					//An unterminated block comment runs to the end of the text
					if(!commentClosed) {
						i = originalText.length();
					}
					continue;
				}
			}

			if(ch == '"') {
				// A quote of the other kind inside an open string is only added to the string text.
				if(!singleQuote) {
					doubleQuote = !doubleQuote;
				}
				sb.append(" ");
				quotedString.append(ch);
				if(doubleQuote == false && singleQuote == false) {
					int length = quotedString.toString().length();
					// i is the closing quote's index. For x = "ab", i=7 and the length is 4,
					// giving column 7+1-4=4.
					strings.add(new Position(lineNum + lineNo, i - lastNewLineChar - length, length));							
					quotedString = new StringBuilder();
				}
			}
			else if(ch == '\'') {
				if(!doubleQuote) {
					singleQuote = !singleQuote;
				}
				sb.append(" ");
				quotedString.append(ch);
				if(singleQuote == false && doubleQuote == false) {
					int length = quotedString.toString().length();
					strings.add(new Position(lineNum + lineNo, i - lastNewLineChar - length, length));
					quotedString = new StringBuilder();
				}
			}
			else {
				if(singleQuote || doubleQuote) {
					quotedString.append(ch);
					sb.append(" ");
				}
				else {
					sb.append(ch);	
				}
			}
			i++;
		}

		return sb;
	}

	/**
	 * Building the wrapper performs the parse. Synchronized because the shared list is created and
	 * appended here.
	 */
	public synchronized JSParserWrapper parseJSScript(String srcCode,
			int offset, int lineNum, List<JSParserWrapper> existingScripts) throws Exception {	

		JSParserWrapper jsScript = new JSParserWrapper(srcCode, offset, lineNum);		

		if(parsedScripts == null) {
			parsedScripts = new ArrayList<JSParserWrapper>();
		}
		parsedScripts.add(jsScript);

		setTimeCompiled();
		return jsScript;  
	}

	/**
	 * Returns the live list, or null before any script is parsed.
	 */
	public ArrayList<JSParserWrapper> getAllParsedScripts() {
		return parsedScripts;
	}

	public synchronized void setTimeCompiled()
	{		
		// Nothing in this class clears the flag except setDomBuilt.
		domBuilt = true;
	}

	/**
	 * Returns null when nothing has been parsed, but may return an empty list when parsed scripts
	 * have no errors.
	 */
	public List<ParserError> getParserErrors() {
		if(parsedScripts == null || parsedScripts.size() == 0)
			return null;
		ArrayList<ParserError> parserErrors = new ArrayList<ParserError>();
		for(JSParserWrapper parser : parsedScripts) {
			List<ParserError> errorsForParser = parser.getErrors();
			if(errorsForParser != null) {
				parserErrors.addAll(errorsForParser);
			}
		}
		return parserErrors;
	}
}
