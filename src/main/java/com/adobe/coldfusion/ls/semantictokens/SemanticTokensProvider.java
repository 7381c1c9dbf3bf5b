/*
 * Finds the positions of CFML highlighting categories in an IDocument and sorts them into the
 * lists of a SemanticTokensResult. doProvide runs the passes in a fixed order over one working
 * copy of the text. First, comments and quoted strings are recorded and overwritten with spaces.
 * Then tags and attributes are matched, words are classified and blanked, and finally braces and
 * operators are read line by line from what is left. Each pass keeps the length and line breaks of
 * the document, so offsets in the working copy still address the document and its content types,
 * which decide whether a match counts. Positions carry 1-based lines and 0-based columns within
 * their line.
 */
package com.adobe.coldfusion.ls.semantictokens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * The SemanticTokensProvider class contains the logic to obtain positions and sort them based on their type.
 */

public class SemanticTokensProvider {

    /**
     * Lookups are case-sensitive, and booleans and numbers are tested first, so "Function" in
     * capitals is not a keyword.
     */
    private static Set<String> cfmlKeywords = new HashSet<String>(Arrays.asList(
            "for", "while", "switch", "break", "return", "component", "var", "final", "null", "interface", "public",
            "private", "new", "required", "super", "this", "string", "any", "numeric", "query", "struct", "array", "if",
            "else", "elseif", "try", "catch", "finally", "case", "default", "boolean", "xml", "uuid", "void", "date",
            "guid", "binary", "variablename", "abstract", "java", "com", "corba", "webservice", "net", 
            "dotnet", "continue", "function"));

    private static Set<String> booleanValueStrings = new HashSet<String>(Arrays
            .asList("yes", "true", "'yes'", "\"yes\"","no","false", "'no'", "\"no\""));
    
    /**
     * Group 1 is everything between "</" and the first ">".
     */
    static Pattern tagEndpattern = Pattern.compile("</(.*?)>", Pattern.DOTALL);

    /**
     * Matches an opening tag not starting with "!" or "/". Group 1 is the name and group 2 the
     * remainder up to the first ">", which may span lines.
     */
    static Pattern tagPattern = Pattern.compile("<(?!!)(?!/)\\s*([a-zA-Z0-9]+)(.*?)>", Pattern.DOTALL);
    
    static Pattern attributePattern = Pattern.compile("([\\w:\\-]+)(\\s*=\\s*(\"(.*?)\"|\'(.*?)\'|([^ ]*))|(\\s+|\\z))", Pattern.DOTALL);

    /**
     * Used by tokenizeTagComments; the lazy body stops at the first "--->".
     */
    static Pattern tagCommentPattern = Pattern.compile("<!---((.|[\r\n])*?)--->", Pattern.DOTALL);
    
    /**
     * Every symbol alternative is one character, so "==" or "<=" yields two operator positions of
     * length 1.
     */
    private static Pattern operatorPattern = Pattern.compile("[~!><=%\\*\\?\\^\\+\\|\\&\\-/]|eq|neq|lt|lte|gt|gte|contains|does not contain|is");

    private static Set<String> operatorStrings = new HashSet<String>(Arrays.asList(
            "eq", "neq", "lt", "lte", "gt", "gte", "contains", "does not contain", "is"));

    private static Pattern bracesPattern = Pattern.compile("[{}()\\[\\]]");

    /**
     * A word is a run of ASCII letters, digits, "$", "_" or characters from U+00A0 upward. Because
     * "." and "-" split words, "1.5" gives the two numbers "1" and "5".
     */
    private static Pattern wordsPattern = Pattern.compile("[a-zA-Z$_0-9\\xA0-\\uFFFF]+");
    
    /**
     * This method returns SemanticTokensResult by populating positions for every type of token like comments, tags,
     * tag attributes, construct data types, etc.
     */
    public static SemanticTokensResult doProvide(IDocument doc) throws BadLocationException {
        SemanticTokensResult result = new SemanticTokensResult();
        // Lines in every Position are 1-based, and the helpers convert back with
        // getLineOffset(line - 1), which holds only while this is 1.
        int startLine = 1;
        String text = doc.get();
        // This pass must run first, so the later regex passes see blanks where comments and
        // strings were and find no tags, words or operators inside them.
        text = adjustStringsAndComments(result, startLine, doc, text).toString();
        // This pass leaves the text unchanged, so the word pass still sees tag and attribute
        // names, though only script content counts there.
        tokenizeTagsAndAttributes(doc, result, startLine, text);
        // Words are blanked by this pass, keeping every offset.
        text = tokenizeKeywordsAndNumbers(doc, result, startLine, text);
        // Piece i lines up with document line i because every pass kept each character's offset,
        // so start plus doc.getLineOffset(i) is the document offset used for the content-type
        // check.
        String[] lines = text.split("\n");
        ArrayList<Position> braces = result.getBraces();
        ArrayList<Position> operators = result.getOperators();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int lineOffset = doc.getLineOffset(i);
            Matcher matcher = bracesPattern.matcher(line);
            while (matcher.find()) {
                int start = matcher.start();
                Position pos = new Position(startLine + i, start, matcher.end() - start, matcher.group());
                // Only script content yields braces; brackets inside tags or other content are
                // ignored.
                if ("__CFML_SCRIPT".equals(doc.getContentType(lineOffset + start))) {
                    braces.add(pos);
                }
            }
            // Letter alternatives such as "eq" cannot match here because words are already
            // blanked; tokenizeKeywordsAndNumbers records them.
            matcher = operatorPattern.matcher(line);
            while (matcher.find()) {
                int start = matcher.start();
                Position pos = new Position(startLine + i, start, matcher.end() - start, matcher.group());
                if ("__CFML_SCRIPT".equals(doc.getContentType(lineOffset + start))) {
                    operators.add(pos);
                }
            }
        }
        return result;
    }

    /**
     * Tests each word in script content as a boolean, then a number, then a keyword, then a word
     * operator, and records it in the first list that fits. It returns the text with every word
     * replaced by spaces. A word that fits none of these gets no position.
     */
    private static String tokenizeKeywordsAndNumbers(IDocument doc, SemanticTokensResult result, int startLine,
            String text) throws BadLocationException {
        ArrayList<Position> keywords = result.getKeywords();
        ArrayList<Position> numbers = result.getNumbers();
        ArrayList<Position> booleans = result.getBooleans();
        ArrayList<Position> operators = result.getOperators();

        Matcher matcher = wordsPattern.matcher(text);
        while (matcher.find()) {
            int wordStart = matcher.start();

            int line = doc.getLineOfOffset(wordStart) + startLine;
            if ("__CFML_SCRIPT".equals(doc.getContentType(wordStart))) {
                int start = matcher.start();
                String word = matcher.group();
                // The column is the word's offset minus the start offset of its line; line - 1
                // turns the 1-based line back into the 0-based index getLineOffset expects.
                Position position = new Position(line, start - doc.getLineOffset(line - 1), word.length(), word);
                if (isBoolean(word)) {
	                booleans.add(position);
                } else if (isNumeric(word)) {
                    numbers.add(position);
                } else if (cfmlKeywords.contains(word)) {
                    keywords.add(position);
                } else if (operatorStrings.contains(word)) {
                    operators.add(position);
                }
            }
        }
        // Each word becomes as many spaces, so braces and operators keep their columns.
        return matcher.replaceAll(m -> StringUtils.repeat(" ", m.group().length()));
    }

    private static boolean isBoolean(String word) {
        return booleanValueStrings.contains(word);
    }

    /**
     * Anything Double.parseDouble accepts counts, including "1e5", "1d", "NaN" and "Infinity".
     */
    private static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Records opening tag names with their attribute names and values, then closing tag names, for
     * matches whose name lies in tag content. In the tags list, all opening tags come before all
     * closing tags.
     */
    private static void tokenizeTagsAndAttributes(IDocument doc, SemanticTokensResult result, int startLine,
            String text) throws BadLocationException {
        ArrayList<Position> tags = result.getTags();
        ArrayList<Position> tagAttributeNames = result.getTagAttributeNames();
        ArrayList<Position> tagAttributeValues = result.getTagAttributeValues();
        Matcher matcher = tagPattern.matcher(text);
        while (matcher.find()) {
            int tagStartOffset = matcher.start(1);
            if ("__CFML_TAGS".equals(doc.getContentType(tagStartOffset))) {
                int line = startLine + doc.getLineOfOffset(tagStartOffset);
                Position pos = new Position(line, tagStartOffset - doc.getLineOffset(line - 1),
                        matcher.end(1) - tagStartOffset, matcher.group(1));
                tags.add(pos);
                // Splitting on "=" gives a first piece holding the first name, middle pieces each
                // holding "value name", and a last piece holding the final value; for example '
                // a="x" b="y"' gives ' a', '"x" b' and '"y"'.
                String[] attributesString = matcher.group(2).split("=");
                int len = attributesString.length;
                if (len > 0) {
                    // offset tracks the document offset of the current piece, and each "="
                    // consumed adds 1.
                    int offset = matcher.start(2);
                    line = startLine + doc.getLineOfOffset(offset);
                    // The first name is recorded together with any leading whitespace it carries.
                    addPositionForMatch(doc, tagAttributeNames, offset, line, attributesString[0]);
                    offset += attributesString[0].length() + 1;
                    if (len > 2) {
                        for (int i = 1; i < len - 1; i++) {
                            String tempString = StringUtils.stripEnd(attributesString[i], " ");
                            int j;
                            // Scans back from the end of the trimmed piece to its last whitespace,
                            // which separates the value from the next name.
                            for (j = tempString.length() - 1; j >= 0
                                    && !Character.isWhitespace(tempString.charAt(j)); j--);
                            if (j >= 0) {
                                // For '"x" b', j is 3, so the value is '"x"' and the name 'b'
                                // starts at offset + 4.
                                String val = attributesString[i].substring(0, j);
                                line = startLine + doc.getLineOfOffset(offset);
                                addPositionForMatch(doc, tagAttributeValues, offset, line, val);
                                offset += j + 1;
                                line = startLine + doc.getLineOfOffset(offset);
                                tagAttributeNames.add(
                                        new Position(line, offset - doc.getLineOffset(line - 1),
                                                attributesString[i].substring(j + 1).length(),
                                                attributesString[i].substring(j + 1)));
                                // Skips the name and its "=", so offset lands on the next value.
                                offset += attributesString[i].substring(j + 1).length() + 1;
                            }
                        }
                    }
                    // With a single piece there is no "=", so only the name is recorded and no
                    // value.
                    if (len > 1) {
                        line = startLine + doc.getLineOfOffset(offset);
                        addPositionForMatch(doc, tagAttributeValues, offset, line, attributesString[len - 1]);
                    }
                }
            }
        }
        // Closing tags need their own pattern because tagPattern rejects a "/" after "<".
        matcher = tagEndpattern.matcher(text);
        while (matcher.find()) {
            int startOffset = matcher.start(1);
            if ("__CFML_TAGS".equals(doc.getContentType(startOffset))) {
                int line = startLine + doc.getLineOfOffset(startOffset);
                Position pos = new Position(line, startOffset - doc.getLineOffset(line - 1),
                        matcher.end(1) - startOffset, matcher.group(1));
                tags.add(pos);
            }
        }
    }

    /**
     * Copies the text one character at a time into the returned builder. Tag comments, script
     * comments and quoted strings in script content are written as spaces with their line breaks
     * kept, so the result has the same length and lines as the document. Comment and string
     * positions are recorded as each one is passed.
     */
    private static StringBuilder adjustStringsAndComments(SemanticTokensResult result, int startLine, IDocument doc, String text)
            throws BadLocationException {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        ArrayList<Position> strings = result.getStrings();
        ArrayList<Position> comments = result.getComments();
        ArrayList<Position> tagAttributeValues = result.getTagAttributeValues();
        // At most one quote flag is set at a time, so a quote of the other kind inside a string is
        // part of its contents.
        boolean singleQuote = false;
        boolean doubleQuote = false;
        StringBuilder quotedString = new StringBuilder();
        // lineNo is the 0-based line of i, and lastNewLineChar is the offset of the last '\n'
        // seen, or -1 on the first line; a column is i - lastNewLineChar - 1.
        int lineNo = 0;
        int lastNewLineChar = -1;
        while (i < text.length()) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                lineNo++;
                lastNewLineChar = i;
            }
            String contentType = doc.getContentType(i);
            
            // cfml comments
            if (i < text.length() - 5 && "__CFML_TAG_COMMENT".equals(contentType) && ch == '<'
					&& "!---".equals(text.substring(i + 1, i + 5))) 
            {
                // Writes five spaces for "<!---", blanks for the body with whitespace kept, then
                // four spaces for "--->".
                sb.append("     ");
                int commentStartOffset = i;
                i += 5;
                ch = text.charAt(i);
                while (i < text.length() - 4 && !"--->".equals(text.substring(i, i + 4))) {
                    ch = text.charAt(i);
                    if (Character.isWhitespace(ch)) {
                        if (ch == '\n') {
                            lastNewLineChar = i;
                            lineNo++;
                        }
                        sb.append(ch);
                    } else {
                        sb.append(" ");
                    }
                    i++;
                }
                sb.append("    ");
                i += 4;

                // The position is taken from the original characters, and addPositionForMatch
                // gives a multi-line comment one Position per line.
                addPositionForMatch(doc, comments, commentStartOffset, startLine + doc.getLineOfOffset(commentStartOffset),
                        text.substring(commentStartOffset, i));
				continue;
            // single line and multiline comments
            } else if (("__CFSCRIPT_SINGLE_COMMENT".equals(contentType) || "__CFSCRIPT_MULTI_COMMENT".equals(contentType)) && ch == '/' && i + 1 < text.length())
            {
                char next = text.charAt(i + 1);
                // if it is a single line comment
            	if (next == '/') 
                {
                    // j stops on the '\n', which is left for the outer loop so that lineNo is
                    // advanced there.
                    int j = i + 2;
                    sb.append("  ");
					while (j < text.length() && text.charAt(j) != '\n') {
                        j++;
                        sb.append(" ");
                    }
                    // On the first line lastNewLineChar is -1, so the column is i there too.
                    comments.add(new Position(startLine + lineNo, i - 1 - lastNewLineChar, j - i));
                    // For example, "x //ab" on the first line gives i 2 and j 6, so the comment
                    // has column 2 and length 4.
                    i = j;
                    continue;
                } 
                // if it is a multi line comment
                else if (next == '*') 
                {
                    // Each line of the block gets its own Position: the first measured from the
                    // comment start, later ones from column 0.
                    int commentStartLine = lineNo;
                    boolean closed = false;
					sb.append("  ");
                    for (int j = i + 2; j < text.length() - 1; j++) {
						ch = text.charAt(j);
                        if (ch == '*') {
                            next = text.charAt(j + 1);
                            if (next == '/') {
                                sb.append("  ");
                                if (lineNo == commentStartLine) {
									comments.add(new Position(startLine + lineNo, i - lastNewLineChar - 1, j - i + 2));
                                } else {
									comments.add(new Position(startLine + lineNo, 0, j - lastNewLineChar + 1));
                                }
                                i = j + 2;
                                closed = true;
                                break;
                            }
                            sb.append(" ");
                        } else if (ch == '\n') {
                            if (lineNo == commentStartLine) {
								comments.add(new Position(startLine + lineNo, i - lastNewLineChar - 1, j - i));
                            } else {
								comments.add(new Position(startLine + lineNo, 0, j - lastNewLineChar));
                            }
                            lineNo++;
							i = j;
                            lastNewLineChar = j;
							sb.append('\n');
                        } else {
                            sb.append(" ");
                        }
                    }
                    // An unclosed block comment blanks everything to the end of the text, keeping
                    // line breaks, so the output length still matches.
                    if (!closed) {
                        for (int j = sb.length(); j < text.length(); j++) {
                            sb.append(text.charAt(j) == '\n' ? '\n' : ' ');
                        }
                        i = text.length();
                    }
                }
            } 
            // strings
            else if ("__CFML_SCRIPT".equals(contentType) || "__CFSCRIPT_STRING".equals(contentType)) 
            {
                // Both the quotes and everything between them are blanked, while quotedString
                // keeps the original characters, quotes included, for the position.
                if (ch == '"' && !singleQuote) {
                    // strings in double quotes
                    doubleQuote = !doubleQuote;
                    sb.append(" ");
                    quotedString.append(ch);
					if (!doubleQuote && !singleQuote) {
                        // This is called at the closing quote, so i is that quote's offset and
                        // lineNo its line.
                        addPositionForQuotedText(startLine, i, strings, tagAttributeValues, quotedString, lineNo,
                                lastNewLineChar, doc);
                        quotedString = new StringBuilder();
                    }
                } else if (ch == '\'' && !doubleQuote) { 
                    // strings in single quotes
                	singleQuote = !singleQuote;
                    sb.append(" ");
                    quotedString.append(ch);
					if (!singleQuote && !doubleQuote) {
                        addPositionForQuotedText(startLine, i, strings, tagAttributeValues, quotedString, lineNo,
                                lastNewLineChar, doc);
                        quotedString = new StringBuilder();
                    }
                } else if (singleQuote || doubleQuote) {
                    // if it is a string
					if (ch == '\n') {
                        // keep line breaks so that line numbers stay the same
                        sb.append(ch);
                    } else {
                        // hide the contents of the string
                        sb.append(" ");
                    }
                    quotedString.append(ch);
                } else {
                    // Script code outside strings is copied unchanged.
                    sb.append(ch);
                }
                i++;
                continue;
            } else {
                // Any other content type is copied as is, quote characters included.
                sb.append(ch);
                i++;
            }
        }

        return sb;
    }

    /**
     * Finds "<!--- ... --->" spans by regex and records those starting in tag-comment content, one
     * Position per line.
     */
    private static void tokenizeTagComments(int startLine, IDocument doc, String text, ArrayList<Position> comments)
            throws BadLocationException {
        Matcher matcher = tagCommentPattern.matcher(text);
        while (matcher.find()) {
            int offset = matcher.start();
            if ("__CFML_TAG_COMMENT".equals(doc.getContentType(offset))) {
                int line = startLine + doc.getLineOfOffset(offset);
                String match = matcher.group();
                addPositionForMatch(doc, comments, offset, line, match);
            }
        }
    }

    private static void addPositionForMatch(IDocument doc, ArrayList<Position> positions, int offset, int line, String match)
			throws BadLocationException {
        if (match.contains("\n")) {
            String strings[] = match.split("\n");
            for (String string : strings) {
                positions.add(new Position(line, offset - doc.getLineOffset(line - 1), string.length(), string));
                line += 1;
                offset += string.length() + 1;
            }
        } else {
            Position pos = new Position(line, offset - doc.getLineOffset(line - 1), match.length(), match);
			positions.add(pos);
        }
    }

    private static void addPositionForQuotedText(int startLine, int offset, ArrayList<Position> strings, ArrayList<Position> tagAttributeStrings,
            StringBuilder quotedString, int lineNo, int lastNewLineChar, IDocument doc) throws BadLocationException {
        String text = quotedString.toString();
        int length = text.length();
        // lineNo is now one past the 1-based line of the closing quote. The single-line case uses
        // lineNo - 1, and the multi-line case steps back one line per piece to reach the opening
        // line.
        lineNo += startLine + 1;
        // Moves offset from the closing quote to the opening quote; for x = "ab" on the first line
        // the closing quote is at 7, the length is 4, and offset becomes 4.
        offset = offset - (length - 1);
        if (text.contains("\n")) {
            String[] lines = text.split("\n");
            for (int i = lines.length - 1; i >= 0; i--) {
                lineNo--;
            }
            for (String string : lines) {
                // Multi-line strings take columns from document line offsets, so every piece after
                // the first starts at column 0.
                strings.add(new Position(lineNo, offset - doc.getLineOffset(lineNo - 1), string.length(), string));
                offset += string.length() + 1;
                lineNo++;
            }
        } else {
            // Continuing the example, column 4 - (-1) - 1 is 4 and length 4, so the Position
            // covers both quotes.
            strings.add(new Position(lineNo - 1, offset - 1 - lastNewLineChar, length));
        }
    }
}
