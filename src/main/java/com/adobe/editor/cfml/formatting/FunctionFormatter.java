/*
 * Writes formatted CFML function declarations and their parameter lists, and passes every other
 * node to the fallback formatter. processFunction prints the prefix (access, abstract, default,
 * return type, the function keyword and the name), saves that text in functionPrefixText, and then
 * formats the parameter definition. The parameter branch of processSimpleNode reads that field so
 * wrapped arguments line up under the first one. Attributes already printed in the prefix are
 * skipped when the remaining attributes are written after the parameter list. Block statement info
 * is set while the prefix is built and removed at the end of each function.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.editor.cfml.parser.generated.ASCII_CharStream;
import com.adobe.editor.cfml.parser.generated.ASTcfargument;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTexprlist;
import com.adobe.editor.cfml.parser.generated.ASTliteral;
import com.adobe.editor.cfml.parser.generated.ASTparameterDefinition;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.EvaluateEngine;
import com.adobe.editor.cfml.parser.generated.ExprNode;
import com.adobe.editor.cfml.parser.generated.Node;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.preferences.CFMLCodeFormattingOptions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.jface.text.IDocument;

class FunctionFormatter extends AbstractFormatter
{
	private static final String FUNCTION_KEYWORD = "function";
	
	private static final String RETURNTYPE = "returntype";
	
	private static final String ACCESS = "access";
	
	private static final String ABSTRACT = "abstract";
	
	private static final String NAME = "name";
	
	private static final String REQUIRED = "required";
	
	private static final String TYPE = "type";
	
	private static final String DEFAULT = "default";
	
	/**
	 * Text written for the current function from its start up to the parameter list, reassigned on
	 * each processFunction call; its length sets the alignment of wrapped parameters.
	 */
	private String functionPrefixText;
	
	public FunctionFormatter(ICFMLFormatter fallbackFormatter, IDocument document, ASCII_CharStream charStream, CFMLFormatterState formatterState) 
	{
		super(fallbackFormatter);
		
		this.formatterState = formatterState;
		this.document = document;
		this.charStream = charStream;
	}
	
	
	/**
	 * Dispatches on node type: functions go to processFunction, parameter definitions are printed
	 * here between their own parenthesis tokens, and anything else goes to the fallback formatter.
	 * A null node prints nothing.
	 */
	public void processSimpleNode(SimpleNode simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) throws CFMLCodeFormattingException
	{
		if (simpleNode != null)
		{			
			if (simpleNode instanceof ASTcffunction) 
			{
				processFunction((ASTcffunction)simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);
			} 
			else if (simpleNode instanceof ASTparameterDefinition) 
			{
				ASTparameterDefinition params = (ASTparameterDefinition)simpleNode;
				
				Token token = params.openParenToken;
				
				if (token != null)
				{
					formattedText.print(token.image);
				}
				
				// Padding before the closing paren is added only when the opening one was padded,
				// which needs at least one argument.
				boolean addSpaceBeforeClosingBrace = false;
			
				ArrayList<ASTcfargument> arguments = params.getArguments();
				
				if (arguments != null && arguments.size() > 0)
				{
					if (formattingOptions.haveSpaceAroundFunctionParams)
					{
						formattedText.print(" ");
						addSpaceBeforeClosingBrace = true;
					}
					
					int formattedAttributeTextStart = formattedText.toString().length();
					String formattedAttributeText = null;
					
					StringBuffer indentation = new StringBuffer("");
					
					// Continuation lines align just past the opening paren: for a prefix of
					// "public string function foo" (26 characters) the alignment is 27 spaces,
					// written after the line's normal indent.
					int indenOffset = getCurrentLineOffset(formattedText, functionPrefixText);
					
					for (int i = 0; i < indenOffset; i++)	
					{
						indentation.append(" ");
					}
					
					// The node stays on the wrapping stack for the whole argument loop and is
					// popped right after it, so the add and remove calls must stay paired.
					boolean wrapAllowed = formatterState.isWrapAllowed(simpleNode);
					
					formatterState.addToWrappingNodeStack(simpleNode);
					
					for (int i = 0; i < arguments.size(); i++)
					{
						SimpleNode node = (SimpleNode) arguments.get(i);
												
						// The captured text covers this argument plus its trailing comma and
						// space, so a wrap moves them together.
						formattedAttributeTextStart = formattedText.toString().length();
						
						printArgument((ASTcfargument)node, formattedText, formattingOptions, level);
						
						if (i < arguments.size() - 1)
						{
							formattedText.print(",");
							if (formattingOptions.haveSpaceBetweenFunctionParams)
							{
								formattedText.print(" ");
							}
						}
						
						formattedAttributeText = formattedText.toString().substring(formattedAttributeTextStart);
						
						// The first argument is never moved (i > 0), so a list always keeps at
						// least one argument on the declaration line; later arguments move only
						// once the current line is longer than maxLineWidth.
						if (wrapAllowed && formattingOptions.wrapEnabled && formattingOptions.wrapFunctionParams && i > 0 && formattedText.getLineText().length() > formattingOptions.maxLineWidth)
						{
							// The indent level is reset to the caller's level before the new
							// line's indent is printed.
							formattedText.adjustIndent(level);
							// Removes the just-printed argument text, along with the space left
							// after the previous comma, and reprints it on a fresh indented line.
							formattedText.stepBack(formattedAttributeText.length() + (formattingOptions.haveSpaceBetweenFunctionParams ? 1 : 0));
							adjustAttributeOnNewLine(formattedText, indentation.toString());
							formattedText.print(formattedAttributeText);
						}
					}
						
					formatterState.removeFormWrappingNodeStack();
				}		
				
				token = params.closeParenToken;
				
				if (token != null)
				{
					if(addSpaceBeforeClosingBrace)
					{
						formattedText.print(" ");
					}
										
					formattedText.print(token.image);
				}
			} 
			else 
			{
				fallBackFormatter.formatSimpleNode(simpleNode, formattedText, formattingOptions, level, indent, startOnNewLine);
			}
		}
	}

	/**
	 * Returns the prefix length plus one for the opening paren, or 0 when no prefix has been
	 * recorded; the writer argument is not read.
	 */
	private int getCurrentLineOffset(TextWriter formattedText, String string)
	{
		if (string != null)
		{
			return string.length() + 1;
		}
		
		return 0;
	}

	/**
	 * Strips at most one leading "(" and one trailing ")": "(a, b)" becomes "a, b" and "((a))"
	 * becomes "(a)". Null and empty text come back unchanged.
	 */
	private String removeBrackets(String paramText)
	{
		if (paramText != null && !paramText.equals(""))
		{
			if (paramText.startsWith("("))
			{
				paramText = paramText.substring(1);
			}
			
			if (paramText.endsWith(")"))
			{
				paramText = paramText.substring(0, paramText.length() - 1);
			}
		}

		return paramText;
	}

	/**
	 * Prints one argument as [required ][type ]name[=default], followed by its other attributes,
	 * each preceded by a space. For example, an argument with required true, type string, name a
	 * and a literal default gives "required string a=" followed by the literal. A required value
	 * other than true (case-insensitive) prints nothing.
	 */
	private void printArgument(ASTcfargument node, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level) throws CFMLCodeFormattingException
	{
		
		// The map may be null; every lookup below checks for it.
		Map attributeMap = node.getAttributeMap();
		
		if (attributeMap != null)
		{
			Object required = attributeMap.get(REQUIRED);
			
			if (required != null && required instanceof SimpleNode)
			{
				Token startToken = ((SimpleNode)required).getStartToken();
				
				if (startToken != null && startToken.image.equalsIgnoreCase("true"))
				{
					formattedText.print(REQUIRED);
					formattedText.print(" ");
				}
			}
		}
		
		Object type = attributeMap != null ? attributeMap.get(TYPE) : null;
		
		if (type != null && type instanceof SimpleNode)
		{
			formatSimpleNode((SimpleNode)type, formattedText, formattingOptions, -1, false, false);
			formattedText.print(" ");
		}
		
		formattedText.print(node.getArgumentName());
		
		Node defaultNode = node.getNamedAttribute(DEFAULT);
		
		if (defaultNode != null && node instanceof SimpleNode)
		{
			SimpleNode valueNode = (SimpleNode)defaultNode;
			
			formattedText.print("=");
			
			Token endToken = valueNode.getActualEndToken();
			
			// Literal defaults are formatted directly. For other values, the quote that surrounds
			// the value in the source is looked up so it can be printed again around the formatted
			// value.
			if (defaultNode instanceof ASTliteral)
			{
				formatSimpleNode(valueNode, formattedText, formattingOptions, -1, false, false);
			}
			else
			{
				String quoteChar = null;
				
				Object name = attributeMap != null ? attributeMap.get(NAME) : null;
				
				// Walks the tokens after the name attribute, first past an "=" and then past a
				// double quote, single quote or "#". Only a double or single quote becomes
				// quoteChar, so a value that begins with "#" is printed unquoted. When there is no
				// name node, the value's own end token is tested instead.
				if (name instanceof SimpleNode)
				{
					endToken = ((SimpleNode)name).getEndToken();
					
					if (endToken.next!= null && endToken.next.image.equals("="))
					{
						endToken = endToken.next;
					}
					
					if (endToken.next!= null && (endToken.next.image.equals("\"") || endToken.next.image.equals("'") || endToken.next.image.equals("#")))
					{
						endToken = endToken.next;
					}
				}	
				
				if (endToken != null)
				{
					if (endToken.image.equals("\""))
					{
						quoteChar = "\"";
					}
					else if(endToken.image.equals("'"))
					{
						quoteChar = "'";
					}
				}
				
				if (quoteChar != null)
				{
					formattedText.print(quoteChar);
				}
				
				formatSimpleNode(valueNode, formattedText, formattingOptions, -1, false, false);
								
				if (quoteChar != null)
				{
					formattedText.print(quoteChar);
				}
			}
		}
		
		ASTexprlist	attributeList = node.getAttributeList();
		
		if (attributeList != null)
		{
			SimpleNode[] attributes = attributeList.getChildren();
			
			String attributeName = null;
			
			if (attributes != null)
			{
				for (int i = 0; i < attributes.length; i++)
				{
					attributeName = getAttributeName((ASTtagAttribute)attributes[i]);				
					
					// Name, type, default and required were already printed above, so they are
					// skipped here; the comparison ignores case.
					if (!attributeName.equalsIgnoreCase(NAME) && !attributeName.equalsIgnoreCase(TYPE) && !attributeName.equalsIgnoreCase(DEFAULT) && !attributeName.equalsIgnoreCase(REQUIRED))
					{				
						formattedText.print(" ");
						formatSimpleNode(attributes[i], formattedText, formattingOptions, level, false, false);
					}
				}
			}
		}
	}
	
	/**
	 * Emits a function declaration in this order: an optional blank line, the prefix, the
	 * parameter list, the remaining attributes, then either a terminating semicolon or the braced
	 * body, and finally an optional blank line. The indent level at entry is reused for the
	 * parameters and the opening brace.
	 */
	private void processFunction(ASTcffunction simpleNode, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, int level, boolean indent, boolean startOnNewLine) throws CFMLCodeFormattingException 
	{
		Util.makeIndent(formattedText, indent, startOnNewLine);
		
		if (formattingOptions.haveBlankLineBeforeFunctionDeclaration && !formattedText.isPreviousLineBlank())
		{
			formattedText.println();
			formattedText.printIndent();
		}
		
		int functionIndentLevel = formattedText.getIndentLevel();
		
		Hashtable attributeMap = simpleNode.getAttributeMap();
		
		// Each skip flag records that an attribute was already printed in the prefix, so the
		// trailing attribute loop leaves it out.
		boolean skipAccessModifier = false;
		boolean skipReturnType = false;
		boolean skipName = false;
		boolean skipAbstract = false;
		boolean skipDefault = false;
		
		int functionPrefixTextStart = formattedText.toString().length();
	
		if (attributeMap != null)
		{
			Object returnType = attributeMap.get(RETURNTYPE);
			
			Object name = attributeMap.get(NAME);
			
			Object accessModifier = attributeMap.get(ACCESS);
			
			Object abstractModifier = attributeMap.get(ABSTRACT);
			
			Object defaultModifier = attributeMap.get(DEFAULT);
			
			// The open paren of the parameter list is the reference point: processAttribute treats
			// attributes that start before it as prefix modifiers.
			Token startToken = getFunctionOpenBraceToken(simpleNode);
			
			// Records where the statement starts for the formatter state: the access modifier if
			// it was printed, else the return type, else the function node's own start.
			CFMLFormatterState.BlockStatementInfo info = formatterState.new BlockStatementInfo();
			
			if (!startToken.image.equalsIgnoreCase(FUNCTION_KEYWORD))
			{
				boolean nodeStartFound = false;
				
				if (accessModifier != null)
				{
					skipAccessModifier = processAttribute((SimpleNode)accessModifier, formattedText, formattingOptions, startToken, level);
								
					if (skipAccessModifier)
					{
						info.statementStartToken = ((SimpleNode)accessModifier).getActualStartToken();
						nodeStartFound = true;
					}
				}
								
				if (skipAccessModifier)
				{
					formattedText.print(" ");
				}
				
				if (abstractModifier != null)
				{
					// The attribute is evaluated to a string and parsed with Boolean.valueOf, so
					// only "true", in any case, prints the keyword.
					boolean isAbstract = Boolean.valueOf(EvaluateEngine._String((ExprNode) abstractModifier)).booleanValue();
					
					if (isAbstract)
					{
						formattedText.print(ABSTRACT);
						formattedText.print(" ");
						skipAbstract = true;
					}
				}
				
				if (defaultModifier != null)
				{
					boolean isDefault = Boolean.valueOf(EvaluateEngine._String((ExprNode) defaultModifier)).booleanValue();
					
					if (isDefault)
					{
						formattedText.print(DEFAULT);
						formattedText.print(" ");
						skipDefault = true;
					}
				}
				
				if (returnType != null)
				{
					skipReturnType = processAttribute((SimpleNode)returnType, formattedText, formattingOptions, startToken, level);
				
					if (skipReturnType && !nodeStartFound)
					{
						info.statementStartToken = ((SimpleNode)returnType).getActualStartToken();
					}
				}
				
				if (skipReturnType)
				{
					formattedText.print(" ");
				}
				
				// The keyword is printed in this branch even when no modifier or return type came
				// before it.
				formattedText.print(FUNCTION_KEYWORD + " ");
				
				if (info.statementStartToken == null)
				{
					info.statementStartToken = simpleNode.getActualStartToken();
				}
				
				formatterState.setBlockStatementInfo(info);
				
				if (name != null)
				{
					skipName = processAttribute((SimpleNode)name, formattedText, formattingOptions, startToken, level);
				}
			}
		}
		
		// Everything printed since functionPrefixTextStart, for example "public string function
		// foo", becomes the prefix used to align wrapped parameters. Without an attribute map it
		// is empty, which gives an alignment of 1 space.
		functionPrefixText = formattedText.toString().substring(functionPrefixTextStart);
		
		if (formattingOptions.haveSpaceBeforeOpeningRoundBrace)
		{
			formattedText.print(" ");
		}
		
		formatSimpleNode(simpleNode.getParameterdefinition(), formattedText, formattingOptions, functionIndentLevel, false, false);
			
		ASTexprlist	attributeList = simpleNode.getAttributeList();
		
		if (attributeList != null)
		{
			SimpleNode[] attributes = attributeList.getChildren();
			
			if (attributes != null)
			{
				String attributeName = "";
				
				for (int i = 0; i < attributes.length; i++)
				{
					attributeName = getAttributeName((ASTtagAttribute)attributes[i]);	
					
					// An attribute is printed unless its skip flag shows it already appeared
					// before the parameter list; names compare case-insensitively.
					if( !(attributeName.equalsIgnoreCase(RETURNTYPE) && skipReturnType) && !(attributeName.equalsIgnoreCase(ACCESS) && skipAccessModifier) && !(attributeName.equalsIgnoreCase(NAME) && skipName) && !(attributeName.equalsIgnoreCase(ABSTRACT) && skipAbstract) && !(attributeName.equalsIgnoreCase(DEFAULT) && skipDefault) )
					{
						formattedText.print(" ");			
						formatSimpleNode(attributes[i], formattedText, formattingOptions, level, false, false);
					}
				}
			}
		}
		
		// A declaration directly inside a component that ends with ";" keeps its semicolon.
		if (simpleNode.getParentNode() != null && simpleNode.getParentNode() instanceof ASTcomponent)
		{
			Token endToken = simpleNode.getEndToken();
			
			if (endToken != null && endToken.image.equalsIgnoreCase(";"))
			{
				formattedText.print(";");
			}
		}
		if (simpleNode.openBraceToken != null)
		{
			formattedText.adjustIndent(functionIndentLevel);
			
			formatterState.checkSelectionStart(simpleNode, simpleNode.openBraceToken.getActualStartColumnOffset(), formattedText, document, true);
			
			// Util decides from the options whether the brace goes on its own line; otherwise a
			// space is added only if the option asks for it.
			boolean onNeLine = Util.startBracesFromNewLine(simpleNode, simpleNode, formattingOptions, simpleNode.openBraceToken.image);
									
			if (onNeLine)
			{
				Util.makeIndent(formattedText, false, onNeLine);				
			}
			else if (formattingOptions.haveSpaceBeforeOpeningCurlyBrace)
			{
				formattedText.print(" ");
			}
			
			formattedText.print(simpleNode.openBraceToken.image);
			
			// Marks the source position just past the brace as the end of the previous node before
			// the body children are formatted.
			formatterState.setPreviousNodeEndOffset(simpleNode.openBraceToken.getActualEndColumnOffset() + 1);
								
			// Children are formatted at the indent level in effect after the brace, and the
			// closing brace is realigned to that same level.
			int indentLevel = formattedText.getIndentLevel();
								
			SimpleNode[] children = simpleNode.getChildren();
		
			if (children != null)
			{
				SimpleNode node = null;
					
				for (int i = 0; i < children.length; i++)
				{
					node = children[i];
						
					// The parameter list was already printed above, so it is skipped among the
					// body children.
					if (!(node instanceof ASTparameterDefinition))
					{
						formatSimpleNode(node, formattedText, formattingOptions, indentLevel, true, true);
					}
				}
			}
				
			if (simpleNode.closeBraceToken != null)
			{				
				formattedText.println();
									
				formattedText.adjustIndent(indentLevel);
							
				formattedText.printIndent();
							
				formattedText.print(simpleNode.closeBraceToken.image);
				
				formatterState.checkSelectionEndAndSetFormatterState(simpleNode.closeBraceToken, formattedText, document);
			}			
		}
		
		// Removed on every path, including the ones where this call set no block statement info.
		formatterState.removeBlockStatementInfo();
		
		if (formattingOptions.haveBlankLineAfterFunctionDeclaration)
		{
			formattedText.println();
			formattedText.printIndent();
		}
	}
	
	/**
	 * Returns the open paren token of the first child when that child is the parameter definition,
	 * or null when there are no children or the first child is something else.
	 */
	private Token getFunctionOpenBraceToken(ASTcffunction simpleNode)
	{
		if (simpleNode.getChildren() != null)
		{
			SimpleNode node = simpleNode.getChildren()[0];
			
			if (node instanceof ASTparameterDefinition)
			{
				return ((ASTparameterDefinition)node).openParenToken;
			}
		}
		
		return null;
	}
	
	/**
	 * Prints an attribute and returns true only if it is not annotated and begins before
	 * startToken in the source. In "public void function f(", access starts before the paren, so
	 * it is printed here. An attribute placed after ")" returns false and is printed later with
	 * the trailing attributes.
	 */
	private boolean processAttribute(SimpleNode node, TextWriter formattedText, CFMLCodeFormattingOptions formattingOptions, Token startToken, int level) throws CFMLCodeFormattingException
	{
		if (!Util.isAnnotatedAttribute(node))
		{
			if (startToken.getActualStartColumnOffset() > node.getStartToken().getActualStartColumnOffset())
			{
				formatSimpleNode(node, formattedText, formattingOptions, level, false, false);
				return true;
			}
		}
		
		return false;
	}
	
	private String getAttributeName(ASTtagAttribute attribute)
	{
		return attribute.getAttributeName();
	}
	
	/**
	 * Joins token images from startToken to endToken with single spaces; for example, tokens a, =
	 * and b give "a = b". If endToken is never reached, the walk runs to the end of the chain and
	 * endToken's image is then appended. A null token on either side gives an empty string.
	 */
	private String getText(Token startToken,Token endToken)
	{
		StringBuffer text = new StringBuffer("");
		
		if (startToken != null && endToken != null)
		{
			for (Token tempToken = startToken; tempToken != null && !tempToken.equals(endToken); tempToken = tempToken.next)
			{
				   text.append(tempToken.image + " ");
			}
				
			text.append(endToken.image);
		}
		
		return text.toString();
	}
	
	/**
	 * Starts a new line, prints the writer's indent, and then adds the extra alignment spaces.
	 */
	private void adjustAttributeOnNewLine(TextWriter formattedText, String attributeIndentation)
	{
		formattedText.println();
		formattedText.printIndent();
		formattedText.print(attributeIndentation);
	}
}
