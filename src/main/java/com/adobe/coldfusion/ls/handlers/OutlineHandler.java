/*
 * Builds the outline for the document open in the current editor. createOutline takes the parsed
 * tree from the shared DOM cache and reloads the outline preferences into static fields.
 * getAllNodes then walks the tree breadth-first and turns each node that showNodeInOutline accepts
 * into a DocumentSymbol. Whether a tag is shown depends on isVisibleInOutlineView, which reads
 * showAllTags and tagList, so preferences must be loaded before the walk. mapToSymbolInfo converts
 * the symbols to SymbolInformation entries tied to one URI.
 */
package com.adobe.coldfusion.ls.handlers;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.outline.OutlineNode;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.ASTcfcomment;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class OutlineHandler {
	
	/**
	 * Read once when the class loads, so the gateway's default instance must already exist at that
	 * point.
	 */
	static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();
	
	private static String tagList;

	private static boolean showAllTags;
	
	private static OutlineHandler instance = new OutlineHandler();

	private OutlineHandler() {
	}

	public static OutlineHandler getInstance() {
		return instance;
	}
	
	/**
	 * Any failure, such as no DOM manager for the document, is logged and gives an empty list
	 * instead of an exception.
	 */
	public static List<DocumentSymbol> createOutline(){
		IDocument iDoc = CFMLEditorContext.getCurrentEditor().getDocument();
		try {
			CFMLDOMManager domManager = cache.getDOMManager(iDoc);
			SimpleNode node = domManager.getStartNode();
			loadOutlinePreferences();
			return getAllNodes(node);
		} catch (Exception e) {
			CFLanguageServerGateway.logException(e);
		}
		
		return new ArrayList<>();
	}
	
	/**
	 * Nodes are visited level by level, so the result is a flat list in breadth-first order (the
	 * root's children before its grandchildren), with no nesting between symbols. A null root
	 * gives an empty list. An exception part-way through returns the symbols collected so far.
	 */
	public static List<DocumentSymbol> getAllNodes(SimpleNode root) {
		ArrayList<DocumentSymbol> nodeList = new ArrayList<DocumentSymbol>();
		
		try {
			if(root == null) {
				return nodeList;
			}
			
			// creating a queue for bfs
			Queue<SimpleNode> q = new LinkedList<SimpleNode>();
			q.add(root);

			// looping until q is empty
			while (!q.isEmpty()) {
				SimpleNode curr = q.poll();

				if (showNodeInOutline(curr)) {
					DocumentSymbol nodeSymbol = OutlineNode.createStruct(curr);
					nodeList.add(nodeSymbol);
				}
				
				// pushing child of current node into the queue
				ArrayList<SimpleNode> cList = curr.getAllChildNodes();
				if (cList != null && !cList.isEmpty()) {
					for (SimpleNode simpleNode : cList) {
						q.add(simpleNode);
					}
				}
			}
		} catch (Exception e) {
			CFLanguageServerGateway.logException(e);
		}
		
		return nodeList;
	}
	
	public static Either<SymbolInformation, DocumentSymbol> symbolInfoToEither(SymbolInformation symbol) {
		return Either.forLeft(symbol);
	}
	
	public static boolean showNodeInOutline(SimpleNode node) {
		try {
			// The start node and comments are always hidden. A tag passes only if its name is
			// visible under the preferences, and a script statement passes only for else, if, for,
			// while or do, before the final check that the node is a tag. Exceptions are printed
			// and the node is hidden.
			if (node instanceof ASTstart)
				return false;			
			if (node instanceof ASTcfcomment)
				return false;
			if (node instanceof ITag) {
				String tagName = ((ITag) node).getTagName();
				if (tagName != null) {
					if (!isVisibleInOutlineView(tagName)) {
						return false;
					}
				}
			}
			if (node instanceof ASTcfscriptStatement) {
				ASTcfscriptStatement stmt = (ASTcfscriptStatement) node;
				// An else branch is recognised by the text of its first token and is shown
				// whatever its statement type.
				if ("else".equals(node.getStartToken().image)) {
					return true;
				}
				switch (stmt.getStatementType()) {
				case ASTcfscriptStatement.IF:
				case ASTcfscriptStatement.FOR:
				case ASTcfscriptStatement.WHILE:
				case ASTcfscriptStatement.DO:
					break;
				default:
					return false;
				}
			}

			if (node instanceof ITag || node instanceof ASTcfcomment) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;

	}
	
	/**
	 * When showAllTags is off, matching is a case-insensitive substring test on the whole
	 * preference text. With tagList "cfquery,cffunction", "CFQuery" is visible, and so is any name
	 * contained in that text, such as "query".
	 */
	public static boolean isVisibleInOutlineView(String nodeName) {
		if (showAllTags) {
			return true;
		}

		if (tagList != null && tagList.length() > 0) {

			nodeName = nodeName.toLowerCase();

			if (tagList.toLowerCase().contains(nodeName)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * If there are no active preferences, both fields keep their earlier values. On first use that
	 * means showAllTags is false and tagList is null, which hides every tag.
	 */
	private static void loadOutlinePreferences() {
		try {
			PreferencesManager.getInstance();
			if (PreferencesManager.getActivePreferences() == null) {
				return;
			}
			showAllTags = PreferencesManager.getActivePreferences().getOutline().isShowAllTags();
			tagList = PreferencesManager.getActivePreferences().getOutline().getTagList();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Each symbol keeps its name, kind and range, and its detail becomes the container name. All
	 * locations share the given URI. Null or empty input gives an empty list.
	 */
	public static List<SymbolInformation> mapToSymbolInfo(List<DocumentSymbol> arr, String uri) {
		ArrayList<SymbolInformation> res = new ArrayList<SymbolInformation>();
		
		try {
			if(arr == null || arr.isEmpty()) {
				return res;
			}
			
			for (DocumentSymbol symbol : arr) {
				Location loc = new Location(uri, symbol.getRange());
				final SymbolInformation info = new SymbolInformation(symbol.getName(), symbol.getKind(), loc, symbol.getDetail());
				
				res.add(info);
			}
		} catch (Exception e) {
			CFLanguageServerGateway.logException(e);
		}
		
		return res;
	}
}
