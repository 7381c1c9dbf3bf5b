/*
 * Holds what one JSDoc comment says: a kind code, a name and signature, a return type, an owner
 * from @memberof, a raw @type value and parameters. parseJSDoc fills it by reading the text line
 * by line and looking at the first word of each line, after any '*', which is either an @ tag or a
 * kind keyword.
 */
package com.adobe.editor.js.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Represents JSDoc information.
 * 
 */
public class JSDocInfo
{
	/**
	 * Kind codes kept in type; parseJSDoc sets one when a line starts with function, object,
	 * property or constant, otherwise type stays UNKNOWN.
	 */
	public static int UNKNOWN = 0;
	public static int FUNCTION = 1;
	public static int OBJECT = 2;
	private static final int PROPERTY = 3;
	private static final int CONSTANT = 4;

	String					name;
	int						type	= UNKNOWN;
	String					returnType;
	String					memberOf;
	List<JSDocInfoParam>	params	= new ArrayList<JSDocInfoParam>();

	String jsDoc;
	String signature;

	String typeStr = null;

	public JSDocInfo(String inputJSDoc)
	{
		jsDoc = inputJSDoc;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getReturnType()
	{
		return returnType;
	}

	public void setReturnType(String returnType)
	{
		this.returnType = returnType;
	}

	public String getMemberOf()
	{
		return memberOf;
	}

	public void setMemberOf(String memberOf)
	{
		this.memberOf = memberOf;
	}

	public List<JSDocInfoParam> getParams()
	{
		return params;
	}

	/**
	 * Add a parameter to the JSDoc info
	 * 
	 * @param name
	 * @param type
	 */
	public void addParam(String name, String type)
	{
		JSDocInfoParam param = new JSDocInfoParam();
		param.setName(name);
		param.setType(type);
		params.add(param);
	}


	/**
	 * Parse the JSDoc comment string to JSDocInfo object.
	 * 
	 * @param jsDoc
	 * @param matchName
	 * @return
	 */
	public static JSDocInfo parseJSDoc(String jsDoc, String matchName)
	{
		StringReader strReader = new StringReader(jsDoc);
		BufferedReader bufReader = new BufferedReader(strReader);
		String line = null;

		JSDocInfo jsDocObj = new JSDocInfo(jsDoc);

		try
		{
			while ((line = bufReader.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0)
					continue;
				StringTokenizer tknzr = new StringTokenizer(line, " \t");
				String token = null;

				// Word position within the line; only position 0 is checked. A '*' lowers it by
				// one and the shared increment restores it, so in ' * @param {String} id' the tag
				// is still at position 0.
				int index = 0;

				while (tknzr.hasMoreTokens())
				{
					token = tknzr.nextToken();
					if (token.equals("*"))
					{
						// a leading "*" does not count as a token position
						index--;
					}
					else if (index == 0 && token.charAt(0) == '@')
					{
						// this token looks like a JS doc tag
						if (token.length() > 1)
						{
							// Tags match case-insensitively; a lone '@' is ignored.
							token = token.substring(1).toLowerCase();
							if (token.equals("memberof"))
							{
								if (tknzr.hasMoreTokens())
									jsDocObj.memberOf = tknzr.nextToken();
							}
							else if (token.equals("type"))
							{
								if (tknzr.hasMoreTokens())
									jsDocObj.typeStr = tknzr.nextToken();
							}
							else if (token.equals("returns"))
							{
								if (tknzr.hasMoreTokens())
									jsDocObj.returnType = trimCurlyBraces(tknzr.nextToken());
							}
							else if (token.equals("param"))
							{
								// '@param {Number} count' adds count with type Number; a type with
								// no name adds nothing.
								if (tknzr.hasMoreTokens())
								{
									String paramType = trimCurlyBraces(tknzr.nextToken());

									if (tknzr.hasMoreTokens())
									{
										String paramName = tknzr.nextToken();
										jsDocObj.addParam(paramName, paramType);
									}
								}
							}
						}
					}
					else if (index == 0)
					{
						if (token.equalsIgnoreCase("function"))
						{
							jsDocObj.type = JSDocInfo.FUNCTION;
						}
						else if (token.equalsIgnoreCase("object"))
						{
							jsDocObj.type = JSDocInfo.OBJECT;
						}
						else if (token.equalsIgnoreCase("property"))
						{
							jsDocObj.type = PROPERTY;
						}
						else if (token.equalsIgnoreCase("constant"))
						{
							jsDocObj.type = CONSTANT;
						}
						else
						{
							// Not a tag or keyword: the position moves past 0 and skips the shared
							// increment, so nothing later on this line is examined.
							index++;
							continue;
						}

						// Remaining words are joined with no spaces, so 'function foo(a, b)' gives
						// signature 'foo(a,b)' and name 'foo', the leading run of identifier
						// characters. This empties the tokenizer, ending the line.
						StringBuilder sb = new StringBuilder();
						// append all the remaining tokens for signature
						while (tknzr.hasMoreTokens())
							sb.append(tknzr.nextToken());
						jsDocObj.signature = sb.toString();

						sb = new StringBuilder();

						char ch = 0;
						for (int i = 0; i < jsDocObj.signature.length(); i++)
						{
							ch = jsDocObj.signature.charAt(i);
							if (!Character.isJavaIdentifierPart(ch))
								break;
							sb.append(ch);
						}
						jsDocObj.name = sb.toString();
					}
					index++;
				}
			}
		}
		catch (IOException e)
		{
			// A read failure returns null, not a partly filled object.
			jsDocObj = null;
		}

		return jsDocObj;
	}

	/**
	 * Drops one leading '{' and one trailing '}': '{String}' gives 'String', and a lone brace
	 * gives an empty string.
	 */
	private static String trimCurlyBraces(String str)
	{
		String ret = str;
		if (ret.startsWith("{"))
		{
			if (ret.length() <= 1)
				return "";
			ret = ret.substring(1);
		}

		if (ret.endsWith("}"))
		{
			if (ret.length() <= 1)
				return "";
			ret = ret.substring(0, ret.length() - 1);
		}

		return ret;
	}

	public String getSignature()
	{
		return signature;
	}

	public String getTypeStr()
	{
		return typeStr;
	}

	public void setTypeStr(String typeStr)
	{
		this.typeStr = typeStr;
	}
	
	/**
	 * Afterwards getParams returns null.
	 */
	public void dispose()
	{
		jsDoc = null;
		if (params != null) {
			params.removeAll(params);
		}
		params = null;
		
	}
}
