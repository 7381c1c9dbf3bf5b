/*
 * Finds the embedded JavaScript and style blocks in a parsed CFML tree and turns each into an
 * EmbeddedScriptInfo with its text, start offset, start line, end offset and src attribute. The
 * tree is walked depth first, and matching stops at the first matching tag on each branch. The
 * span of each block comes from its child nodes when it has any. Otherwise it comes from the tag's
 * own tokens and the raw document characters. When a tag has no closing token, a synthetic one is
 * stored back on the tag, so the tree is changed as a side effect.
 */
package com.adobe.editor.cfml.model;

import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.CFMLParserTreeConstants;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.contribution.EmbeddedScriptInfo;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class CFJSDOMUtils
{
	public static ArrayList<EmbeddedScriptInfo> getJavaScriptBlocks(ASTstart startNode, IDocument doc)
	{
		ArrayList<ASTcftag>  jsTags = new ArrayList<>();

		getJavaScriptTags(startNode, jsTags);

		// Returns null rather than an empty list when no tag matches. A non-empty result may still
		// drop tags whose info could not be built.
		if (jsTags.size() == 0)
			return null;

		ArrayList<EmbeddedScriptInfo> result= new ArrayList<>();

		for (ASTcftag jsTag : jsTags)
		{
			EmbeddedScriptInfo scriptInfo = createJSScriptInfo(jsTag, doc);

			if (scriptInfo != null)
			{
				result.add(scriptInfo);
			}
		}
		
		return result;		
	}
	
	public static ArrayList<EmbeddedScriptInfo> getStyleScriptBlocks(ASTstart startNode, IDocument doc)
	{
		ArrayList<ASTcftag>  styleTags = new ArrayList<>();

		getStyleScriptTags(startNode, styleTags);

		if (styleTags.size() == 0)
			return null;

		ArrayList<EmbeddedScriptInfo> result= new ArrayList<>();

		for (ASTcftag styleTag : styleTags)
		{
			EmbeddedScriptInfo scriptInfo = createStyleScriptInfo(styleTag, doc);

			if (scriptInfo != null)
			{
				result.add(scriptInfo);
			}
		}
		
		return result;		
	}	
	
	public static EmbeddedScriptInfo createJSScriptInfo(ASTcftag jsTag, IDocument doc)
	{
		return createScriptInfo(jsTag, doc);
	}
	
	public static EmbeddedScriptInfo createStyleScriptInfo(ASTcftag styleTag, IDocument doc)
	{
		return createScriptInfo(styleTag, doc);
	}		
	
	/**
	 * endOffset is inclusive, so the text length is endOffset - offset + 1. Tags with parsed
	 * children span from the first child's start token to the last child's end token. Any null
	 * first or last child aborts the whole block with null.
	 */
	public static EmbeddedScriptInfo createScriptInfo(ASTcftag scriptTag, IDocument doc)
	{
		if (doc == null)
			return null;

		String srcCode = null;
		int    lineNum = 0;
		int    offset = 0;
		int    endOffset = 0;

		ArrayList<SimpleNode> children= scriptTag.getAllChildNodes();

		SimpleNode startNode = null;
		SimpleNode endNode   = null;

		if ((children != null) && (children.size() > 0) )
		{
			startNode = children.get(0);
			endNode   = children.get(children.size() - 1);

			if ((startNode == null) || (endNode == null) )
				return null;

			lineNum = startNode.getStartToken().getBeginLine();
			offset  = startNode.getStartToken().getActualStartColumnOffset();
			endOffset = endNode.getEndToken().getActualEndColumnOffset();
		}
		else
		{
			String tagName = scriptTag.getTagName();

			Token endToken = scriptTag.getActualEndToken();

			if (endToken == null)
				endToken = scriptTag.getActualStartToken();

			if (endToken == null)
				return null;

			// The script text begins one character past the end of the opening tag, which is the
			// end of the actual end token when there is one and the start token otherwise.
			offset = endToken.getActualEndColumnOffset() + 1;

			lineNum = endToken.getEndLine();

			try
			{
				char scriptStartChar = doc.getChar(offset);

				// Text that begins with a line break is counted from the next line.
				if ((scriptStartChar == '\n' || scriptStartChar == '\r'))
					lineNum++;

				if (scriptTag.getClosingToken() != null)
				{
					endOffset = scriptTag.getClosingToken().getActualStartColumnOffset();

					char scriptEndChar = doc.getChar(endOffset);

					if (scriptEndChar != '<')
					{
						// Steps back from the closing token's start to the nearest '<', then one
						// more. For example, with the '<' of "</script>" at 50, endOffset becomes
						// 49, the last content character. If no '<' is found, the loop ends with
						// endOffset at -1.
						while ((endOffset >= 0) && (scriptEndChar != '<'))
						{
							endOffset--;
							scriptEndChar = doc.getChar(endOffset);
						}
					}

					if (scriptEndChar == '<')
						--endOffset;
				}
				else
				{
					// With no parsed closing token, the remaining text is searched for "</"
					// followed by the tag name. The match is case-sensitive against the name as
					// parsed.
					String docStr = doc.get(offset, doc.getLength() - offset);

					endOffset = docStr.indexOf("</" + tagName); //$NON-NLS-1$

					if (endOffset < 0)
						return null;
					else
					{
						// indexOf is relative to the substring starting at offset, so offset is
						// added back to get a document position. For example, a match at 30 with
						// offset 20 gives 50.
						endOffset += offset;

						Token dummyToken = new Token();

						dummyToken.setActualStartColumnOffset(endOffset);
						dummyToken.setActualEndColumnOffset(endOffset + 9);
						dummyToken.setEndLine(doc.getLineOfOffset(endOffset + 9) + 1);
						dummyToken.image = "</" + tagName + ">"; //$NON-NLS-1$ //$NON-NLS-2$

						// Storing the synthetic token means a later call on the same tag takes the
						// closing-token branch instead of searching again.
						scriptTag.setClosingToken(dummyToken);

						// Stepping back one character leaves endOffset on the last character
						// before "</", matching the inclusive end used above.
						endOffset--;
					}
				}
			}
			catch (Exception e)
			{
				return null;
			}
		}

		try
		{
			srcCode = doc.get(offset, endOffset - offset + 1);
		}
		catch (BadLocationException e)
		{
			return null;
		}

		String sourcePath = scriptTag.getAttributeValue("src"); //$NON-NLS-1$

		return new EmbeddedScriptInfo(srcCode, offset, lineNum, 
				                                               endOffset, sourcePath);
	}
	
	/**
	 * Tags nested inside a matched script tag are not collected, because descent stops at the
	 * match.
	 */
	public static void getJavaScriptTags(SimpleNode node, ArrayList<ASTcftag> result)
	{
		if (node == null)
			return;

		if (isJavaScriptTag(node))
		{
			result.add( (ASTcftag) node);
			return;
		}

		ArrayList<SimpleNode> children = node.getAllChildNodes();

		if ((children == null) || (children.size() == 0))
			return;

		for (SimpleNode child : children)
		{
			getJavaScriptTags(child, result);
		}
	}

	public static boolean isJavaScriptTag(SimpleNode node)
	{
		// Node id 1 identifies a generic tag node (ASTcftag)
		if (node.getId() == CFMLParserTreeConstants.JJTCFTAG)
		{
			ASTcftag cfTag = (ASTcftag) node;

			if (cfTag.getTagName().equalsIgnoreCase("script")) //$NON-NLS-1$
			{
				String type = cfTag.getAttributeValue("type"); //$NON-NLS-1$

				if (type != null) 
				{
					// A script tag is JavaScript unless its type or language attribute is present
					// and lacks "javascript", case-insensitively. For example,
					// type="text/javascript" passes and type="text/template" fails.
					if (! type.toLowerCase().contains("javascript"))
						return false;
				}

				String language = cfTag.getAttributeValue("language"); //$NON-NLS-1$

				if (language != null)
				{
					if (! language.toLowerCase().contains("javascript"))
						return false;
				}

				return true;
			}
		}

		return false;
	}
	
	public static boolean isStyleScriptTag(SimpleNode node)
	{
		if (node.getId() == CFMLParserTreeConstants.JJTCFTAG)
		{
			ASTcftag cfTag = (ASTcftag) node;
			
			return cfTag.getTagName().equalsIgnoreCase("style"); //$NON-NLS-1$
		}
		
		return false;
	}

	/**
	 * Like getJavaScriptTags, descent stops at each matched style tag, and no attribute is
	 * checked.
	 */
	public static void getStyleScriptTags(SimpleNode node, ArrayList<ASTcftag> result)
	{
		if (node == null)
			return;

		if ( isStyleScriptTag(node) )
		{
			result.add( (ASTcftag) node);
			return;
		}

		ArrayList<SimpleNode> children = node.getAllChildNodes();

		if ((children == null) || (children.size() == 0))
			return;

		for (SimpleNode child : children)
		{
			getStyleScriptTags(child, result);
		}
	}	
}
