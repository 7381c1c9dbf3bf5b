/*
 * Checks that the generated token manager and CFMLParserConstants number things the same way. Each
 * lexical state name must be the constant with its index. Each token kind must either have the
 * same literal image in both or turn a sample text into that kind in some lexical state. A third
 * test parses a short page with a pooled parser and pins the kind and offsets of its tokens. The
 * dictionaries are loaded once, before any test runs.
 */
package com.adobe.editor.cfml.parser.generated;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.coldfusion.ls.CFMLParserManager;
import com.adobe.editor.cfml.parser.ParserThreadLocal;
import com.adobe.ide.coldfusion.dictionary.DictionaryManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The generated token manager against the hand-kept CFMLParserConstants, which the parser base,
 * ParseException, ASTcfscriptStatement and the outline compare by number.
 */
class CFMLTokenKindsTest {

    /** A text for each named regular expression that yields a token. */
    private static final Map<String, String> SAMPLES = Map.ofEntries(Map.entry("ETAGO", "</"),
            Map.entry("EXTAGCEMPTY", "/>"), Map.entry("END_CFSCRIPT", "</cfscript>"), Map.entry("PCDATA", "text"),
            Map.entry("PCDATA_NEWLINE", "\n"), Map.entry("CFBODYTAG", "cfoutput"), Map.entry("CFTAG", "table"),
            Map.entry("MISC_HTML_ELEMENT", "!DOCTYPE html>"), Map.entry("TagAttrName", "class"),
            Map.entry("TagAttrOther", "value"), Map.entry("COMP_CFSCRIT_END_CFSCRIPT", "</cfscript>"),
            Map.entry("OR", "||"), Map.entry("AND", "&&"), Map.entry("NOT", "not"), Map.entry("EQ", "eq"),
            Map.entry("NEQ", "is not"), Map.entry("LT", "lt"), Map.entry("LTE", "lte"), Map.entry("GT", "gt"),
            Map.entry("GTE", "gte"), Map.entry("DOES_NOT_CONTAIN", "does not contain"), Map.entry("MOD", "mod"),
            Map.entry("INTEGER", "42"), Map.entry("DOUBLE", "4.2"), Map.entry("Variable", "a.b"),
            Map.entry("Whitespace", " "), Map.entry("DoubleQuoteString", "abc"), Map.entry("SingleQuoteString", "abc"));

    /**
     * Runs once before all tests, because the parser needs the dictionary when it lexes a tag.
     */
    @BeforeAll
    static void loadDictionaries() {
        // as the server's start does: the parser asks the dictionary which tags are CFML
        DictionaryManager.initDictionaries();
    }

    @Test
    void lexicalStatesAreNumberedAsTheConstants() throws Exception {
        // Nineteen states, numbered 0 to 18; a new state makes this count fail before the name
        // check below runs.
        assertEquals(19, CFMLParserTokenManager.lexStateNames.length);
        for (int i = 0; i < CFMLParserTokenManager.lexStateNames.length; i++) {
            String name = CFMLParserTokenManager.lexStateNames[i];
            // getField throws NoSuchFieldException when a state has no constant of that name, so a
            // missing constant fails the test just as a wrong number does.
            assertEquals(i, CFMLParserConstants.class.getField(name).getInt(null), name);
        }
    }

    @Test
    void everyTokenKindIsTheConstantsKind() {
        // Equal lengths mean every kind has both a quoted image in the constants and a literal
        // slot in the generated table.
        assertEquals(CFMLParserConstants.tokenImage.length, CFMLParserTokenManager.jjstrLiteralImages.length);
        int checked = 0;
        // Kind 0 is end of input and is skipped. A constant image is either a quoted literal such
        // as "\"<\"" or a name in angle brackets such as "<PCDATA>".
        for (int kind = 1; kind < CFMLParserConstants.tokenImage.length; kind++) {
            String image = CFMLParserConstants.tokenImage[kind];
            // A bracketed name has no literal; only a quoted image is unescaped.
            String literal = image.startsWith("\"") ? unquote(image) : null;
            String generated = CFMLParserTokenManager.jjstrLiteralImages[kind];
            if (generated != null) {
                assertEquals(literal, generated, "literal of kind " + kind);
                checked++;
            } else if (isTokenOrSpecial(kind)) {
                // A quoted literal is lexed as its own text. A named kind uses its SAMPLES entry:
                // substring drops the angle brackets, so "<INTEGER>" looks up "INTEGER" and lexes
                // "42".
                String text = literal != null ? literal : SAMPLES.get(image.substring(1, image.length() - 1));
                // A named kind with no sample is not checked and does not count toward the total.
                if (text != null) {
                    assertTrue(lexesAs(text, kind), image + " is not kind " + kind);
                    checked++;
                }
            }
        }
        // The lower bound fails if most kinds are skipped without notice, for example when the
        // images stop matching the SAMPLES keys.
        assertTrue(checked > 140, "kinds checked: " + checked);
    }

    @Test
    void lexesAPageWithTheParserTheManagerHandsOut() {
        // Offsets into this page, counted from 0: the #a# in the attribute covers 15 to 17, the
        // comment covers 31 to 42, the x after it is at 43, and </cfscript> covers 63 to 73.
        String page = "<cfparam name=\"#a#\" default=3>\n<!--- c --->x\n<cfscript>y = 'z';</cfscript>";
        // The parser is taken from the manager's pool and handed back in the finally block, so a
        // failing assertion still returns it.
        CFMLParser parser = CFMLParserManager.INSTANCE.getParser(new ASCII_CharStream(new StringReader(page)));
        try {
            parser.init();
            // Set before start(), so that the whole parse of this page runs with HTML end tokens
            // tracked.
            ParserThreadLocal.setTrackHTMLEndTokens(true);
            ASTstart start = parser.start();
            List<Token> tokens = new ArrayList<>();
            // The isEmpty test lets the first token in even if it is already end of input. The
            // loop stops at the first kind 0 token and does not add it.
            for (Token t = start.getActualStartToken(); tokens.isEmpty() || t.kind != 0; t = t.next) {
                tokens.add(t);
            }
            // Adds the end-of-input token the loop stopped at, so the list ends with kind 0.
            tokens.add(tokens.get(tokens.size() - 1).next);
            // The kinds are compared as numbers, so renumbering any token kind fails here.
            assertArrayEquals(new int[] {1, 46, 49, 50, 54, 161, 156, 162, 168, 49, 50, 52, 3, 9, 8, 9, 1, 45, 48, 156,
                    136, 57, 172, 171, 133, 5, 0}, tokens.stream().mapToInt(t -> t.kind).toArray());
            // the attribute's #a#, the text after the comment and the end of the script block
            assertArrayEquals(new int[] {15, 16, 17, 43, 63}, new int[] {tokens.get(5).getActualStartColumnOffset(),
                    tokens.get(6).getActualStartColumnOffset(), tokens.get(7).getActualEndColumnOffset(),
                    tokens.get(14).getActualStartColumnOffset(), tokens.get(25).getActualStartColumnOffset()});
            // The last character of </cfscript>, the > at offset 73, so the end offset counts
            // inclusively.
            assertEquals(73, tokens.get(25).getActualEndColumnOffset());
            // The comment node must span exactly "<!--- c --->", from 31 to 42.
            ASTcfcomment comment = (ASTcfcomment) start.children[2];
            assertEquals(31, comment.getActualStartToken().getActualStartColumnOffset());
            assertEquals(42, comment.getActualEndToken().getActualEndColumnOffset());
            // Besides the token kinds, the page must parse without a single parser error.
            assertEquals(0, parser.getParserErrors().size());
        } finally {
            CFMLParserManager.INSTANCE.returnParser(parser);
        }
    }

    /**
     * jjtoToken and jjtoSpecial are bit sets packed 64 kinds to a long. kind >> 6 picks the long
     * and kind & 63 the bit: kind 130 is bit 2 of word 2. A kind set in neither is never returned
     * as a token, so it cannot be matched.
     */
    private static boolean isTokenOrSpecial(int kind) {
        long bit = 1L << (kind & 63);
        return (CFMLParserTokenManager.jjtoToken[kind >> 6] & bit) != 0
                || (CFMLParserTokenManager.jjtoSpecial[kind >> 6] & bit) != 0;
    }

    /** Whether the whole text is one token of the kind in some lexical state. */
    private static boolean lexesAs(String text, int kind) {
        // Each state gets a new parser, because SwitchTo and any token already read change the
        // token manager's state.
        for (int state = 0; state < CFMLParserTokenManager.lexStateNames.length; state++) {
            // "#" opens an expression only in output and with a closing "#"
            String input = text.equals("#") ? "#x#" : text;
            CFMLParser parser = new CFMLParser(new ASCII_CharStream(new StringReader(input)));
            parser.init();
            // The parser's body tag stack gets one entry before lexing starts.
            parser.pushBodyTag(new Token());
            try {
                parser.token_source.SwitchTo(state);
                Token t = parser.token_source.getNextToken();
                // A text read as a special token comes back attached to the end-of-input token, so
                // that special token is the one checked.
                Token found = t.kind == 0 && t.specialToken != null ? t.specialToken : t;
                // The image must equal the whole text; a token that matches only a prefix does not
                // count.
                if (found.kind == kind && text.equals(found.image)) {
                    return true;
                }
            } catch (TokenMgrError e) {
                // no token of this state matches
            }
        }
        // False when no state yields the kind, including when every state throws.
        return false;
    }

    /**
     * Drops the surrounding quotes and resolves backslash escapes: \n, \r and \t become control
     * characters, and any other escaped character, such as \" or \\, stands for itself.
     */
    private static String unquote(String image) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < image.length() - 1; i++) {
            char c = image.charAt(i);
            if (c == '\\') {
                c = image.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c;
            }
            b.append(c);
        }
        return b.toString();
    }
}
