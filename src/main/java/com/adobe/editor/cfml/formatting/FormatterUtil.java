/*
 * Turns CFML formatting into LSP text edits. Whole-document formatting replaces the full document.
 * Range formatting widens the range to whole lines and formats only those lines. Both paths return
 * no edit when the output equals the input, or when the output's length without whitespace differs
 * from the input's, which is logged as a formatter error. Each public method returns a list of
 * zero or one edit.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.formatting.helpers.CTextSelection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;

public class FormatterUtil
{
    private static String lineSeparator = System.getProperty("line.separator");
  
	
	/**
	 * Returns an empty list when formatWhole produces no edit.
	 */
	public static List<? extends TextEdit> format(IDocument doc, Project project)
	{
		TextEdit edit= formatWhole(doc, project);
		
		return edit != null ? Arrays.asList(edit) : Collections.emptyList();
	}

	/**
	 * A CFMLCodeFormattingException, or a null edit, yields an empty list instead of an error.
	 */
	public static List<? extends TextEdit> format(DocumentRangeFormattingParams documentRangeFormattingParams, IDocument doc, Project project)
	{
		TextEdit edit;
		
		try {
			edit= formatSelection(documentRangeFormattingParams.getRange(), doc, project);
		
			if (edit != null) {
				return Arrays.asList(edit);
			}
		} 
		catch (CFMLCodeFormattingException e) {
		}
		
		return Collections.emptyList();
	}

	private static TextEdit formatWhole(IDocument document, Project project)
	{
		CFMLCodeFormatter cfmlFormatter= null;
		String formattedCode= "";
	    String formattedCrushed= null;
	    String unFormattedCrushed= null;
		
		try
		{
			cfmlFormatter = new CFMLCodeFormatter(document);
			formattedCode = cfmlFormatter.format();
			String unformattedCode= document.get();
			
			if (formattedCode == null || formattedCode.equals(unformattedCode))
			{
				return null;
			}

			// Comparing lengths with all whitespace removed checks that formatting changed only
			// whitespace.
			formattedCrushed= formattedCode.replaceAll("\\s+", "");
			unFormattedCrushed= unformattedCode.replaceAll("\\s+", "");
		    
			if (formattedCrushed.length() != unFormattedCrushed.length())
			{
				// The second comparison allows "/>" to become ">". Input "<br/>" strips to 5
				// characters and output "<br>" to 4, but both become "<br>" after the replacement,
				// so the edit is kept.
				if (formattedCrushed.replaceAll("/>", ">").length() != unFormattedCrushed.replaceAll("/>", ">").length())
				{
					logError("CODE_FORMATTER_ERROR");
					return null;
				}
			}
		}
		catch (CFMLCodeFormattingException e)
		{
			logError("CODE_FORMATTER_ERROR");
			return null;
		}
		
		TextEdit t = new TextEdit();
		t.setNewText(formattedCode);
		
		try
		{
			// Covers everything from (0,0) to the end of the zero-based last line. If the line
			// lookup fails, the error is logged and the edit is still returned.
			t.setRange(new Range(new Position(0, 0), new Position(document.getNumberOfLines() - 1, document.getLineLength(document.getNumberOfLines() - 1))));
		}
		catch (BadLocationException e)
		{
			CFLanguageServerGateway.logException(e);
		}
		
		return t;
	}

	private static void logError(String message) 
	{
		  CFLanguageServerGateway.logError(message);
	}
	
	private static TextEdit formatSelection(Range range, IDocument document, Project project) throws CFMLCodeFormattingException
	{
		CTextSelection selection;
		IRegion line1;
		IRegion line2;
		CFMLCodeFormatter cfmlFormatter;
		String formattedCode;
		String unformattedCode;
		
		try
		{
			line1 = document.getLineInformation(range.getStart().getLine());
			line2 = document.getLineInformation(range.getEnd().getLine());
			
			CTextSelection selection2 = new CTextSelection(document, line1.getOffset(), line2.getOffset() + line2.getLength());
			selection = selection2;
			
			cfmlFormatter = new CFMLCodeFormatter(document, selection);

			formattedCode = cfmlFormatter.format();
			// Extracts the same widened span, so the equality and length checks compare like with
			// like.
			unformattedCode = document.get().substring(line1.getOffset(), line2.getOffset() + line2.getLength());
			
			if (formattedCode.equals(unformattedCode))
			{
				return null;
			}
			
			// Unlike whole-document formatting, there is no "/>" allowance here, so any change in
			// non-whitespace length discards the edit.
			if (formattedCode.replaceAll("\\s+", "").length() != unformattedCode.replaceAll("\\s+", "").length()) 
			{
				logError("CODE_FORMATTER_ERROR");
				return null;
			}
			
			TextEdit edit = new TextEdit();
			
			edit.setRange(selection.getRange());
			
			edit.setNewText(formattedCode);
			
			return edit;
		}
		catch (BadLocationException e)
		{
			CFLanguageServerGateway.logException(e);
		}
		
		return null;
	}

	/**
	 * Returns content without its leading whitespace: "  \tabc" becomes "abc", and an
	 * all-whitespace string becomes empty.
	 */
	private static String removeLeadingWhiteSpaces(String content, String formattedContent)
	{
			int pos = 0, index = 0;

			for (index = 0; index < content.length(); index++)
			{
				char c = content.charAt(index);
				if(Character.isWhitespace(c))
				{
					pos++;
				}
				else
				{
					break;
				}
			}

			if (pos > 0)
			{
				content = content.substring(pos);
			}

			return content;
	}
	
	/**
	 * Counts leading whitespace characters: "   x" gives 3, and an all-whitespace string gives its
	 * full length.
	 */
	private static int calcLineOffset(String string)
	{
			int lineOffset = 0;
			
			for (int index = 0; index < string.length(); index++)
			{
				char c = string.charAt(index);
				
				if(Character.isWhitespace(c))
				{
					lineOffset++;
				}
				else
				{
					break;
				}
			}
			
			return lineOffset;
		}

}
