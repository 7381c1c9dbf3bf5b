/*
 * Decides whether a position in a CFML document counts as client-side code. A position counts when
 * it lies in a component whose client attribute is set, or inside a script or cfclient tag that is
 * still open at that line. The entry points differ in where they get the parse: the node's own
 * parser, or a fresh DOM built from the document text with HTML end-token tracking turned on. All
 * of them then reduce to a line-based search that climbs parent nodes. Failures at each level are
 * caught and turned into false.
 */
package com.adobe.editor.cfml.model;

import com.adobe.editor.cfml.codeassist.CAHelperForCFC;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.ParserThreadLocal;
import com.adobe.editor.cfml.parser.generated.ASTcfcomponent;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.common.utils.CommonEditorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.IDocument;

public class CFClientUtils
{
	public static boolean isInCFClient(SimpleNode node)
	{
		CFMLEditorContext editor = CFMLEditorContext.getCurrentEditor();

		if (editor == null)
			return false;

		IDocument doc = editor.getDocument();

		// Without a node, the caret offset of the current editor is used and the whole document is
		// reparsed.
		if (node == null)
		{
			try
			{
				int offset = editor.getOffset();
				return CFClientUtils.isInCFClient(doc, offset);
			}
			catch (Exception e)
			{
				return false;
			}
		}
		else
		{
			Token startToken = node.getActualStartToken();

			if (startToken == null)
				return false;
			
			// The node's own parser is reused, and its start offset picks the line to test.
			return CFClientUtils.isInCFClient(doc, node, startToken.getActualStartColumnOffset() );
		}
	}

	public static boolean isInCFClient(IDocument doc, SimpleNode node, int offset)
	{
		try
		{
			return isInCFClient(doc, node.getParser(), offset);
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			// The tracking flag is thread-local, so it is always cleared here to keep later parses
			// on this thread unaffected.
			ParserThreadLocal.setTrackHTMLEndTokens(false);
		}
	}

	public static boolean isInCFClient(IDocument doc, int offset)
	{
		try
		{
			// Tracking is switched on for the duration of this parse only, and the finally block
			// switches it off again.
			ParserThreadLocal.setTrackHTMLEndTokens(true);
			CFMLDOMManager dMgr = new CFMLDOMManager();
			dMgr.setSourceFilePath(CommonEditorUtils.getSourceURI(doc) );
			if (dMgr.buildCFMLDOM(doc.get(), -1, false))
			{
				return isInCFClient(doc, dMgr.getParser(), offset);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			ParserThreadLocal.setTrackHTMLEndTokens(false);
		}

		return false;
	}

	public static boolean isInCFClient(IDocument doc, CFMLParserBase parser, int offset)
	{
		try
		{
			if (parser.isComponent())
			{
				TagNode componentNode = CAHelperForCFC.getComponentNode(parser);

				if (componentNode != null)
				{
					String client = componentNode.getAttributeValue("client");//$NON-NLS-1$

					if (client != null)
					{
						// Any value other than false, no or 0 counts as true: "yes", "true" and
						// "anything" all mark the whole component as client code.
						if (! client.equalsIgnoreCase("false") && //$NON-NLS-1$
							! client.equalsIgnoreCase("no") && //$NON-NLS-1$
							! client.equals("0") ) //$NON-NLS-1$
						{
							return true;
						}
					}
				}
			}

			// IDocument lines are zero-based, and one is added before the line lookup. The same
			// number is passed as both the line to scan and the reference line for closing-tag
			// checks.
			int lineNum = doc.getLineOfOffset(offset) + 1;

			return isLineInCFClient(doc, parser, lineNum, lineNum);
		}
		catch (Exception e)
		{
		}

		return false;
	}

	public static boolean isLineInCFClient(IDocument doc, CFMLParserBase parser, int lineNum, int startingLineNum)
	{
		try
		{
			ArrayList<SimpleNode> nodesOnLine = parser.getNodesOnLine(lineNum);

			if ((nodesOnLine == null) || (nodesOnLine.size() == 0))
			{
				if (lineNum > 0)
					return isLineInCFClient(doc, parser, --lineNum, startingLineNum);
				else
					return false;
			}
			else
			{
				String[] tagNames = new String[] { "script", "cfclient" }; //$NON-NLS-1$ //$NON-NLS-2$

				for (int i = 0; i < nodesOnLine.size(); i++)
				{
					// Each node gets its own fresh visited map, so a parent seen while climbing
					// from one node is checked again for the next node.
					if (isInTag(nodesOnLine.get(i), tagNames, startingLineNum, new HashMap<SimpleNode, SimpleNode>()) )
						return true;
				}

				return false;
			}
		}
		catch (Exception e)
		{
		}

		return false;
	}

	/**
	 * Climbs from the node through its parents until it meets a component, a tag named in
	 * tagNames, or the root. The processed map stops the climb if a parent chain loops back on
	 * itself. Here a component counts only for client values "true" or "yes", which is stricter
	 * than the check in isInCFClient.
	 */
	public static boolean isInTag(SimpleNode node, String[] tagNames, int lineNum, Map<SimpleNode, SimpleNode> processedNodes)
	{
		if (node == null)
			return false;

		if (processedNodes != null)
		{
			if (processedNodes.containsKey(node))
				return false;

			processedNodes.put(node, node);
		}

		if (node instanceof ASTcfcomponent)
		{
			ASTcfcomponent comp = (ASTcfcomponent) node;

			String attrValue = comp.getAttributeValue("client"); //$NON-NLS-1$

			if (attrValue != null)
			{
				if ((attrValue.equalsIgnoreCase("true")) || //$NON-NLS-1$
					(attrValue.equalsIgnoreCase("yes"))) //$NON-NLS-1$
					return true;
			}
		}
		else if (node instanceof ITag)
		{
			String tagName = ((ITag) node).getTagName();

			for (String name : tagNames)
			{
				if (name.equalsIgnoreCase(tagName))
				{
					Token tk = node.getClosingOrEndToken();
					if (tk != null)
					{
						// The tag is closed on or before the given line, so the line is not inside it.

						if (tk.getEndLine() <= lineNum)
							return false;
					}

					return true; // The tag is still open at the given line.
				}
			}
		}

		// *node* isn't one of the selected tags. Is it contained in one?

		SimpleNode parent = node.getParentNode();

		// A node that is its own parent is treated as the root, ending the climb.
		if ((parent != null) && (parent != node) )
			return isInTag(parent, tagNames, lineNum, processedNodes);
		else
			return false;
	}
}
