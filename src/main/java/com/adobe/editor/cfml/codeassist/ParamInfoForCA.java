/*
 * Holds a parameter's type, index, name prefix and node. The index starts at -1 and the prefix
 * starts as an empty string, not null.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.editor.cfml.parser.generated.SimpleNode;

class ParamInfoForCA {
	public String paramType = null;
	public int paramIndex = -1;
	public String paramNamePrefix = "";
	public SimpleNode paramNode = null;
}
