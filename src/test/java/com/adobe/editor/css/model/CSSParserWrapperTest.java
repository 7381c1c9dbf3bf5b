/*
 * Parses CSS text with CSSParserWrapper and checks the tree it gives: selectors, declarations,
 * values, the @media rule and the comments. Each of these is also checked by the exact source
 * slice it covers. One test uses the "selector{declarations}" form built for a style attribute.
 * Another shows that broken input still gives a tree, along with errors and comments. Node text is
 * cut from the source by the absolute offsets of a node's first and last tokens.
 */
package com.adobe.editor.css.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.editor.css.parser.CSSCommentInfo;
import com.adobe.editor.css.parser.generated.ASTCSSDefinitionBlock;
import com.adobe.editor.css.parser.generated.ASTCSSStyleDeclaration;
import com.adobe.editor.css.parser.generated.ASTStart;
import com.adobe.editor.css.parser.generated.ASTcolorValue;
import com.adobe.editor.css.parser.generated.ASTerror_skipto;
import com.adobe.editor.css.parser.generated.ASTfloatNumber;
import com.adobe.editor.css.parser.generated.ASTmediaStmt;
import com.adobe.editor.css.parser.generated.ASTurl;
import com.adobe.editor.css.parser.generated.Node;
import com.adobe.editor.css.parser.generated.SimpleNode;
import com.adobe.editor.css.parser.generated.Token;

import org.junit.jupiter.api.Test;

/** The CSS parser as CSSDOMManager.parseCSSScript and the semantic token visitors use it. */
class CSSParserWrapperTest
{
    /**
     * absoluteBeginColumn and absoluteEndColumn are offsets into the whole source, not columns of
     * a line, and the end is inclusive, hence the +1.
     */
    private static String text(String src, Node node)
    {
        SimpleNode n = (SimpleNode) node;
        return src.substring(n.jjtGetFirstToken().absoluteBeginColumn, n.jjtGetLastToken().absoluteEndColumn + 1);
    }

    /**
     * The first constructor argument after the text is given as 0 and the second as 1; the style
     * attribute test shows that the second becomes the line number of the first token.
     */
    @Test
    void styleSheetGivesSelectorsPropertiesAndComments() throws Exception
    {
        String css = "/* nav */\nul.nav > li:hover, #top {\n\tcolor: #333 !important;\n\tmargin: 0 auto;\n}\n"
                + "@media print {\n  a { background: url(x.png) }\n}\n";
        CSSParserWrapper parser = new CSSParserWrapper(css, 0, 1);
        ASTStart root = parser.getRootASTNode();
        assertTrue(parser.getErrors().isEmpty());

        // The first child of a rule block is its selector list; its declarations follow as
        // children 1 and up.
        ASTCSSDefinitionBlock block = (ASTCSSDefinitionBlock) root.jjtGetChild(0);
        Node selectors = block.jjtGetChild(0);
        assertEquals("ul.nav > li:hover", text(css, selectors.jjtGetChild(0)));
        assertEquals("#top", text(css, selectors.jjtGetChild(1)));
        // The closing brace belongs to the block, so the block's slice runs to the brace.
        assertEquals("}", block.jjtGetLastToken().image);

        Node color = block.jjtGetChild(1);
        assertEquals("color", text(css, color.jjtGetChild(0)));
        SimpleNode values = (SimpleNode) color.jjtGetChild(1);
        assertEquals("#333 !important", text(css, values));
        // The value list ends at "important"; the "!" before it is a token of its own.
        assertEquals("important", values.jjtGetLastToken().image);
        assertInstanceOf(ASTcolorValue.class, values.jjtGetChild(0).jjtGetChild(0));

        Token name = ((SimpleNode) color.jjtGetChild(0)).jjtGetFirstToken();
        assertEquals(3, name.beginLine);
        assertEquals(2, name.beginColumn);
        assertEquals(css.indexOf("color"), name.absoluteBeginColumn);

        Node margin = block.jjtGetChild(2).jjtGetChild(1);
        assertInstanceOf(ASTfloatNumber.class, margin.jjtGetChild(0).jjtGetChild(0));
        // The second value of margin, auto, has no child node, unlike 0, whose child is a float
        // number.
        assertEquals(0, margin.jjtGetChild(1).jjtGetNumChildren());

        ASTmediaStmt media = (ASTmediaStmt) root.jjtGetChild(1);
        assertEquals("@media", media.jjtGetFirstToken().image);
        assertEquals("print", text(css, media.jjtGetChild(0)));
        // Descends from the @media rule through its inner rule to the background declaration, then
        // to its value list and to the first value's first child.
        Node background = media.jjtGetChild(1).jjtGetChild(1).jjtGetChild(1).jjtGetChild(0).jjtGetChild(0);
        ASTurl url = assertInstanceOf(ASTurl.class, background);
        assertEquals("(", url.jjtGetFirstToken().next.image);
        assertEquals("url(x.png)", text(css, url));

        CSSCommentInfo comment = parser.getComments().get(0);
        assertEquals(0, comment.absoluteStartOffset);
        assertEquals(8, comment.absoluteEndOffset);
        Token first = root.jjtGetFirstToken();
        assertEquals("/*", first.specialToken.specialToken.image);
        assertEquals(" nav */", first.specialToken.image);
    }

    /** HTMLTokenVisitor parses a style="..." value as "ddd{value}" and reads children 1..n as declarations. */
    @Test
    void styleAttributeGivesOnlyDeclarations() throws Exception
    {
        String css = "dddd{color: red; width: #getWidth()#px; font-size: 12px}";
        CSSParserWrapper parser = new CSSParserWrapper(css, 5, 3);
        ASTCSSDefinitionBlock block = (ASTCSSDefinitionBlock) parser.getRootASTNode().jjtGetChild(0);
        // Child 0 is the selector; children 1 to 4 are declarations.
        assertEquals(5, block.jjtGetNumChildren());
        for (int i = 1; i < 5; i++)
            assertInstanceOf(ASTCSSStyleDeclaration.class, block.jjtGetChild(i));
        // The #getWidth()# expression is not CSS: the parser records an error, and the fourth
        // child starts with an ASTerror_skipto node. The declaration after it, font-size, is still
        // read.
        assertInstanceOf(ASTerror_skipto.class, block.jjtGetChild(3).jjtGetChild(0));
        assertEquals("font-size", text(css, block.jjtGetChild(4).jjtGetChild(0)));
        assertEquals(3, block.jjtGetFirstToken().beginLine);
        assertFalse(parser.getErrors().isEmpty());
    }

    @Test
    void brokenStyleSheetStillGivesTree() throws Exception
    {
        // Holds a stray "}", a rule whose selector begins with "!", a string never closed and a
        // comment never closed.
        String css = "a { color: red; } } !x { y: z }\nb { content: \"open\n/* never closed";
        CSSParserWrapper parser = new CSSParserWrapper(css, 0, 1);
        ASTStart root = parser.getRootASTNode();
        assertNotNull(root);
        // The four root children are rule a, the stray brace, the "!x" rule and rule b.
        assertEquals(4, root.jjtGetNumChildren());
        assertEquals("}", text(css, root.jjtGetChild(1)));
        assertEquals("!x { y: z }", text(css, root.jjtGetChild(2)));
        assertEquals("b", text(css, root.jjtGetChild(3).jjtGetChild(0)));
        assertEquals(4, parser.getErrors().size());
        // The unclosed comment is still reported as one comment.
        assertEquals(1, parser.getComments().size());

        // The one-argument constructor on text made only of stray characters still gives a root.
        assertNotNull(new CSSParserWrapper("\\ ? $ ] ) @x").getRootASTNode());
    }
}
