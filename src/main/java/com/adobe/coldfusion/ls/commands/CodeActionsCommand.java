/*
 * Builds language-server quick-fix code actions for ColdFusion diagnostics. getCodeActions
 * dispatches on the QuickFixNode type. A missing function gets a stub in script or tag syntax,
 * placed in the current file or in the component the call resolves to. A missing component,
 * interface or template gets a new file with starter content. For function stubs the flow is:
 * choose an offset, build the definition text, turn the offset into line and column in
 * insertFunctionDefinition, then wrap a text edit in createNewFunctionCodeAction. Documents and
 * DOM managers for any path come from the one shared static cache.
 */
package com.adobe.coldfusion.ls.commands;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.exception.CodeActionsException;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.resourceeditor.ResourceEditor;
import com.adobe.coldfusion.ls.workspace.resourceeditor.TextEditor;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.QuickFixNode;
import com.adobe.editor.cfml.parser.generated.ASTcfcomponent;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfscript;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTfunctionDefinition;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.CFMLParserTreeConstants;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class CodeActionsCommand {

	/**
	 * Fetched once when the class loads and shared by every call; it hands out IDocument and
	 * CFMLDOMManager instances by file path, both for the file holding the diagnostic and for
	 * external component files.
	 */
	static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();

	/**
	 * Appends zero or more actions to the caller's list rather than returning them; any exception
	 * from the helpers, including runtime ones, is rethrown wrapped in CodeActionsException.
	 */
	public static void getCodeActions(QuickFixNode qNode, CFMLDOMManager domManager, ArrayList<CodeAction> codeActions,
			Project project) throws CodeActionsException {

		try {
			if (qNode.type == QuickFixNode.MISSING_FUNCTION) {
				// A missing function reported on a tag (such as cfinvoke) and one reported on a
				// runtime call take separate paths; any other node kind yields no action.
				if (qNode.node.getId() == CFMLParserTreeConstants.JJTCFTAG) {
					insertFunctionFromTag(qNode, domManager, codeActions, project);
				} else if (qNode.node instanceof ASTruntimeCall) {
					insertFunctionFromRuntimeCall(qNode, domManager, codeActions, project);
				}
			} else {

				// The title is also the selector inside createNewFileCodeAction, which compares it
				// by exact string, so these literals, trailing spaces included, must stay in step
				// with that method.
				String title = null;
				switch (qNode.type) {
				case QuickFixNode.MISSING_CFC_IN_CREATE_OBJ_FUNC:
				case QuickFixNode.MISSING_CFC_IN_NEW:
				case QuickFixNode.MISSING_CFC_IN_CREATE_OBJ_TAG:
				case QuickFixNode.MISSING_CFC_IN_CFINVOKE:
				case QuickFixNode.MISSING_CFC_IN_EXTENDS:
					title = "Create new coldfusion component ";
					break;

				case QuickFixNode.MISSING_CFM_IN_CFINCLUDE:
					title = "Create new cfm template";
					break;

				case QuickFixNode.MISSING_CFI_IN_IMPLEMENTS:
					title = "Create new coldfusion interface ";
					break;

				}
				createNewFileCodeAction(qNode, codeActions, title);
			}
		} catch (Exception e) {
			throw new CodeActionsException("Error while providing code actions : ", e);
		}

	}

	/**
	 * Decides whether the call sits in script or tag context, then either targets the component
	 * the call's stem resolves to or inserts the stub into the current file.
	 */
	private static void insertFunctionFromRuntimeCall(QuickFixNode qNode, CFMLDOMManager domManager,
			ArrayList<CodeAction> codeActions, Project project) {

		String cfcName = getCFCName(qNode, domManager);

		boolean isScript = false;
		// With no enclosing script statement the node may be detached from the tree, so script
		// context is judged from the first node on the call's line instead.
		SimpleNode parentNode = CFMLDOMUtils.getParentNodeOfType(qNode.node, ASTcfscriptStatement.class);
		if (parentNode == null) {
			ArrayList<SimpleNode> nodesOnLine = qNode.node.getParser()
					.getNodesOnLine(qNode.node.getStartToken().getBeginLine());
			if (nodesOnLine != null && nodesOnLine.size() > 0) {
				isScript = CFMLDOMUtils.isInScriptBlock(nodesOnLine.get(0), -1, -1);
			}
		} else {
			isScript = CFMLDOMUtils.isInScriptBlock(qNode.node, -1, -1);
		}

		// A non-null name means the call is qualified (for example obj.foo()) and the stem
		// resolved to a component, so the stub goes into that component file instead of this one.
		if (cfcName != null) {
			String path = CFMLDOMUtils.resolveComponentName(cfcName, 1, qNode.node, project);
			qNode.cfcName = cfcName;
			insertFunctionInExternalCFC(path, qNode, isScript, codeActions);
		} else {

			IDocument document = cache.getDoc(domManager.getSourceFilePath());
			// Script offsets come from the two-argument computeInsertionOffsetInScript, which
			// works relative to the closing cfscript tag; tag offsets come from
			// computeInsertionOffsetInTags.
			int insertAt = isScript ? computeInsertionOffsetInScript(qNode.node, document)
					: computeInsertionOffsetInTags(qNode.node, document);
			String functionDef = isScript ? createFunctionDefinitionInScript(qNode, "\t")
					: createFunctionDefinitionInTag(qNode, qNode.node, null);

			// When this stays true, insertFunctionDefinition wraps the script definition in
			// cfscript tags; it is cleared when the call is inside a script statement or no such
			// statement was found.
			boolean addCFScript = true;
			if (parentNode instanceof ASTcfscriptStatement || parentNode == null) {
				addCFScript = false;
			}
			// Tag offsets point at the closing '>' character, so adding one places the new
			// cffunction just after it rather than splitting the tag.
			if (!isScript) {
				insertAt = insertAt + 1;
			}

			insertFunctionDefinition(domManager.getSourceFilePath(), qNode, isScript, codeActions, document,
					domManager.getStartNode(), insertAt, addCFScript, functionDef);
		}
	}

	/**
	 * Loads the target component's document and DOM manager from the cache and returns silently if
	 * either is missing, so no action is offered then. The first cfcomponent or component child of
	 * the start node supplies the children used as reference points.
	 */
	private static void insertFunctionInExternalCFC(String cfcPath, QuickFixNode qNode, boolean isScript,
			ArrayList<CodeAction> codeActions) {

		SimpleNode node = qNode.node;

		IDocument doc = cache.getDoc(cfcPath);

		if (doc == null) {
			return;
		}

		CFMLDOMManager cfcDomManager = null;
		try {
			cfcDomManager = cache.getDOMManager(cfcPath);
		} catch (Exception e) {
		}
		if (cfcDomManager == null) {
			return;
		}

		ASTstart cfcStartNode = cfcDomManager.getParser().getStartNode();
		SimpleNode[] children = cfcStartNode == null ? null : cfcStartNode.getChildren();

		int insertionOffset = -1;
		SimpleNode componentNode = null;
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof ASTcfcomponent || children[i] instanceof ASTcomponent) {
					componentNode = children[i];
					break;
				}
			}

			if (componentNode != null) {
				children = componentNode.getChildren();
			}
		}
		// A script-syntax component body can only take a script function, whatever context the
		// call came from.
		if (componentNode instanceof ASTcomponent) {
			isScript = true;
		}
		SimpleNode refNode = null;
		boolean addCFScriptBlock = false;
		String initTab = "\t";

		// Empty body: nothing to anchor on, so the offset is found by scanning forward from the
		// start token to the first '>' (tag component) or '{' (script component) and inserting
		// after it; for "component {" with '{' at offset 10 the offset becomes 11.
		if (children == null || children.length == 0) {

			if (cfcStartNode == null) {
				// Nothing parsed in the cfc: insert at the start of the file.
				insertionOffset = 0;
				initTab = "\t";
			} else {

				int startOffset = -1;
				char charToSearch = 0;
				if (cfcStartNode.getStartToken().image.equals("<")) {
					startOffset = cfcStartNode.getStartToken().getActualStartColumnOffset();
					charToSearch = '>';
					// A tag-based component receiving script syntax needs its own cfscript block
					// around the stub.
					if (isScript) {
						addCFScriptBlock = true;
					}
				} else {
					if (cfcStartNode.getStartToken().image.toLowerCase().startsWith("component")) {
						startOffset = cfcStartNode.getStartToken().getActualStartColumnOffset();
						charToSearch = '{';
						isScript = true;
					}
				}
				if (startOffset >= 0 && charToSearch != 0) {
					try {
						int len = doc.getLength();
						while (startOffset < len && doc.getChar(startOffset) != charToSearch) {
							startOffset++;
						}
						// If the scan runs to the end of the document without a match, the offset
						// stays -1 and is clamped to 0 below.
						if (startOffset < len) {
							insertionOffset = startOffset + 1;
						}
					} catch (Exception ex) {

					}
				}
			}
			refNode = cfcStartNode;
		} else {
			// With a body, the stub goes after the last child by default.
			refNode = children[children.length - 1];

			// Tag-based component but script syntax: the stub should land inside the last cfscript
			// block, or a new block is requested if there is none.
			if (isScript && componentNode instanceof ASTcfcomponent) {
				// search for cfscript node
				SimpleNode cfscriptBlock = null;
				for (int i = children.length - 1; i >= 0; i--) {
					if (children[i].getId() == CFMLParserTreeConstants.JJTCFSCRIPT) {
						cfscriptBlock = children[i];
						break;
					}
				}

				if (cfscriptBlock == null) {
					// Need cfscript block in cfc file
					addCFScriptBlock = true;
				} else {
					insertionOffset = cfscriptBlock.getClosingOrEndToken().getActualStartColumnOffset();
					try {
						// Moving back to the start of the line that holds the closing cfscript tag
						// puts the stub before that line's indentation.
						IRegion lineInfo = doc.getLineInformationOfOffset(insertionOffset);
						insertionOffset = lineInfo.getOffset();
					} catch (Exception ex) {

					}
				}

			}

			// Reached for tag-based components or when no cfscript offset was set; the offset is
			// derived from the last child and moved back one character.
			if (insertionOffset == -1) {
				// Either one of them is non-cfscript tag , or the cfc file is tag based
				insertionOffset = computeInsertionOffsetInScript(refNode, node, doc);
				insertionOffset = insertionOffset - 1;
			}

		}
		// Any unresolved or negative offset falls back to the very start of the file.
		if (insertionOffset < 0) {
			insertionOffset = 0;
		}
		if (addCFScriptBlock) {
			initTab = "\t";
		}

		String functionDef = isScript ? createFunctionDefinitionInScript(qNode, initTab)
				: createFunctionDefinitionInTag(qNode, refNode, initTab);

		insertFunctionDefinition(cfcPath, qNode, isScript, codeActions, doc, cfcStartNode, insertionOffset,
				addCFScriptBlock, functionDef);
	}

	/**
	 * Finishes a stub: wraps script text in cfscript tags when a block is required or the file has
	 * no parse tree. With no parse tree the text is also wrapped in a cfcomponent named after the
	 * last dotted segment of qNode.cfcName ("com.app.User" gives "User") and inserted at offset 0.
	 */
	private static void insertFunctionDefinition(String path, QuickFixNode qNode, boolean isScript,
			ArrayList<CodeAction> codeActions, IDocument doc, ASTstart startNode, int insertionOffset,
			boolean addCFScriptBlock, String functionDef) {

		if (isScript && (addCFScriptBlock || startNode == null)) {
			functionDef = "\n\t<cfscript>" + functionDef + "\t</cfscript>\n";
		}

		if (startNode == null) {
			functionDef = "<cfcomponent name = "
					+ qNode.cfcName.substring(qNode.cfcName.lastIndexOf('.') + 1) + ">" + functionDef + "\n</cfcomponent>";
			insertionOffset = 0;
		}

		try {
			// The text edit takes line and column, so the offset is converted against the
			// document; a bad offset is logged and no action is added.
			int line = doc.getLineOfOffset(insertionOffset);
			int column = insertionOffset - doc.getLineOffset(line);
			createNewFunctionCodeAction(qNode, path, line, column, codeActions, insertionOffset, functionDef);
		} catch (BadLocationException e) {
			CFLanguageServerGateway.logException(e);
		}
	}

	/**
	 * Builds a script stub such as "\n\tany function foo (a, string arg2)\n\t{\n\t}\n", where the
	 * return type appears only for assignments and each parameter type only when inference gives
	 * one. A missing function name yields null.
	 */
	private static String createFunctionDefinitionInScript(QuickFixNode qNode, String initTab) {

		SimpleNode node = qNode.node;
		String functionName = getFunctionName(qNode);
		if (functionName == null) {
			return null;
		}

		StringBuffer buf = new StringBuffer();
		if (initTab == null) {
			initTab = "";
		}

		// The DOM manager of the file containing the call is used for type inference; it may be
		// null when the path is unknown or the cache lookup fails.
		CFMLDOMManager currDomManager = getDOMManagerFromNode(node);

		buf.append("\n");
		buf.append(initTab);
		String retType = getReturnType(node, currDomManager);
		if (retType != null) {
			buf.append(retType + " ");
		}

		buf.append("function " + functionName);
		buf.append(" (");

		// A null or empty list produces empty parentheses.
		ArrayList<ParamInfo> params = getParamInfo(node, currDomManager);
		if (params != null && params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				ParamInfo param = params.get(i);
				if (i > 0) {
					buf.append(", ");
				}
				if (param.type != null) {
					buf.append(param.type + " ");
				}
				buf.append(param.name);
			}
		}

		buf.append(")\n");
		buf.append(initTab);
		buf.append("{\n");
		buf.append(initTab);
		buf.append("}\n");

		return buf.toString();
	}

	/**
	 * Only runtime calls and cftag nodes carry argument information; every other node gives null,
	 * which callers treat as no parameters.
	 */
	private static ArrayList<ParamInfo> getParamInfo(SimpleNode node, CFMLDOMManager currDomManager) {

		if (node instanceof ASTruntimeCall) {
			return getParamInfoFromRuntimeCall((ASTruntimeCall) node, currDomManager);
		} else if (node instanceof ASTcftag) {
			return getParamInfoFromFunctionCallInTag((ASTcftag) node, currDomManager);
		}
		return null;
	}

	/**
	 * Only cfinvoke tags are read. Each nested cfinvokeargument with a name attribute becomes one
	 * parameter; ones without a name are skipped. The type is inferred from the value attribute
	 * when present.
	 */
	private static ArrayList<ParamInfo> getParamInfoFromFunctionCallInTag(ASTcftag node, CFMLDOMManager currDomManager) {

		String tagName = node.getTagName();
		if (!"cfinvoke".equalsIgnoreCase(tagName)) {
			return null;
		}

		ArrayList<ParamInfo> result = new ArrayList<ParamInfo>();
		SimpleNode[] children = node.getChildren();
		// A cfinvoke with no child tags gives null rather than an empty list; callers handle both
		// the same way.
		if (children == null || children.length == 0) {
			return null;
		}

		for (int i = 0; i < children.length; i++) {
			SimpleNode child = children[i];
			if (child instanceof ASTcftag) {
				ASTcftag paramTag = (ASTcftag) child;
				if (paramTag.getTagName().equalsIgnoreCase("cfinvokeargument")) {
					String name = paramTag.getAttributeValue("name");
					if (name != null) {
						ParamInfo paramInfo = new ParamInfo();
						paramInfo.name = name;
						SimpleNode valueNode = paramTag.getAttrNode("value");
						if (valueNode != null) {
							paramInfo.type = CFMLDOMUtils.getParamDataType(valueNode, currDomManager);
						}
						result.add(paramInfo);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Each argument expression of the call becomes one parameter, in call order, with a name from
	 * getParamName and a type inferred from the expression.
	 */
	private static ArrayList<ParamInfo> getParamInfoFromRuntimeCall(ASTruntimeCall runtimeCall,
			CFMLDOMManager currDomManager) {

		ASTfuncparams params = runtimeCall.getParameters();
		if (params == null || params.getChildren() == null) {
			return null;
		}

		ArrayList<ParamInfo> result = new ArrayList<ParamInfo>();
		SimpleNode[] paramNodes = params.getChildren();

		if (paramNodes == null) {
			return null;
		}
		for (int i = 0; i < paramNodes.length; i++) {
			SimpleNode param = paramNodes[i];
			ParamInfo paramInfo = new ParamInfo();
			paramInfo.name = getParamName(param, i);
			paramInfo.type = CFMLDOMUtils.getParamDataType(paramNodes[i], currDomManager);
			result.add(paramInfo);
		}

		return result;
	}

	/**
	 * A plain variable argument keeps its variable name; anything else gets a one-based positional
	 * name, so a literal passed third becomes "arg3".
	 */
	private static String getParamName(SimpleNode paramNode, int index) {
		String paramName = "arg" + (index + 1);
		if (paramNode instanceof ASTsimpleVariableReference) {
			paramName = ((ASTsimpleVariableReference) paramNode).getVariableName();
		}

		return paramName;
	}

	/**
	 * One generated parameter: its name, and a type that stays null when none could be inferred.
	 */
	static class ParamInfo {
		String name;
		String type;
	}

	/**
	 * Returns "any" only when the call's direct parent is an assignment statement, since the
	 * result is then used; otherwise null, and the stub gets no return type.
	 */
	private static String getReturnType(SimpleNode node, CFMLDOMManager domManager) {

		SimpleNode parent = node.getParentNode();
		if (parent instanceof ASTcfscriptStatement && ((ASTcfscriptStatement) parent).getStatementType() == ASTcfscriptStatement.ASSIGNMENT) {
			return "any";
		}

		return null;
	}

	/**
	 * Looks up the DOM manager for the file the node was parsed from; a missing path or a failed
	 * cache lookup gives null.
	 */
	private static CFMLDOMManager getDOMManagerFromNode(SimpleNode node) {
		String path = node.getParser().getFilePath();
		if (path == null) {
			return null;
		}

		try {
			return cache.getDOMManager(path);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The method name recorded on the quick-fix node wins; otherwise it is read from the runtime
	 * call, and anything else gives null, which aborts the stub.
	 */
	private static String getFunctionName(QuickFixNode qNode) {
		if (qNode.methodName != null) {
			return qNode.methodName;
		} else if (qNode.node instanceof ASTruntimeCall) {
			return ((ASTruntimeCall) qNode.node).getFunctionName();
		}

		return null;
	}

	/**
	 * Tries these places in order: one past the closing brace of an enclosing cffunction; the ';'
	 * ending a top-level assignment or expression statement; just before the closing token of an
	 * enclosing component; before the spaces preceding a closing cfscript tag; else the end of the
	 * enclosing parent advanced to its '>' or ';'. Returns -1 when no enclosing parent exists.
	 */
	private static int computeInsertionOffsetInScript(SimpleNode refNode, SimpleNode node, IDocument doc) {

		ASTcffunction functionNode = (ASTcffunction) CFMLDOMUtils.getParentNodeOfType(refNode, ASTcffunction.class);
		if (functionNode != null && functionNode.closeBraceToken != null) {
			return functionNode.closeBraceToken.getActualEndColumnOffset() + 1;
		}

		ASTcfscriptStatement stmt = (ASTcfscriptStatement) CFMLDOMUtils.getParentNodeOfType(refNode,
				ASTcfscriptStatement.class);
		if (stmt != null && (stmt.getStatementType() == ASTcfscriptStatement.ASSIGNMENT || stmt.getStatementType() == ASTcfscriptStatement.EXPRESSION)) {
			// this is top-level
			SimpleNode scriptNode = (stmt.getParentNode() instanceof ASTcfscript
					|| stmt.getParentNode() instanceof ASTcomponent) ? stmt.getParentNode() : null;
			if (scriptNode != null) {
				int offset = stmt.getEndToken().getActualEndColumnOffset();
				return skipToNextMatchingChar(doc, offset, ';');
			}
		}

		SimpleNode parent = getEnclosingParentInScript(refNode);
		if (parent == null) {
			return -1;
		}

		if (parent.getId() == CFMLParserTreeConstants.JJTCFCOMPONENT || parent.getId() == CFMLParserTreeConstants.JJTCOMPONENT) {
			return parent.getClosingOrEndToken().getActualStartColumnOffset() - 1;
		} else {
			if (parent.getId() == CFMLParserTreeConstants.JJTCFSCRIPT) {
				int offset = parent.getClosingOrEndToken().getActualStartColumnOffset() - 1;
				try {
					// Stepping back over spaces puts the insertion right after the preceding
					// content instead of inside the indentation before the closing tag.
					while (doc.getChar(offset) == ' ') {
						offset--;
					}

				} catch (BadLocationException e) {
					;
				}
				return offset;
			}
		}
		int offset = parent.getClosingOrEndToken().getActualEndColumnOffset();

		int newOffset = -1;
		if (parent instanceof TagNode) {
			newOffset = skipToNextMatchingChar(doc, offset, '>');
		} else {
			newOffset = skipToNextMatchingChar(doc, offset, ';');
		}

		// If the search for '>' or ';' fails, the parent's own end offset is used unchanged.
		return newOffset < 0 ? offset : newOffset;
	}

	/**
	 * Returns currOffset itself when it already holds the character, else the first later match;
	 * with 'x' at 10 and ';' at 13 it returns 13. Reaching past the end of the document lands in
	 * the catch and gives -1.
	 */
	private static int skipToNextMatchingChar(IDocument document, int currOffset, char match) {
		try {
			if (document.getChar(currOffset) == match) {
				return currOffset;
			}

			int length = document.getLength();
			while (currOffset < length) {
				currOffset++;
				if (document.getChar(currOffset) == match) {
					return currOffset;
				}
			}
		} catch (Exception be) {
			// Context invalid, abort context search
			return -1;
		}
		return currOffset;
	}

	/**
	 * Compares 11-character windows until one equals "</cfscript>" and returns the offset just
	 * before it; if the tag starts at 50 the result is 49. With no such tag, reading past the end
	 * lands in the catch and gives -1.
	 */
	private static int skipToNextMatchingChar(IDocument document, int currOffset) {
		try {
			while (!("</cfscript>".equals(document.get(currOffset, 11)))) {
				currOffset++;
			}
		} catch (Exception be) {
			// Context invalid, abort context search
			return -1;
		}
		return currOffset - 1;
	}

	/**
	 * Walks up the tree to the first ancestor that is a script node or a cfcomponent. A missing
	 * parent link is replaced by the first node on the same line, and null comes back at the start
	 * node.
	 */
	private static SimpleNode getEnclosingParentInScript(SimpleNode node) {

		if (node instanceof ASTstart) {
			return null;
		}

		SimpleNode parent = node.getParentNode();
		if (parent == null) {

			ArrayList<SimpleNode> nodesOnLine = node.getParser()
					.getNodesOnLine(node.getStartToken().getBeginLine());

			if (nodesOnLine != null && nodesOnLine.size() > 0) {
				parent = nodesOnLine.get(0);
			}
		}

		if (CFMLDOMUtils.isCFScriptNode(parent) || (parent instanceof ASTcfcomponent)) {
			return parent;
		} else {
			return getEnclosingParentInScript(parent);
		}
	}

	/**
	 * Resolves the component that owns a qualified call from the call's stem: a chained call uses
	 * the second entry of the lookup result, any other stem is resolved directly. Returns null
	 * without a DOM manager or when nothing resolves.
	 */
	private static String getCFCName(QuickFixNode qNode, CFMLDOMManager domManager) {

		ASTruntimeCall node = (ASTruntimeCall) qNode.node;
		SimpleNode parentNode = node.getParentNode();

		boolean isScript = false;
		if (parentNode == null) {
			ArrayList<SimpleNode> nodesOnLine = node.getParser()
					.getNodesOnLine(node.getStartToken().getBeginLine());
			if (nodesOnLine != null && nodesOnLine.size() > 0) {
				isScript = CFMLDOMUtils.isInScriptBlock(nodesOnLine.get(0), -1, -1);
			}
		} else {
			isScript = CFMLDOMUtils.isInScriptBlock(node, -1, -1);
		}

		if (domManager == null) {
			return null;
		}

		String cfcName = null;

		if (node.getStem() instanceof ASTruntimeCall) {
			String[] compInfo = CFMLDOMUtils.getComponentNameFromFunctionCall((ASTruntimeCall) node.getStem(),
					domManager);
			if (compInfo != null && compInfo.length > 1) {
				cfcName = compInfo[1];
			}
		} else {
			cfcName = CFMLDOMUtils.getComponentNameFromNode(node.getStem(), domManager);
		}
		return cfcName;
	}

	/**
	 * Needs both the component name and the method name recorded on the node; without either no
	 * action is offered.
	 */
	private static void insertFunctionFromTag(QuickFixNode qNode, CFMLDOMManager domManager,
			ArrayList<CodeAction> codeActions, Project project) {

		String cfcName = qNode.cfcName;
		String methodName = qNode.methodName;
		if (cfcName == null || methodName == null) {
			return;
		}

		boolean isScript = CFMLDOMUtils.isInScriptBlock(qNode.node, -1, -1);

		if (cfcName != null) {
			String path = CFMLDOMUtils.resolveComponentName(cfcName, 1, qNode.node, project);
			qNode.cfcName = cfcName;
			// An unresolvable component cannot receive a function, so the action offered is
			// creating that component instead.
			if (path == null) {
				createNewFileCodeAction(qNode, codeActions, "Create new coldfusion component ");
				return;
			}
			insertFunctionInExternalCFC(path, qNode, isScript, codeActions);
		}
	}

	/**
	 * Builds a tag stub such as "\n\n\t<cffunction name=\"foo\" >\n\t\t<cfargument name=\"a\"
	 * >\n\t</cffunction>\n"; a returntype attribute and argument types appear only when known.
	 * Inside a component file the indent is forced to one tab.
	 */
	private static String createFunctionDefinitionInTag(QuickFixNode qNode, SimpleNode refNodeForIndentation,
			String initTab) {

		SimpleNode node = qNode.node;
		String functionName = getFunctionName(qNode);
		if (functionName == null) {
			return null;
		}

		StringBuffer buf = new StringBuffer();
		if (initTab == null) {
			initTab = "";
		}

		if (refNodeForIndentation != null && refNodeForIndentation.getParser().isComponent()) {
			initTab = "\t";
		}

		CFMLDOMManager domManager = getDOMManagerFromNode(node);

		buf.append("\n\n" + initTab + "<cffunction name=\"" + functionName + "\"");
		String retType = getReturnType(node, domManager);
		if (retType != null) {
			buf.append(" returntype = \"" + retType + "\" ");
		}

		buf.append(" >\n");

		ArrayList<ParamInfo> params = getParamInfo(node, domManager);
		if (params != null && params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				ParamInfo param = params.get(i);
				buf.append(initTab);
				buf.append("\t<cfargument name=\"" + param.name + "\"");
				if (param.type != null) {
					buf.append(" type=\"" + param.type + "\"");
				}
				buf.append(" >\n");
			}
		}

		buf.append(initTab + "</cffunction>\n");
		return buf.toString();
	}

	/**
	 * Inside a function definition the stub goes after that definition's closing '>'. Otherwise it
	 * goes after the top-level node containing the call, moved forward to its '>' for tags.
	 * Returns -1 if the node is detached.
	 */
	private static int computeInsertionOffsetInTags(SimpleNode node, IDocument document) {
		ASTfunctionDefinition funcDef = node.getFunctionDef();

		if (funcDef != null) {
			// Taking care of function definitions
			int offset = funcDef.getClosingOrEndToken().getActualEndColumnOffset();
			return skipToNextMatchingChar(document, offset, '>');
		}

		SimpleNode parent = getEnclosingParentInTag(node);
		if (parent != null) {
			int offset = parent.getClosingOrEndToken().getActualEndColumnOffset();
			try {
				if (parent instanceof ITag) {
					if (document.getChar(offset) != '>') {
						return skipToNextMatchingChar(document, offset, '>');
					}
				}
			} catch (Exception e) {
				;
			}
			return offset;
		}

		return -1;
	}

	/**
	 * Returns the ancestor (or the node itself) whose parent is the start node or a cfcomponent,
	 * that is the top-level element containing the node; a detached node gives null.
	 */
	private static SimpleNode getEnclosingParentInTag(SimpleNode node) {

		if (node instanceof ASTstart) {
			return null;
		}

		SimpleNode parent = node.getParentNode();
		if (parent == null) {
			return null;
		}

		if ((parent instanceof ASTstart) || (parent instanceof ASTcfcomponent)) {
			return node;
		} else {
			return getEnclosingParentInTag(parent);
		}
	}

	/**
	 * Same search order as the three-argument version, used for the current file, but top-level
	 * statements and non-tag parents resolve to the spot just before the next closing cfscript tag
	 * instead of the next ';'.
	 */
	private static int computeInsertionOffsetInScript(SimpleNode node, IDocument doc) {

		ASTcffunction functionNode = (ASTcffunction) CFMLDOMUtils.getParentNodeOfType(node, ASTcffunction.class);
		if (functionNode != null && functionNode.closeBraceToken != null) {
			return functionNode.closeBraceToken.getActualEndColumnOffset() + 1;
		}

		ASTcfscriptStatement stmt = (ASTcfscriptStatement) CFMLDOMUtils.getParentNodeOfType(node,
				ASTcfscriptStatement.class);
		if (stmt != null && (stmt.getStatementType() == ASTcfscriptStatement.ASSIGNMENT || stmt.getStatementType() == ASTcfscriptStatement.EXPRESSION)) {
			// this is top-level
			SimpleNode scriptNode = (stmt.getParentNode() instanceof ASTcfscript
					|| stmt.getParentNode() instanceof ASTcomponent) ? stmt.getParentNode() : null;
			if (scriptNode != null) {
				int offset = stmt.getEndToken().getActualEndColumnOffset();
				return skipToNextMatchingChar(doc, offset);
			}
		}

		SimpleNode parent = getEnclosingParentInScript(node);
		if (parent == null) {
			return -1;
		}

		if (parent.getId() == CFMLParserTreeConstants.JJTCFCOMPONENT || parent.getId() == CFMLParserTreeConstants.JJTCOMPONENT) {
			return parent.getClosingOrEndToken().getActualStartColumnOffset() - 1;
		} else {
			if (parent.getId() == CFMLParserTreeConstants.JJTCFSCRIPT) {
				int offset = parent.getClosingOrEndToken().getActualStartColumnOffset() - 1;
				try {
					while (doc.getChar(offset) == ' ') {
						offset--;
					}

				} catch (BadLocationException e) {
					;
				}
				return offset;
			}
		}
		int offset = parent.getClosingOrEndToken().getActualEndColumnOffset();

		int newOffset = -1;
		if (parent instanceof TagNode) {
			newOffset = skipToNextMatchingChar(doc, offset, '>');
		} else {
			newOffset = skipToNextMatchingChar(doc, offset);
		}

		return newOffset < 0 ? offset : newOffset;

	}

	/**
	 * Builds the "Create new function" action for an insertion at the given line and column and
	 * links it to the diagnostic that triggered it.
	 */
	private static void createNewFunctionCodeAction(QuickFixNode qNode, String path, int line, int column,
			ArrayList<CodeAction> codeActions, int insertionOffset, String textToInsert) {

		CodeAction codeAction = new CodeAction("Create new function " + qNode.methodName);
		codeAction.setKind("quickfix");

		Either<TextDocumentEdit, ResourceOperation> edits = TextEditor.getTextEdit(path, line, column, textToInsert);

		// An edit to the file holding the diagnostic is attached directly. An edit to another file
		// is sent as document changes inside the client command
		// "coldfusion.ls.apply.workspaceEdit".
		if (path != null && path.equals(qNode.node.getParser().getFilePath())) {
			codeAction.setEdit(new WorkspaceEdit(Arrays.asList(edits)));
		} else {
			WorkspaceEdit workspaceEdits = new WorkspaceEdit();
			workspaceEdits.setDocumentChanges(Arrays.asList(edits));
			codeAction.setCommand(new Command("Create new function ", "coldfusion.ls.apply.workspaceEdit",
					Collections.singletonList(workspaceEdits)));
		}

		codeAction.setDiagnostics(Arrays.asList(qNode.diagnostic));
		codeActions.add(codeAction);
	}

	/**
	 * Builds the same titled action with an empty edit list, so applying it changes no document.
	 */
	private static void createNewFunctionCodeAction(QuickFixNode qNode, CFMLDOMManager cfcDomManager,
			ArrayList<CodeAction> codeActions, boolean isScript) {

		CodeAction codeAction = new CodeAction("Create new function " + qNode.methodName);
		codeAction.setKind("quickfix");
		codeAction.setEdit(new WorkspaceEdit(Arrays.asList()));
		codeAction.setDiagnostics(Arrays.asList(qNode.diagnostic));
		codeActions.add(codeAction);
	}

	/**
	 * Offers creating the missing file with starter content. A component or interface gets tags
	 * named after the last dotted segment of the name, and that segment is added to the title. A
	 * template keeps the comment placeholder and adds the part of the path after the last
	 * backslash to the title, with no space.
	 */
	private static void createNewFileCodeAction(QuickFixNode qNode, ArrayList<CodeAction> codeActions, String title) {
		WorkspaceEdit workspaceEdits = new WorkspaceEdit();
		String path = qNode.templatePath;
		String textToInsert = "<!--- New cfm --->\r\n";
		if (!"Create new cfm template".equals(title)) {
			String cfcName = qNode.cfcName.substring(qNode.cfcName.lastIndexOf('.') + 1);
			if ("Create new coldfusion component ".equals(title)) {
				textToInsert = "<cfcomponent name = " + "\"" + cfcName + "\"" + ">\r\n\r\n</cfcomponent>";
				title += " " + cfcName;
			} else if ("Create new coldfusion interface ".equals(title)) {
				textToInsert = "<cfinterface name = " + "\"" + cfcName + "\"" + ">\r\n\r\n</cfinterface>";
				title += " " + cfcName;
			}
		} else {
			title+=qNode.templatePath.substring(qNode.templatePath.lastIndexOf("\\")+1);
		}
		// The path is decoded from URI form and normalised before the two changes are built: the
		// file is created first, then the text is inserted. Their order in the list matters,
		// because the insert needs the file to exist.
		path = CFFileUtil.getPathOrURI(CFFileUtil.decodeURI(path));
		Either<TextDocumentEdit, ResourceOperation> newFileCreationEdit = ResourceEditor.createFile(path);
		Either<TextDocumentEdit, ResourceOperation> textInsertEdit = TextEditor.getTextEdit(path, textToInsert);

		workspaceEdits.setDocumentChanges(Arrays.asList(newFileCreationEdit, textInsertEdit));

		CodeAction codeAction = new CodeAction(title);
		codeAction.setKind("quickfix");
		codeAction.setCommand(new Command(title, "coldfusion.ls.apply.workspaceEdit",
				Collections.singletonList(workspaceEdits)));
		codeAction.setDiagnostics(Arrays.asList(qNode.diagnostic));
		codeActions.add(codeAction);
	}
}
