/*
 * Answers an LSP hover request with help text from the built-in CFML dictionary. executeHover
 * points the shared editor context at the requested file, turns the position into a document
 * offset and finds the DOM node there. It then picks a help entry by the kind of node: a tag or
 * keyword, a built-in function call, a named argument of such a call, or a tag attribute.
 * constructHoverResult wraps tag help as TagHoverResult and function help as FunctionHoverResult.
 * The result is null when no case matches, when the dictionary has no help text, or when an
 * exception is caught and logged.
 */
package com.adobe.coldfusion.ls.handlers;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.JsonRpcHelpers;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.hover.FunctionHoverResult;
import com.adobe.editor.cfml.hover.HoverResult;
import com.adobe.editor.cfml.hover.TagHoverResult;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.ProjectDictionaryManager;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcfscript;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftag;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTfuncparams;
import com.adobe.editor.cfml.parser.generated.ASTruntimeCall;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.ide.coldfusion.dictionary.Function;
import com.adobe.ide.coldfusion.dictionary.Parameter;
import com.adobe.ide.coldfusion.dictionary.Tag;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Position;

public class HoverHandler {

	/**
	 * Read once when the class loads from the gateway's default instance, which must exist by
	 * then.
	 */
	static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();
	/**
	 * Node texts that are looked up as tags by their toString value instead of by their start
	 * token. The set is filled once in the static block below.
	 */
	static Set<String> keywords = null;

	static {
		keywords = new HashSet<>();
		keywords.add("cfbreak");
		keywords.add("cfcase");
		keywords.add("cfcatch");
		keywords.add("cfcomment");
		keywords.add("cfcomponent");
		keywords.add("cfcontinue");
		keywords.add("cffinally");
		keywords.add("cffunction");
		keywords.add("cfimport");
		keywords.add("cfinterface");
		keywords.add("cfloop");
		keywords.add("cfproperty");
		keywords.add("cfrethrow");
		keywords.add("cfscript");
		keywords.add("cfswitch");
		keywords.add("cftry");
		keywords.add("component");
	}

	/**
	 * Returns a HoverResult or null. Setting CFMLEditorContext to this file is a side effect that
	 * stays in place after the call.
	 */
	public static Object executeHover(HoverParams params) {
		int character = params.getPosition().getCharacter();
		int line = params.getPosition().getLine();
		String fileName = params.getTextDocument().getUri();
		Position position = new Position(line, character);
		CFMLEditorContext.set(fileName);
		IDocument iDoc = CFMLEditorContext.getCurrentEditor().getDocument();
		// Converts the 0-based LSP line and character into an absolute document offset.
		int offset = JsonRpcHelpers.toOffset(iDoc, position.getLine(), position.getCharacter());
		ProjectDictionaryManager dictionaryManager = CFMLEditorContext.getCurrentEditor().getDictionary().get();
		try {
			CFMLDOMManager domManager = cache.getDOMManager(iDoc);
			// The DOM lookup answers for the character before an offset, as at a caret, so a
			// hover on the first character of a name looks from after that character.
			if (offset >= 0 && offset < iDoc.getLength() && (offset == 0 || !Character.isJavaIdentifierPart(iDoc.getChar(offset - 1)))) {
				offset++;
			}
			// The two values come from the adjusted offset and go to getElementAt together with
			// the 1-based line, line + 1.
			int[] offsets = CFMLDOMUtils.getLineOffsetFromDocOffset(iDoc, offset);
			SimpleNode node = domManager.getElementAt(line + 1, offsets[0], offsets[1]);
			if (node != null) {
				// These first three branches treat the node as a tag and look up help by its text
				// or tag name. Any non-null tag with help returns at once.
				if(node instanceof ASTcfargument) {
					String tagName = node.toString();
					Tag tag = dictionaryManager.getBuiltInTag(tagName);
					return (tag != null && tag.getHelp() != null) ? constructHoverResult(tagName, null, tag.getHelp(), true) : null;
				}
              	else if(node instanceof ASTcfscript && ((ASTcfscript) node).isCfset()) {
					String tagName = ((ASTcfscript) node).getTagName();
					Tag tag = dictionaryManager.getBuiltInTag(tagName);
					return (tag != null && tag.getHelp() != null) ? constructHoverResult(tagName, null, tag.getHelp(), true) : null;
				} else if(keywords.contains(node.toString())) {
					String tagName = node.toString();
					Tag tag = dictionaryManager.getBuiltInTag(tagName);
					return (tag != null && tag.getHelp() != null) ? constructHoverResult(tagName, null, tag.getHelp(), true) : null;
				} else if(node.getParentNode() instanceof ASTruntimeCall) {
					String functionName = node.getActualStartToken().image;
					Function function = dictionaryManager.getBuiltInFunction(functionName);
					return (function != null && function.getHelp() != null) ? constructHoverResult(functionName, null, (function.getParameters() != null ? function.getParameters().toString() + "\n\n" : "") + function.getHelp(), false) : null;
				} else if(node.getParentNode() instanceof ASTfuncparams && node instanceof ASTtagAttribute) {
					String paramName = node.getActualStartToken().image;
					SimpleNode functionNode = node.getParentNode().getParentNode();
					if(functionNode instanceof ASTruntimeCall) {
						String functionName = functionNode.getActualStartToken().image;
						Function function = dictionaryManager.getBuiltInFunction(functionName);
						// user-defined functions are not in the built-in dictionary
						if(function != null && function.getParameters() != null) {
							Set<Parameter> functionParameters = function.getParameters();
							for(Parameter funcParam: functionParameters) {
								if(funcParam.getName().equalsIgnoreCase(paramName)) {
									return (funcParam.getHelp() != null) ? constructHoverResult(functionName, funcParam.getName(), funcParam.getHelp(), false) : null;
								}
							}
						}
					}
				}
				// Reached when none of the branches above returned, for example a named argument
				// of a function the dictionary lacks.
				if(node instanceof ASTcftag || node instanceof ASTcfscriptStatement) {
					String tagName = node.getActualStartToken().image;
					// A start token that does not begin with "cf" is taken to be the opening
					// bracket, so the next token carries the tag name; if that gives ">", the
					// first token is used again.
					if(!tagName.startsWith("cf")) {
						tagName = node.getActualStartToken().next.image;
					}
					if(tagName.equalsIgnoreCase(">")) {
						tagName = node.getActualStartToken().image;
					}
					Tag tag = dictionaryManager.getBuiltInTag(tagName);
					return (tag != null && tag.getHelp() != null) ? constructHoverResult(tagName, null, tag.getHelp(), true) : null;
				} else if(node instanceof ASTtagAttribute && node.getParentNode() instanceof ASTexprlist) {
					String attributeName = node.getActualStartToken().image;
					if(node.getParentNode().getParentNode() != null) {
						String tagName = null;
						if(node.getParentNode().getParentNode() instanceof ASTcftag) {
							tagName = node.getParentNode().getParentNode().getActualStartToken().image;
						}
						if(keywords.contains(node.getParentNode().getParentNode().toString())) {
							tagName = node.getParentNode().getParentNode().toString();
                                                  }
                                                  if(tagName == null || !tagName.startsWith("cf"))
                                                  	tagName = node.getParentNode().getParentNode().getActualStartToken().next.image;
                                                 if(!tagName.startsWith("cf"))
                                                 	tagName = node.getParentNode().getParentNode().getActualStartToken().image;
                                                  Tag tag = dictionaryManager.getBuiltInTag(tagName);
                                                  if(tag != null) {
                                                  	// Attribute names are compared without regard to
                                                  	// case. A known tag with no matching attribute falls
                                                  	// through to the final null.
                                                  	List<Parameter> attributes = dictionaryManager.getTagAttributes(tagName, "");
                                                  	for(Parameter attribute: attributes) {
                                                  		if(attribute.getName().equalsIgnoreCase(attributeName)) {
                                                  			return (attribute.getHelp() != null ) ? constructHoverResult(tagName, attribute.getName(), attribute.getHelp(), true) : null;
                                                  		}
                                                  	}
						} else {
							// A tag that is not in the built-in dictionary ends the lookup with
							// null.
							return null;
						}
					}
				}
			}
		} catch(Exception e) {
			CFLanguageServerGateway.logException(e);
		}
		return null;
	}

	/**
	 * The tag flag picks between the two result types; feature is the tag or function name, and
	 * subFeature is the attribute or parameter name, or null.
	 */
	private static HoverResult constructHoverResult(String feature, String subFeature, String text, boolean tag) {
		if(tag) {
			return new TagHoverResult(feature, subFeature, text);
		} else {
			return new FunctionHoverResult(feature, subFeature, text);
		}
	}
}
