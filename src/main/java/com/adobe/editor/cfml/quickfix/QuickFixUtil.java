/*
 * Checks one parser-flagged QuickFixNode and adds a warning when the name it refers to cannot be
 * found. processFixableNode picks a handler by the node's type. Each handler finds the name's
 * token, its line, column and length, then resolves it: a component name through processCFCName,
 * an include path on disk, or a function in the current template or the component it is called on.
 * Handlers write the offset, name, template path and method name back into the QuickFixNode, and
 * each QuickFixError keeps that same node. For cfinvoke, the method is checked only after the
 * component path is known.
 */
package com.adobe.editor.cfml.quickfix;

import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.parser.QuickFixNode;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTsimpleVariableReference;
import com.adobe.editor.cfml.parser.generated.CFMLParserTreeConstants;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.ide.coldfusion.dictionary.Function;

import java.io.File;
import java.util.ArrayList;

public class QuickFixUtil {

	public static void processFixableNode(QuickFixNode qNode, CFMLDOMManager domManager,ArrayList<QuickFixError> warnings, CFMLDOMCache cache, Project project) {

		boolean isRemoteFile = false;

		SimpleNode node = qNode.node;
		if (qNode.type == QuickFixNode.MISSING_FUNCTION) {

			// A MISSING_FUNCTION node is either a function call or a cfinvoke tag, which also
			// needs its component resolved before its method can be checked.
			if (node instanceof ASTruntimeCall) {
				processRuntimeCall(qNode, (ASTruntimeCall) node, domManager, warnings, isRemoteFile, cache, project);
				
			} else if (node instanceof ASTcftag && ((ASTcftag) node).getTagName().equalsIgnoreCase("cfinvoke")) {
				processCFCInTag(qNode, cache, domManager, warnings, project);
			}

			return;

		} else if (qNode.type == QuickFixNode.MISSING_CFC_IN_NEW) {

			processNewCall(qNode, domManager, warnings, project);

		} else if (qNode.type == QuickFixNode.MISSING_CFC_IN_CREATE_OBJ_FUNC) {

			processCFCInCreateObjetFunc(qNode, domManager, warnings, project);

		} else if (qNode.type == QuickFixNode.MISSING_CFC_IN_CREATE_OBJ_TAG || qNode.type == QuickFixNode.MISSING_CFC_IN_CFINVOKE) {

			processCFCInTag(qNode, cache, domManager, warnings, project);

		} else if (qNode.type == QuickFixNode.MISSING_CFM_IN_CFINCLUDE) {

			processCFMInTag(qNode, domManager, warnings, project);

		} else if (qNode.type == QuickFixNode.MISSING_CFC_IN_EXTENDS) {

			processCFCInExtends(qNode, domManager, warnings, project);

		} else if (qNode.type == QuickFixNode.MISSING_CFI_IN_IMPLEMENTS) {

			processMissingInterfaces(qNode, domManager, warnings, project);

		}
	}

	private static void processCFCInCreateObjetFunc(QuickFixNode qNode, CFMLDOMManager domManager, ArrayList<QuickFixError> warnings, Project project) {

		ASTruntimeCall node = (ASTruntimeCall) qNode.node;
		ASTfuncparams paramNode = node.getParameters();
		// With no arguments there is no name to check, and params[0] below would fail.
		if (paramNode == null || paramNode.getChildren() == null || paramNode.getChildren().length == 0) {
			return;
		}

		SimpleNode[] params = paramNode.getChildren();
		SimpleNode arg1 = params[0];
		String nodeTxt = CFMLDOMUtils.getNodeText(arg1, true);
		String cfcName = null;

		int beginLine = 0;
		int offset = 0;
		int length = 0;

		Token nameToken = null;
		// CreateObject("component", "x") puts the name in the second argument. The non-component
		// types are skipped below. Any other first argument is taken as the one-argument form,
		// where it is the name itself.
		if (nodeTxt.equalsIgnoreCase("component")) {

			if (params.length < 2) {
				return;
			}

			// Only a literal name can be resolved; an expression argument gets no warning.
			if (params[1].getId() != CFMLParserTreeConstants.JJTLITERAL) {
				return;
			}

			cfcName = CFMLDOMUtils.getNodeText(params[1], true);
			nameToken = params[1].getActualStartToken();

		} else if (nodeTxt.equalsIgnoreCase("com") || nodeTxt.equalsIgnoreCase("corba") || nodeTxt.equalsIgnoreCase("dotnet") || nodeTxt.equalsIgnoreCase("webservice") || nodeTxt.equalsIgnoreCase("java")) {

			return;

		} else {
			if (params[0].getId() != CFMLParserTreeConstants.JJTLITERAL) {
				return;
			}

			cfcName = nodeTxt;
			nameToken = params[0].getActualStartToken();
		}

		if (cfcName == null || nameToken == null)
			return;

		beginLine = nameToken.getBeginLine();

		offset = nameToken.getActualStartColumnOffset();
		// When the token is the opening quote, the name starts one column later; a quote at offset
		// 20 gives the name offset 21. The other handlers repeat this step.
		if (nameToken.image.equals("\"")) {
			offset++;
		}

		length = cfcName.length();

		qNode.cfcName = cfcName;

		qNode.offset = offset;
		processCFCName(qNode, cfcName, beginLine, offset, length, warnings, qNode.node, project);
	}

	private static void processNewCall(QuickFixNode qNode, CFMLDOMManager domManager, ArrayList<QuickFixError> warnings, Project project) {

		ASTruntimeCall node = (ASTruntimeCall) qNode.node;
		Token cfcNameToken = node.getNewArgumentCfcToken();

		if (cfcNameToken == null) {
			return;
		}

		qNode.offset = cfcNameToken.getActualStartColumnOffset();
		String cfcName = cfcNameToken.image;
		qNode.cfcName = cfcName;
		// The end offset is inclusive, so a token from offset 10 to 14 has length 14 - 10 + 1 = 5.
		processCFCName(qNode, cfcName, cfcNameToken.getBeginLine(), cfcNameToken.getActualStartColumnOffset(), cfcNameToken.getActualEndColumnOffset() - cfcNameToken.getActualStartColumnOffset() + 1, warnings, qNode.node, project);

	}

	private static void processCFInvokeMethod(QuickFixNode qNode, CFMLDOMCache cache, String cfcPath, ArrayList<QuickFixError> warnings, ASTcftag invokeTag, Project project) {

		CFMLDOMManager cfcDomMgr = null;
		try {
			// cfcPath is read as a file URI. The DOM is only loaded when that file exists, because
			// processCFCName can return a path for a component it could not resolve. A bad URI or
			// load failure leaves cfcDomMgr null and no warning.
			java.io.File f=new java.io.File(new java.net.URI(cfcPath));
			if(f.exists()) cfcDomMgr = cache.getDOMManager(cfcPath);
		} catch (Exception e) {
		}

		if (cfcDomMgr == null) {
			return;
		}

		SimpleNode attrNode = invokeTag.getAttrNode("method");
		if (attrNode == null) {
			return;
		}
		String methodName = invokeTag.getAttributeValue("method");
		methodName = CommonEditorUtils.trimQuotes(methodName, true);

		if (methodName.length() == 0) {
			return;
		}
		
		// The method exists in the component, so there is nothing to report.
		if (CFMLDOMUtils.getUdf(methodName, cfcDomMgr) != null) {
			return;
		}
		
		Token startToken = attrNode.getActualStartToken();
		int linenum = startToken.getBeginLine();
		int offset = startToken.getActualStartColumnOffset();
		if (startToken.image.equals("\"")) {
			offset++;
		}
		int length = methodName.length();
		
		qNode.offset = offset;
		// With the name at offset 31 and method "init", endOffset is 31 + 4 = 35.
		qNode.endOffset = offset + length;
		qNode.templatePath = cfcPath;
		// The same node now describes the missing method in cfcPath, not the component, so a quick
		// fix built from it targets that file.
		qNode.type = QuickFixNode.MISSING_FUNCTION;
		qNode.methodName = methodName;

		warnings.add(createQuickFixError(qNode,linenum, offset, length, QuickFixConstants.MISSING_FUNCTION_MESSAGE + " " + methodName));	
			
	}

	/**
	 * Returns null for an empty name or one starting with '#' (an expression). Otherwise it
	 * returns the resolved path. If resolution fails, it adds a warning and returns whatever
	 * getCFCPathInSameParent gives, also saved as the node's templatePath.
	 */
	private static String processCFCName(QuickFixNode qNode, String cfcName, int lineNum, int startOffset, int length, ArrayList<QuickFixError> warnings, SimpleNode node, Project project) {

		if (cfcName == null || cfcName.startsWith("#")) {
			return null;
		}
		cfcName = CommonEditorUtils.trimQuotes(cfcName, true);

		if (cfcName.length() == 0) {
			return null;
		}

		String cfcPath = CFMLDOMUtils.resolveComponentName(cfcName, 0, node, project);
		if (cfcPath == null) {

			cfcPath = CFMLDOMUtils.getCFCPathInSameParent(cfcName);
			String message = QuickFixConstants.MISSING_COMPONENT_MESSAGE + cfcName;
			// type 8 marks names from an implements attribute
			if (qNode.type == QuickFixNode.MISSING_CFI_IN_IMPLEMENTS) {
				message = QuickFixConstants.MISSING_INTERFACE_MESSAGE + cfcName;
			}
			QuickFixError error = createQuickFixError(qNode, lineNum, startOffset, length, message);
			qNode.templatePath = cfcPath;
			error.setQuickFixNode(qNode);
			warnings.add(error);
		}
		return cfcPath;
	}

	private static void processMissingInterfaces(QuickFixNode qNode, CFMLDOMManager domManager, ArrayList<QuickFixError> warnings, Project project) {

		SimpleNode attrNode = null;
		if (qNode.node instanceof TagNode) {
			attrNode = ((TagNode) qNode.node).getAttrNode("implements");
		}
		if (attrNode == null) {
			return;
		}
		String interfaces = CFMLDOMUtils.getNodeText(attrNode, true);
		Token startToken = attrNode.getActualStartToken();
		int beginLine = startToken.getBeginLine();
		int offset = startToken.getActualStartColumnOffset();

		if (startToken.image.equals("\"")) {
			offset++;
		}

		// One name with no comma: the whole attribute text is checked against the original node.
		if (interfaces.indexOf(',') < 0) {
			int length = interfaces.length();
			qNode.offset = offset;
			qNode.cfcName = interfaces;
			processCFCName(qNode, interfaces, beginLine, offset, length, warnings, qNode.node, project);
			return;
		}

		StringBuffer cfiName = new StringBuffer();
		// For a list, the original node is swapped for one node per name, added at each comma, so
		// each warning carries its own name and offset.
		qNode.node.getParser().removeQuickFixableNode(qNode);

		for (int i = 0; i < interfaces.length(); i++) {

			char ch = interfaces.charAt(i);
			// offset tracks the column of character i, so it is the start column plus i.
			if (i > 0)
				offset++;
			if (ch == '\n') {
				beginLine++;

			} else if (Character.isWhitespace(ch) == false) {
				// A name ends at a comma or at the last character, which is kept and moved past.
				// For "IA, IB" at column 10: the comma at 12 gives "IA" at 12 - 2 = 10. 'B' at 15
				// is appended and offset becomes 16, giving "IB" at 14. Whitespace is left out of
				// names.
				if (ch == ',' || i == interfaces.length() - 1) {

					if (i == interfaces.length() - 1) {
						cfiName.append(ch);
						offset++;
					}

					String name = cfiName.toString();
					cfiName = new StringBuffer();

					QuickFixNode tmpQNode = new QuickFixNode();
					tmpQNode.cfcName = name;
					tmpQNode.node = qNode.node;
					tmpQNode.offset = offset - name.length();
					tmpQNode.type = qNode.type;

					qNode.node.getParser().addQuickFixableNode(tmpQNode);
					processCFCName(tmpQNode, tmpQNode.cfcName, beginLine, tmpQNode.offset, name.length(), warnings, qNode.node, project);

				} else {
					cfiName.append(ch);
				}
			}
		}
	}

	private static void processCFCInExtends(QuickFixNode qNode, CFMLDOMManager domManager, ArrayList<QuickFixError> warnings, Project project) {

		SimpleNode attrNode = null;
		if (qNode.node instanceof TagNode) {
			attrNode = ((TagNode) qNode.node).getAttrNode("extends");
		}
		if (attrNode == null) {
			return;
		}

		String cfcName = CFMLDOMUtils.getNodeText(attrNode, true);
		Token startToken = attrNode.getActualStartToken();

		int beginLine = startToken.getBeginLine();
		int offset = startToken.getActualStartColumnOffset();
		if (startToken.image.equals("\"")) {
			offset++;
		}

		int length = cfcName.length();
		qNode.offset = offset;
		qNode.cfcName = cfcName;
		processCFCName(qNode, cfcName, beginLine, offset, length, warnings, qNode.node, project);
	}

	private static void processCFMInTag(QuickFixNode qNode, CFMLDOMManager domManager, ArrayList<QuickFixError> warnings, Project project) {

		SimpleNode pathNode = getTemplatePathNodeFromNode(qNode.node);
		if (pathNode == null) {
			return;
		}

		Token startToken = pathNode.getStartToken();
		String path = CFMLDOMUtils.getNodeText(pathNode, true);

		// A path starting with '#' that has a second '#' is an expression and cannot be checked.
		if (path.length() > 0 && path.charAt(0) == '#' && path.indexOf('#', 1) > 0) {
			return;
		}

		// The included path is resolved against the current template's own file path. A null
		// result means it could not be resolved, and no warning is given.
		String filePath = CommonEditorUtils.resolveIncludedFilePath(domManager.getParser().getFilePath(), path);
		if (filePath == null) {
			return;
		}

		File includeFile = new File(filePath);
		// The warning is only for a path that resolves to a file that does not exist.
		if (includeFile.exists()) {
			return;
		}

		int beginLine = startToken.getBeginLine();
		int offset = startToken.getActualStartColumnOffset();
		if (startToken.image.equals("\"")) {
			offset++;
		}

		int length = path.length();
		qNode.offset = offset;
		qNode.templatePath = filePath;

		warnings.add(createQuickFixError(qNode, beginLine, offset, length, QuickFixConstants.MISSING_CFM_IN_CFINCLUDE_MESSAGE + " " + path));
	}

	private static SimpleNode getTemplatePathNodeFromNode(SimpleNode node) {
		if (node instanceof ASTcftag) {
			ASTcftag tag = (ASTcftag) node;
			tag.getTagName();
			return tag.getAttrNode("template");
		}

		return null;
	}

	private static void processCFCInTag(QuickFixNode qNode, CFMLDOMCache cache, CFMLDOMManager domManager, ArrayList<QuickFixError> warnings, Project project) {

		String cfcName = null;
		int offset = 0;
		int length = 0;
		int beginLine = 0;
		ASTcftag tag = (ASTcftag) qNode.node;
		SimpleNode attrNode = null;

		String tagName = tag.getTagName();
		boolean isCFInvoke = false;

		if (tagName.equalsIgnoreCase("cfobject")) {

			String type = tag.getAttributeValue("type");
			// A cfobject with no type attribute counts as a component; any other type is skipped.
			if (type != null && !type.equalsIgnoreCase("component")) {
				return;
			}

			attrNode = tag.getAttrNode("component");
			if (attrNode == null || attrNode.getId() != CFMLParserTreeConstants.JJTLITERAL) {
				return;
			}

			cfcName = tag.getAttributeValue("component");

			if (cfcName == null) {
				return;
			}

		} else if (tagName.equalsIgnoreCase("cfinvoke")) {

			attrNode = tag.getAttrNode("component");
			if (attrNode == null || attrNode.getId() != CFMLParserTreeConstants.JJTLITERAL) {
				return;
			}
			cfcName = tag.getAttributeValue("component");

			if (cfcName == null || cfcName.isEmpty()) {
				return;
			}

			String trimmedCFCName = CommonEditorUtils.trimQuotes(cfcName, true);
			// Skips a component given as a "#...#" expression, since no fixed name can be
			// resolved.
			if (trimmedCFCName.length() > 0 && trimmedCFCName.charAt(0) == '#' && trimmedCFCName.indexOf("#", 1) >= 1) { // 2nd occurrence of # indicates the expression
				return;
			}
			isCFInvoke = true;
		}

		Token startToken = attrNode.getActualStartToken();
		beginLine = startToken.getBeginLine();
		offset = startToken.getActualStartColumnOffset();
		if (startToken.image.equals("\"")) {
			offset++;
		}

		length = cfcName.length();
		qNode.offset = offset;
		qNode.cfcName = cfcName;

		String cfcPath = processCFCName(qNode, cfcName, beginLine, offset, length, warnings, qNode.node, project);

		// The method is checked only for cfinvoke, and only when processCFCName produced a path.
		if (cfcPath != null) {
			if (isCFInvoke) {
				processCFInvokeMethod(qNode, cache, cfcPath, warnings, tag, project);
			}
		}
	}

	private static void processRuntimeCall(QuickFixNode qNode, ASTruntimeCall simpleNode, CFMLDOMManager domManager, ArrayList<QuickFixError> warnings, boolean isRemote, CFMLDOMCache cache, Project project)
    {

		SimpleNode stem = simpleNode.getStem();
		// A plain call whose name matches a built-in function in the current dictionary is never
		// reported.
		if (stem != null && stem instanceof ASTsimpleVariableReference) {
			String functionName = simpleNode.getFunctionName();			
			ArrayList<Function> functions = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInFunctions(functionName, true);
			if (functions != null && functions.size() > 0) {
				return;
			}
		}

		// check if method is defined in current template
		Object[] functionInfo = null;
		try {
			// Any failure while looking up a definition in the current template ends the check
			// with no warning.
			functionInfo = CFMLDOMUtils.getFunctionDefinition(simpleNode, domManager);
		} catch (Exception e) {
			return;
		}

		if (functionInfo == null) {

			// Check its direct cf function call vs A.B.f() kind of call.
			if (stem != null && (simpleNode.getActualStartToken().equals(stem.getActualStartToken()) == false || simpleNode.getActualStartToken().image.indexOf(".") > 0)) {

				// Call is not to local methods

				if (isRemote) {
					return;
				}

				String[] compInfo = null;
				// The component comes from the stem call's result if the stem is itself a call.
				// Otherwise it comes from the component assigned to the stem's variable, and
				// compInfo[1] holds the name to resolve.
				if (stem instanceof ASTruntimeCall) {
					compInfo = CFMLDOMUtils.getComponentNameFromFunctionCall((ASTruntimeCall) stem, domManager);
				}

				if (compInfo == null) {
					String[] tmpVars = CFMLDOMUtils.getVariableName(stem, false, domManager);
					if (tmpVars == null || tmpVars.length == 0) {
						return;
					}

					String varName = tmpVars[0];
					VariableAssignmentInfo varInfo = CFMLDOMUtils.getVariable(varName, simpleNode, domManager, true);
					if (varInfo == null) {
						return;
					}

					compInfo = CFMLDOMUtils.getComponentName(varName, varInfo, domManager);
				}

				if (compInfo == null || compInfo.length < 2) {
					return;
				}

				String cfcPath = CFMLDOMUtils.resolveComponentName(compInfo[1], 1, simpleNode, project);
				if (cfcPath == null) {
					return;
				}

				CFMLDOMManager cfcDomManager = null;
				try {
					cfcDomManager = cache.getDOMManager(cfcPath);
				} catch (Exception e) {
					
				}

				// If the target component cannot be loaded, the call cannot be shown to be
				// missing, so no warning is given.
				if (cfcDomManager == null) {
					return;
				}

				// Check if method is defined in the cfc file
				if (CFMLDOMUtils.getUdf(simpleNode.getFunctionName(), cfcDomManager) != null) {
					return;
				}
			}

			Token nameToken = simpleNode.getStartToken();
			QuickFixError warning = createQuickFixError(qNode,
					nameToken.getBeginLine(),
					nameToken.getActualStartColumnOffset(),
					nameToken.getActualEndColumnOffset() - nameToken.getActualStartColumnOffset() + 1,
					QuickFixConstants.MISSING_FUNCTION_MESSAGE + " : " + simpleNode.getFunctionName());
			// Writes through to qNode, the node createQuickFixError attached, so a later fix knows
			// which function to create.
			warning.getQuickFixNode().methodName = simpleNode.getFunctionName();
			warnings.add(warning);
		}
	}

	private static QuickFixError createQuickFixError(QuickFixNode qNode,
			int beginLine, int actualStartColumnOffset, int length,
			String message) {
		QuickFixError fileError = new QuickFixError();
		
		// File name and folder are always left null here; the error is placed only by line, offset
		// and length, with a fixed severity of 1.
		String folderPath = null;
		String fileName = null;
		fileError.setFileName(fileName);
		fileError.setFolderPath(folderPath);
		
		fileError.setLineNumber(beginLine);
		fileError.setOffset(actualStartColumnOffset);
		fileError.setLength(length);
		fileError.setMessage(message);
		fileError.setSeverity(1);
		fileError.setQuickFixNode(qNode);
		return fileError;
	}
}
