/*
 * Static checks on a component's attributes. isClientCFC copies the attribute list into a map and
 * reports whether a "client" entry exists.
 */
package com.adobe.editor.cfml.parser.generated;

import java.util.HashMap;
import java.util.Map;

public class CompilerUtil
{
	static boolean caseSensitive = true;

	public static boolean isClientCFC(ASTstart sNode, ASTexprlist componentAttr)
	{
		if ((sNode != null) && (componentAttr != null))
		{
			Map attributes = new HashMap();
			componentAttr.populateMap(attributes);
			Node clientAttr = (Node) attributes.get("client");
			if(clientAttr != null)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true for any arguments, including null ones.
	 */
	public static boolean supportStatic(ASTstart sNode, ASTexprlist componentAttr)
	{
		return true;
	}
}
