/*
 * Builds LSP folding ranges for the CFML document that the shared editor context currently points
 * at. createFoldingRanges gets the parsed tree from the shared DOM cache and passes its root to
 * getAllRanges. getAllRanges walks every node breadth-first and asks createRange for one range per
 * node, skipping only the ASTstart root. createRange turns the parser's 1-based lines and columns
 * into the 0-based positions the protocol uses. Failures are logged, and the caller gets an empty
 * or partial list instead of an exception.
 */
package com.adobe.coldfusion.ls.handlers;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASTcfcomment;
import com.adobe.editor.cfml.parser.generated.ASTcfimport;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.FoldingRange;

public class FoldingHandler {

	/**
	 * Read once when the class loads, so the gateway's default instance must already exist the
	 * first time this class is used.
	 */
	static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();
	
	/**
	 * Reads whatever document CFMLEditorContext holds now, so callers must set the context to the
	 * target file first. Any failure in the DOM lookup or the walk yields an empty list.
	 */
	public static List<FoldingRange> createFoldingRanges() {

		IDocument iDoc = CFMLEditorContext.getCurrentEditor().getDocument();
		List<FoldingRange> folds = null;
		try {
			CFMLDOMManager domManager = cache.getDOMManager(iDoc);
			SimpleNode node = domManager.getStartNode();
			folds = getAllRanges(node);
		} catch(Exception e) {
			CFLanguageServerGateway.logException(e);
			return new ArrayList<FoldingRange>();
		}
		return folds;
	}
	
	/**
	 * Breadth-first, so outer nodes come before their descendants in the result. A null root gives
	 * an empty list, and an exception partway through returns the ranges gathered up to that
	 * point.
	 */
	public static List<FoldingRange> getAllRanges(SimpleNode root) {
		List<FoldingRange> rangeList = new ArrayList<FoldingRange>();
		try {
			if (root == null) {
				return rangeList;
			}
			Queue<SimpleNode> q = new LinkedList<SimpleNode>();
			q.add(root);
			while (!q.isEmpty()) {
				SimpleNode curr = q.poll();
				if(showNodeInFolding(curr)) {
					FoldingRange nodeRange = createRange(curr);
					// createRange gives null for a node that has no start or end token, and such
					// nodes are dropped.
					if (nodeRange != null) {
						rangeList.add(nodeRange);
					}
				}
				List<SimpleNode> cList = curr.getAllChildNodes();
				if (cList != null && !cList.isEmpty()) {
					for (SimpleNode simpleNode : cList) {
						q.add(simpleNode);
					}
				}
			}
		} catch (Exception e) {
			CFLanguageServerGateway.logException(e);
		}
		return rangeList;
	}

	public static FoldingRange createRange(SimpleNode node) {
		FoldingRange range = new FoldingRange();
		try {
			// Retrieve start & end token of current node
			Token startToken = node.getActualStartToken();
			Token endToken = node.getActualEndToken();

			// Invalid node will not have any start and end token
			if (startToken == null) {
				return null;
			}
			if (endToken == null) {
				return null;
			}

			// For a script statement with an else token, the fold starts at that token instead of
			// at the statement's first token.
			if (node instanceof ASTcfscriptStatement && ((ASTcfscriptStatement) node).getElseToken() != null) {
				startToken = ((ASTcfscriptStatement)node).getElseToken();
			}

			// For a tag whose first token is "<", the fold starts at the following token, which is
			// the tag name.
			if (node instanceof ITag && startToken.image.equals("<") && startToken.next != null) {
				startToken = startToken.next;
			}

			int beginColumn = startToken.getActualLineBeginColumn();
			int beginLine = startToken.getBeginLine();
			int closingLine = endToken.getEndLine();
			int closingColumn = endToken.getEndColumn();

			// For a tag with a closing token, the end moves to the token after it when one exists,
			// so the fold reaches past the closing token.
			if (node instanceof ASTcftag && node.getClosingToken() != null) {
				Token closingToken = node.getClosingToken();
				if (closingToken.next != null) {
					closingToken = closingToken.next;
				}
				closingLine = closingToken.getEndLine();
				closingColumn = closingToken.getEndColumn();
			}

			beginLine = (beginLine <= 0) ? 0 : beginLine - 1;
			beginColumn = (beginColumn <= 0) ? 0 : beginColumn - 1;
			closingLine = (closingLine <= 0) ? 0 : closingLine - 1;
			closingColumn = (closingColumn <= 0) ? 0 : closingColumn - 1;

			range.setStartLine(beginLine);
			range.setStartCharacter(beginColumn);
			range.setEndLine(closingLine);
			range.setEndCharacter(closingColumn);
			// These strings are the standard LSP folding kinds. Every node other than a comment or
			// import is reported as a plain region.
			if (node instanceof ASTcfcomment) {
				range.setKind("comment");
			} else if (node instanceof ASTcfimport) {
				range.setKind("imports");
			} else {
				range.setKind("region");
			}

		} catch (Exception e) {
			CFLanguageServerGateway.logException(e);
		}
		return range;
	}

	/**
	 * Only the ASTstart node returns false; every other node type is offered for folding.
	 */
	private static boolean showNodeInFolding(SimpleNode node) {
		try {
			if(node instanceof ASTstart) {
				return false;
			}
			return true;
			
		} catch(Exception ex) {
			ex.printStackTrace();
			return true;
		}
	}
}
