/*
 * Holds the mutable state for one formatting pass over a CFML parse tree, mostly the bookkeeping
 * for formatting only a selection. The check methods compare a node's or token's document offset
 * with the selection bounds. The first node at or past the selection start records where the
 * formatted region begins in the output, switches the TextWriter into formatting mode, and derives
 * an indent prefix from the enclosing node's column. The first token ending at or past the
 * selection end records where the region stops. Two stacks track nesting: pushed wrapping nodes
 * block line wrapping, and the top block statement info supplies the statement start column used
 * for indentation.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASTcfcomment;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

import org.eclipse.jface.text.IDocument;

public class CFMLFormatterState
{
	/**
	 * When false, every selection check returns false and records nothing, so the offsets below
	 * matter only after this is set.
	 */
	private boolean hasSelection		= false;
	private int selectionStartOffset 	= -1;
	private int selectionEndOffset 		= -1;
	/**
	 * Length of the formatted output when the selection start was reached, or -1 until then; the
	 * setter writes it only once.
	 */
	private int formattedTextStartOffset= -1;
	/**
	 * Length of the formatted output when the selection end was reached, or -1 until then; like
	 * the start, it is written only once.
	 */
	private int formattedTextEndIndex 	= -1;
	/**
	 * Set only to true by setTrimNewLineAtBeginning and never reset here.
	 */
	private boolean trimNewLineAtBeginning = false;
	/**
	 * Count of spaces used as the indent prefix, taken from a 1-based token column minus one. It
	 * stays -1 until computed, and the branches of setFormattedTextStart that test for -1 skip
	 * once it is set.
	 */
	private int parentColumnOffset		= -1;
	private int previousNodeEndOffset	= -1;
	private int previousProcessingOffset 		= -1;
	public boolean wrapAllowed			= true;
	private int tagStartIndex			= 0;
	private boolean closingTagOnNewLine = true;

	public boolean ifStatementStarted;

	private CFMLParserBase parser;
	private Stack<BlockStatementInfo> blockStatementInfoStack;
	private SimpleNode nextNode;

	/**
	 * While this stack is non-empty, isWrapAllowed returns false for every node except comments.
	 */
	private Stack<SimpleNode> wrappingNodeStack = new Stack<SimpleNode>();
	
	/**
	 * Only stored and returned here; -1 means it was never set.
	 */
	private int conditionalStatementInitialSpan = -1;

	/**
	 * Holds the last value peeked from the block stack inside setFormattedTextStart.
	 */
	private BlockStatementInfo blockStatementInfo;
	
	public CFMLFormatterState(CFMLParserBase parser)
	{
		this.parser = parser;
	}
	
	public boolean hasSelection() 
	{
		return hasSelection;
	}
	
	public void setHasSelection(boolean hasSelection) 
	{
		this.hasSelection = hasSelection;
	}
	
	public int getSelectionStartOffset() 
	{
		return selectionStartOffset;
	}
	public void setSelectionStartOffset(int selectionStartLineNumber) 
	{
		this.selectionStartOffset = selectionStartLineNumber;
	}
	
	public int getSelectionEndOffset() 
	{
		return selectionEndOffset;
	}
	
	public void setSelectionEndOffset(int selectionEndLineNumber) 
	{
		this.selectionEndOffset = selectionEndLineNumber;
	}
	
	public int getFormattedTextStartOffset() 
	{
		return formattedTextStartOffset;
	}
	
	/**
	 * Only the first call has any effect. If the output is 120 characters long at the first hit, a
	 * later call with 300 leaves the value at 120.
	 */
	public void setFormattedTextStartOffset(int formattedTextStartOffset) 
	{
		if(this.formattedTextStartOffset == -1)
		{
			this.formattedTextStartOffset = formattedTextStartOffset;
		}
	}
	
	public int getFormattedTextEndIndex() 
	{
		return formattedTextEndIndex;
	}
	
	/**
	 * Write-once, like the start offset: a second call cannot move an end already recorded.
	 */
	public void setFormattedTextEndIndex(int formattedTextEndIndex) 
	{
		if(this.formattedTextEndIndex == -1)
		{
			this.formattedTextEndIndex = formattedTextEndIndex;
		}
	}
	
	public CFMLParserBase getParser()
	{
		return parser;
	}
	
	public void setParser(CFMLParserBase parser)
	{
		this.parser = parser;
	}
	
	public boolean canTrimNewLineAtBeginning()
	{
		return trimNewLineAtBeginning;
	}
	
	/**
	 * Sets the flag when the parser lists no nodes on the node's line, when the node is the first
	 * node listed on that line, or when only whitespace precedes it on that document line.
	 * Otherwise the flag keeps its earlier value.
	 */
	public void setTrimNewLineAtBeginning(SimpleNode simpleNode, IDocument document)
	{
		Token startToken = simpleNode.getStartToken();
		if(startToken != null)
		{
			int lineNumber = startToken.getBeginLine();
			if(getParser() != null)
			{
				ArrayList<SimpleNode> nodes = getParser().getNodesOnLine(lineNumber);
				if(nodes == null || nodes.size() == 0)
				{
					trimNewLineAtBeginning = true;
				}
				else if(nodes.get(0).equals(simpleNode))
				{
					trimNewLineAtBeginning = true;
				}
				else if(document != null)
				{							
					try
					{
						int lineStart = document.getLineOffset(lineNumber);
											
						//check if there are any characters before this node on the same line
						//If there are any tag then this node has already been processed
						//If it is a text non-whitespace character, then we shall not trim the new line
						
						String lineText = document.get(lineStart,startToken.getActualStartColumnOffset());

						if(lineText == null || lineText.trim().equals(""))
						{
							trimNewLineAtBeginning = true;//we can trim the new line at beginning
						}
					}
					catch (Exception e) 
					{
						// A failed document lookup is logged and the flag is left unchanged.
						CFLanguageServerGateway.logException(e);
					}							
				}							
			}		
		}
	}
	
	/**
	 * Acts only before the start is recorded, and uses the offset of the node's actual start token
	 * as the current position.
	 */
	public boolean checkSelectionStartAndSetFormattingState(SimpleNode simpleNode, TextWriter formattedText, IDocument document)
	{
		boolean selectionCovered = false;
		if(hasSelection() && getFormattedTextStartOffset() == -1 && simpleNode.getActualStartToken() != null)
		{
			selectionCovered =  checkSelectionStart(simpleNode, simpleNode.getActualStartToken().getActualStartColumnOffset(), formattedText,document, true);
		}
		return selectionCovered;
	}

	/**
	 * Returns true at the first offset at or past the selection start. For example, with the
	 * selection starting at 40 and the start still unset, offset 42 gives true. When
	 * setFormatterState is false, the caller can test the offset without recording anything.
	 */
	public boolean checkSelectionStart(SimpleNode simpleNode, int currentOffset,TextWriter formattedText, IDocument document, boolean setFormatterState) 
	{
		boolean selectionCovered = false;
		if(hasSelection() && getFormattedTextStartOffset() == -1 && currentOffset >= getSelectionStartOffset())
		{
			if(setFormatterState)
			{
				setFormatterStateForSelectionStart(simpleNode, formattedText, document);
			}
			selectionCovered = true;
		}
		return selectionCovered;
	}
	
	/**
	 * Has no node to derive an indent from, so it records only the output length and turns
	 * formatting on. Trim and indent state are left untouched.
	 */
	public boolean checkSelectionStartforPCData(int currentOffset,TextWriter formattedText, IDocument document, boolean setFormatterState) // This is added only for PCData
	{
		boolean selectionCovered = false;
		if(hasSelection() && getFormattedTextStartOffset() == -1 && currentOffset >= getSelectionStartOffset())
		{
			if(setFormatterState)
			{
				setFormattedTextStartOffset(formattedText.toString().length());
				formattedText.setFormat(true);
			}
			selectionCovered = true;
		}
		return selectionCovered;
	}

	

	private void setFormatterStateForSelectionStart(SimpleNode simpleNode,TextWriter formattedText, IDocument document)
	{
		setFormattedTextStart(simpleNode, formattedText, document);
		formattedText.setFormat(true);
	}
	
	
	public boolean checkSelectionEnd(SimpleNode simpleNode, TextWriter formattedText, IDocument document)
	{
		boolean selectionCovered = false;
		if(hasSelection())
		{
			selectionCovered = checkSelectionEnd(simpleNode.getActualEndToken());	
		}
		return selectionCovered;
	}
	
	/**
	 * Uses the offset just past the token: its start offset plus the length of its image. A token
	 * at 100 with image "</cfif>" gives 107, which covers a selection ending at 105. Passing false
	 * means nothing is recorded, so the null writer is never read.
	 */
	public boolean checkSelectionEnd(Token token)
	{
		boolean selectionCovered = false;
		if(hasSelection() && token != null)
		{
			if(getFormattedTextEndIndex() == -1)
			{
				selectionCovered = checkSelectionEndAndSetFormatterState(token.getActualStartColumnOffset() + token.image.length(), null, null,false);
			}
		}
		return selectionCovered;
	}
	
	/**
	 * Same end test as above, but it records the current output length as the end index, so
	 * formattedText must be non-null.
	 */
	public boolean checkSelectionEndAndSetFormatterState(Token token, TextWriter formattedText, IDocument document)
	{
		boolean selectionCovered = false;
		if(hasSelection() && token != null)
		{
			if(getFormattedTextEndIndex() == -1)
			{
				selectionCovered = checkSelectionEndAndSetFormatterState(token.getActualStartColumnOffset() + token.image.length(), formattedText, document,true);
			}
		}
		return selectionCovered;
	}
	
	public boolean checkSelectionEndAndSetFormatterState(int currentOffset, TextWriter formattedText, IDocument document, boolean setFormatterState)
	{
		boolean selectionCovered = false;
		if(hasSelection())
		{
			// Reads the field directly, so a recorded end makes every later call return false.
			if(formattedTextEndIndex == -1 && currentOffset >= getSelectionEndOffset())
			{
				if(setFormatterState)
				{
					setFormattedTextEndIndex(formattedText.toString().length());
				}
				selectionCovered = true;
			}
		}
		return selectionCovered;
	}	
	
	
	
	public int getParentColumnOffset() {
		return parentColumnOffset;
	}
	
	/**
	 * Records where the region starts and whether the leading newline may be trimmed, then picks
	 * parentColumnOffset from the enclosing node. Top-level nodes whose parent is ASTstart get no
	 * parent-based indent. Token columns are 1-based, so subtracting one gives the number of
	 * spaces.
	 */
	private void setFormattedTextStart(SimpleNode node,TextWriter formattedText,IDocument document)
	{
		setFormattedTextStartOffset(formattedText.toString().length());
		
		setTrimNewLineAtBeginning(node, document);
		
		if(node.getParentNode() != null && !(node.getParentNode() instanceof ASTstart))
		{
			SimpleNode parent = node.getParentNode();
			if(parent instanceof ASTcfscriptStatement && ((ASTcfscriptStatement)parent).getStatementType() == ASTcfscriptStatement.STATEMENT_LIST)
			{
				if(parent.getStartToken() != null)
				{
					blockStatementInfo = getBlokBlockStatementInfo();
					if(blockStatementInfo != null && blockStatementInfo.statementStartToken != null){						
							if(parent.getStartToken().getBeginLine() == blockStatementInfo.statementStartToken.getBeginLine())
							{
								// The statement-list parent begins on the same line as the
								// innermost block statement, so the indent aligns with that
								// statement. A statement starting at column 5 gives 4 spaces.
								parentColumnOffset = blockStatementInfo.statementStartToken.getBeginColumn() - 1;
									
							}
							else
							{
								if(parent.getStartToken().image.equals("{"))// this is a case where we want to indent the child nodes by the colum offset of the opening brace '{'
								{
									parentColumnOffset = parent.getStartToken().getBeginColumn() - 1;
								}
								else if(parent instanceof ITag && !Util.isScriptStyle(parent))
								{
									parentColumnOffset = parent.getStartToken().getBeginColumn() - 1;
								}
							}
					}	
				}				
			}
			else if(node instanceof ASTcfscriptStatement && ((ASTcfscriptStatement)node).getStatementType() == ASTcfscriptStatement.STATEMENT_LIST)
			{
				if(parent instanceof ASTcfscriptStatement && ((ASTcfscriptStatement)parent).getStatementType() == ASTcfscriptStatement.IF)
				{
					Hashtable<String, SimpleNode> namedChildren = parent.getNamedChildren();
					if(namedChildren != null)
					{
						SimpleNode elseNode = namedChildren.get("else");
						if(elseNode != null && elseNode.equals(node))
						{
							SimpleNode[] childrens = parent.getChildren();
							if(childrens != null)
							{
								// Scans forward from the end token of the last child until it
								// finds a token reading "else", ignoring case.
								Token elseToken = childrens[childrens.length -1].getActualEndToken();
								while(elseToken != null)
								{	
									if(elseToken.image.equalsIgnoreCase("else"))
									{
										break;
									}
									elseToken = elseToken.next;
								}	
							
								if(elseToken != null)
								{
									// A selection starting at or before the else keyword indents
									// by the if statement's column. A selection starting after it
									// indents by the else column.
									if(selectionStartOffset <= elseToken.getActualStartColumnOffset())
									{
										parentColumnOffset = parent.getStartToken().getBeginColumn() - 1;
									}
									else
									{
										parentColumnOffset = elseToken.getBeginColumn() - 1;
									}
								}
								else
								{
									parentColumnOffset = parent.getStartToken().getBeginColumn() - 1;
								}
							}	
						}
					}
				}
			}
			else if(parent instanceof ASTcffunction)
			{
				// Indents a function body by the open brace column, or by the block statement
				// start when both are on the same line. Nothing is set when the block stack is
				// empty.
				if(((ASTcffunction)parent).openBraceToken != null){					
					blockStatementInfo = getBlokBlockStatementInfo();
					if(blockStatementInfo != null && blockStatementInfo.statementStartToken != null){						
						if(((ASTcffunction)parent).openBraceToken.getBeginLine() == blockStatementInfo.statementStartToken.getBeginLine())
						{
							parentColumnOffset =  blockStatementInfo.statementStartToken.getBeginColumn() - 1;
								
						}
						else
						{
							parentColumnOffset = ((ASTcffunction)parent).openBraceToken.getBeginColumn() - 1; 
						}
					}	
				}
			}	
			else if(parent instanceof ITag && !Util.isScriptStyle(parent)
					&& parent.getStartToken() != null && parentColumnOffset == -1)
			{
				// Non-script tag parents use their column minus two. A tag starting at column 3
				// gives an indent of 1.
				parentColumnOffset = parent.getStartToken().getBeginColumn()- 2;
			}							
									
				
			// Fallback for any branch above that left the offset unset: the parent's start column
			// minus one.
			if(parent.getStartToken() != null && parentColumnOffset == -1)
			{
				parentColumnOffset = parent.getStartToken().getBeginColumn() - 1;
			}	
			
		}
		// Zero or -1 leaves the writer's indent prefix as it was; a value of 4 sets a prefix of
		// four spaces.
		if(parentColumnOffset > 0)
		{
			StringBuffer str = new StringBuffer("");
			for(int i=0;i<parentColumnOffset;i++)
			{
				str.append(" ");
			}
			formattedText.setIndentPrefix(str.toString());
		}
	}
	
	public int getPreviousNodeEndOffset() {
		return previousNodeEndOffset;
	}

	public void setPreviousNodeEndOffset(int previousNodeEndOffset) {
		this.previousNodeEndOffset = previousNodeEndOffset;
	}
	
	public int getPreviousProcessingOffset() {
		return previousProcessingOffset;
	}

	public void setPreviousProcessingOffset(int previousProcessingOffset) {
		this.previousProcessingOffset = previousProcessingOffset;
	}

	
	public boolean isWrapAllowed(SimpleNode simpleNode)
	{
		if(simpleNode instanceof ASTcfcomment)
		{
			return true;
		}
		if(!wrappingNodeStack.isEmpty())
		{
			return false;
		}
		return true;
	}

	/**
	 * Pushes must be paired with removeFormWrappingNodeStack, or wrapping stays disabled for the
	 * rest of the pass.
	 */
	public void addToWrappingNodeStack(SimpleNode simpleNode)
	{
		wrappingNodeStack.push(simpleNode);
	}
	
	public void removeFormWrappingNodeStack()
	{
		// Popping an empty stack does nothing instead of throwing.
		if(!wrappingNodeStack.isEmpty())
		{
			wrappingNodeStack.pop();
		}
	}
	
	public int getTagStartIndex() {
		return tagStartIndex;
	}

	public void setTagStartIndex(int tagStartIndex) {
		this.tagStartIndex = tagStartIndex;
	}
	
	public boolean isClosingTagOnNewLine() {
		return closingTagOnNewLine;
	}

	public void setClosingTagOnNewLine(boolean closingTagOnNewLine) {
		this.closingTagOnNewLine = closingTagOnNewLine;
	}

	public void setConditionalStatementInitialSpan(int conditionSpan) {
		this.conditionalStatementInitialSpan = conditionSpan;
		
	}	
	
	public int getConditionalStatementInitialSpan() {
		return conditionalStatementInitialSpan;	
	}

	/**
	 * Returns the innermost pushed block, or null if none has been pushed.
	 */
	public BlockStatementInfo getBlokBlockStatementInfo() {
		if(blockStatementInfoStack != null && !blockStatementInfoStack.isEmpty())
		{
			return blockStatementInfoStack.peek();
		}
		return null;
	}

	public void setBlockStatementInfo(BlockStatementInfo blockStatementInfo) {
		// The stack is created on the first push.
		if(blockStatementInfoStack == null){
			blockStatementInfoStack = new Stack<BlockStatementInfo>();
		}
		blockStatementInfoStack.push(blockStatementInfo);
	}
	
	
	public void removeBlockStatementInfo() {
		if(blockStatementInfoStack != null && !blockStatementInfoStack.isEmpty()){
			blockStatementInfoStack.pop();
		}
	}
	

	public SimpleNode getNextNode()
	{
		return nextNode;
	}
		
	public void setNextNode(SimpleNode nextNode)
	{
		this.nextNode = nextNode;
	}

	public void checkSelectionStart(int startOffset, TextWriter formattedWriter,
			IDocument document, boolean setFormatterState) {
	}
	
	/**
	 * Declared as an inner, non-static class, so instances must be created through an existing
	 * state object, as in state.new BlockStatementInfo().
	 */
	public class BlockStatementInfo{
		public Token statementStartToken;		
	}
}
