/*
 * Reprints parsed script syntax trees as formatted text, writing into a TextWriter under the given
 * formatting options. processSimpleNode picks a handler by node type, and each handler prints its
 * own tokens and passes child nodes to the inherited formatSimpleNode. Function declarations and
 * parameter definitions go to a FunctionFormatter built over the same document, char stream and
 * state, and comment nodes go to the fallback formatter. The shared CFMLFormatterState tracks the
 * selection, the previous node's end offset, a stack of wrapping nodes, block-statement info and
 * the span used to pad wrapped conditions. Comments found inside an if condition are queued and
 * printed once formatting reaches their source offsets.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.editor.cfml.parser.generated.ASCII_CharStream;
import com.adobe.editor.cfml.parser.generated.ASTArrayInitializer;
import com.adobe.editor.cfml.parser.generated.ASTStructInitializer;
import com.adobe.editor.cfml.parser.generated.ASTarrayReference;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcfbreak;
import com.adobe.editor.cfml.parser.generated.ASTcfcase;
import com.adobe.editor.cfml.parser.generated.ASTcfcatch;
import com.adobe.editor.cfml.parser.generated.ASTcfcomment;
import com.adobe.editor.cfml.parser.generated.ASTcffinally;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcfscript;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptComponent;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcfswitch;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTcftry;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASToperator;
import com.adobe.editor.cfml.parser.generated.ASTparameterDefinition;
import com.adobe.editor.cfml.parser.generated.ASTreturnStatement;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstructureReference;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.ASTvariableDefinition;
import com.adobe.editor.cfml.parser.generated.ExprNode;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.parser.generated.VariableReference;
import com.adobe.editor.cfml.preferences.CFMLCodeFormattingOptions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Formatter for script statements and expressions; it keeps its per-if comment queue and a
 * function delegate on top of the inherited document, char stream, state and offsets.
 */
public  class CFScriptFormatter extends AbstractFormatter {
	/**
	 * Comments that come before an if statement's first non-comment child. It stays null until the
	 * first if is formatted, and entries are removed as they are printed. While it is non-null,
	 * every non-comment node first flushes the entries that fall inside the current offset window.
	 */
	private ArrayList<ASTcfcomment> ifStatementInitialCommentList;
	/**
	 * Handles ASTcffunction and ASTparameterDefinition nodes. It is created in each constructor
	 * and receives this formatter, the document, the char stream and the state.
	 */
	private ICFMLFormatter functionFormatter;
	
	/**
	 * Document-based constructor. The document is assigned before the FunctionFormatter is built,
	 * so the delegate gets the document rather than an unset field. charStream is not assigned
	 * here and keeps whatever the inherited field holds.
	 */
	public CFScriptFormatter(ICFMLFormatter fallBackFormatter, IDocument document, CFMLFormatterState formatterState) {
		super(fallBackFormatter);
		this.document = document;
		this.formatterState = formatterState;
		this.functionFormatter = new FunctionFormatter(this, this.document, this.charStream, this.formatterState);		
	}
	
	/**
	 * Char-stream-based constructor. The document is left as inherited. processLiteral skips its
	 * quote lookup when the document is null, and source text is then read through the char
	 * stream.
	 */
	public CFScriptFormatter(ICFMLFormatter fallBackFormatter, ASCII_CharStream charStream, CFMLFormatterState formatterState) {
		super(fallBackFormatter);
		this.charStream = charStream;
		this.formatterState = formatterState;
		this.functionFormatter = new FunctionFormatter(this, this.document, this.charStream, this.formatterState);
	}

	@Override
	public void processSimpleNode(SimpleNode simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int parentIndentLevel, boolean indent, boolean startOnNewLine) 
			throws CFMLCodeFormattingException {
		// A null node produces no output and leaves the state untouched.
		if (simpleNode == null)
			return;
		// indent goes through canIndent only when it is true, so the options can turn indentation
		// off for this node type but cannot turn it on once a caller passed false.
		if(indent)
			indent = formattingOptions.canIndent(simpleNode, indent);
		// The selection start is checked before any text for this node is printed, so the state
		// sees the output position from just before the node.
		this.formatterState.checkSelectionStartAndSetFormattingState(simpleNode, formattedText, this.document);					
		// Pending if-condition comments are flushed before every non-comment node, within the
		// window from currentProcessedOffset to startOffset. Comment nodes are left out so that
		// formatting a queued comment does not trigger the flush again.
		if (this.ifStatementInitialCommentList != null && !(simpleNode instanceof ASTcfcomment))
			this.processIfStatementInitialComments(this.currentProcessedOffset, this.startOffset, formattedText, formattingOptions, parentIndentLevel);
		if(simpleNode instanceof ASTcfscriptStatement){
			this.formatCFScriptStatement((ASTcfscriptStatement)simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if(simpleNode instanceof ExprNode) {
			this.processExpressionNode((ExprNode)simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);			
		} else if (simpleNode instanceof ASTcftry) {
			this.processTryCatch((ASTcftry) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTcfcatch) {
			this.processCatch((ASTcfcatch) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTcffinally) {
			this.processFinally((ASTcffinally) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if(simpleNode instanceof ASTcomponent) {
			this.processComponent((ASTcomponent)simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		}else if(simpleNode instanceof ASTcfproperty) {			
			this.processComponentProperty((ASTcfproperty)simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTtagAttribute) {
			this.processAttributes((ASTtagAttribute)simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTcffunction) {
			// Function declarations are formatted by the FunctionFormatter.
			this.functionFormatter.formatSimpleNode(simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if(simpleNode instanceof ASTcfargument) {			
			this.processFunctionArgument((ASTcfargument) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTparameterDefinition) {
			this.processParamDefinition((ASTparameterDefinition) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTreturnStatement) {
			this.processReturnStatement((ASTreturnStatement) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTcfbreak) {
			this.processBreakStatement((ASTcfbreak) simpleNode,	formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTvariableDefinition) {
			this.processVariableDefinition((ASTvariableDefinition) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTcfswitch) {
			this.processSwitchStatement((ASTcfswitch) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTcfcase) {
			this.processCaseStatement((ASTcfcase) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);		
		} else if (simpleNode instanceof ASTcftag) {
			this.processCFTag((ASTcftag) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTexprlist) {
			this.processExprList((ASTexprlist) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);		
		} else if (simpleNode instanceof ASTcfscriptComponent) {
			this.processASTScriptComponent((ASTcfscriptComponent) simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTcfcomment) {
			// Comment nodes go to the fallback formatter, which also prints the comments flushed
			// from the if-comment queue.
			this.fallBackFormatter.formatSimpleNode(simpleNode, formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
		} else {
			// Node types with no handler are copied unchanged from the source text.
			formattedText.print(Util.getNodeText(simpleNode, this.document, this.charStream));					
		}
	}
	
	private void processIfStatementInitialComments(int startOffset, int endOffset, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int parentIndentLevel) 
		throws CFMLCodeFormattingException {
		// Prints each queued comment whose start token ends strictly after startOffset and before
		// endOffset. An endOffset of -1 removes the upper bound, and a startOffset of -1 prints
		// nothing.
		if (this.ifStatementInitialCommentList != null) {
			for (int i = 0; i < this.ifStatementInitialCommentList.size(); i++) {
				ASTcfcomment comment = this.ifStatementInitialCommentList.get(i);
				// For example, with startOffset 10 and endOffset 30, a comment ending at 25 is
				// printed and one ending at 35 stays queued for a later window.
				if (startOffset != -1 && comment.getStartToken().getActualEndColumnOffset() > startOffset 
						&& (comment.getStartToken().getActualEndColumnOffset() < endOffset || endOffset == -1)) {					
					formatSimpleNode(comment, formattedText, formattingOptions, parentIndentLevel, true, true);
					// Inside an if statement the condition resumes on a fresh line at
					// parentIndentLevel after each printed comment.
					if (this.formatterState.ifStatementStarted) {
						formattedText.println();
						formattedText.adjustIndent(parentIndentLevel);
						formattedText.printIndent();
					}
					// The index is decremented after removal so that the element shifted into slot
					// i is still examined.
					this.ifStatementInitialCommentList.remove(i);
					i--;
				}
			}			
		}
	}
	
	private void processASTScriptComponent(ASTcfscriptComponent simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
		throws CFMLCodeFormattingException {
		// Wraps an ASTcfscriptComponent in <cfscript> and </cfscript>. Its attributes are printed
		// inline, the children are printed on new lines, and the closing tag goes on its own line
		// at the opening tag's level.
		Util.makeIndent(formattedText, indent, startOnNewLine);
		// The level is captured after makeIndent, so the closing tag can be aligned with the
		// opening tag after the children have changed the indent.
		int indentLevel = formattedText.getIndentLevel();
		formattedText.print("<cfscript>");
		this.formatterState.checkSelectionStartAndSetFormattingState(simpleNode, formattedText, this.document);
 		//print attributes								
 		ASTexprlist attributeList = simpleNode.getAttributeList();		
		if(attributeList != null){
			SimpleNode[] attributes = attributeList.getChildren();
			for(int i=0;i<attributes.length;i++) {
   				SimpleNode node=attributes[i];				
   				formatSimpleNode(node, formattedText, formattingOptions, level, false, false);
   				// Annotated attributes get no trailing space, and none is printed after the last
   				// attribute. For example, two plain attributes come out as "a=1 b=2".
   				if(!Util.isAnnotatedAttribute(node))
   					if(i<attributes.length-1)
   						formattedText.print(" ");
   			}
		}
		// Process the script.
		processChildren(simpleNode, formattedText, formattingOptions, indentLevel, true, true);
		SimpleNode[] children = simpleNode.getChildren();		
		if (children != null) {
			// After the last child, the selection end is checked at the token following the
			// child's final token. The previous-node end is set one past that token, so the text
			// between it and the closing tag counts as consumed.
			Token lastToken = children[children.length - 1].getActualEndToken();
			if (lastToken != null && lastToken.next != null) {
				this.formatterState.checkSelectionEndAndSetFormatterState(lastToken.next.getActualStartColumnOffset(), formattedText, this.document, true);
				this.formatterState.setPreviousNodeEndOffset(lastToken.getActualEndColumnOffset() + 1);
			}								
		}
		formattedText.println();
		formattedText.adjustIndent(indentLevel);
		formattedText.print("</cfscript>");
	}
	
	private void processExprList(ASTexprlist simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
		throws CFMLCodeFormattingException {
		// Prints the attributes of a list joined by "," and an optional space. The separator
		// depends only on position: every printed item except the array's last item is followed by
		// one.
		SimpleNode[] attributes = simpleNode.getChildren();
		if (attributes != null) {
			ASTtagAttribute attribute = null;
			SimpleNode parent = null;
			String attributeName = null;
			boolean format = true;
			for (int i = 0; i < attributes.length; i++)	{
				if (attributes[i] instanceof ASTtagAttribute) {
					attribute = (ASTtagAttribute) attributes[i];
					attributeName = attribute.getAttributeName();
					parent = attribute.getParentNode();
					// For an attribute whose parent is a function, the name, returntype and access
					// attributes (case-insensitive) are not printed by this method.
					if (parent != null && parent instanceof ASTcffunction) {
						if (attributeName != null && (attributeName.equalsIgnoreCase("name") || attributeName.equalsIgnoreCase("returntype") || attributeName.equalsIgnoreCase("access")))
							format = false;						
					}					
				}
				if (format) {
					formatSimpleNode(attributes[i], formattedText, formattingOptions, level, false, false);
					if (i < attributes.length - 1) {	
						formattedText.print(",");
						if(formattingOptions.haveSpaceBetweenArguments)
							formattedText.print(" ");
					}
				}
				// format is reset after each item, so a skip applies to one attribute only.
				format = true;
			}
		}
	}

	private void processCFTag(ASTcftag simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
		throws CFMLCodeFormattingException {
		// Prints a tag invoked in script form: the invocation name, or the called name if there is
		// none, then the attributes, the children, and an optional ";".
		Util.makeIndent(formattedText, indent, startOnNewLine);
		if (simpleNode.getTagInvocationName() != null)
			formattedText.print(simpleNode.getTagInvocationName());
		else
			formattedText.print(simpleNode.getCalledName());
		SimpleNode[] children = simpleNode.getChildren();
		ASTexprlist exprList = simpleNode.getAttributeList();
		if (exprList != null) {
			boolean wrapWithBraces = false;
			Token startToken = simpleNode.getActualStartToken();
			// Parentheses are used only if the source has "(" directly after the tag name. For
			// example, "name(a=1)" keeps its parentheses, while "name a=1" is printed with a
			// single space before the attributes.
			if (startToken != null && startToken.next != null && startToken.next.image.equals("(")) {
				wrapWithBraces = true;
			}
			if (wrapWithBraces)
				formattedText.print("(");
			else
				formattedText.print(" ");
			// The attribute list is formatted inline at the writer's current level.
			formatSimpleNode(exprList, formattedText, formattingOptions, formattedText.getIndentLevel(), false, false);
			if (wrapWithBraces)
				formattedText.print(")");
		}
				
		if (children != null) {
			// Tag children such as body statements start on new lines at the writer's current
			// level.
			processChildren(simpleNode, formattedText, formattingOptions, formattedText.getIndentLevel(), true, true);
		} 
		Token endToken = simpleNode.getActualEndToken();
		// The ";" is printed only when it is the node's actual last token. The previous-node end
		// moves past it so that blank-line handling starts after the semicolon.
		if (endToken != null && endToken.image.equals(";")) {
			formattedText.print(";");
			this.formatterState.setPreviousNodeEndOffset(endToken.getActualEndColumnOffset() + 1);
			this.formatterState.checkSelectionEndAndSetFormatterState(endToken.getActualEndColumnOffset(), formattedText, this.document, true);
		}		
	}
	
	private void processCaseStatement(ASTcfcase simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
		throws CFMLCodeFormattingException {
		// Prints a case label: the keyword token, an optional "(" taken from the source, a space
		// and the case value, then ":" when it is the end token, and then the statements under the
		// label.
		Token token = simpleNode.getStartToken();
		if (token != null) {
			Util.makeIndent(formattedText, indent, startOnNewLine);
			formattedText.print(token.image);
			// This block info is not removed here. processSwitchStatementChildren removes it when
			// the next case starts or after the last one.
			CFMLFormatterState.BlockStatementInfo info = this.formatterState.new BlockStatementInfo();
			info.statementStartToken = token;
			this.formatterState.setBlockStatementInfo(info);
			// printBraces returns the "(" token when it printed one and otherwise the keyword
			// token.
			token = printBraces(token, formattedText, formattingOptions, "(");
			ExprNode caseSpec = simpleNode.getCaseSpec();
			if (caseSpec != null) {
				formattedText.print(" ");
				formatSimpleNode(caseSpec, formattedText, formattingOptions, formattedText.getIndentLevel(), false, false);
			}
			Token tempToken = (token != null)? token:simpleNode.getStartToken();
			token = simpleNode.getEndToken();
			if (token != null && token.image.equals(":")) {
				formattedText.print(token.image);
				// The selection end is checked at ":" so that a selection ending on the label
				// stops right after the colon.
				this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
			}
			// The statements under a case are printed on new lines at the writer's current level,
			// which is where the label was indented.
			processChildren(simpleNode, formattedText, formattingOptions, formattedText.getIndentLevel(), true, true);
		}
	}

	private void processSwitchStatement(ASTcfswitch simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
	throws CFMLCodeFormattingException {		
		// Prints a switch statement: an optional blank line, the keyword, the expression in
		// parentheses, the body, and an optional blank line after it.
		Token token = simpleNode.getStartToken();
		if (token != null) {
			Util.makeIndent(formattedText, indent, startOnNewLine);
			if (formattingOptions.haveBlankLineBeforeSwitchBlock) {
				// A blank line is added only if the previous output line is not already blank, so
				// two blank lines never build up before the switch.
				if (!formattedText.isPreviousLineBlank()) {
					formattedText.println();
					formattedText.printIndent();
				}							
			}
			formattedText.print(token.image);
			if (formattingOptions.haveSpaceBeforeOpeningRoundBrace)
				formattedText.print(" ");
			// "(" is printed only when the source has one, while ")" below is always printed.
			printBraces(token, formattedText, formattingOptions, "(");
			Map attributeMap = simpleNode.getAttributeMap();
			if (attributeMap != null) {
				// The switch expression comes from the attribute map under "expression". A node is
				// formatted, and any other value is printed through toString.
				Object expression = attributeMap.get("expression");
				if (expression instanceof SimpleNode) {
					formatSimpleNode((SimpleNode) expression, formattedText, formattingOptions, formattedText.getIndentLevel(), false, false);
				} else {
					formattedText.print(expression.toString());
				}
			}
			formattedText.print(")");
			SimpleNode[] children = simpleNode.getChildren();
			SimpleNode node = null;
			if (children != null) {
				// The level is taken once, after the header, so every child is positioned relative
				// to the switch line and not to indentation changed by an earlier child.
				int indentLevel = formattedText.getIndentLevel();
				boolean insideCaseBlock = false;
				for (int i = 0; i < children.length; i++) {
					node = children[i];
					// statement type 1: statement list
					if (node instanceof ASTcfscriptStatement && ((ASTcfscriptStatement) node).getStatementType() == ASTcfscriptStatement.STATEMENT_LIST) {
						// Before any case has been seen, a statement list is the brace-delimited
						// switch body and goes to processSwitchStatementChildren. After a case, a
						// list is a block under that case and is placed one level deeper.
						if (!insideCaseBlock)
							processSwitchStatementChildren(node, formattedText, formattingOptions, formattedText.getIndentLevel(), indent, startOnNewLine);
						else
							formatSimpleNode(node, formattedText, formattingOptions, indentLevel + 1, true, true);
					} else if (node instanceof ASTcfcase) {
						// Case nodes sit at the switch's level, and other statements sit one level
						// deeper.
						formatSimpleNode(node, formattedText, formattingOptions, indentLevel, indent, startOnNewLine);
						insideCaseBlock = true;
					} else {
						formatSimpleNode(node, formattedText, formattingOptions, indentLevel + 1, indent, startOnNewLine);
					}						
				}
			}
			token = simpleNode.getActualEndToken();
			// The end token is printed here only when it is the same token as the start token.
			if (token != null && token.equals(simpleNode.getStartToken())) {
				formattedText.print(token.image);
				this.formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
				this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
			}
			// The blank line after the switch is written whenever the option is on, with no check
			// for an existing blank line.
			if (formattingOptions.haveBlankLineAfterSwitchBlock) {
				formattedText.println();
				formattedText.printIndent();
			}				
		}
	}
	
	private void processSwitchStatementChildren(SimpleNode simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
		throws CFMLCodeFormattingException {
		// Prints a brace-delimited switch body. The brace follows the brace-position rules, each
		// case goes at the given level, other statements go one level deeper, and the closing
		// brace is placed on its own line.
		Token startToken = simpleNode.getStartToken();
		Token endToken = simpleNode.getEndToken();
		
		if (startToken != null && startToken.image.equals("{")) {
			this.formatterState.checkSelectionStartAndSetFormattingState(simpleNode, formattedText, this.document);			
			// Util.startBracesFromNewLine decides between a new line and an optional space before
			// "{", using the body's parent node.
			if (Util.startBracesFromNewLine(simpleNode, simpleNode.getParentNode(), formattingOptions, startToken.image)) {			
				formattedText.println();			
				formattedText.printIndent();
			} else if (formattingOptions.haveSpaceBeforeOpeningCurlyBrace)
				formattedText.print(" ");
			formattedText.print(startToken.image);
		} 
		SimpleNode[] children = simpleNode.getChildren();
		if(children != null) {						
			int indentLevel = formattedText.getIndentLevel();
			SimpleNode node = null;
			boolean hasCaseBlock = false;
			for (int i = 0; i < children.length; i++) {
				node = children[i];
				if (node instanceof ASTcfcase) {					
					// Each case pushes block info and the previous case's info is popped here. For
					// three cases: pop before case two, pop before case three, and one final pop
					// after the loop, which matches the three pushes.
					if (hasCaseBlock)
						this.formatterState.removeBlockStatementInfo();
					hasCaseBlock = true;
					formatSimpleNode(children[i], formattedText, formattingOptions, level, indent, startOnNewLine);		
				} else {
					// indentLevel was captured after "{" was printed, so statements outside a case
					// label are one level in from the brace line.
					formatSimpleNode(children[i], formattedText, formattingOptions, indentLevel + 1, indent, startOnNewLine);
				} 
			}
			if (hasCaseBlock)
				this.formatterState.removeBlockStatementInfo();
		}			
		// The closing brace is printed only when the source has both "{" and "}" and they are
		// different tokens. It goes on a new line at the given level.
		if (endToken != null && endToken.image.equals("}") && startToken != null && startToken.image.equals("{") && !endToken.equals(simpleNode.getStartToken())) {
			formattedText.println();
			formattedText.adjustIndent(level);
			formattedText.printIndent();
			formattedText.print(endToken.image);
			this.formatterState.setPreviousNodeEndOffset(endToken.getActualEndColumnOffset()+1);
			this.formatterState.checkSelectionEndAndSetFormatterState(endToken, formattedText, this.document);
		}
	}
	
	private void processVariableDefinition(ASTvariableDefinition simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
		throws CFMLCodeFormattingException {
		// Prints a variable definition in one of two ways. With children, an optional leading
		// keyword is printed before them. Without children, the source tokens from start to end
		// are copied.
		if (simpleNode.getChildren() != null) {
			SimpleNode[] children = simpleNode.getChildren();
			if (children != null && children.length > 0) {
				SimpleNode node = children[0];
				String startImage = null;
				if (node instanceof ASTsimpleVariableReference) {
					Token startToken = simpleNode.getStartToken();
					Token childStartToken = node.getStartToken();
					// When the definition starts with a different token than its variable
					// reference, that token is a prefix word. It is printed with one space, after
					// blank lines before it have been handled.
					if (!startToken.equals(childStartToken)) {
						startImage = startToken.image;
						// Util.processBlankLines looks at the source just before the keyword. The
						// last flag is true when this node is not placed on a new line.
						Util.processBlankLines(startToken.getActualStartColumnOffset() - 1, formattedText, formattingOptions, this.formatterState, this.document, this.charStream, !startOnNewLine);
						Util.makeIndent(formattedText, indent, startOnNewLine);
						formattedText.print(startImage);
						formattedText.print(" ");
						this.formatterState.checkSelectionStartAndSetFormattingState(simpleNode, formattedText, this.document);
					}
				} else {
					// When the first child is not a simple variable reference, indentation is
					// applied here and the children print their own text.
					Util.makeIndent(formattedText, indent, startOnNewLine);
				}
				// Children are formatted inline at the current level, with no extra indent or line
				// breaks.
				processChildren(simpleNode, formattedText, formattingOptions, formattedText.getIndentLevel(), false, false);
			}
		} else {
			Token startToken = simpleNode.getStartToken();
			Util.processBlankLines(startToken.getActualStartColumnOffset() - 1, formattedText, formattingOptions, this.formatterState, this.document, this.charStream, !startOnNewLine);
			Util.makeIndent(formattedText, indent, startOnNewLine);
			// inQuotes toggles on each quote token, and no space is added while it is set. For the
			// tokens var x = " abc ", the output is var x = "abc", with the final quote printed as
			// the end token.
			Boolean inQuotes = false;
			while (startToken != simpleNode.getEndToken()) {
				formattedText.print(startToken.image);
				if (startToken.image.equals("'") || startToken.image.equals("\"")) {
					inQuotes = !inQuotes;
				}						
				if (!inQuotes) {
					formattedText.print(" ");
				}
				startToken = startToken.next;
			}
			formattedText.print(startToken.image);
			// A trailing semicolon is printed only when it directly follows the end token.
			if (startToken.next.image.equals(";")) {
				formattedText.print(";");
			}
			this.formatterState.checkSelectionStartAndSetFormattingState(simpleNode, formattedText, this.document);
		}
	}

	private void processBreakStatement(ASTcfbreak simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) {
		// Prints the break keyword with its end token (for example ";") directly after it, and
		// moves the previous-node end past that token.
		Token token = simpleNode.getStartToken();
		if (token != null) {
			Util.makeIndent(formattedText, indent, startOnNewLine);
			formattedText.print(token.image);
			token = simpleNode.getEndToken();
			if (token != null) {
				formattedText.print(token.image);
				this.formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
				this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
			}							
		}
	}

	private void processExpressionNode(ExprNode simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
	throws CFMLCodeFormattingException {
		// Only parentheses are printed from the bracket tokens here. Square and curly brackets are
		// printed by the array and struct handlers from the same lBracketToken.
		if (simpleNode.lBracketToken != null) {
			String bracket = simpleNode.lBracketToken.image; 
			if (bracket.equals("(")) {
				formattedText.print(bracket);
			}
		}
		// Util.wrapInHash decides whether the expression is printed between "#" marks, inside any
		// parentheses.
		boolean wrapInHash = Util.wrapInHash(simpleNode);
		 if (wrapInHash) {
			formattedText.print("#");
		}
		 Token token = null;
		 // The selection start is checked at the outermost token of the expression: the left
		 // bracket, else the opening hash, else the start token.
		 if (simpleNode.lBracketToken != null)
			 token = simpleNode.lBracketToken;
		 else if (simpleNode.getHashBeginToken() != null)
			 token = simpleNode.getHashBeginToken();
		 else
			 token = simpleNode.getStartToken();
		 if (token != null)
			 this.formatterState.checkSelectionStart(simpleNode, token.getActualStartColumnOffset(), formattedText, this.document, true);
		// An ExprNode type not handled below produces only its brackets and hash marks from this
		// method.
		if (simpleNode instanceof ASTsimpleVariableReference) {
			processSimleVariableReference((ASTsimpleVariableReference)simpleNode, formattedText, formattingOptions);				
		} else if (simpleNode instanceof ASTliteral) {
			processLiteral((ASTliteral)simpleNode, formattedText, formattingOptions);
		} else if(simpleNode instanceof ASTruntimeCall) {
			processRuntimeCall((ASTruntimeCall)simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);			
		} else if(simpleNode instanceof ASToperator) {
			processASTOperator((ASToperator)simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTArrayInitializer) {
			processArrayInitializer((ASTArrayInitializer) simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTarrayReference) {
			processArrayReference((ASTarrayReference) simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTStructInitializer) {
			processStructInitializer((ASTStructInitializer) simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);			
		} else if (simpleNode instanceof ASTstructureReference) {
			processStructReference((ASTstructureReference) simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);
		} else if (simpleNode instanceof ASTfuncparams) {
			processFunctionParams((ASTfuncparams) simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);			
		}
		if (wrapInHash) {
			formattedText.print("#");	
		 }
		if (simpleNode.rBracketToken != null) {
			String bracket = simpleNode.rBracketToken.image;
			if (bracket.equals(")")) {
				formattedText.print(bracket);
			}
			// The previous-node end moves past the right bracket whether or not that bracket was
			// printed.
			this.formatterState.setPreviousNodeEndOffset(simpleNode.rBracketToken.getActualEndColumnOffset() + 1);
		}
		token = null;
		// The selection end is checked at the outermost closing token: the right bracket, else the
		// closing hash, else the actual end token, and as a last resort the start token.
		if (simpleNode.rBracketToken != null)
			token = simpleNode.rBracketToken;
		else if (simpleNode.getHashEndToken() != null)
			token = simpleNode.getHashEndToken();
		else
			token = (simpleNode.getActualEndToken() != null)? simpleNode.getActualEndToken():simpleNode.getStartToken();
		
		if (token != null)
			this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);

	}
	
	private void processFunctionParams(ASTfuncparams simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
	throws CFMLCodeFormattingException {	
		// Prints a call's argument list inside parentheses, separated by "," and an optional
		// space. When wrapping is on and the line grows too long, the current argument moves to a
		// new line aligned with the first one.
		Token token = simpleNode.getStartToken();
		if (token != null && token.image.equals("("))
			formattedText.print(token.image);
		else
			formattedText.print("(");
		boolean addSpaceBeforeClosingBrace = false;
		SimpleNode[] children = simpleNode.getChildren();
		int indenOffset = 0;
		StringBuffer indentation = null;
		String formattedAttributeText = null;
		int formattedAttributeTextStart = -1;
		if(children != null){
			// An empty argument list never gets the inner spaces, so "()" stays tight.
			if (children.length > 0 && formattingOptions.haveSpaceAroundFunctionArguments) {
				formattedText.print(" ");
				addSpaceBeforeClosingBrace = true;
			}
			// The padding for wrapped arguments is the column after "(" and the optional space,
			// leaving out the writer's indentation. It is later added on top of that indentation.
			indenOffset = getCurrentLineOffset(formattedText, formattingOptions);
			indentation = new StringBuffer("");
			for (int i = 0; i < indenOffset; i++) {
				indentation.append(" ");
			}
			// isWrapAllowed is asked before this node is pushed on the wrapping stack, and the
			// node is popped after the last argument.
			boolean wrapAllowed = this.formatterState.isWrapAllowed(simpleNode);//should the function args wrap?
			this.formatterState.addToWrappingNodeStack(simpleNode);
			
		for(int i=0; i<children.length; i++) {
			// The output length before each argument marks where that argument's text begins, so
			// it can be cut out and printed again if the line overflows.
			formattedAttributeTextStart = formattedText.toString().length();
			formatSimpleNode(children[i], formattedText, formattingOptions, level, false, false);
			if(i<children.length-1){
				if(!(children[i] instanceof ASTcfcomment))				
					formattedText.print(",");
				if(formattingOptions.haveSpaceBetweenArguments)
					formattedText.print(" ");
			}
			// The captured text includes this argument's trailing separator.
			formattedAttributeText = formattedText.toString().substring(formattedAttributeTextStart);
			
			// With i>0, the first argument is never moved away from the opening parenthesis.
			if (wrapAllowed && formattingOptions.wrapEnabled && formattingOptions.wrapFunctionArguments && i>0) {
				if (formattedText.getLineText().length() > formattingOptions.maxLineWidth) {
					formattedText.adjustIndent(level);
					// The step back covers the argument text plus one character when spaces
					// between arguments are on. This also removes the space printed after the
					// previous comma, so the line ends with ",".
					formattedText.stepBack(formattedAttributeText.length() + (formattingOptions.haveSpaceBetweenArguments ? 1 : 0));
					adjustAttributeOnNewLine(formattedText, indentation.toString(), true);//the offset from where the indentation should begin
					formattedText.print(formattedAttributeText);
				}
			}
			}
			this.formatterState.removeFormWrappingNodeStack();				
		}
		// The space before ")" mirrors the one added after "(".
		if (addSpaceBeforeClosingBrace) {
			formattedText.print(" ");
		}
		token = simpleNode.getEndToken();
		// The source ")" is used when present, so the selection and previous-node end can be tied
		// to it. Otherwise a literal ")" closes the list.
		if (token != null && token.image.equals(")")) {
			formattedText.print(token.image);
			this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
			this.formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
		} else
			formattedText.print(")");
	}
	
	private void adjustAttributeOnNewLine(TextWriter formattedText, String attributeIndentation, boolean indent) {
		// Starts a new line and, when indent is true, the writer's indentation, then adds the
		// given space padding.
		formattedText.println();
		if (indent)
			formattedText.printIndent();
		formattedText.print(attributeIndentation);
	}
	
	private int getCurrentLineOffset(TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions) {		
		// Gives the current line's width minus the writer's indentation, counted as level times
		// tabCount for tabs or level times indentSize for spaces. For example, with spaces,
		// indentSize 4 and level 1, the line "    foo(" gives 8 − 4 = 4.
		String string = formattedText.getLineText();
		if (string != null && !string.equals("")) {
			int level = formattedText.getIndentLevel();
			int skipLength = 0;
			// With any other tab policy skipLength stays 0, and the whole line length is returned.
			if (formattingOptions.tabPolicy == CFMLCodeFormattingOptions.TABS) {
				skipLength = formattingOptions.tabCount;
			} else if (formattingOptions.tabPolicy == CFMLCodeFormattingOptions.SPACES) {
				skipLength = formattingOptions.indentSize;
			}
			skipLength = formattedText.getIndentLevel() * skipLength;
			return string.length() - skipLength;
		}
		// An empty line gives 0, so wrapped items get no extra padding.
		return 0;
	}
	
	private void processStructReference(ASTstructureReference simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
	throws CFMLCodeFormattingException {
		// Prints a dotted structure reference: the stem, then each segment of validatableName
		// prefixed by ".".
		Token startToken = simpleNode.getStartToken();
		Hashtable<String, SimpleNode> namedChildren = simpleNode.getNamedChildren();
		if (namedChildren != null) {
			Util.makeIndent(formattedText, indent, startOnNewLine);
			SimpleNode stem = namedChildren.get("stem");
			if (stem != null)
				formatSimpleNode(stem, formattedText, formattingOptions, level, false, false);
			String name = simpleNode.validatableName();
			if (name != null) {
				StringTokenizer tkn = new StringTokenizer(name, ".");
				boolean skipStem = false;
				while (tkn.hasMoreTokens()) {					
					String tmpVar = tkn.nextToken();
					// A simple-variable stem has already printed the first segment, so that
					// segment is skipped. For example, name a.b.c with stem a prints "a.b.c". With
					// any other stem, every segment is printed with a leading dot.
					if (!skipStem && stem instanceof ASTsimpleVariableReference) {
						skipStem = true;
						continue;
					}
					formattedText.print(".");
					formattedText.print(tmpVar);
					// skipStem becomes true after the first segment in either branch, so at most
					// one segment is ever skipped.
					skipStem = true;
				}
			}
		}
		// The selection end is checked at the start token even when there are no named children
		// and nothing was printed.
		this.formatterState.checkSelectionEndAndSetFormatterState(startToken, formattedText, this.document);
	}

	private void processStructInitializer(ASTStructInitializer simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
	throws CFMLCodeFormattingException {
		// Prints a struct literal: the opening bracket, key=value entries joined by "," and an
		// optional space, optional inner spaces, and the closing bracket. Entries are wrapped when
		// the line grows too long.
		Token token = simpleNode.lBracketToken;
		int indenOffset = 0;
		String formattedAttributeText = null;
		int formattedAttributeTextStart = -1;
		int previousLength = 0;
		StringBuffer indentation = null;
		if (token != null) {
			previousLength = formattedText.toString().length();
			this.formatterState.checkSelectionStart(simpleNode, token.getActualStartColumnOffset(), formattedText, this.document, true);
			Util.makeIndent(formattedText, indent, startOnNewLine);
			formattedText.print(token.image);
			boolean addSpaceAroundBraces = false;
			// When the source has "=" right after the opening bracket, it is printed here, with
			// spaces around it if that option is on.
			if (token.next != null && token.next.image.equals("=")) {
				if (formattingOptions.haveSpaceAroundAssignmentOperator)
					formattedText.print(" ");
				formattedText.print("=");
				if (formattingOptions.haveSpaceAroundAssignmentOperator)
					formattedText.print(" ");
			}								
			Map initializers = simpleNode.getInitializers();			
			// The inner spaces are added only for a non-empty initializer, so an empty struct
			// prints with no inner spaces.
			if (formattingOptions.haveSpaceAroundArrayAndStructInitializers && initializers != null && initializers.size() > 0) {
				addSpaceAroundBraces = true;
				formattedText.print(" ");
			}
			if (initializers != null) {
				// Entries are printed in the order the initializer map's key iterator returns
				// them. A key is either a raw token, printed as is, or a node, which is formatted.
				Iterator iterator = initializers.keySet().iterator();
				boolean wrapAllowed = this.formatterState.isWrapAllowed(simpleNode);
				this.formatterState.addToWrappingNodeStack(simpleNode);				
				// The padding for wrapped entries is the full current line length, including the
				// writer's indentation. adjustOnNewLine then prints the writer's indentation
				// before that padding.
				indenOffset = formattedText.getLineText().length();
				indentation = new StringBuffer("");
				for (int i = 0; i < indenOffset; i++) {
					indentation.append(" ");
				}
				
				while(iterator.hasNext()) {					
					Object key = iterator.next();
					SimpleNode node = (SimpleNode) initializers.get(key);
					formattedAttributeTextStart = formattedText.toString().length();
					if (key instanceof Token) {
						Token keyToken = (Token) key;
						formattedText.print(keyToken.image);
					} else if (key instanceof SimpleNode) {
						formatSimpleNode((SimpleNode) key, formattedText, formattingOptions, level, false, false);
					}
					formattedText.print("=");
					formatSimpleNode(node, formattedText, formattingOptions, level, false, false);			
					// The comma depends on whether the iterator has more entries, so the last
					// entry is never followed by one.
					if(iterator.hasNext()){
						formattedText.print(",");
						if(formattingOptions.haveSpaceBetweenStructInitializers)
							formattedText.print(" ");
					}
					// Unlike function arguments, any entry, including the first, can move to a new
					// line. The moved text is trimmed, which drops the space after its comma and
					// any space before it.
					if (wrapAllowed && formattingOptions.wrapEnabled && formattingOptions.wrapStructInitializers)	{
						if (formattedText.getLineText().length() > formattingOptions.maxLineWidth) {
							formattedAttributeText = formattedText.toString().substring(formattedAttributeTextStart);
							formattedText.stepBack(formattedAttributeText.length());
							adjustOnNewLine(formattedText, indentation.toString());
							formattedText.print(formattedAttributeText.trim());
						}
					}
				}
				this.formatterState.removeFormWrappingNodeStack();
			}
			token = simpleNode.rBracketToken;
			if (token != null) {
				if(addSpaceAroundBraces)
					formattedText.print(" ");
				// The selection end is checked at the closing bracket's start before it is printed
				// and at the token after it is printed, so a selection boundary on either side of
				// the bracket is recorded.
				this.formatterState.checkSelectionEndAndSetFormatterState(token.getActualStartColumnOffset(), formattedText, this.document, true);
				formattedText.print(token.image);
				this.formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
				this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
			}
		}				
	}

	private void processArrayReference(ASTarrayReference simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
	throws CFMLCodeFormattingException {
		// Prints the stem followed by each index in square brackets. Null indices are skipped
		// completely, and indices that are not nodes are printed through toString.
		VariableReference stem = simpleNode.getStem();	
		Util.makeIndent(formattedText, indent, startOnNewLine);
		if (stem != null) {
			formatSimpleNode(stem, formattedText, formattingOptions, level, false, false);
		}
		Vector indices = simpleNode.getIndices();
		if (indices != null) {
			for (int i = 0; i < indices.size(); i++) {
				Object obj = indices.get(i);
				if (obj != null) {
					formattedText.print("[");
					if (obj instanceof SimpleNode) {
						formatSimpleNode((SimpleNode) obj, formattedText, formattingOptions, level, false, false);
					} else {
						formattedText.print(obj.toString());
					}
					formattedText.print("]");
				}
			}
		}
	}

	private void processArrayInitializer(ASTArrayInitializer simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
	throws CFMLCodeFormattingException {
		// Prints an array literal with the same layout and wrapping as struct literals, but with
		// plain values instead of key=value pairs.
		Token startToken = simpleNode.lBracketToken;
		int indenOffset = 0;
		String formattedAttributeText = null;
		int formattedAttributeTextStart = -1;
		StringBuffer indentation;
		if (startToken != null) {
			Util.makeIndent(formattedText, indent, startOnNewLine);
			formattedText.print(startToken.image);
			List initializers = simpleNode.getInitializers();
			boolean addSpaceAroundBraces = false;
			if (initializers != null) {
				boolean wrapAllowed = this.formatterState.isWrapAllowed(simpleNode);
				this.formatterState.addToWrappingNodeStack(simpleNode);
				
				// The padding is measured right after "[", before the optional inner space.
				// Wrapped elements therefore line up one column to the left of where the first
				// element starts when that space is printed.
				indenOffset = formattedText.getLineText().length();
				indentation = new StringBuffer("");
				for (int i = 0; i < indenOffset; i++) {
					indentation.append(" ");
				}
				if (formattingOptions.haveSpaceAroundArrayAndStructInitializers && initializers != null && initializers.size() > 0) {
					addSpaceAroundBraces = true;
					formattedText.print(" ");
				}
				// Every element except the last gets a comma. The optional space after it depends
				// on haveSpaceBetweenArrayInitializers.
				for(int i=0; i<initializers.size(); i++) {
					formattedAttributeTextStart = formattedText.toString().length();
					formatSimpleNode((SimpleNode)initializers.get(i), formattedText, formattingOptions, level, false, false);
					if(i<initializers.size()-1){
						formattedText.print(",");
						if(formattingOptions.haveSpaceBetweenArrayInitializers)
							formattedText.print(" ");
					}
					if (wrapAllowed && formattingOptions.wrapEnabled && formattingOptions.wrapArrayInitializers) {
						if (formattedText.getLineText().length() > formattingOptions.maxLineWidth) {
							formattedAttributeText = formattedText.toString().substring(formattedAttributeTextStart);
							formattedText.stepBack(formattedAttributeText.length());
							adjustOnNewLine(formattedText, indentation.toString());
							formattedText.print(formattedAttributeText.trim());
						}
					}
				}
				this.formatterState.removeFormWrappingNodeStack();
			}
			Token endToken = simpleNode.rBracketToken;
			// A missing closing bracket token means nothing is printed after the elements, not
			// even the inner space.
			if (endToken != null) {
				if(addSpaceAroundBraces)
					formattedText.print(" ");
				formattedText.print(endToken.image);
				this.formatterState.setPreviousNodeEndOffset(endToken.getActualEndColumnOffset() + 1);
				this.formatterState.checkSelectionEndAndSetFormatterState(endToken, formattedText, this.document);
			}
		}
	}

	private void processReturnStatement(ASTreturnStatement simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
	throws CFMLCodeFormattingException {
		// Prints return, then a space and the value when the "rval" attribute holds a node, then
		// the ";" end token. A bare return prints with no space.
		Token token = simpleNode.getStartToken();
		if (token != null) {
			Util.makeIndent(formattedText, indent, startOnNewLine);
			formattedText.print(token.image);
			Map attMap = simpleNode.getAttributeMap();
			if (attMap != null) {
				Object returnValue = attMap.get("rval");
				if (returnValue instanceof SimpleNode) {
					formattedText.print(" ");
					formatSimpleNode((SimpleNode) returnValue, formattedText, formattingOptions, level, false, false);
				}
			}
			token = simpleNode.getEndToken();
			if (token != null && token.image.equals(";")) {
				formattedText.print(token.image);
				this.formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
				this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
			}							
		}
	}
	
	private void processParamDefinition(ASTparameterDefinition simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
	throws CFMLCodeFormattingException {
		// The delegate always receives false for indent and startOnNewLine, so parameter
		// definitions are printed inline, whatever the caller passed.
		this.functionFormatter.formatSimpleNode(simpleNode, formattedText, formattingOptions, level, false, false);
	}

	private void processFunctionArgument(ASTcfargument simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
	throws CFMLCodeFormattingException {
		// Prints an argument as an optional required-style prefix node, the type and the name,
		// separated by single spaces. For example, "required string name". With no prefix it
		// prints "string name". With only a name it prints " name", with a leading space.
		Map attributeMap = simpleNode.getAttributeMap();
		boolean hasPrefixAttributes = false;
		if (attributeMap != null) {
			Object req = attributeMap.get("required");
			if (req != null && req instanceof SimpleNode) {
				formatSimpleNode((SimpleNode) req, formattedText, formattingOptions, level, false, false);
				hasPrefixAttributes = true;
			}
		}
		if (simpleNode.getArgumentType() != null) {
			if (hasPrefixAttributes) {
				formattedText.print(" ");
			}
			formattedText.print(simpleNode.getArgumentType());
		}					
		if (simpleNode.getArgumentName() != null){
			formattedText.print(" " + simpleNode.getArgumentName());
		}
		// The selection end and previous-node end are tied to the argument's actual last token, so
		// text after it is handled by the next node.
		Token token = simpleNode.getActualEndToken();
		if (token != null) {
			this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
			this.formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
		}
	}
	
	private void processComponentProperty(ASTcfproperty simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
		throws CFMLCodeFormattingException {
					
		// Prints a property: its keyword, a space, the non-annotated attributes separated by
		// spaces, and then the actual end token.
		Token token = simpleNode.getStartToken();
		if (token != null) {
			Util.makeIndent(formattedText, indent, startOnNewLine);
			formattedText.print(token.image);								
   			ASTexprlist attributeList = simpleNode.getAttributeList();
   			if (attributeList != null) {
   				SimpleNode[] children = attributeList.getChildren();
   				if (children != null) {
   					formattedText.print(" ");
   					for (int i = 0; i < children.length; i++) {
   						if (!Util.isAnnotatedAttribute(children[i])) {
   							formatSimpleNode(children[i], formattedText, formattingOptions, level, false, false);
   							if (i < children.length - 1)
   									formattedText.print(" ");	
   						}
   					}
   					// The indent is restored to the caller's level after the attributes, in case
   					// formatting an attribute value changed it.
   					formattedText.adjustIndent(level);
   				}
   			}
   			// The actual end token (for example ";") is printed as is, and the previous-node end
   			// moves one past it.
   			token = simpleNode.getActualEndToken();
   			if (token != null) {
   				formattedText.print(token.image);
   				this.formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
   				this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
   			}	
		}
	}
	

	private void processAttributes(ASTtagAttribute simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
		throws CFMLCodeFormattingException {
		// Annotated attributes produce no output from this method.
		if (!simpleNode.isAnnotatedAttribute()) {
			Util.makeIndent(formattedText, indent, startOnNewLine);
			Token startToken = simpleNode.getStartToken();
			SimpleNode valueNode = simpleNode.getAttributeValueNode();
			if (valueNode != null) {
				// The name and "=" are printed only when the source has "=" right after the name
				// token. Otherwise only the value node is printed.
				if (startToken.next != null && startToken.next.image.equals("=")) {
					formattedText.print(simpleNode.getAttributeName());
					formattedText.print("=");
					this.formatterState.checkSelectionEndAndSetFormatterState(startToken.next, formattedText, this.document);
				}
				formatSimpleNode(valueNode, formattedText, formattingOptions, level, false, false);
			} else {
					// An attribute with no value node is printed as its single token.
					formattedText.print(startToken.image);
			}
			// The selection end and previous-node end are tied to the value's end token when there
			// is a value, and otherwise to the name token.
			Token token = startToken;
			if (valueNode != null) {
				token = valueNode.getEndToken();
			}
			if (token != null) {
				this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
				this.formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
			}
		}
	}

	private void processComponent(ASTcomponent simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int parentIndentLevel, boolean indent, boolean startOnNewLine) 
		throws CFMLCodeFormattingException {
		
		// Prints a component header (optional abstract keyword, keyword and attributes), then the
		// brace-delimited body, with the closing brace on its own line at the header's level.
		Token token = simpleNode.getStartToken();
		
		if(token.image.equalsIgnoreCase("abstract")){
			formattedText.print(token.image);
			formattedText.print(" ");
			// The node's start token is moved past "abstract", which changes the tree, so later
			// start-token lookups on this node find the component keyword.
			simpleNode.setStartToken(token.next);
			token = token.next;
		}
		if (token != null) {
			this.formatterState.checkSelectionStart(simpleNode, token.getActualStartColumnOffset(), formattedText, this.document, true);
			this.formatterState.checkSelectionEnd(token);		
			Util.makeIndent(formattedText, indent, startOnNewLine);
			// This level is captured after makeIndent. It sets the body's level, the attributes'
			// level and the closing brace's alignment.
			int indentLevel = formattedText.getIndentLevel();
			//print the content
			formattedText.print(token.image);
			CFMLFormatterState.BlockStatementInfo info = this.formatterState.new BlockStatementInfo();
			info.statementStartToken = token;
			this.formatterState.setBlockStatementInfo(info);
			ASTexprlist attributeList = simpleNode.getAttributeList();
   			// Attributes are separated by single spaces, and annotated ones are left out.
   			if (attributeList != null) {
   				SimpleNode[] children = attributeList.getChildren();
   				if (children != null) {
   					formattedText.print(" ");
   					for (int i = 0; i < children.length; i++) {
   						if (!Util.isAnnotatedAttribute(children[i])) {
	   						formatSimpleNode(children[i], formattedText, formattingOptions, indentLevel, false, false);
	   						if (i < children.length - 1)
	   							formattedText.print(" ");	
   						}
   					}
   					formattedText.adjustIndent(indentLevel);
   				}
   			}
			if (simpleNode.openBracetoken != null) {				
				this.formatterState.checkSelectionStart(simpleNode, simpleNode.openBracetoken.getActualEndColumnOffset(), formattedText, this.document, true);
				// The component is passed as both the node and the parent when the brace position
				// is decided.
				if (Util.startBracesFromNewLine(simpleNode, simpleNode, formattingOptions, simpleNode.openBracetoken.image)) {					
					formattedText.println();
					this.formatterState.checkSelectionEndAndSetFormatterState(simpleNode.openBracetoken, formattedText, this.document);
					formattedText.printIndent();
				} else if (formattingOptions.haveSpaceBeforeOpeningCurlyBrace)
					formattedText.print(" ");
				formattedText.print(simpleNode.openBracetoken.image);
				// The previous-node end moves past "{" so that blank-line handling for the first
				// member starts inside the body.
				this.formatterState.setPreviousNodeEndOffset(simpleNode.openBracetoken.getActualEndColumnOffset() + 1);
				// now process children.
				processChildren(simpleNode, formattedText, formattingOptions, indentLevel, true, true);
				// The selection end is checked at the closing brace's start before it is printed.
				// The previous-node end then moves past the brace, and the brace is printed on a
				// new line at the header's level.
				if (simpleNode.closeBraceToken != null) {										
					this.formatterState.checkSelectionEndAndSetFormatterState(simpleNode.closeBraceToken.getActualStartColumnOffset(), formattedText, this.document, true);
					this.formatterState.setPreviousNodeEndOffset(simpleNode.closeBraceToken.getActualEndColumnOffset() + 1);
					formattedText.adjustIndent(indentLevel);
					formattedText.println();
					formattedText.printIndent();
					formattedText.print(simpleNode.closeBraceToken.image);
					this.formatterState.checkSelectionEndAndSetFormatterState(simpleNode.closeBraceToken, formattedText, this.document);
				}
			}
			// The block info pushed for the component keyword is removed once the body is
			// finished.
			this.formatterState.removeBlockStatementInfo();
		}
	}

	private void processFinally(ASTcffinally simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent,	boolean startOnNewLine) 
	throws CFMLCodeFormattingException {
		// Prints the finally keyword and its children. The children start on new lines at the
		// caller's level, not at the level measured after makeIndent.
		Token token = simpleNode.getStartToken();
		if (token != null) {
			Util.makeIndent(formattedText, indent, startOnNewLine);
			int indentLevel = formattedText.getCurrentIndentationLevel();		
			formattedText.print(token.image);
			CFMLFormatterState.BlockStatementInfo info = this.formatterState.new BlockStatementInfo();
			info.statementStartToken = token;
			this.formatterState.setBlockStatementInfo(info);
			processChildren(simpleNode, formattedText, formattingOptions, level, true, true);			
			this.formatterState.removeBlockStatementInfo();
		}
	}

	private void processCatch(ASTcfcatch simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent,	boolean startOnNewline) 
	throws CFMLCodeFormattingException {
		Token startToken = simpleNode.getStartToken();
		// The selection start is checked even when the catch has no start token.
		this.formatterState.checkSelectionStartAndSetFormattingState(simpleNode, formattedText, this.document);		
		if (startToken != null) {
			// When indent is set, the indent is raised before the keyword, so the catch sits one
			// level deeper than the current writer level.
			if (startOnNewline) {
				formattedText.println();
				if (indent)
					formattedText.increaseIndent();
				formattedText.printIndent();
			}
			formattedText.print(startToken.image);
			CFMLFormatterState.BlockStatementInfo info = this.formatterState.new BlockStatementInfo();		
			info.statementStartToken = startToken;
			this.formatterState.setBlockStatementInfo(info);
			if (formattingOptions.haveSpaceBeforeOpeningRoundBrace)
				formattedText.print(" ");
			printBraces(startToken, formattedText, formattingOptions, "(");
			// The exception token is the second token after the keyword, which is the token after
			// "(". A quote there means the source type is quoted, and the same quote is printed
			// around the type.
			if(startToken.next != null){
				Token exceptionToken = startToken.next.next;
				boolean wrapWithQuotes = false;
				if(exceptionToken != null && (exceptionToken.image.equals("\"") || exceptionToken.image.equals("'")))
					wrapWithQuotes = true;
				
				if(wrapWithQuotes)
					formattedText.print(exceptionToken.image);
				formattedText.print(simpleNode.getCatchType());
				if(wrapWithQuotes)
					formattedText.print(exceptionToken.image);
				
				if (simpleNode.getVarname() != null)
					formattedText.print(" " + simpleNode.getVarname());
				// If the token after the exception token matches the variable name
				// (case-insensitive), the source ")" after it is printed through printBraces.
				// Otherwise a literal ")" is printed. For example, catch (any e) takes the first
				// path. A quoted type takes the second path, because the token after the quote is
				// the type text.
				if(exceptionToken.next != null && exceptionToken.next.image.equalsIgnoreCase(simpleNode.getVarname())){
					printBraces(exceptionToken.next, formattedText, formattingOptions, ")");
					this.formatterState.checkSelectionEndAndSetFormatterState(exceptionToken, formattedText, this.document);
				}else
					formattedText.print(")");
			}
			// The catch body is printed with children on new lines at the caller's level. The
			// block info is popped once the body is done.
			processChildren(simpleNode,	formattedText, formattingOptions, level, true, true);
			this.formatterState.removeBlockStatementInfo();			
		}
	}

	private void processTryCatch(ASTcftry simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions,	int parentIndentLevel, boolean indent, boolean startOnNewline) 
	throws CFMLCodeFormattingException {		
		Token startToken = simpleNode.getStartToken();
		if (startToken != null) {
			// Prints the try keyword and body, then each catch block and the finally block, all at
			// the level measured after the keyword's line was started.
			if (startOnNewline) {
				formattedText.println();
				if (indent)
					formattedText.increaseIndent();
				formattedText.printIndent();
			}
			// Catch and finally blocks use the same level as try, so they line up with it.
			int indentLevel = formattedText.getIndentLevel();
			//print the content
			formattedText.print(startToken.image);
			CFMLFormatterState.BlockStatementInfo info = this.formatterState.new BlockStatementInfo();		
			info.statementStartToken = startToken;
			this.formatterState.setBlockStatementInfo(info);
			processChildren(simpleNode,	formattedText, formattingOptions, indentLevel, true, true);			
			Vector catchBlocks = simpleNode.getCatchBlocks();
			if (catchBlocks != null) {
				for (int i = 0; i < catchBlocks.size(); i++) {
					// Each catch block is told to start on a new line and indent, and processCatch
					// raises the indent for it.
					formatSimpleNode((SimpleNode) catchBlocks.get(i),	formattedText, formattingOptions, indentLevel, true, true);
				}
			}
			Hashtable<String, SimpleNode> namedChildren = simpleNode.getNamedChildren();
			if (namedChildren != null) {
				// The "finally" entry is looked up and passed on at the try's level.
				SimpleNode finallyBlock = namedChildren.get("finally");
				formatSimpleNode(finallyBlock, formattedText, formattingOptions, indentLevel, true, true);
			}
			this.formatterState.removeBlockStatementInfo();			
		}			
	}
	
	/*
	 * Format an AST operator.
	 */
	private void processASTOperator(ASToperator simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewline) 
	throws CFMLCodeFormattingException {
		// Prints an operator expression. With one child it is a unary prefix or postfix operator.
		// With two or more children it is left operand, operator, right operand, and any extra
		// children are printed only if they are comments. Without children, only the operator
		// token is printed.
		SimpleNode[] children = simpleNode.getChildren();
		Token operatorToken = simpleNode.getOperator();
		int operatorNodeCompleteOffset = -1;
		int indenOffset = 0;
		String formattedAttributeText = null;
		String formattedOperatorText = null;
		StringBuffer indentation = new StringBuffer("");
		if (children != null) {			
			if (startOnNewline) {
				formattedText.println();
				if (indent)
					formattedText.increaseIndent();
				formattedText.printIndent();
			} else if (simpleNode.getParentNode() != null && simpleNode.getParentNode() instanceof ASToperator) {
				
			}
			// Util.canAddSpaceAroundOperator decides from the operator text and the options
			// whether spaces surround it.
			boolean addSpace = Util.canAddSpaceAroundOperator(operatorToken.image, formattingOptions);
			
			//Unary operators are parsed as ASToperator with only one child.
			if (children.length == 1) {
				Token childStartToken = children[0].getStartToken();
				// Source offsets decide prefix or postfix. For example, in "i++" the operand
				// starts before the operator, so it is postfix: "i" then "++". In "-x" the
				// operator comes first.
				if (childStartToken != null && childStartToken.getActualStartColumnOffset() < operatorToken.getActualStartColumnOffset()) {
					//Postfix operator: the operand comes first.
					this.processIfStatementInitialComments(this.currentProcessedOffset, childStartToken.getActualStartColumnOffset(), formattedText, formattingOptions, level);
					formatSimpleNode(children[0], formattedText, formattingOptions, level, indent, startOnNewline);
					if (addSpace)
						formattedText.print(" ");
					formattedText.print(operatorToken.image);
					this.formatterState.setPreviousNodeEndOffset(operatorToken.getActualEndColumnOffset() + 1);
					this.formatterState.checkSelectionEndAndSetFormatterState(operatorToken, formattedText, this.document);
				} else {
					formattedText.print(operatorToken.image);
					this.formatterState.setPreviousNodeEndOffset(operatorToken.getActualEndColumnOffset() + 1);
					// No space is placed after a prefix "-", "+" or "!", even when spacing is on,
					// so "-x" never becomes "- x".
					if (addSpace && !(operatorToken.image.equals("-") || operatorToken.image.equals("+") || operatorToken.image.equals("!")))
						formattedText.print(" ");
					formatSimpleNode(children[0], formattedText, formattingOptions, level, indent, startOnNewline);					
				}
			} else if (children.length > 1) {
				formatSimpleNode(children[0], formattedText, formattingOptions, level, indent, startOnNewline);				
				if (addSpace) {
					formattedText.print(" ");
				}
				Token lastToken = Util.getLastToken(children[0]);
				if (lastToken != null) {
					// Comments that sit between the left operand and the operator in the source
					// are flushed here, before the operator is printed.
					this.processIfStatementInitialComments(lastToken.getActualEndColumnOffset(), operatorToken.getActualStartColumnOffset(), formattedText, formattingOptions, level);
				}
				// The output position of the operator is recorded so that, on overflow, the
				// operator and its trailing space can be moved to a new line before the right
				// operand is printed.
				operatorNodeCompleteOffset = formattedText.toString().length();
				formattedText.print(operatorToken.image);
				this.formatterState.setPreviousNodeEndOffset(operatorToken.getActualEndColumnOffset() + 1);
				if (addSpace) {
					formattedText.print(" ");
				}
				boolean wrapAllowed = this.formatterState.isWrapAllowed(simpleNode);
				if (wrapAllowed && formattingOptions.wrapEnabled && formattingOptions.wrapIfConditions)	{
					// This check uses >=, while the argument and initializer wrapping uses >. A
					// line exactly at maxLineWidth therefore wraps here.
					if (formattedText.getLineText().length() >= formattingOptions.maxLineWidth) {
						// The padding is the span set by the enclosing if, while or assignment.
						// For example, "if (" sets 4, so a wrapped operator lines up under the
						// first character of the condition. Once the span has been reset to -1 the
						// loop adds no padding.
						indenOffset = this.formatterState.getConditionalStatementInitialSpan();
						for (int i = 0; i < indenOffset; i++) {
							indentation.append(" ");
						}
						formattedOperatorText = formattedText.toString().substring(operatorNodeCompleteOffset);
						formattedText.stepBack(formattedOperatorText.length());
						adjustOnNewLine(formattedText, indentation.toString());
						formattedText.print(formattedOperatorText);
					}
				}
				this.formatterState.checkSelectionEndAndSetFormatterState(operatorToken.getActualEndColumnOffset() + operatorToken.image.length(), formattedText, this.document, true);				
				formatSimpleNode(children[1], formattedText, formattingOptions, level, indent, startOnNewline);
				// Children beyond the two operands are printed only when they are comments, each
				// followed by a new line at the writer's indentation.
				if (children.length > 2) {
					for (int j = 2; j < children.length; j++) {
						if (children[j] instanceof ASTcfcomment) {
							formatSimpleNode(children[j], formattedText, formattingOptions, level, false, false);
							formattedText.println();
							formattedText.printIndent();
						}
					}
				}
			}							
		} else if (operatorToken != null) {
			// An operator node with no children prints only its token.
			formattedText.print(operatorToken.image);
			this.formatterState.setPreviousNodeEndOffset(operatorToken.getActualEndColumnOffset() + 1);
			this.formatterState.checkSelectionEndAndSetFormatterState(operatorToken, formattedText, this.document);	
		}
	}

	/*
	 * Format an  AST Run time call.
	 */
	private void processRuntimeCall(ASTruntimeCall simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewline) throws CFMLCodeFormattingException {
		// Prints a function or method call: an optional "new " prefix, the called name or stem, an
		// optional ".name", and then the "arguments" child. The indent is raised before the line
		// break, unlike in the other handlers.
		if (indent)
			formattedText.increaseIndent();
		if (startOnNewline) {
			formattedText.println();
			formattedText.printIndent();
		}
		Hashtable<String, SimpleNode> namedChildren = simpleNode.getNamedChildren();
		if (namedChildren != null) {
			if (simpleNode.isNew()) {
				Token newToken = simpleNode.getNewKeywordToken();
				if (newToken != null) {
					// For a constructor call, the selection start and end are both checked at the
					// "new" keyword before it is printed with its trailing space.
					this.formatterState.checkSelectionStart(simpleNode, newToken.getActualStartColumnOffset(), formattedText, this.document, true);
					this.formatterState.checkSelectionEndAndSetFormatterState(newToken.getActualStartColumnOffset(), formattedText, this.document, true);
					formattedText.print(newToken.image + " ");
					this.formatterState.setPreviousNodeEndOffset(newToken.getActualEndColumnOffset() + 1);
				}
			}
			// A name from getNewArgumentCfc takes the place of the stem completely.
			String calledFunctionName = simpleNode.getNewArgumentCfc();
			if (calledFunctionName != null) {
				formattedText.print(calledFunctionName);
			} else {
				VariableReference stem = simpleNode.getStem();
				if (stem != null) {
					formatSimpleNode(stem, formattedText, formattingOptions, level, false, false);
					// The method name is appended only when the call is not a simple reference and
					// the stem is not a structure reference, because a structure reference already
					// prints its own dotted path.
					if(!simpleNode.hasSimpleReference() && !(stem instanceof ASTstructureReference)){
						Token nameToken = simpleNode.getNameToken();
						if (nameToken != null) {
							formattedText.print(".");
							formattedText.print(nameToken.image);
							this.formatterState.setPreviousNodeEndOffset(nameToken.getActualEndColumnOffset() + 1);
						}	
					} 						 
				}
			}
			// The "arguments" child is normally an ASTfuncparams, which processFunctionParams
			// prints with its parentheses.
			SimpleNode params = namedChildren.get("arguments");
			formatSimpleNode(params, formattedText, formattingOptions, level, false, false);
		} else {
			// Without named children, the call is copied unchanged from the source.
			formattedText.print(Util.getNodeText(simpleNode,	this.document, this.charStream));
		}
		// When the selection ends inside this call, the current output length is recorded as the
		// end of the formatted text.
		if (this.formatterState.checkSelectionEnd(simpleNode, formattedText, this.document))
			this.formatterState.setFormattedTextEndIndex(formattedText.toString().length());
	}
	
	/*
	 * Format an AST Literal.
	 */
	private void processLiteral(ASTliteral simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions) 
	throws CFMLCodeFormattingException {
		// Prints a literal token. If the token text has no leading quote and a document is
		// present, the character at the token's start offset minus one is read from the document,
		// and a quote found there is printed on both sides.
		Token staToken = simpleNode.getStartToken();
		Token endToken = simpleNode.getActualEndToken();
		boolean addDoubleQuote = false;
		boolean addSingleQuote = false;
		if (!staToken.image.startsWith("\"") && !staToken.image.startsWith("'") && this.document != null) {
			try {
				// For example, a token "abc" with ' at that position is printed as 'abc'. If the
				// offset is invalid, the exception is ignored and the token is printed without
				// quotes.
				String temp = this.document.get(staToken.getActualStartColumnOffset() - 1, 1);
				if (temp.equals("\"")) {
					addDoubleQuote = true;
				} else if (temp.equals("'"))
					addSingleQuote = true;
			} catch (BadLocationException e) { }
		}
		// A literal made of several tokens is copied from the source instead, so its own quotes
		// and spacing are kept.
		if (staToken.equals(endToken)) {
			if (addDoubleQuote) {
				formattedText.print("\"");
			} else if (addSingleQuote) {
				formattedText.print("'");
			}
			formattedText.print(staToken.image);
			if (addDoubleQuote) {
				formattedText.print("\"");
			} else if (addSingleQuote) {
				formattedText.print("'");
			}			
		} else {
			formattedText.print(Util.getNodeText(simpleNode, this.document, this.charStream));
		}
		// The selection end is checked at the outermost closing token, in the same order of
		// preference as in processExpressionNode.
		Token token = null;
		if (simpleNode.rBracketToken != null)
			token = simpleNode.rBracketToken;
		else if (simpleNode.getHashEndToken() != null)
			token = simpleNode.getHashEndToken();
		else
			token = (simpleNode.getActualEndToken() != null)? simpleNode.getActualEndToken():simpleNode.getStartToken();
		
		if (token != null)
			this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
	}

	/*
	 * Format an AST simple variable.
	 */
	private void processSimleVariableReference(ASTsimpleVariableReference simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions) throws CFMLCodeFormattingException {
		// Prints the variable name. When a selection exists, Util.checkSplitToken is run on the
		// start token first, and the selection end is checked at the token's start before the name
		// is printed.
		String varName = simpleNode.getVariableName();
		if (varName != null) {
			Token startToken = simpleNode.getStartToken();
			if (startToken != null) {				
				if (this.formatterState.hasSelection()) {
					Util.checkSplitToken(startToken, formatterState);
				}
				this.formatterState.checkSelectionEndAndSetFormatterState(startToken.getActualStartColumnOffset(), formattedText, this.document, true);
			}
			formattedText.print(varName);
			// When the reference ends with a right bracket, the selection end is checked again at
			// that bracket.
			if (simpleNode.rBracketToken != null)
				this.formatterState.checkSelectionEndAndSetFormatterState(simpleNode.rBracketToken, formattedText, this.document);
		}
	}
	
	/*
	 * Dispatches a script statement by its statement type.
	 */
	private void formatCFScriptStatement(ASTcfscriptStatement statement, TextWriter formattedText, 
			CFMLCodeFormattingOptions formattingOptions, int level, boolean indent,	boolean startOnNewline) 
		throws CFMLCodeFormattingException {
		
		// Statement types not listed here are copied unchanged from the source.
		switch (statement.getStatementType()) {			
			case ASTcfscriptStatement.STATEMENT_LIST:
				this.processStatementList(statement, formattedText, formattingOptions, level, indent, startOnNewline);
				break;
			case ASTcfscriptStatement.IF:
				this.processIFStatement(statement, formattedText, formattingOptions, level, indent, startOnNewline);
				break;
			case ASTcfscriptStatement.ASSIGNMENT:
				this.processAssignmentStatement(statement, formattedText, formattingOptions, level, indent, startOnNewline);
				break;
			case ASTcfscriptStatement.EXPRESSION:
				this.processExpression(statement, formattedText, formattingOptions, level, indent, startOnNewline);
				break;
			case ASTcfscriptStatement.FOR:
				this.processForStatement(statement, formattedText, formattingOptions, level, indent, startOnNewline);
				break;
			case ASTcfscriptStatement.WHILE:	
				this.processWhileStatement(statement, formattedText, formattingOptions, level, indent, startOnNewline);
				break;
			case ASTcfscriptStatement.DO:
				this.processDoStatement(statement, formattedText, formattingOptions, level, indent, startOnNewline);
				break;
			case ASTcfscriptStatement.CONTINUE:
				processContinueStatement(statement, formattedText, formattingOptions, level, indent, startOnNewline);
				break;
			case ASTcfscriptStatement.STRUCT_LOOP:
				processStructLoopStatement(statement, formattedText, formattingOptions, level, indent, startOnNewline);
				break;
			default:
				formattedText.print(Util.getNodeText(statement, this.document, this.charStream));
		}
	}

	private void processStructLoopStatement(ASTcfscriptStatement statement, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int parentIndentLevel, 
			boolean indent, boolean startOnNewLine) 
		throws CFMLCodeFormattingException {
		// Prints a for-in style loop: the keyword, an optional "(", the iterator, the words
		// between the iterator and the collection, the collection, ")", and then the body.
		Util.makeIndent(formattedText, indent, startOnNewLine); 
		int indentLevel = formattedText.getIndentLevel();
		Token startToken = statement.getStartToken();
		formattedText.print(startToken.image);
		printBraces(startToken, formattedText, formattingOptions, "(");
		Hashtable<String, SimpleNode> namedChildren = statement.getNamedChildren();
		if (namedChildren != null) {
			SimpleNode iterator = namedChildren.get("iterator");
			SimpleNode collection = namedChildren.get("collection");
			Token iteratorStartToken = iterator.getStartToken();
			SimpleNode[] children = statement.getChildren();
			if (children != null && children.length > 0) {
				SimpleNode child = children[0];
				// When the first child is a variable definition that starts at or before the
				// iterator, that definition is printed instead of the iterator, so a prefix such
				// as var is kept. For example, "for (var k in s)" prints "var k".
				if (child instanceof ASTvariableDefinition && !child.equals(iterator)) {
					Token childStartToken = child.getStartToken();
					if (childStartToken.getActualStartColumnOffset() <= iteratorStartToken.getActualStartColumnOffset()) {
						formatSimpleNode(child, formattedText, formattingOptions, parentIndentLevel, false, false);
					} else {
						formatSimpleNode(iterator, formattedText, formattingOptions, indentLevel, false, false);
					}
				} else {
					formatSimpleNode(iterator, formattedText, formattingOptions, indentLevel, false, false);
				}
			} else {
				formatSimpleNode(iterator, formattedText, formattingOptions, indentLevel, false, false);
			}						
			formattedText.print(" ");					
			if (iteratorStartToken != null && iteratorStartToken.next != null) {
				if (collection != null) {
					Token colStartToken = collection.getStartToken();
					if (colStartToken != null) {						
						// Every source token between the iterator's start and the collection's
						// start is printed with a trailing space. For "k in s" this prints "in ".
						Token tempToken = iteratorStartToken.next;
						while (tempToken != null && !tempToken.equals(colStartToken)) {							
							formattedText.print(tempToken.image + " ");
							tempToken = tempToken.next;
						}						
					}
				} else {
					formattedText.print(iteratorStartToken.next.image);//'In' Token(in a structure loop) getting processed here.
				}				
			}
			if (collection != null) {				
				formatSimpleNode(collection, formattedText, formattingOptions, indentLevel, false, false);
				// From here the variable holds the collection's last token, so the loop below can
				// tell header children from body children.
				iteratorStartToken = Util.getLastToken(collection);//last token of the collection
			}
			formattedText.print(")");
			// Only children that start after the collection's last token are printed, each on a
			// new line at the loop's level. The iterator and any definitions in the header are
			// therefore not printed twice.
			for (int i = 0; i < children.length; i++) {
				SimpleNode child = children[i];
				Token childStartToken = child.getStartToken();
				if (childStartToken != null && iteratorStartToken != null && childStartToken.getActualStartColumnOffset() > iteratorStartToken.getActualStartColumnOffset()) {
					formatSimpleNode(child, formattedText, formattingOptions, indentLevel, true, true);
				}
			}			
		}		
	}

	private void processContinueStatement(ASTcfscriptStatement statement, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewline) {		
		// Prints continue followed directly by its actual end token, and moves the previous-node
		// end past that token.
		Token token = statement.getStartToken();
		if (token != null) {
			Util.makeIndent(formattedText, indent, startOnNewline);
			formattedText.print(token.image);
			token = statement.getActualEndToken();
			if (token != null) {
				formattedText.print(token.image);
				this.formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
				this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
			}
		}
	}
	
	/*
	 Format the DO statements.
	 */
	private void processDoStatement(ASTcfscriptStatement statement, TextWriter formattedText, 
			CFMLCodeFormattingOptions formattingOptions, int parentIndentLevel, boolean indent,	boolean startOnNewline) 
		throws CFMLCodeFormattingException {
		// Prints a do-while loop: the keyword, an optional brace-wrapped body, the while test in
		// parentheses, and the final token.
		Token token = statement.getStartToken();
		
		if (token != null) {
					
			Util.makeIndent(formattedText, indent, startOnNewline);
			int indentLevel = formattedText.getIndentLevel();
			formattedText.print(token.image);
			CFMLFormatterState.BlockStatementInfo info = this.formatterState.new BlockStatementInfo();
			info.statementStartToken = token;
			this.formatterState.setBlockStatementInfo(info);
			SimpleNode[] children = statement.getChildren();
			Token rBracketToken = statement.getEndToken();
			if (children != null && children.length > 0) {
				// Util.wrapInCurlyBraces decides whether braces are printed around the body.
				// addCurlyBrace places them by the brace-position rules.
				boolean wrapInCurlyBraces = Util.wrapInCurlyBraces(statement);
				if (wrapInCurlyBraces) {
					addCurlyBrace(statement, formattedText, formattingOptions, "{");
				}
				processChildren(statement, formattedText, formattingOptions, indentLevel, true, true);
				SimpleNode lastchild = children[children.length - 1];
				// The last child's end token is used as the reference point for locating the
				// closing part of the loop.
				rBracketToken = lastchild.getEndToken();//last child's end token
				this.formatterState.checkSelectionEndAndSetFormatterState(rBracketToken, formattedText, this.document);
				if (wrapInCurlyBraces) {
					addCurlyBrace(statement, formattedText, formattingOptions, "}");
				}
			}
			Hashtable<String, SimpleNode> namedChildren = statement.getNamedChildren();
			if (namedChildren != null) {
				SimpleNode testNode = namedChildren.get("test");
				if (testNode != null && rBracketToken != null) {
					if(rBracketToken.next != null){
						// When "}" follows the body's last token, it is printed, followed by "("
						// only if "(" comes right after it. Otherwise "while", an optional space
						// and "(" are printed.
						if(rBracketToken.next.image.equals("}")){
							formattedText.print(rBracketToken.next.image);
							printBraces(rBracketToken.next, formattedText, formattingOptions, "(");
						}else{
							formattedText.print("while");
							if (formattingOptions.haveSpaceBeforeOpeningRoundBrace)
								formattedText.print(" ");
							formattedText.print("(");
						}
					}
					formatSimpleNode(testNode, formattedText, formattingOptions, indentLevel, false, false);
					formattedText.print(")");
				}
			}
			// The block info is popped before the final token (for example ";") is printed, and
			// the previous-node end then moves past that token.
			token = statement.getActualEndToken();
			this.formatterState.removeBlockStatementInfo();
			if (token != null) {
				formattedText.print(token.image);
				this.formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
				this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
			}
		}
	}

	/*
	 Format while loop.
	 */
	private void processWhileStatement(ASTcfscriptStatement statement, TextWriter formattedText, 
			CFMLCodeFormattingOptions formattingOptions, int parentIndentLevel, boolean indent,	boolean startOnNewline) 
		throws CFMLCodeFormattingException {
		// Prints a while loop: the keyword, "(", the test, ")", and the body. The condition's span
		// is recorded so that wrapped operators inside the test line up after the "(".
		Token token = statement.getStartToken();
		if (token != null) {
			// Blank lines before the keyword are handled first, and the selection start and end
			// are checked at the keyword before it is printed.
			Util.processBlankLines(token.getActualStartColumnOffset() - 1, formattedText, formattingOptions,this.formatterState, this.document, this.charStream, !startOnNewline);
			this.formatterState.checkSelectionStart(statement, token.getActualStartColumnOffset(), formattedText, this.document, true);
			this.formatterState.checkSelectionEndAndSetFormatterState(token.getActualEndColumnOffset(), formattedText, this.document, true);
			Util.makeIndent(formattedText, indent, startOnNewline);			
			// statementStart is taken after makeIndent, so the span counts only the keyword and
			// parenthesis.
			int statementStart = formattedText.toString().length();			
			formattedText.print(token.image);
			CFMLFormatterState.BlockStatementInfo info = this.formatterState.new BlockStatementInfo();
			info.statementStartToken = token;
			this.formatterState.setBlockStatementInfo(info);
			int indentLevel = formattedText.getIndentLevel();			
			Token leftParenToken = statement.getLeftParenToken();
			if (leftParenToken != null) {
				this.formatterState.checkSelectionStart(statement, leftParenToken.getActualStartColumnOffset(), formattedText, this.document, true);
				if (formattingOptions.haveSpaceBeforeOpeningRoundBrace)
					formattedText.print(" ");
				formattedText.print(leftParenToken.image);
			}
			Hashtable<String, SimpleNode> namedChildren = statement.getNamedChildren();
			if(namedChildren != null){
				// For example, "while (" gives a span of 7. The span is reset to -1 right after
				// the test so that later expressions do not use it.
				int initialSpan = formattedText.toString().length() - statementStart;	
				this.formatterState.setConditionalStatementInitialSpan(initialSpan);
				SimpleNode testNode = namedChildren.get("test");
				formatSimpleNode(testNode, formattedText, formattingOptions, indentLevel, false, false);
				this.formatterState.setConditionalStatementInitialSpan(-1);
				Token rightParenToken = statement.getRightParenToken();
				if (rightParenToken != null) {					
					this.formatterState.checkSelectionEndAndSetFormatterState(rightParenToken.getActualEndColumnOffset(), formattedText, this.document, true);
					formattedText.print(rightParenToken.image);
					this.formatterState.checkSelectionEndAndSetFormatterState(rightParenToken.next, formattedText, this.document);
				}				
			}else{
				// Without named children, only a literal ")" is printed after the keyword.
				formattedText.print(")");
			}									
			boolean wrapInCurlyBraces = Util.wrapInCurlyBraces(statement);
			if(wrapInCurlyBraces){
				addCurlyBrace(statement, formattedText, formattingOptions, "{");
			}	
			processChildren(statement, formattedText, formattingOptions, indentLevel, true, true);			
			// The block info is popped before the closing brace is added.
			this.formatterState.removeBlockStatementInfo();
			if (wrapInCurlyBraces){
				addCurlyBrace(statement, formattedText, formattingOptions, "}");
			}																				
		}
	}

	/*
	 Format for loop.
	 */
	private void processForStatement(ASTcfscriptStatement statement, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level,	boolean indent, boolean startOnNewline) 
		throws CFMLCodeFormattingException {
		// Prints a C-style for loop. With named children, init, test and final are formatted;
		// otherwise the header tokens are copied raw.
		Token startToken = statement.getStartToken();		
		if (startToken != null) {
			if (startOnNewline) {
				formattedText.println();
				// When indent is set, the indent is raised before the keyword, so the loop sits
				// one level deeper than the current writer level.
				if (indent)
					formattedText.increaseIndent();
				formattedText.printIndent();
			}
			
			formattedText.print(startToken.image);
			CFMLFormatterState.BlockStatementInfo info = this.formatterState.new BlockStatementInfo();
			info.statementStartToken = startToken;
			this.formatterState.setBlockStatementInfo(info);
			Hashtable<String, SimpleNode> namedChildren = statement.getNamedChildren();
			Token endToken = null;
			if (namedChildren == null) {
				// Without named children, the tokens after the keyword are copied with no spaces
				// up to and including the first ")".
				Token tempToken = startToken.next;
				while (tempToken != null) {
					formattedText.print(tempToken.image);
					if (tempToken.image.equals(")"))
						break;
					tempToken = tempToken.next;
				}
			} else {
				if (formattingOptions.haveSpaceBeforeOpeningRoundBrace)
					formattedText.print(" ");
				printBraces(startToken, formattedText, formattingOptions, "(");
				SimpleNode initNode = namedChildren.get("init");
				// The three header parts are formatted inline at the writer's level. This method
				// prints no ";" after init, but does print one after test.
				formatSimpleNode(initNode, formattedText, formattingOptions, formattedText.getIndentLevel(), false, false);
				
				if (formattingOptions.haveSpaceBetweenStatementsInForLoop)
					formattedText.print(" ");
				SimpleNode test = namedChildren.get("test");
				formatSimpleNode(test, formattedText, formattingOptions, formattedText.getIndentLevel(), false, false);
				
				formattedText.print(";");
				if (formattingOptions.haveSpaceBetweenStatementsInForLoop)
					formattedText.print(" ");
				SimpleNode finalNode = namedChildren.get("final");
				formatSimpleNode(finalNode, formattedText, formattingOptions, formattedText.getIndentLevel(), false, false);
				// ")" is looked for right after the final part's end token. In the raw path
				// endToken stays null, printBraces returns null, and no selection check is made.
				endToken = finalNode.getEndToken();
			}
			Token token = printBraces(endToken, formattedText, formattingOptions, ")");
			if (token != null) {
				this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
			}
			processChildren(statement, formattedText, formattingOptions, formattedText.getIndentLevel(), true, true);
			this.formatterState.removeBlockStatementInfo();
		}
		// The indent is reset to the caller's level even when the loop had no start token.
		formattedText.adjustIndent(level);
	}
	
	private void processExpression(ASTcfscriptStatement statement, TextWriter formattedText,
			CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewline)
			throws CFMLCodeFormattingException {		
		// Prints an expression statement: the "expr" child inline, then ";" when it directly
		// follows the statement's end token.
		if (startOnNewline) {
			formattedText.println();
			if (indent)
				formattedText.increaseIndent();
			formattedText.printIndent();
		}
		Hashtable<String, SimpleNode> namedChildren = statement.getNamedChildren();
		if(namedChildren != null){
			SimpleNode expression = namedChildren.get("expr");
			if(expression != null){
				formatSimpleNode(expression, formattedText,	formattingOptions, level, false, false);
			}			
		}
		Token endToken = statement.getEndToken();
		if(endToken.next != null){
			Token token = endToken;
			// The selection end is checked at the ";" when there is one and otherwise at the end
			// token, so it is tied to the last character belonging to the statement.
			if(endToken.next.image.equals(";")){
				formattedText.print(";");
				token = endToken.next;
				this.formatterState.setPreviousNodeEndOffset(token.getActualEndColumnOffset() + 1);
				this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
			}
			this.formatterState.checkSelectionEndAndSetFormatterState(token, formattedText, this.document);
		}
	}

	private void processStatementList(ASTcfscriptStatement statement, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int parentIndentLevel,	boolean indent, boolean startOnNewline)
		throws CFMLCodeFormattingException {
		// Prints a statement block. A "{" gets its brace placement, the children go on new lines,
		// and a matching "}" goes on its own line at the caller's level.
		Token startToken = statement.getStartToken();
		Token endToken = statement.getEndToken();
		if (startToken != null && startToken.image.equals("{")) {			
			// Blank lines before the brace are handled, and the selection end is checked at the
			// brace's start before the brace is printed.
			Util.processBlankLines(startToken.getActualStartColumnOffset() - 1, formattedText, formattingOptions, this.formatterState, this.document, this.charStream, !startOnNewline);
			this.formatterState.checkSelectionEndAndSetFormatterState(startToken.getActualStartColumnOffset(), formattedText, this.document, true);
			if (Util.startBracesFromNewLine(statement, statement.getParentNode(), formattingOptions, startToken.image)) {
				formattedText.println();			
				formattedText.printIndent();
			} else if (formattingOptions.haveSpaceBeforeOpeningCurlyBrace)
				formattedText.print(" ");
			formattedText.print(startToken.image);
			this.formatterState.checkSelectionStartAndSetFormattingState(statement, formattedText, this.document);
			this.formatterState.setPreviousNodeEndOffset(startToken.getActualEndColumnOffset()+1);
		}
		// Children are formatted at the writer's level after the brace. Without braces, only the
		// children are printed.
		processChildren(statement, formattedText, formattingOptions, formattedText.getIndentLevel(), true, true);
		if (endToken != null && endToken.image.equals("}") && startToken != null && startToken.image.equals("{")) {
			this.formatterState.setPreviousNodeEndOffset(endToken.getActualEndColumnOffset()+1);
			this.formatterState.checkSelectionEndAndSetFormatterState(endToken.getActualStartColumnOffset(), formattedText, this.document, true);
			// The closing brace is printed only when it is a different token from the opening one.
			if (!endToken.equals(statement.getStartToken())) {
				formattedText.println();
				formattedText.adjustIndent(parentIndentLevel);
				formattedText.printIndent();
				formattedText.print(endToken.image);
				this.formatterState.checkSelectionEndAndSetFormatterState(endToken, formattedText, this.document);
			}
		}		
	}
	
	
	 
	  private void processIFStatement(ASTcfscriptStatement statement, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions,	
	  														int parentIndentLevel, boolean indent, boolean startOnNewline)	   		
	  														throws CFMLCodeFormattingException {
	  	Token startToken = statement.getStartToken();
	  	// Prints an if statement: the keyword, the condition in parentheses with its inner
	  	// comments, the then-branch, and an optional else branch. The indent is reset to the
	  	// caller's level first.
	  	formattedText.adjustIndent(parentIndentLevel);
	  	int lastTokenOffset = -1;
	  	int firstNonCommentChildOffset = -1;
		if (startToken != null) {
			SimpleNode[] children = statement.getChildren();			
			// A fresh queue is made for each if, replacing any list left by an enclosing if.
			this.ifStatementInitialCommentList = new ArrayList<ASTcfcomment>();
			int ifStatementIndentLevel = parentIndentLevel;
			if (startOnNewline) {
				formattedText.println();
				if (indent)
					formattedText.increaseIndent();
				formattedText.printIndent();	
				// When the statement starts on a new line, comments inside the condition are
				// indented at the level of the if line.
				ifStatementIndentLevel = formattedText.getIndentLevel();
			}
			int startOffset = formattedText.toString().length();
			formattedText.print(startToken.image);
			// currentProcessedOffset advances past the keyword and then past "(".
			// processSimpleNode uses it as the lower bound when it flushes queued comments.
			this.currentProcessedOffset = startToken.getActualEndColumnOffset();
			// While this flag is set, each flushed comment is followed by a new line so that the
			// condition continues below it.
			this.formatterState.ifStatementStarted = true;
			CFMLFormatterState.BlockStatementInfo info = this.formatterState.new BlockStatementInfo();
			info.statementStartToken = startToken;
			this.formatterState.setBlockStatementInfo(info);
			if (statement.getLeftParenToken() != null) {
				this.formatterState.checkSelectionStart(statement, statement.getLeftParenToken().getActualStartColumnOffset(), formattedText, this.document, true);
				this.currentProcessedOffset = statement.getLeftParenToken().getActualEndColumnOffset();
				if (formattingOptions.haveSpaceBeforeOpeningRoundBrace)
					formattedText.print(" ");
				formattedText.print(statement.getLeftParenToken().image);	
			}
			
			// Comments that come before the first real child are queued so they can be printed at
			// their source position inside the condition. The first real child's offset marks
			// where they end.
			if (statement.hasCommentNode() && children != null && children.length > 0) {
				for (int index = 0; index < children.length; index++) {
					if (!(children[index] instanceof ASTcfcomment)) {
						firstNonCommentChildOffset = children[index].getActualStartToken().getActualStartColumnOffset();
						break;
					}
					this.ifStatementInitialCommentList.add((ASTcfcomment)children[index]);
				}				
			}
			// The else keyword is found by scanning forward from the last child's end token until
			// a token reads "else", ignoring case.
			SimpleNode elseNode = (statement.getNamedChildren() != null) ? statement.getNamedChildren().get("else") : null;
			Token elseToken = null;
			if (children != null && elseNode != null) {
				elseToken = children[children.length - 1].getActualEndToken();
				while(elseToken != null && !elseToken.image.equalsIgnoreCase("else")) {
					elseToken = elseToken.next;
				}				  
			}

			Hashtable<String, SimpleNode> namedChildren = statement.getNamedChildren();
			if(namedChildren != null){
				SimpleNode predicateStatements = namedChildren.get("predicate");				
				elseNode = namedChildren.get("else");//get the else node [if any] and process it separately.				
				// The span from the keyword's start to after "(" is stored for operator wrapping.
				// For example, "if (" gives 4. It is reset to -1 once the predicate is printed.
				int ifStatementInitialSpan = formattedText.toString().length() - startOffset;
				this.formatterState.setConditionalStatementInitialSpan(ifStatementInitialSpan);
				formatSimpleNode(predicateStatements, formattedText, formattingOptions, formattedText.getIndentLevel(), false, false);
				Token lastToken = Util.getLastToken(predicateStatements);				
				if (lastToken != null) {
					lastTokenOffset = statement.getRightParenToken().getActualStartColumnOffset();
					// Queued comments between the end of the predicate and ")" are flushed before
					// ")" is printed.
					this.processIfStatementInitialComments(lastToken.getActualEndColumnOffset(), lastTokenOffset, formattedText, formattingOptions, ifStatementIndentLevel);
					if (statement.getRightParenToken() != null) {
						this.formatterState.checkSelectionEndAndSetFormatterState(statement.getRightParenToken().getActualStartColumnOffset(), formattedText, this.document, true);
						this.currentProcessedOffset = statement.getRightParenToken().getActualEndColumnOffset();
					}
				}
				this.formatterState.setConditionalStatementInitialSpan(-1);
				
				if (statement.getRightParenToken() != null) {
					formattedText.print(statement.getRightParenToken().image);
					// lastTokenOffset now marks the end of the header. When comments were queued,
					// it is the first real child's start, so those comments are not printed a
					// second time below.
					if (firstNonCommentChildOffset != -1)
						lastTokenOffset = firstNonCommentChildOffset;
					else
						lastTokenOffset = statement.getRightParenToken().getActualEndColumnOffset();
					// A ";" directly after ")" (an if with an empty statement) is printed, and the
					// previous-node end moves past it.
					if(statement.getRightParenToken().image.equals(")") 
						&& statement.getRightParenToken().next != null 
						&& statement.getRightParenToken().next.image.equals(";")){
						formattedText.print(";");
						this.formatterState.setPreviousNodeEndOffset(statement.getRightParenToken().next.getActualEndColumnOffset()+1);
					}				
				this.formatterState.checkSelectionEndAndSetFormatterState(lastToken.next, formattedText, this.document);
				} else 	{
					lastTokenOffset = firstNonCommentChildOffset;
				}
				this.formatterState.ifStatementStarted = true;
				if (elseToken != null) {
					// Queued comments between the then-branch and the else keyword are flushed at
					// the caller's level.
					this.processIfStatementInitialComments(lastTokenOffset, elseToken.getActualStartColumnOffset(), formattedText, formattingOptions, parentIndentLevel);
				}				
			}			
			int currentIndentLevel = formattedText.getIndentLevel();
			boolean wrapAroundWithCurlyBraces = Util.wrapInCurlyBraces(statement);
			if(wrapAroundWithCurlyBraces){
				addCurlyBrace(statement, formattedText, formattingOptions, "{");
			}			
			if (children != null) {				
				for (int i = 0; i < children.length; i++) {
					SimpleNode node = children[i];
					if (node instanceof ASTcfcomment) {
						// Comment children are printed only if they start after lastTokenOffset.
						// For example, with lastTokenOffset 50, a comment at 30 that was already
						// flushed inside the condition is skipped, and one at 60 is printed.
						if (node.getStartToken().getActualStartColumnOffset() > lastTokenOffset || lastTokenOffset == -1)
							formatSimpleNode(node, formattedText, formattingOptions, currentIndentLevel, false, true);
					} else {
						boolean startFormNewLine = true;
						// statement type 1: statement list; brace position 2 keeps the brace on the same line
						if (node instanceof ASTcfscriptStatement && ((ASTcfscriptStatement)node).getStatementType() == ASTcfscriptStatement.STATEMENT_LIST) {
							if (formattingOptions.bracePositionIfBlock == CFMLCodeFormattingOptions.SAME_LINE) {
								startFormNewLine = false;
							}
						}
						// Any child that does not keep its brace on the if line starts on a new
						// line with indentation.
						formatSimpleNode(node, formattedText, formattingOptions, currentIndentLevel, true, startFormNewLine);
					}
				}
				formattedText.adjustIndent(currentIndentLevel);
				if(wrapAroundWithCurlyBraces){
					addCurlyBrace(statement, formattedText, formattingOptions, "}");
				}
			}			
			if (elseNode != null) {
				// canIndent decides whether the else line is raised one level when it is placed on
				// its own line.
				boolean canIndent = formattingOptions.canIndent(elseNode, false);
				
				if (elseToken != null) {
					this.formatterState.checkSelectionStart(elseNode, elseToken.getActualStartColumnOffset(), formattedText, this.document, true);					
					this.formatterState.checkSelectionEndAndSetFormatterState(elseToken.getActualStartColumnOffset(), formattedText, this.document, true);
				}				
				// When a blank line before else is not requested, else follows the then-branch on
				// the same line after one space.
				if (formattingOptions.haveBlankLineBeforeElseAndElseif) {
					formattedText.println();
					if (canIndent)
						formattedText.increaseIndent();
					formattedText.printIndent();
				} else {
					formattedText.print(" ");
				}
				formattedText.print("else");
				if (elseToken != null) {
					// Comments that come after else are flushed with no upper bound.
					this.processIfStatementInitialComments(elseToken.getActualEndColumnOffset(), -1,  formattedText, formattingOptions, parentIndentLevel);
				}
				SimpleNode elseFirstChild = elseNode;
				boolean processExcessElseNodeChildren = true;
				wrapAroundWithCurlyBraces = Util.wrapInCurlyBraces(elseNode);
				
				// statement types: 1 is a statement list, 2 is an if statement
				if(wrapAroundWithCurlyBraces == false && elseNode.getChildren() != null && elseNode.getChildren().length > 1){
					// These cases are checked only when no braces were chosen and the else node
					// has more than one child. A statement-list first child needs no extra braces.
					// An else node that is not itself a list gets braces. The third branch applies
					// when the first child is an if.
					if(elseNode.getChildren()[0] instanceof ASTcfscriptStatement 
						&& ((ASTcfscriptStatement)elseNode.getChildren()[0]).getStatementType() == ASTcfscriptStatement.STATEMENT_LIST){
						wrapAroundWithCurlyBraces = false;
					}else if(elseNode instanceof ASTcfscriptStatement
							&& ((ASTcfscriptStatement)elseNode).getStatementType() != ASTcfscriptStatement.STATEMENT_LIST){
						wrapAroundWithCurlyBraces = true;
						processExcessElseNodeChildren = true;
					}else if(elseNode.getChildren()[0] instanceof ASTcfscriptStatement 
						&& ((ASTcfscriptStatement)elseNode.getChildren()[0]).getStatementType() == ASTcfscriptStatement.IF){
						wrapAroundWithCurlyBraces = true;
						processExcessElseNodeChildren = true;
					}					
				}
				if(wrapAroundWithCurlyBraces){
					addCurlyBrace(elseNode, formattedText, formattingOptions, "{");
				}				
				if (elseNode.getChildren() != null && elseNode.getChildren().length > 0){
					// When the else branch starts with a statement list, the code descends into
					// that list's first child, and the list's remaining children are not printed
					// separately afterwards.
					elseFirstChild = elseNode.getChildren()[0];
					if(elseFirstChild instanceof ASTcfscriptStatement && ((ASTcfscriptStatement)(elseFirstChild)).getStatementType() == ASTcfscriptStatement.STATEMENT_LIST){
						processExcessElseNodeChildren = false;
						if(elseFirstChild.getChildren() != null && elseFirstChild.getChildren().length > 0)
							elseFirstChild = elseFirstChild.getChildren()[0];
					}
				}
				elseFirstChild.getStartToken();
				Token elseEndToken = elseFirstChild.getEndToken();
				// An else branch whose first child is an if prints that if after a space, with its
				// indent and new-line flags set by the brace decision, so else if stays on one
				// line when there are no braces. The "{" checks compare this if statement's own
				// start token.
				if(elseFirstChild instanceof ASTcfscriptStatement && ((ASTcfscriptStatement)(elseFirstChild)).getStatementType() == ASTcfscriptStatement.IF){
					if(startToken != null && startToken.image.equals("{")){
						formattedText.print(startToken.image);
						formatSimpleNode(elseFirstChild, formattedText, formattingOptions, formattedText.getIndentLevel(), true, true);
					}else{
						formattedText.print(" ");
						formatSimpleNode(elseFirstChild, formattedText, formattingOptions, formattedText.getIndentLevel(), wrapAroundWithCurlyBraces, wrapAroundWithCurlyBraces);
					}
					if(startToken != null && startToken.image.equals("{") && elseEndToken != null && elseEndToken.image.equals("}")){
						formattedText.print(elseEndToken.image);
					}
				}else{
					processExcessElseNodeChildren = false;
					// Any other else branch is formatted as a whole node on a new line with
					// indentation.
					formatSimpleNode(elseNode, formattedText, formattingOptions, formattedText.getIndentLevel(), true, true);
				}				
				// Children after the first are printed only on the else-if paths, each on a new
				// line at the writer's level.
				if(elseNode.getChildren() != null && elseNode.getChildren().length > 1 && processExcessElseNodeChildren){
					for(int i=1; i<elseNode.getChildren().length; i++){
						formatSimpleNode(elseNode.getChildren()[i], formattedText, formattingOptions, formattedText.getIndentLevel(), true, true);
					}
				}
				if(wrapAroundWithCurlyBraces){
					addCurlyBrace(elseNode, formattedText, formattingOptions, "}");
				}				
			}			
		}
		// The caller's indent is restored and this if's block info is popped, including when there
		// was no start token.
		formattedText.adjustIndent(parentIndentLevel);
		this.formatterState.removeBlockStatementInfo();
	}
	 
	private void addCurlyBrace(SimpleNode statement, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, String image) {
		// Prints an opening or closing brace, on a new line with indentation or after an optional
		// space, as decided by Util.startBracesFromNewLine for the brace text and the chosen
		// parent.
		SimpleNode parent = statement.getParentNode();
		// statement type 2: if statement
		if (statement instanceof ASTcfscriptStatement && ((ASTcfscriptStatement)statement).getStatementType() == ASTcfscriptStatement.IF) {
			//An if statement that is not an else branch decides its own brace position.
			if (!((ASTcfscriptStatement)statement).isElseStatement()) {
				parent = statement;
			}
		}
		if (Util.startBracesFromNewLine(statement, parent, formattingOptions, image)) {
			formattedText.println();
			formattedText.printIndent();
		} else if (formattingOptions.haveSpaceBeforeOpeningCurlyBrace)
			formattedText.print(" ");
		formattedText.print(image);
	}
	
	private void processChildren(SimpleNode simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int parentIndentLevel, boolean indent, boolean startOnNewLine) 
		throws CFMLCodeFormattingException {
		// Each child is formatted with the same level and flags. The indent is reset to
		// parentIndentLevel afterwards, so changes made by children do not carry over to the next
		// sibling. Nothing is reset when there are no children.
		SimpleNode[] children = simpleNode.getChildren();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				formatSimpleNode(children[i], formattedText, formattingOptions, parentIndentLevel, indent, startOnNewLine);
			}
			formattedText.adjustIndent(parentIndentLevel);
		}
	}
	
	/*
	 * Prints the bracket that follows the given token if it matches bracketChar, and returns the last token handled.
	 */
	private Token printBraces(Token token, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, String bracketChar) {
		if(token != null){
			Token tempToken = token;
			// For example, with token "if" followed by "(", this prints "(" and returns the "("
			// token. If it is followed by anything else, nothing is printed and "if" is returned.
			// The previous-node end is set to the bracket's end offset without the +1 used
			// elsewhere.
			if (tempToken.next != null && tempToken.next.image.equals(bracketChar)) {
					formattedText.print(tempToken.next.image);
					this.formatterState.setPreviousNodeEndOffset(tempToken.next.getActualEndColumnOffset());
					tempToken = tempToken.next;			
			}			
			// The selection end is checked only when a selection exists.
			if (this.formatterState.hasSelection() && tempToken != null) {			
				this.formatterState.checkSelectionEndAndSetFormatterState(tempToken, formattedText, this.document);			
			}
			return tempToken;
		}
		return null;
	}

	private void processAssignmentStatement(ASTcfscriptStatement statement, TextWriter formattedText, 
			CFMLCodeFormattingOptions formattingOptions, int level, boolean indent,	boolean startOnNewline) throws CFMLCodeFormattingException {		
		// Prints an assignment: an optional leading keyword, the left side, the operator, the
		// right side, and any run of semicolons.
		Hashtable<String, SimpleNode> namedChidren = statement.getNamedChildren();
		if (namedChidren != null) {
			if (startOnNewline) {
				formattedText.println();
				if (indent)
					formattedText.increaseIndent();
				formattedText.printIndent();
			}
			SimpleNode leftNode = namedChidren.get("lval");
			Token startToken = statement.getStartToken();//the first token.
			Token endToken = statement.getEndToken();
			// When the left side starts after the statement's first token, that token is a prefix
			// word such as var. It is printed with one space after blank lines before it are
			// handled.
			int leftNodeStartOffset = Util.getStartOffsetForNode(leftNode);
			// The output position is recorded before the prefix, so the wrap span below includes
			// the prefix, the left side and the operator.
			int unformattedStartOffset = formattedText.toString().length();
			if (leftNodeStartOffset > startToken.getActualStartColumnOffset()) {
				if (startToken != null) {
					Util.processBlankLines(startToken.getActualStartColumnOffset() - 1, formattedText, formattingOptions, this.formatterState, this.document, this.charStream, !startOnNewline);								
				}
				formattedText.print(startToken.image);
				formattedText.print(" ");
			}			
			if (leftNode != null) {
				formatSimpleNode(leftNode, formattedText, formattingOptions, level, false, false);
			}
			
			if (formattingOptions.haveSpaceAroundAssignmentOperator) {
				formattedText.print(" ");
			}
			Token operator = statement.getAssignmentOpToken();
			if(operator != null){
				formattedText.print(operator.image);
				if (formattingOptions.haveSpaceAroundAssignmentOperator) {
					formattedText.print(" ");
				}
			}
			SimpleNode rightHandNode = null;
			boolean printSemiColon = false;
			// A single child is taken as the right side. Otherwise the "rval" entry is used, and
			// only in that case are trailing semicolons printed.
			if(statement.getChildren() != null && statement.getChildren().length == 1){
				rightHandNode = statement.getChildren()[0];
			}else{
				rightHandNode = namedChidren.get("rval");
				printSemiColon = true;
			}
			if(rightHandNode instanceof ASTArrayInitializer || rightHandNode instanceof ASTStructInitializer){
				if (formattingOptions.haveSpaceAroundAssignmentOperator) {
					formattedText.print("= ");
				}else{
					formattedText.print("=");
				}
			}			
			if (rightHandNode != null) {
				int leftNodeIndentLevel = level;				
				// Inside a cfset tag, the text printed for this statement is added to the existing
				// span. In other script parents, the span is set to that width and the right side
				// is placed one level deeper. For example, "x = " gives a span of 4. With any
				// other parent the span is not changed here.
				if(statement.getParentNode() != null && statement.getParentNode() instanceof ASTcfscript){
					String tagName = ((ASTcfscript)statement.getParentNode()).getTagName();
					if(tagName != null && tagName.equalsIgnoreCase("cfset")){
					  this.formatterState.setConditionalStatementInitialSpan(this.formatterState.getConditionalStatementInitialSpan() + formattedText.toString().length() - unformattedStartOffset);
					}else{
						leftNodeIndentLevel++;
						this.formatterState.setConditionalStatementInitialSpan(formattedText.toString().length() - unformattedStartOffset);
					}				
				}
				formatSimpleNode(rightHandNode, formattedText, formattingOptions, leftNodeIndentLevel, false, false);
				// The span is reset to -1 once the right side is printed, so later statements do
				// not pad by it.
				this.formatterState.setConditionalStatementInitialSpan(-1);
			}
			
			if (endToken.next != null && printSemiColon) {
				Token t = endToken.next;
				// Every consecutive ";" after the end token is printed. For example, "x = 1;;"
				// keeps both semicolons, and the previous-node end moves past each one.
				while (t != null && t.image.equals(";")) {
					formattedText.print(";");
					this.formatterState.setPreviousNodeEndOffset(t.getActualEndColumnOffset() + 1);
					this.formatterState.checkSelectionEndAndSetFormatterState(t, formattedText, this.document);
					t = t.next;
				}
			}									
		}		
	}
	
	private void adjustOnNewLine(TextWriter formattedText, String attributeIndentation) {		
		// Starts a new line and always prints the writer's indentation before the padding, unlike
		// adjustAttributeOnNewLine, where indentation is optional.
		formattedText.println();
		formattedText.printIndent();
		formattedText.print(attributeIndentation);
	}
}
