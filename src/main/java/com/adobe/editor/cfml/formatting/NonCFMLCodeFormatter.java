/*
 * Formats non-CFML content in a CFML document. Plain text nodes are trimmed line by line and
 * optionally word-wrapped, tags go to a NonCFMLTagFormatter, elided text is printed as its start
 * token, and all other nodes go to the fallback formatter. Node text is read through
 * Util.getNodeText from either the IDocument or the char stream, depending on which constructor
 * was used.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.editor.cfml.parser.generated.ASCII_CharStream;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTelidedText;
import com.adobe.editor.cfml.parser.generated.ASTpcdata;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.preferences.CFMLCodeFormattingOptions;

import java.util.StringTokenizer;

import org.eclipse.jface.text.IDocument;

public class NonCFMLCodeFormatter extends AbstractFormatter
{
	private ICFMLFormatter tagFormatter;
	
	private CFMLParserBase parser;
	
	public NonCFMLCodeFormatter(ICFMLFormatter codeFormatter, CFMLFormatterState formatterState, CFMLParserBase parser, IDocument document) 
	{
		super(codeFormatter);

		this.document = document;
		this.formatterState = formatterState;
		this.parser = parser;
		tagFormatter = new NonCFMLTagFormatter(codeFormatter, formatterState, parser, document);		
	}
	
	/**
	 * This constructor sets no document here, so node text and the tag formatter work from
	 * charStream instead.
	 */
	public NonCFMLCodeFormatter(CFMLCodeFormatter codeFormatter, CFMLFormatterState formatterState, CFMLParserBase parser, ASCII_CharStream charStream) 
	{
		super(codeFormatter);

		this.formatterState = formatterState;
		this.charStream = charStream;
		this.parser = parser;
		tagFormatter = new NonCFMLTagFormatter(fallBackFormatter, formatterState, parser, charStream);
	}

	private void formatASTcftag(ASTcftag simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) throws CFMLCodeFormattingException 
	{
		tagFormatter.formatSimpleNode(simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);
	}

	/**
	 * Prints a text node. A node whose only token is ">" is skipped, whitespace-only text directly
	 * under the start node is dropped, and other whitespace-only text is written without a fresh
	 * indent. The text is wrapped one indent level deeper, and then the caller's level is
	 * restored.
	 */
	private void formatASTpcdata(ASTpcdata simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) 
	{
		Token startToken = simpleNode.getStartToken();
		
		if (startToken != null)
		{
			Token endToken = simpleNode.getEndToken();
			
			if (endToken != null && startToken.equals(endToken) && startToken.image.equals(">"))
			{
				// a node made of a lone '>' token has no text of its own, so skip it
				return;
			}
			
			String text = Util.getNodeText(simpleNode, document, charStream);
			
			if (!text.trim().equals(""))
			{
				Util.makeIndent(formattedText, indent, startOnNewLine);
			}
			else
			{
				// do not include ast pcdatanodes directly as children of the start node.
				if(simpleNode.getParentNode() instanceof ASTstart)
				{
					return;
				}
			}
			
			formattedText.adjustIndent(level + 1);
			
			wrap(startToken.getActualStartColumnOffset(), formattedText, formattingOptions, true, text);
			
			formattedText.adjustIndent(level);
		
			// Trailing whitespace becomes one space when the text ends in a space: "hello  " has 7
			// characters, 5 after trimming. Text such as "hello" followed by a line break instead
			// gets the whitespace Util computes up to the next token.
			if ((text.length() > text.trim().length()) && (!text.trim().equals("")) && text.endsWith(" "))
			{
				formattedText.print(" ");
			}
			else
			{
				formattedText.print(Util.getWhiteSpaceTillNextToken(simpleNode.getEndToken() != null ? simpleNode.getEndToken() : simpleNode.getStartToken(), formattingOptions, formatterState.getNextNode(), this.document, charStream));
			}
		}
	}

	public void processSimpleNode(SimpleNode simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) throws CFMLCodeFormattingException 
	{
		if (simpleNode instanceof ASTpcdata) 
		{
			formatASTpcdata((ASTpcdata) simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);
		} 
		else if (simpleNode instanceof ASTcftag) 
		{
			formatASTcftag((ASTcftag) simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);
		}  
		else if (simpleNode instanceof ASTelidedText)
		{
			processElidedText((ASTelidedText)simpleNode, formattedText, formattingOptions);
		}
		else
		{
			fallBackFormatter.formatSimpleNode(simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);
		}
	}

	/**
	 * Splits the text on each character of the line delimiter, defaulting to "\n". Consecutive
	 * delimiters collapse, so empty lines are dropped. Each line is trimmed, printed or
	 * word-wrapped, and followed by a new line and indent, except the last.
	 */
	private void wrap(int startoffset, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, boolean indent, String pcdata)
	{
		String delim = formattedText.getLineDelimeter();
		
		if (delim == null)
		{
			delim = "\n";
		}
		
			
		StringTokenizer tokenizer = new StringTokenizer(pcdata, delim, false);
		int offset = 0;
		
		while (tokenizer.hasMoreTokens())
		{
			String str = tokenizer.nextToken(); 
			// The source position of each line, its offset in the text plus startoffset, is passed
			// to the selection check before the line is printed.
			offset = pcdata.indexOf(str, offset);
			str = str.trim();
			checkSelectionAtLineStartPCData(offset + startoffset, formattedText, document);
			
			if (formattingOptions.wrapEnabled && formattingOptions.wrapText)
			{
				wrapPCdata(formattedText, formattingOptions, true, str);
			}
			else
			{
				formattedText.print(str);
			}
			
			if (tokenizer.hasMoreTokens())
			{
				formattedText.println();
				if (indent)
				{
					formattedText.printIndent();
				}
			}
		}	
	}
	
	/**
	 * Breaks text at spaces, starting a new indented line before any word that would push the line
	 * past maxLineWidth. With a limit of 80 and 76 characters already on the line, a 5-character
	 * word moves to the next line. A word longer than the limit is still printed whole, and runs
	 * of spaces collapse to one.
	 */
	private void wrapPCdata(TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, boolean indent, String text)
	{
		if (text != null && !text.equals(""))
		{
			StringTokenizer tokenizer = new StringTokenizer(text, " ");
										
			while (tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken().trim();
					
				if ((formattedText.getLineText().length() + token.length() > formattingOptions.maxLineWidth))
				{
					formattedText.println();
					
					if (indent)
					{
						formattedText.printIndent();
					}
				
					formattedText.print(token);
				}
				else
				{
					formattedText.print(token);	
				}
					
				if (tokenizer.hasMoreTokens())
					formattedText.print(" ");
			}
		}	
	}
	
	/**
	 * Elided text is reproduced only as its start token's image; a node with no start token prints
	 * nothing.
	 */
	private void processElidedText(ASTelidedText simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions)
	{
		Token token = simpleNode.getStartToken();
		
		if (token != null)
		{
			formattedText.print(token.image);
		}
	}
}
