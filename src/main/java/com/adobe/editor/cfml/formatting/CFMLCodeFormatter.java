/*
 * Formats CFML source into a TextWriter by parsing it into a node tree and walking the tree. The
 * text comes from an IDocument, a File or a String. init builds the DOM and parser and creates the
 * comment, script, non-CFML and cfoutput/cfquery helper formatters; format then walks the
 * top-level children. processSimpleNode sends each node to a helper or to the tag printing done
 * here: start token, attributes, end token, children, then closing token. The shared
 * formatterState carries the next sibling, selection bounds, previous node end offset and
 * conditional span between these steps, and bounds the slice returned for a selection.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.formatting.helpers.CFQueryFormatter;
import com.adobe.editor.cfml.formatting.helpers.CFoutputFormatter;
import com.adobe.editor.cfml.formatting.helpers.CTextSelection;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.ParserThreadLocal;
import com.adobe.editor.cfml.parser.generated.ASCII_CharStream;
import com.adobe.editor.cfml.parser.generated.ASTcfcomment;
import com.adobe.editor.cfml.parser.generated.ASTcfcomponent;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfinterface;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcfscript;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftry;
import com.adobe.editor.cfml.parser.generated.ASTevalcfoutput;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTparameterDefinition;
import com.adobe.editor.cfml.parser.generated.ASTreturnStatement;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.CFMLParser;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.ErrorInfo;
import com.adobe.editor.cfml.parser.generated.ErrorNode;
import com.adobe.editor.cfml.parser.generated.ExprNode;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.StatementNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.preferences.CFMLCodeFormattingOptions;
import com.adobe.editor.cfml.preferences.PreferencesManager;
import com.adobe.editor.cfml.util.BOMUtil;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.ide.coldfusion.dictionary.Tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.lsp4j.Range;

/**
 * <p>
 * This is the main formatting class which is responsible for creating
 * <code>ICFMLFormatter</code> instances to handle AST nodes. The formatting is
 * done by traversing the AST and running specific formatters on the nodes.
 */

public class CFMLCodeFormatter extends AbstractFormatter {

    /**
     * Parser taken from domManager once the DOM is built. format reads the start node from it, and
     * hasErrors reads the parser error list from it.
     */
    private CFMLParserBase                   documentParser;

    /**
     * Fallback parser that init and hasErrors use when documentParser is null.
     */
    private CFMLParser                       selectionParser;;

    /**
     * Receives every node that Util.isCFNode rejects for the active parser, such as plain HTML
     * around the CFML tags.
     */
    private ICFMLFormatter                   nonCFMLFormatter;

    /**
     * Receives ASTcfcomment nodes from processSimpleNode. It is built over the document when there
     * is one, otherwise over the char stream.
     */
    private ICFMLFormatter                   commentFotmatter;

    /**
     * Receives CF nodes that Util.isScriptStyle reports as script style, rather than tag style.
     */
    private ICFMLFormatter                   cfscriptFormatter;

    /**
     * Keyed by lower-case tag name, so processTag's lookup with tagName.toLowerCase() matches any
     * casing in the source. init fills the cfoutput and cfquery entries, and each init call
     * replaces them with new instances.
     */
    private Map<String, ICFMLFormatter>      tagContentFormatterMap = new HashMap<String, ICFMLFormatter>();

    /**
     * Created anew by each init call and cleared by reset after formatting.
     */
    private CFMLDOMManager                   domManager;

    /**
     * Active parser for the run, either documentParser or selectionParser. format returns null
     * when neither is set.
     */
    private CFMLParserBase                   parser;

    /**
     * Document range to format. setupFormatterForSelection replaces it with a range widened to
     * whole tokens.
     */
    private CTextSelection                   selection;                             // selection
                                                                                     // for
                                                                                     // formatting

    private File                             file;

    /**
     * Source text kept for the String constructor. init builds the DOM from a second stream over
     * the same text, while charStream feeds the helper formatters.
     */
    private String                           unFormattedText;

    /**
     * Stays null until format loads the active preferences, unless a constructor or
     * setFormattingOptions has already supplied the options.
     */
    private CFMLCodeFormattingOptions        formattingOptions;

    /**
     * Selection offsets, line numbers and profile path used when formatting a File with no
     * IDocument to derive them from.
     */
    private DummyConstraints                 dummyConstraints;

    /**
     * Formats the whole document. No parsing happens until format is called.
     */
    public CFMLCodeFormatter(IDocument document) throws CFMLCodeFormattingException {
        super(null);
        this.document = document;
    }

    /**
     * Converts the LSP Range into a CTextSelection against this document, so formatting covers
     * only that range.
     */
    public CFMLCodeFormatter(IDocument document, Range selection) throws CFMLCodeFormattingException {
        super(null);
        this.document = document;
        this.selection = new CTextSelection(document, selection);
    }

    /**
     * Uses a prepared selection as given. As with the other selection constructor, a zero-length
     * selection still means whole-document formatting, because init checks the length.
     */
    public CFMLCodeFormatter(IDocument document, CTextSelection selection) throws CFMLCodeFormattingException {
        super(null);
        this.document = document;
        this.selection = selection;
    }

    /**
     * Reads the file into charStream right away. init later opens the file a second time to build
     * the DOM.
     */
    public CFMLCodeFormatter(File file) throws CFMLCodeFormattingException {
        super(null);
        initFromFile(file);
    }

    /**
     * Any failure, such as a missing file, is rethrown as CFMLCodeFormattingException carrying
     * only the original message. The file field is set only after the char stream is built.
     */
    private void initFromFile(File file) throws CFMLCodeFormattingException {
        try {
            InputStream stream = new FileInputStream(file);
            setCharStream(stream);
            this.file = file;
        } catch(Exception e) {
            throw new CFMLCodeFormattingException(e.getMessage());
        }
    }

    /**
     * Same as the File constructor, plus dummy constraints. The active preferences are loaded here
     * only when a profile path is given; otherwise format loads them later.
     */
    public CFMLCodeFormatter(File file, DummyConstraints dummySelection) throws CFMLCodeFormattingException {
        super(null);
        initFromFile(file);
        this.dummyConstraints = dummySelection;
        if(this.dummyConstraints.formattingProfilePath != null) {
            formattingOptions = PreferencesManager.getActivePreferences().getFormatting();
        }
    }

    /**
     * Wraps the stream in the reader that BOMUtil returns. When that is null, it falls back to an
     * InputStreamReader with the platform default charset. The stream is closed in the finally
     * block on every path; a failure to close is logged, not thrown.
     */
    private void setCharStream(InputStream stream) throws IOException {
        try {
            Reader reader = BOMUtil.createReader(stream);
            ASCII_CharStream charStream = null;
            if(reader != null) {
                charStream = new ASCII_CharStream(reader);
            } else {
                charStream = new ASCII_CharStream(new InputStreamReader(stream));
            }
            this.charStream = charStream;
        } finally {
            try {
                if(stream != null) {
                    stream.close();
                }
            } catch(IOException e) {
                CFLanguageServerGateway.logException(e);
            }
        }

    }

    /**
     * Keeps the text so init can parse it again into the DOM, and turns it into the char stream
     * that the helper formatters read from.
     */
    public CFMLCodeFormatter(String unformattedText) throws CFMLCodeFormattingException {
        super(null);
        this.unFormattedText = unformattedText;
        try {
            InputStream stream = new StringBufferInputStream(unFormattedText);
            setCharStream(stream);
        } catch(Exception e) {
            throw new CFMLCodeFormattingException(e.getMessage());
        }
    }

    /**
     * Builds the DOM and parser, and sets formatterState from the parser. The document branch wins
     * over the char-stream branch, and in the char-stream branch a File wins over the String text.
     * Selection setup runs after formatterState exists because it writes the selection offsets
     * into it. The helpers are then built over the document when there is one, otherwise over the
     * char stream.
     */
    private void init(IDocument document, ASCII_CharStream charStream) throws Exception {
        domManager = new CFMLDOMManager();
        if(document != null) {
            domManager.setSourceFilePath(CommonEditorUtils.getSourceURI(document));
            domManager.buildCFMLDOM(document.get(), -1, false);
            documentParser = domManager.getParser();
            formatterState = new CFMLFormatterState(documentParser);
        } else if(charStream != null) {
            domManager = new CFMLDOMManager();
            domManager.setSourceFilePath(CommonEditorUtils.getSourceURI(document));
            if(file != null) {
                domManager.buildCFMLDOM(new FileInputStream(file), false);
            } else if(this.unFormattedText != null) {
                domManager.buildCFMLDOM(new StringBufferInputStream(unFormattedText), false);
            }
            documentParser = domManager.getParser();
            formatterState = new CFMLFormatterState(documentParser);
            this.charStream = charStream;
        }
        // && binds tighter than ||, so this reads (selection set and non-empty) or
        // dummyConstraints set. A dummy constraint therefore enables selection setup even when
        // there is no selection.
        if(selection != null && selection.getLength() > 0 || dummyConstraints != null) {
            setSelectionFormatting();
        }
        // Chosen after selection setup. A null result makes format return null before any output
        // is produced.
        parser = documentParser != null ? documentParser : selectionParser;
        if(this.document != null) {
            nonCFMLFormatter = new NonCFMLCodeFormatter(this, formatterState, parser, document);
            commentFotmatter = new CFMLCommentFormatter(document);
            cfscriptFormatter = new CFScriptFormatter(this, document, formatterState);
        } else if(charStream != null) {
            nonCFMLFormatter = new NonCFMLCodeFormatter(this, formatterState, parser, charStream);
            commentFotmatter = new CFMLCommentFormatter(charStream);
            cfscriptFormatter = new CFScriptFormatter(this, charStream, formatterState);
        }
        // Both content formatters receive the document and the char stream, and use whichever one
        // this run has.
        tagContentFormatterMap.put("cfoutput", new CFoutputFormatter(this, document, charStream, formatterState));
        tagContentFormatterMap.put("cfquery", new CFQueryFormatter(this, document, charStream, formatterState));
    }

    /**
     * Uses 0-based IDocument line numbers, with end = offset + length; for example, offset 120 and
     * length 30 give the range 120..150. The dummy constraints are used only when there is no
     * selection and both of their offsets differ from -1.
     */
    private void setSelectionFormatting() throws BadLocationException {
        int startLineNumber = 0;
        int endLineNumber = 0;
        int startOffset = -1;
        int endOffset = -1;
        if(selection != null) {
            document.get(selection.getOffset(), selection.getLength());
            if(document != null) {
                startLineNumber = document.getLineOfOffset(selection.getOffset());
                endLineNumber = document.getLineOfOffset(selection.getOffset() + selection.getLength());
            }
            startOffset = selection.getOffset();
            endOffset = selection.getOffset() + selection.getLength();
            setupFormatterForSelection(startOffset, endOffset, startLineNumber, endLineNumber);

        } else if(dummyConstraints != null && dummyConstraints.selectionStartOffset != -1 && dummyConstraints.selectionEndOffset != -1) {

            setupFormatterForSelection(dummyConstraints.selectionStartOffset, dummyConstraints.selectionEndOffset, dummyConstraints.startLineNumber, dummyConstraints.endLineNumber);
        }

    }

    /**
     * Widens the range to whole tokens. The start moves back to the start of the node found there,
     * and then to the line start if only whitespace precedes it; the end moves forward to the end
     * of the node found there. The IDocument line numbers are passed to Util.getNodeAtOffset plus
     * one. The final offsets go into formatterState, which format later uses to cut the output.
     */
    private void setupFormatterForSelection(int startOffset, int endOffset, int startLineNumber, int endLineNumber) {
        SimpleNode startNode = Util.getNodeAtOffset(documentParser, startLineNumber + 1, startOffset);
        if(startNode != null) {
            startOffset = adjustSelectionStart(startNode, startOffset);
        }
        // Runs even when no node was found at the start, so leading indentation can still join the
        // selection.
        startOffset = selectRemainingWhiteSpace(startOffset);
        SimpleNode endNode = Util.getNodeAtOffset(documentParser, endLineNumber + 1, endOffset);
        if(endNode != null) {
            endOffset = adjustSelectionend(endNode, endOffset);
        }
        if(document != null) {
            new TextSelection(startOffset, endOffset - startOffset);
            try {
                // With a document, the stored selection is replaced by the widened range. If
                // building the new range fails, the error is logged and the earlier selection is
                // kept.
                selection = new CTextSelection(document, startOffset, endOffset);
            } catch(CFMLCodeFormattingException e) {
                CFLanguageServerGateway.logException(e);
            }
        }
        // Recorded in formatterState whether or not a document exists. This is how File-based runs
        // with dummy constraints get selection output.
        formatterState.setSelectionStartOffset(startOffset);
        formatterState.setSelectionEndOffset(endOffset);
        formatterState.setHasSelection(true);
    }

    /**
     * Moves the start back to the beginning of its line when only whitespace lies between the line
     * start and the start. Example: line offset 100 and start 104 read the 3 characters 100..102;
     * if they are blank, 100 is returned. With no document, or when the start is already at the
     * line start, the offset comes back unchanged.
     */
    private int selectRemainingWhiteSpace(int startOffset) {
        if(document != null) {
            try {
                int lineOffset = document.getLineOffset(document.getLineOfOffset(startOffset));
                if(lineOffset >= startOffset) {
                    return startOffset;
                }
                String text = document.get(lineOffset, startOffset - 1 - lineOffset);
                if(!text.trim().equals("")) {
                    return startOffset;
                }
                return lineOffset;
            } catch(BadLocationException e) {
                CFLanguageServerGateway.logException(e);
                return startOffset;
            }
        }
        return startOffset;
    }

    /**
     * Offset 0 is returned as is. For a tag-style TagNode, an offset inside the start token moves
     * to one before that token's start; for example, a token at 51..56 with offset 53 gives 50.
     * Expression nodes move to their left bracket, else their opening hash, else, for literals,
     * their start token. Any other case keeps the offset.
     */
    private int adjustSelectionStart(SimpleNode startNode, int actualOffset) {
        if(actualOffset == 0) {
            return actualOffset;
        }
        if(startNode instanceof TagNode && !Util.isScriptStyle(startNode)) {
            if(startNode.getStartToken() != null) {
                Token token = startNode.getStartToken();
                if(token.getActualStartColumnOffset() <= actualOffset && token.getActualEndColumnOffset() >= actualOffset) {
                    return token.getActualStartColumnOffset() - 1;
                }
            }

        } else if(startNode instanceof ExprNode) {
            ExprNode node = (ExprNode) startNode;
            if(node.lBracketToken != null) {
                return node.lBracketToken.getActualStartColumnOffset();
            } else if(node.getHashBeginToken() != null) {
                return node.getHashBeginToken().getActualStartColumnOffset();
            } else if(startNode instanceof ASTliteral) {
                return startNode.getStartToken().getActualStartColumnOffset();
            }
        }
        return actualOffset;
    }

    /**
     * Mirrors adjustSelectionStart for the end. For a tag-style ITag, an offset inside its
     * closing-or-end token moves to that token's end. Expressions move to their right bracket,
     * else their closing hash, else, for literals, the end of the actual end token, or of the
     * start token when there is no end token.
     */
    private int adjustSelectionend(SimpleNode endNode, int actualOffset) {
        if(endNode instanceof ITag && !Util.isScriptStyle(endNode)) {
            if(endNode.getClosingOrEndToken() != null) {
                Token token = endNode.getClosingOrEndToken();
                if(token.getActualStartColumnOffset() <= actualOffset && token.getActualEndColumnOffset() >= actualOffset) {
                    return token.getActualEndColumnOffset();
                }
            }
        } else if(endNode instanceof ExprNode) {
            ExprNode node = (ExprNode) endNode;
            if(node.rBracketToken != null) {
                return node.rBracketToken.getActualEndColumnOffset();
            } else if(node.getHashEndToken() != null) {
                return node.getHashEndToken().getActualEndColumnOffset();
            } else if(endNode instanceof ASTliteral) {
                if(endNode.getActualEndToken() != null) {
                    return endNode.getActualEndToken().getActualEndColumnOffset();
                } else {
                    return endNode.getStartToken().getActualEndColumnOffset();
                }
            }
        }
        return actualOffset;
    }

    /**
     * HTML end-token tracking is switched on for the parse and switched off in finally, even when
     * formatting throws. The method returns null when there is no parser or no start node. Any
     * error on the start node, or any parser error tied to a CF node, aborts the run with an
     * exception.
     */
    @SuppressWarnings("deprecation")
    public String format() throws CFMLCodeFormattingException {
        try {
            ParserThreadLocal.setTrackHTMLEndTokens(true);
            init(document, charStream);
            if(parser == null) {
                return null;
            }
            // Options set through a constructor or setFormattingOptions are kept. Otherwise the
            // active preferences are used, and defaults are used when those are missing.
            if(formattingOptions == null) {
                formattingOptions = PreferencesManager.getActivePreferences().getFormatting();
                if(formattingOptions == null) {
                    formattingOptions = new CFMLCodeFormattingOptions();
                }
            }
            TextWriter formattedText = getTextWritter(formattingOptions, document);
            ASTstart startNode = parser.getStartNode();
            if(startNode == null) {
                return null;
            }
            if(hasError(startNode) || hasErrors()) {
                // The exception text is ERROR_IN_DOCUMENT, a dash, then the start node's error
                // message, or nothing when there is no message.
                String message = "";
                ErrorNode errNode = startNode.getErrorNode();
                if(errNode != null) {
                    if(errNode.getError() != null) {
                        message = errNode.getError().getMessage() != null ? errNode.getError().getMessage() : "";
                    }

                }
                throw new CFMLCodeFormattingException(Messages.ERROR_IN_DOCUMENT + "-" + message);
            }
            SimpleNode[] childNodeList = startNode.getChildren();
            // startNode is passed as the Comparator, so the children are put in source order
            // before printing. Comment nodes would otherwise end up out of place.
            if(startNode.hasCommentNode()) {
                // Sort the children by offset if the tree has
                // comment nodes.
                Arrays.sort(childNodeList, startNode);
            }
            // Top-level nodes start at the writer's current indent level, which is 0 for a new
            // writer.
            formatSimpleNodes(childNodeList, formattedText, formattingOptions, formattedText.getIndentLevel(), true);
            // Emits closing tokens still pending after the last top-level node.
            // processClosingToken calls the same method with a real token offset.
            processRemainingClosingTokens(-1, formattedText, formattingOptions, true);
            // Drops the parser, DOM and helpers, so a later format call runs init again.
            // formatterState is kept, and the selection slice below depends on it.
            reset();
            if((formatterState != null) && formatterState.hasSelection()) {
                // -1 means the selection end was never reached during the walk, so the slice runs
                // to the end of the output.
                if(formatterState.getFormattedTextEndIndex() == -1) {
                    formatterState.setFormattedTextEndIndex(formattedText.toString().length());
                }
                // Example: with start offset 40 and end index 95, characters 40..94 of the
                // formatted text become the replacement for the widened selection.
                String insertionText = formattedText.toString().substring(formatterState.getFormattedTextStartOffset(), formatterState.getFormattedTextEndIndex());
                // Drops one leading line delimiter when formatterState allows it, so the inserted
                // text does not begin with an extra blank line.
                if((formatterState.canTrimNewLineAtBeginning()) && (insertionText.startsWith(formattedText.getLineDelimeter()))) {
                    insertionText = insertionText.replaceFirst(formattedText.getLineDelimeter(), "");
                }
                return insertionText;
            } else {
                return formattedText.toString();
            }

        } catch(CFMLCodeFormattingException e) {
            // Formatting exceptions are logged and rethrown unchanged. Any other exception is
            // logged and wrapped, keeping its message when there is one.
            CFLanguageServerGateway.logException(e);
            throw e;
        } catch(Exception e) {
            CFLanguageServerGateway.logException(e);
            if(e.getMessage() != null) {
                throw new CFMLCodeFormattingException(e.getMessage());
            } else {
                throw new CFMLCodeFormattingException();
            }
        } finally {
            ParserThreadLocal.setTrackHTMLEndTokens(false);
        }
    }

    /**
     * Walks the tree depth first and removes each node that the selection rejects, detaching it
     * from its parent and clearing its parent link. A removed node's subtree is not visited.
     * selection must be non-null before the first check.
     */
    private void filter(SimpleNode startNode) {
        if(startNode == null) {
            return;
        }
        if(!selection.isValidNode(startNode)) {
            SimpleNode parent = startNode.getParentNode();
            if(parent != null) {
                parent.removeChild(startNode);
            }
            startNode.setParentNode(null);
            return;
        }
        if(startNode.getChildren() != null) {
            for(SimpleNode node: startNode.getChildren()) {
                filter(node);
            }
        }

        if(startNode.getNamedChildren() != null) {
            // Named children, such as predicate, else and finally branches, are filtered the same
            // way as positional children.
            startNode.getNamedChildren().forEach((name, node) -> filter(node));
        }
    }

    /**
     * formatterState and formattingOptions are left in place on purpose: format reads the
     * selection offsets after this call.
     */
    private void reset() {
        documentParser = null;
        domManager = null;
        cfscriptFormatter = null;
        commentFotmatter = null;
        nonCFMLFormatter = null;
        parser = null;
    }

    /**
     * Builds one indent unit. With the SPACES policy it is indentSize spaces, for example 4 gives
     * four spaces; otherwise it is tabCount tabs, for example 2 gives two tabs. indentSize is
     * passed as the third argument in both cases. Null options give four spaces and 4.
     */
    private TextWriter getTextWritter(CFMLCodeFormattingOptions options, IDocument document) {
        TextWriter writer = null;
        if(options != null) {
            String indent = "";
            String indentChar = "\t";
            int size = 1;
            // tab policy 2 indents with spaces
            if(options.tabPolicy == CFMLCodeFormattingOptions.SPACES) {
                indentChar = " ";
                size = options.indentSize;
            } else {
                indentChar = "\t";
                size = options.tabCount;
            }
            StringBuffer str = new StringBuffer("");
            for(int i = 0; i < size; i++) {
                str.append(indentChar);
            }
            indent = str.toString();
            writer = new TextWriter(0, indent, options.indentSize);
        } else {
            writer = new TextWriter(0, "    ", 4);
        }

        // Uses the document's first-line delimiter, so the output keeps the document's line ending
        // style.
        if(document != null && document.getLegalLineDelimiters() != null) {
            try {
				String delim = document.getLineDelimiter(0);
				if (delim != null) {
					writer.setLineDelimeter(delim);
				}
			} catch (BadLocationException e) {
				CFLanguageServerGateway.logException(e);
			}
        }
        return writer;
    }

    /**
     * Formats a sibling list. Before each node, the writer is reset to the parent indent and
     * formatterState's next node is set to the following sibling. Top-level children are written
     * with indent false; other nodes are indented, and Util.canStartOnNewLine decides whether they
     * start on a new line.
     */
    private void formatSimpleNodes(SimpleNode[] nodes, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions,
    		int parentIndentLevel, boolean startOnNewLine) throws CFMLCodeFormattingException {
        if(nodes != null) {
            boolean addNewLine = false;
            // Saved before the loop because formatting each child overwrites the next node. The
            // last child must instead see the node that follows the parent.
            SimpleNode parentNextNode = formatterState.getNextNode();
            for(int i = 0; i < nodes.length; i++) {
                SimpleNode simpleNode = nodes[i];
                formattedText.adjustIndent(parentIndentLevel);
                if(i < nodes.length - 1) {
                    formatterState.setNextNode(nodes[i + 1]);
                } else {
                    formatterState.setNextNode(parentNextNode);
                }
                if(simpleNode.getParentNode() != null && simpleNode.getParentNode() instanceof ASTstart) {
                    // Example: the first top-level node gets no leading newline and later ones get
                    // one, unless everything written so far is whitespace.
                    addNewLine = i != 0;
                    if(formattedText.toString().trim().equals("")) {
                        addNewLine = false;
                    }
                    formatSimpleNode(simpleNode, formattedText, formattingOptions, parentIndentLevel, false, addNewLine);
                } else {
                    addNewLine = Util.canStartOnNewLine(simpleNode, i, startOnNewLine, document, charStream);
                    formatSimpleNode(simpleNode, formattedText, formattingOptions, parentIndentLevel, true, addNewLine);
                }

            }
        }
    }

    /**
     * Dispatches a node. For CF nodes, an error aborts the run; parameter definitions and comments
     * are checked before the script-style test, so they never reach cfscriptFormatter. Tag-style
     * nodes go to formatEvalCFOutput or processTag, and script-style nodes go to
     * cfscriptFormatter. Every non-CF node goes to nonCFMLFormatter.
     */
    @Override
    public void processSimpleNode(SimpleNode simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions,
    		int parentIndentLevel, boolean indent, boolean startOnNewLine) throws CFMLCodeFormattingException {

        if(Util.isCFNode(simpleNode, parser)) {
            if(hasError(simpleNode)) {
                throw new CFMLCodeFormattingException(Messages.ERROR_IN_DOCUMENT);
            }
            if(simpleNode instanceof ASTparameterDefinition) {
                processASTParamDefinition((ASTparameterDefinition) simpleNode, formattedText, formattingOptions,
                        parentIndentLevel);
            } else if(simpleNode instanceof ASTcfcomment) {
                commentFotmatter.formatSimpleNode((ASTcfcomment) simpleNode, formattedText, formattingOptions,
                        parentIndentLevel, indent, startOnNewLine);
            } else if(!Util.isScriptStyle(simpleNode)) {
                // check is this tag style or script style
                // block
                if(simpleNode instanceof ASTevalcfoutput) {
                    formatEvalCFOutput((ASTevalcfoutput) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent,
                            startOnNewLine);
                } else {
                    // get hold of corresponding Tag
                    // object from CF dictionary.
                    Tag tag = Util.getTagFromSimpleNode(simpleNode);

                    processTag(simpleNode, formattedText, formattingOptions, tag, parentIndentLevel, indent, startOnNewLine);
                }
            } else {
                cfscriptFormatter.formatSimpleNode(simpleNode, formattedText, formattingOptions, parentIndentLevel, indent,
                        startOnNewLine);
            }
        } else {
            nonCFMLFormatter.formatSimpleNode(simpleNode, formattedText, formattingOptions, parentIndentLevel, indent,
                    startOnNewLine);
        }
    }

    /**
     * Writes the indent, then the children with startOnNewLine false so they flow on. It then
     * copies the whitespace between the end token and the next node, as
     * Util.getWhiteSpaceTillNextToken reports it.
     */
    private void formatEvalCFOutput(ASTevalcfoutput node, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int parentIndentLevel, boolean indent, boolean startOnNewLine) throws CFMLCodeFormattingException {
        Util.makeIndent(formattedText, indent, startOnNewLine);
        formatSimpleNodes(node.getChildren(), formattedText, formattingOptions, parentIndentLevel, false);
        Token endToken = node.getEndToken();
        SimpleNode nextNode = null;
        if(formatterState != null) {
            nextNode = formatterState.getNextNode();
        }
        formattedText.print(Util.getWhiteSpaceTillNextToken(endToken, formattingOptions, nextNode, document, charStream));
    }

    /**
     * Prints one tag in this order: start token, then expression or attributes, end token,
     * children or content formatter, closing token. Nodes that are not ITag only get their indent
     * reset.
     */
    private void processTag(SimpleNode simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions,
            Tag tag, int parentIndentLevel, boolean indent, boolean startOnNewLine) throws CFMLCodeFormattingException {
        boolean closingTagOnNewLine;
        if(simpleNode instanceof ITag) {
            // Records where the tag begins in the output and defaults its closing tag to a new
            // line. The helpers called below may clear that flag.
            formatterState.setTagStartIndex(formattedText.toString().length());
            formatterState.setClosingTagOnNewLine(true);
            String tagName = null;
            Token token = simpleNode.getStartToken();
            // The start token's image is the tag name unless it begins with "<", in which case the
            // ITag's own name is used.
            if(token != null && !token.image.trim().startsWith("<")) {
                tagName = token.image.trim();
            } else {
                tagName = ((ITag) simpleNode).getTagName();
            }

            // If formatting option is not set for the tag then
            // print the tag text unchanged

            if(!formattingOptions.canFormat(tagName)) {
                // For tags the options exclude, the source text from the start token to the
                // closing-or-end token is copied unchanged between "<" and ">". The early return
                // skips the indent and span resets at the end. If either token is missing, the tag
                // is formatted normally instead.
                Token closingToken = simpleNode.getClosingOrEndToken();
                if(token != null && closingToken != null) {
                    Util.makeIndent(formattedText, indent, startOnNewLine);
                    String text = Util.getText(token.getActualStartColumnOffset(), closingToken.getActualEndColumnOffset(),
                            document, charStream);
                    formattedText.print("<" + text + ">");
                    return;
                }

            }

            // The returned indent level is used for the tag's contents and for lining up its
            // closing tag.
            int indentLevel = processStartToken(simpleNode, tagName, formattedText, formattingOptions, parentIndentLevel,
                    indent, startOnNewLine);

            if(simpleNode instanceof ASTcfscriptStatement) {
                // this is cfif or cfelseif
                processASTcfscriptStatement((ASTcfscriptStatement) simpleNode, formattedText, formattingOptions,
                        indentLevel, formatterState.getConditionalStatementInitialSpan());
            } else if((tagName != null && tagName.equalsIgnoreCase("cfset")) || simpleNode instanceof ASTreturnStatement) {
                // cfset and return statements print their
                // expression instead of attributes.

                processStartTagContents(simpleNode, formattedText, formattingOptions, tagName, indentLevel, false);
            } else {
                // format attributes
                processAttributes(simpleNode, formattedText, formattingOptions, tagName);
            }

            Token endToken = simpleNode.getEndToken();
            if(endToken != null) {
                processEndToken(simpleNode, tagName, formattedText, formattingOptions);

            }
            // Read after the start tag is printed, and read again after a content formatter runs,
            // since either step may change it.
            closingTagOnNewLine = formatterState.isClosingTagOnNewLine();
            // cfset has no children to print. cfoutput and cfquery bodies go to their own
            // formatters, and every other tag's children go through processChildren.
            if(tagName != null && !tagName.equalsIgnoreCase("cfset")) {
                // For cfoutput and cfquery tag handle
                // formatting differently

                ICFMLFormatter tagContentFormatter = tagContentFormatterMap.get(tagName.toLowerCase());
                if(tagContentFormatter != null) {
                    tagContentFormatter.formatSimpleNode(simpleNode, formattedText, formattingOptions, indentLevel, indent,
                            startOnNewLine);
                    closingTagOnNewLine = formatterState.isClosingTagOnNewLine();
                } else {
                    processChildren(simpleNode, formattedText, formattingOptions, indentLevel, true);
                }
            }

            // The closing token is printed unless it is the end token itself and
            // canProcessClosingToken rejects it.
            Token closingToken = simpleNode.getClosingToken();
            if(closingToken != null && canProcessClosingToken(endToken, closingToken, tag)) {
                processClosingToken(simpleNode, tagName, formattedText, formattingOptions, indentLevel, closingTagOnNewLine);
            }
        }
        // Restores the parent's indent and clears the conditional span, so the next sibling does
        // not inherit this tag's values.
        formattedText.adjustIndent(parentIndentLevel);
        formatterState.setConditionalStatementInitialSpan(-1);
    }

    /**
     * If the tag has statement value then process the same.
     * 
     * @param simpleNode
     * @param formattedText
     * @param formattingOptions
     * @param tagName
     * @param parentIndentLevel
     * @param startOnNewLine
     * @throws CFMLCodeFormattingException
     */
    private void processStartTagContents(SimpleNode simpleNode, TextWriter formattedText,
            CFMLCodeFormattingOptions formattingOptions, String tagName, int parentIndentLevel, boolean startOnNewLine)
            throws CFMLCodeFormattingException {
        // Only the first child is printed, so a cfset node must have at least one child. The span
        // grows by 1 to count the space written here.
        if(tagName.equalsIgnoreCase("cfset")) {
            SimpleNode[] childList = new SimpleNode[] { simpleNode.getChildren()[0] };
            formattedText.print(" ");
            formatterState.setConditionalStatementInitialSpan(formatterState.getConditionalStatementInitialSpan() + 1);
            formatSimpleNodes(childList, formattedText, formattingOptions, parentIndentLevel, startOnNewLine);
        } else if(simpleNode instanceof ASTreturnStatement) {
            // Process only return statement.

            ASTreturnStatement returnStatement = (ASTreturnStatement) simpleNode;
            returnStatement.getStartToken();
            // The returned value is read from the "rVal" attribute entry and printed after one
            // space. Other entries are ignored.
            Map attributeMap = returnStatement.getAttributeMap();
            if(attributeMap != null) {
                Object node = attributeMap.get("rVal");
                if(node instanceof SimpleNode) {
                    if(simpleNode instanceof ASTreturnStatement) {
                        formattedText.print(" ");
                    }
                    formatSimpleNode((SimpleNode) node, formattedText, formattingOptions, parentIndentLevel, false,
                            startOnNewLine);
                }
            }
        }
    }

    private void processASTcfscriptStatement(ASTcfscriptStatement stmt, TextWriter formattedText,
            CFMLCodeFormattingOptions formattingOptions, int parentIndentLevel, int conditionSpanLimit)
            throws CFMLCodeFormattingException {
        // Only IF statements (cfif and cfelseif) print a predicate. conditionSpanLimit is the
        // length of "<"+tag name from processStartToken; for example, "<cfif" gives 5, and the 6
        // set here also counts the space.
        int type = stmt.getStatementType();
        if(type == ASTcfscriptStatement.IF) {
            Hashtable<String, SimpleNode> namedChildren = stmt.getNamedChildren();
            if(namedChildren != null) {
                // handle predicate
                SimpleNode predicate = namedChildren.get("predicate");
                formattedText.print(" ");
                formatterState.setConditionalStatementInitialSpan(conditionSpanLimit + 1);
                formatSimpleNode(predicate, formattedText, formattingOptions, parentIndentLevel, false, false);
                // Cleared right after the predicate, so nested or later expressions do not use
                // this alignment.
                formatterState.setConditionalStatementInitialSpan(-1);
            }
        }
        // Runs for every statement type and checks whether the selection ends at the statement's
        // extagcToken.
        formatterState.checkSelectionEndAndSetFormatterState(stmt.extagcToken, formattedText, document);
    }

    private void processASTParamDefinition(ASTparameterDefinition parameterNode, TextWriter formattedText,
            CFMLCodeFormattingOptions formattingOptions, int parentIndentLevel) throws CFMLCodeFormattingException {
        // Formats the parameter children as a sibling list, then adds one blank line and an indent
        // when there is at least one child and the option asks for it.
        SimpleNode[] children = parameterNode.getChildren();
        formatSimpleNodes(children, formattedText, formattingOptions, parentIndentLevel, true);
        if((children != null) && (children.length > 0) && formattingOptions.haveBlankLineAfterFunctionArguments) {
            formattedText.println();
            formattedText.printIndent();
        }
    }

    /**
     * Decides whether the closing token is printed. Distinct closing and end tokens mean an
     * explicit closing tag, so it is printed. When they are the same token, "/>" means
     * self-closing and nothing is printed; otherwise the dictionary's isEndTagRequired decides,
     * and an unknown tag gives false.
     */
    private boolean canProcessClosingToken(Token endToken, Token closingToken, Tag tag) {
        if(endToken != null && closingToken.equals(endToken)) {
            if(closingToken.image.equals("/>")) {
                // It means this tag is in self
                // closing mode.In this case we dont
                // process the closing token.
                return false;
            }

            if(tag != null) {
                return tag.isEndTagRequired();
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private void processChildren(SimpleNode simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions,
            int parentIndentLevel, boolean startOnNewLine) throws CFMLCodeFormattingException {

        // Comment nodes may be out of order in the child array, so the children are sorted by
        // offset first, as format does for the top level.
        SimpleNode[] children = simpleNode.getChildren();
        if(children != null) {
            if(simpleNode.hasCommentNode()) {
                // Sort the children by offset if the tree has
                // comment nodes.
                Arrays.sort(children, simpleNode);
            }
            // Component bodies are formatted here, and not through formatSimpleNodes, so a blank
            // line can be added between the last property and the next member that is neither a
            // property nor a comment.
            if(simpleNode instanceof ASTcfcomponent) {
                for(int i = 0; i < children.length; i++) {
                    SimpleNode node = children[i];
                    formattedText.adjustIndent(parentIndentLevel);
                    if(i < children.length - 1) {
                        formatterState.setNextNode(children[i + 1]);
                    }
                    if(!(node instanceof ASTcfproperty) && !(node instanceof ASTcfcomment) && i > 0) {
                        if((children[i - 1] instanceof ASTcfproperty)
                                && formattingOptions.haveBlankLineAfterProperties) {
                            formattedText.println();
                            formattedText.printIndent();
                        }

                    }
                    formatSimpleNode(node, formattedText, formattingOptions, parentIndentLevel, true, true);
                    // A component with a single child gets one blank line after it when
                    // haveBlankLineAfterProperties is set.
                    if(children.length == 1) {
                        if(formattingOptions.haveBlankLineAfterProperties) {
                            formattedText.println();
                            formattedText.printIndent();
                        }
                    }

                }
            } else if(!(simpleNode instanceof ASTcftry)) {
                formatSimpleNodes(simpleNode.getChildren(), formattedText, formattingOptions, parentIndentLevel, startOnNewLine);
            }
        }

        // Prints the try body, then each catch block, then the finally block. A comment child that
        // starts before the first catch is printed in place; later ones are held in commentList
        // and printed after the block they follow.
        if(simpleNode instanceof ASTcftry) {
            ASTcftry node = (ASTcftry) simpleNode;
            Vector catchBlocks = node.getCatchBlocks();
            boolean indent = false;
            SimpleNode[] tryChildren = simpleNode.getChildren();
            int catchNodeStartOffset = -1;
            int nextCatchNodeStartOffset = -1;
            List<SimpleNode> commentList = new ArrayList<SimpleNode>();
            Hashtable<String, SimpleNode> namedChildren = node.getNamedChildren();
            SimpleNode finallyBlock = null;
            if(namedChildren != null) {
                finallyBlock = namedChildren.get("finally");
            }
            if(catchBlocks != null && catchBlocks.size() > 0) {
                SimpleNode catchTag = (SimpleNode) catchBlocks.get(0);
                // With no catch blocks this stays -1, so every comment child is deferred.
                catchNodeStartOffset = catchTag.getStartToken().getActualStartColumnOffset();
            }
            if(tryChildren != null) {
                for(int j = 0; j < tryChildren.length; j++) {
                    SimpleNode child = tryChildren[j];
                    if(j < tryChildren.length - 1) {
                        formatterState.setNextNode(tryChildren[j + 1]);
                    }
                    // Comments before the first catch are
                    // formatted here, later ones are deferred.
                    if(child instanceof ASTcfcomment) {
                        int commentOffset = child.getStartToken().getActualStartColumnOffset();
                        if(commentOffset < catchNodeStartOffset) {
                            formatSimpleNode(child, formattedText, formattingOptions, parentIndentLevel, true, true);
                        } else {
                            commentList.add(child);
                        }
                    } else {
                        formatSimpleNode(child, formattedText, formattingOptions, parentIndentLevel, true, true);
                    }
                }
            }

            if(catchBlocks != null) {
                for(int j = 0; j < catchBlocks.size(); j++) {
                    // Only the first catch block is indented; the later ones are passed indent
                    // false.
                    indent = j == 0 ? true : false;
                    SimpleNode catchNode = (SimpleNode) catchBlocks.get(j);

                    formatSimpleNode(catchNode, formattedText, formattingOptions, parentIndentLevel, indent, true);

                    // The upper bound for deferred comments is the next catch's start, else the
                    // finally block's start, else -1 for no bound. The same node becomes
                    // formatterState's next node.
                    if(j < catchBlocks.size() - 1) {
                        nextCatchNodeStartOffset = ((SimpleNode) catchBlocks.get(j + 1)).getStartToken()
                                .getActualStartColumnOffset();
                        formatterState.setNextNode((SimpleNode) catchBlocks.get(j + 1));
                    } else if(finallyBlock != null) {
                        nextCatchNodeStartOffset = finallyBlock.getStartToken().getActualStartColumnOffset();
                        formatterState.setNextNode(finallyBlock);
                    } else {
                        nextCatchNodeStartOffset = -1;
                    }
                    Token lastToken = catchNode.getClosingOrEndToken();
                    if(lastToken != null) {
                        // Prints the deferred comments that fall between this catch's last token
                        // and the bound.
                        printComments(lastToken.getActualEndColumnOffset(), nextCatchNodeStartOffset, commentList,
                                formattedText, formattingOptions, parentIndentLevel);
                    }

                }
            }
            if(finallyBlock != null) {
                // The finally block is printed after all catches, followed by any deferred
                // comments after its last token, with no upper bound.
                formatSimpleNode(finallyBlock, formattedText, formattingOptions, parentIndentLevel, true, true);
                Token lastToken = finallyBlock.getClosingOrEndToken();
                if(lastToken != null) {
                    printComments(lastToken.getActualEndColumnOffset(), -1, commentList, formattedText, formattingOptions,
                            parentIndentLevel);
                }
            }
        } else if(simpleNode instanceof ASTcfscriptStatement) {
            ASTcfscriptStatement statementNode = (ASTcfscriptStatement) simpleNode;
            // For cfif, the else or cfelseif branch is stored under "else" and is printed after
            // the main children.
            if(statementNode.getStatementType() == ASTcfscriptStatement.IF) {
                // Format else node
                Hashtable<String, SimpleNode> namedChildren = statementNode.getNamedChildren();
                if(namedChildren != null) {
                    SimpleNode child = namedChildren.get("else");
                    if(child != null) {
                        formatSimpleNode(child, formattedText, formattingOptions, parentIndentLevel, true, true);
                    }
                }
            }
        }
    }

    // Comments inside try/catch/finally that come after the first catch are
    // collected in a list. After formatting a catch or finally block we print
    // the comments that are after its lastToken and before the next block's
    // start offset.

    private void printComments(int actualEndColumnOffset, int nextStartColumnOffset, List<SimpleNode> commentList,
            TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions2, int indentLevel)
            throws CFMLCodeFormattingException {
        // A comment is printed when its start is strictly after the block end and before the
        // bound, or when the bound is -1. Example: catch end 200, next catch at 260: a comment at
        // 230 prints, one at 270 waits. Entries stay in the list, which is why the ranges must not
        // overlap.
        if(commentList != null) {
            for(int i = 0; i < commentList.size(); i++) {
                SimpleNode comment = commentList.get(i);
                int commentOffset = comment.getStartToken().getActualStartColumnOffset();
                if(commentOffset > actualEndColumnOffset) {
                    if(nextStartColumnOffset > commentOffset || nextStartColumnOffset == -1) {
                        formatSimpleNode(comment, formattedText, formattingOptions, indentLevel, true, true);
                    }
                }
            }
        }
    }

    /**
     * Prints the attributes of a TagNode or ASTcffunction, breaking lines by count or by width.
     * Annotated attributes print nothing but still add to attributeCounter. The wrapping-stack
     * push and pop around the loop must stay paired.
     */
    private void processAttributes(SimpleNode simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions,
            String tagName) throws CFMLCodeFormattingException {
        ASTexprlist attributeList = null;
        if(simpleNode instanceof TagNode) {
            attributeList = ((TagNode) simpleNode).getAttributeList();
        } else if(simpleNode instanceof ASTcffunction) {
            attributeList = ((ASTcffunction) simpleNode).getAttributeList();
        }
        int attributeCounter;
        if(attributeList != null) {
            SimpleNode[] attributes = attributeList.getChildren();
            if(attributes != null) {
                StringBuffer indent = new StringBuffer("");

                // Continuation lines are padded by tagName length plus 2; for example, "cfquery"
                // gives 9 spaces, which lines attributes up after "<cfquery ".
                int indenOffset = getCurrentLineOffset(formattedText, tagName);
                for(int i = 0; i < indenOffset; i++) {
                    indent.append(" ");
                }
                attributeCounter = 0;
                boolean addToNewLine = false;
                String formattedAttributeText = null;
                boolean wrapAlowed = formatterState.isWrapAllowed(attributeList);
                formatterState.addToWrappingNodeStack(attributeList);
                for(int i = 0; i < attributes.length; i++) {
                    SimpleNode node = attributes[i];
                    if(Util.isAnnotatedAttribute(node)) {
                        // do nothing
                    } else {
                        // A limit of -1 turns count breaks off. Example with a limit of 2: the
                        // third attribute starts a new line, and the counter goes to 0 and then 1
                        // after the increment below.
                        if((attributeCounter >= formattingOptions.maxAttributesOnOneLine)
                                && (formattingOptions.maxAttributesOnOneLine != -1)) {
                            adjustAttributeOnNewLine(formattedText, indent.toString());
                            attributeCounter = 0;
                        } else {
                            formattedText.print(" ");
                        }
                        if(node instanceof ASTtagAttribute) {
                            formattedAttributeText = processAttribute((ASTtagAttribute) node, formattedText, formattingOptions,
                                    indent.toString(), addToNewLine);
                        } else {
                            formattedAttributeText = formatSimpleNode(node, formattedText, formattingOptions, -1, false,
                                    false);
                        }
                        // The first attribute never wraps. For a later one, if the line is now
                        // longer than maxLineWidth, its printed text is removed, a line break and
                        // padding are written, and the trimmed text is printed again.
                        if(wrapAlowed && (formattingOptions.wrapEnabled) && formattingOptions.wrapAttributes && (i > 0)
                                && (formattedText.getLineText().length() > formattingOptions.maxLineWidth)) {
                            formattedText.stepBack(formattedAttributeText.length());
                            adjustAttributeOnNewLine(formattedText, indent.toString());
                            formattedText.print(formattedAttributeText.trim());
                            attributeCounter = 0;
                        }
                    }
                    attributeCounter++;
                    addToNewLine = false;

                    // After each attribute, checks whether the selection ends at this attribute's
                    // last token.
                    formatterState.checkSelectionEndAndSetFormatterState(node.getActualEndToken(), formattedText,
                            document);
                }
                formatterState.removeFormWrappingNodeStack();
            }
        }
    }

    /**
     * Writes a line break, then the writer's indent for the current level, then the extra spaces
     * that line the attribute up under the tag's first attribute.
     */
    private void adjustAttributeOnNewLine(TextWriter formattedText, String attributeIndentation) {
        formattedText.println();
        formattedText.printIndent();
        formattedText.print(attributeIndentation);
    }

    /**
     * Only the name length is used: 2 accounts for the "<" and the space before the first
     * attribute. A null name gives 0, so wrapped attributes get no extra padding.
     */
    private int getCurrentLineOffset(TextWriter formattedText, String tagName) {
        if(tagName != null) {
            return tagName.length() + 2;
        }
        return 0;
    }

    /**
     * Prints one attribute and returns the text it added. processAttributes needs that text to
     * move the attribute to a new line when wrapping. The blank-line and selection checks run only
     * when the attribute has a start token.
     */
    private String processAttribute(ASTtagAttribute simpleNode, TextWriter formattedText,
            CFMLCodeFormattingOptions formattingOptions, String attributeIndentation, boolean addToNewLine)
            throws CFMLCodeFormattingException {
        Token startToken = simpleNode.getStartToken();
        if(startToken != null) {
            Util.processBlankLines(startToken.getActualStartColumnOffset() - 1, formattedText, formattingOptions,
                    formatterState, document, charStream, !addToNewLine);
            formatterState.checkSelectionStart(simpleNode, startToken.getActualStartColumnOffset(), formattedText,
                    document, true);
            formatterState.checkSelectionEndAndSetFormatterState(startToken.getActualStartColumnOffset(), formattedText,
                    document, true);

        }

        String name = simpleNode.getAttributeName();
        int currentIndex = formattedText.toString().length();
        if(formattingOptions.attributeCasing == CFMLCodeFormattingOptions.LOWER_CASE) {
            formattedText.print(name.toLowerCase());
        } else if(formattingOptions.attributeCasing == CFMLCodeFormattingOptions.UPPER_CASE) {

            formattedText.print(name.toUpperCase());
        } else if(formattingOptions.attributeCasing == CFMLCodeFormattingOptions.NO_CASE_CHANGE) {
            formattedText.print(name);
        }
        // Records the source offset just past the name and the "=" that follows it, as the
        // previous node's end.
        formatterState.setPreviousNodeEndOffset(startToken.getActualStartColumnOffset() + name.length() + 1);
        SimpleNode valueNode = simpleNode.getAttributeValueNode();
        if(valueNode != null) {
            formattedText.print("=");
            Token endToken = simpleNode.getEndToken();
            // Literal values are printed by their own formatter without added quotes. Other values
            // are wrapped in the quote character that ends the attribute in the source, and in no
            // quote when that token is neither kind of quote.
            if(valueNode instanceof ASTliteral) {
                formatSimpleNode(valueNode, formattedText, formattingOptions, -1, false, false);
                if(valueNode.getActualEndToken() != null) {
                    formatterState.setPreviousNodeEndOffset(valueNode.getActualEndToken().getActualEndColumnOffset() + 1);
                }
            } else {
                String quoteChar = null;

                if(endToken != null) {
                    if(endToken.image.equals("\"")) {
                        quoteChar = "\"";
                    } else if(endToken.image.equals("\'")) {
                        quoteChar = "\'";
                    }
                }
                if(quoteChar != null) {
                    formattedText.print(quoteChar);
                }
                formatSimpleNode(valueNode, formattedText, formattingOptions, -1, false, false);
                if(quoteChar != null) {
                    formattedText.print(quoteChar);
                }
            }

        }
        // The attribute's text is everything written to the output since currentIndex.
        return formattedText.toString().substring(currentIndex);
    }

    /**
     * Prints a closing tag. It checks the selection, flushes pending closing tokens up to this one
     * and keeps blank lines before it. Then it optionally breaks the line at the start tag's
     * indent level, prints the name in the configured casing, and adds a blank line if the options
     * ask for one.
     */
    private void processClosingToken(SimpleNode simpleNode, String tagName, TextWriter formattedText,
            CFMLCodeFormattingOptions formattingOptions, int startTagIndentLevel, boolean endClosingTagOnNewLine) {
        Token token = simpleNode.getClosingToken();
        if(token != null) {
            formatterState.checkSelectionStart(simpleNode, token.getActualStartColumnOffset(), formattedText, document, true);
            processRemainingClosingTokens(token.getActualStartColumnOffset(), formattedText, formattingOptions, true);
            formatterState.checkSelectionEndAndSetFormatterState(token.getActualStartColumnOffset(), formattedText, document,
                    true);
            // cfscript, cfcomponent and cfinterface closings are printed without "</" and ">", so
            // their offsets are used as they are. Tag closings use -3, -2 and +2 to cover the "</"
            // before the token image and the ">" after it.
            if((simpleNode instanceof ASTcfscript) || (simpleNode instanceof ASTcfcomponent)
                    || (simpleNode instanceof ASTcfinterface)) {

                Util.processBlankLines(token.getActualStartColumnOffset() - 1, formattedText, formattingOptions,
                        formatterState, document, charStream, false);
                formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
                formatterState.checkSelectionEndAndSetFormatterState(token.getActualStartColumnOffset(), formattedText,
                        document, true);
            } else {
                Util.processBlankLines(token.getActualStartColumnOffset() - 3, formattedText, formattingOptions,
                        formatterState, document, charStream, false);
                formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 2);
                formatterState.checkSelectionEndAndSetFormatterState(token.getActualStartColumnOffset() - 2, formattedText,
                        document, true);

            }
            // Puts the closing tag on its own line, at the start tag's indent level.
            if(endClosingTagOnNewLine) {
                formattedText.println();
                formattedText.adjustIndent(startTagIndentLevel);
                formattedText.printIndent();
            }
            if(!(simpleNode instanceof ASTcfscript) && !(simpleNode instanceof ASTcfcomponent)
                    && !(simpleNode instanceof ASTcfinterface)) {
                formattedText.print("</");
            }

            String endText = getClosingTokenText(simpleNode, token);

            if(formattingOptions.tagCasing == CFMLCodeFormattingOptions.LOWER_CASE) {
                formattedText.print(endText.toLowerCase());
            } else if(formattingOptions.tagCasing == CFMLCodeFormattingOptions.UPPER_CASE) {
                formattedText.print(endText.toUpperCase());
            } else if(formattingOptions.tagCasing == CFMLCodeFormattingOptions.NO_CASE_CHANGE) {
                formattedText.print(endText);
            }

            if(!(simpleNode instanceof ASTcfscript) && !(simpleNode instanceof ASTcfcomponent)
                    && !(simpleNode instanceof ASTcfinterface)) {
                formattedText.print(">");
                // The selection end check for a tag closing uses the offset just past its ">".
                formatterState.checkSelectionEndAndSetFormatterState(token.getActualStartColumnOffset() + token.image.length()
                        + 1, formattedText, document, true);

            } else {
                formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, document);
            }
            // Adds a blank line after the closing tag when Util.addBlankLineAfterTag allows it for
            // this tag and these options.
            if(Util.addBlankLineAfterTag(tagName, formattingOptions)) {
                formattedText.println();
                formattedText.printIndent();
            }
        }
    }

    /**
     * For a statement whose start token reads cfif, in any case, the start token's image is
     * printed, not the closing token's image. The casing option is still applied afterwards.
     */
    private String getClosingTokenText(SimpleNode simpleNode, Token token) {
        if(simpleNode instanceof ASTcfscriptStatement) {
            Token startToken = simpleNode.getStartToken();
            if(startToken != null) {
                if(startToken.image.equalsIgnoreCase("cfif")) {
                    return startToken.image;
                }
            }
        }

        return token.image;
    }

    /**
     * Prints the end of a start tag. A statement's extagcToken, when present, replaces the actual
     * end token and sets the previous end offset. A cfscript block that is not a cfset gets ">",
     * with an optional space before it. For other tags, "/>" or the token image is printed, and
     * only when a tag name is known.
     */
    private void processEndToken(SimpleNode simpleNode, String tagName, TextWriter formattedText,
            CFMLCodeFormattingOptions formattingOptions) {
        Token token = simpleNode.getActualEndToken();
        if(simpleNode instanceof StatementNode) {
            StatementNode stmtNode = (StatementNode) simpleNode;
            if(stmtNode.extagcToken != null) {
                formatterState.setPreviousNodeEndOffset(stmtNode.extagcToken.getActualEndColumnOffset() + 1);
                token = stmtNode.extagcToken;
            }
        }
        if(simpleNode instanceof ASTcfscript && (tagName == null || !tagName.equalsIgnoreCase("cfset"))) {
            if(Util.canAddSpaceAtTagEnd(simpleNode, tagName, formattingOptions)) {
                formattedText.print(" ");
            }
            formattedText.print(">");
        } else {
            if(token.image.equals(">") || token.image.equals("/>")) {
                // cftry is left out of the selection end check at its ">".
                if(!(simpleNode instanceof ASTcftry)) {
                    formatterState.checkSelectionEndAndSetFormatterState(token.getActualStartColumnOffset(), formattedText,
                            document, true);
                }
            }
            if(tagName != null) {
                // If the tag name is cfelse or cfelseif then
                // instead of printing the token image print the
                // closing tag.

                if((tagName.equalsIgnoreCase("cfelse") || tagName.equalsIgnoreCase("cfelseif"))
                        && simpleNode instanceof ASTcfscriptStatement) {
                    // cfelse and cfelseif statements print their extagcToken image, not the actual
                    // end token's image.
                    token = ((ASTcfscriptStatement) simpleNode).extagcToken;
                }
                if(Util.canAddSlashAtTagEnd(simpleNode, tagName, formattingOptions)) {
                    if(Util.canAddSpaceAtTagEnd(simpleNode, tagName, formattingOptions)) {
                        formattedText.print(" ");
                    }
                    formattedText.print("/>");
                } else {
                    if(Util.canAddSpaceAtTagEnd(simpleNode, tagName, formattingOptions)) {
                        formattedText.print(" ");
                    }
                    formattedText.print(token.image);
                }
            }
        }
    }

    /**
     * Prints the start of the tag, "<" followed by the tag name in the
     * configured casing. If startOnNewLine is true the tag is placed on a new
     * line, indented only when indent is true and the tag allows it. Blank
     * lines before the tag are kept or added as the formatting options say.
     * 
     * @param simpleNode
     * @param tagName
     * @param formattedText
     * @param formattingOptions
     * @param parentIndentLevel
     * @param indent
     * @param startOnNewLine
     * @return the indent level used to format the tag contents
     */
    private int processStartToken(SimpleNode simpleNode, String tagName, TextWriter formattedText,
            CFMLCodeFormattingOptions formattingOptions, int parentIndentLevel, boolean indent, boolean startOnNewLine) {
        // Checks the selection start first, so output from this tag on can be marked as inside the
        // selection.
        formatterState.checkSelectionStartAndSetFormattingState(simpleNode, formattedText, document);
        // Uses the offset two characters before the tag name's start token when keeping blank
        // lines, and passes !startOnNewLine.
        Util.processBlankLines(simpleNode.getStartToken().getActualStartColumnOffset() - 2, formattedText, formattingOptions,
                formatterState, document, charStream, !startOnNewLine);
        // Records the source offset just past the tag name as the previous node's end, for the
        // blank-line checks that follow.
        formatterState.setPreviousNodeEndOffset(simpleNode.getStartToken().getActualStartColumnOffset() + tagName.length() + 1);

        if(startOnNewLine) {
            boolean canIndent = false;
            if(indent) {
                canIndent = formattingOptions.canIndent(tagName);
            }
            Util.makeIndent(formattedText, canIndent, startOnNewLine);
        }

        // The blank line before a tag is added only when the previous line is not already blank,
        // so repeated formatting does not stack blank lines.
        if(Util.addBlankLineBeforeTag(tagName, formattingOptions) && Util.canAddLineBeforeNode(simpleNode)) {
            if(!formattedText.isPreviousLineBlank()) {
                formattedText.println();
                formattedText.printIndent();
            }
        }

        int tagStartOffset = formattedText.toString().length();
        formattedText.print("<");

        if(formattingOptions.tagCasing == CFMLCodeFormattingOptions.LOWER_CASE) {
            formattedText.print(tagName.toLowerCase());
        } else if(formattingOptions.tagCasing == CFMLCodeFormattingOptions.UPPER_CASE) {
            formattedText.print(tagName.toUpperCase());
        } else if(formattingOptions.tagCasing == CFMLCodeFormattingOptions.NO_CASE_CHANGE) {
            formattedText.print(tagName);
        }
        formatterState.checkSelectionEndAndSetFormatterState(simpleNode.getStartToken(), formattedText, document);
        // Records the printed width of "<"+name, for example 5 for "<cfif".
        // processASTcfscriptStatement uses it to align predicates.
        formatterState.setConditionalStatementInitialSpan(formattedText.toString().length() - tagStartOffset);

        // Returns the writer's indent level as set by makeIndent, so the tag's children and
        // closing tag use the same level as the start tag.
        return formattedText.getIndentLevel();

    }

    /**
     * Sets the parser field as well as returning the result. Only parser errors attached to a node
     * that Util.isCFNode accepts count, so errors in HTML do not block formatting.
     */
    public boolean hasErrors() {
        parser = documentParser != null ? documentParser : selectionParser;
        if(parser != null) {
            if(parser.getParserErrors() != null && parser.getParserErrors().size() > 0) {
                ArrayList<ErrorInfo> errInfo = parser.getParserErrors();
                for(int i = 0; i < errInfo.size(); i++) {
                    if((errInfo.get(i).getNode() != null) && (Util.isCFNode(errInfo.get(i).getNode(), parser))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @return Returns the formattingOptions.
     */
    public CFMLCodeFormattingOptions getFormattingOptions() {
        // Null until format runs or setFormattingOptions is called, unless the dummy-constraints
        // constructor loaded the options.
        return formattingOptions;
    }

    /**
     * @param formattingOptions The formattingOptions to set.
     */
    public void setFormattingOptions(CFMLCodeFormattingOptions formattingOptions) {
        // Options set before format are used in place of the active preferences.
        this.formattingOptions = formattingOptions;
    }
}
