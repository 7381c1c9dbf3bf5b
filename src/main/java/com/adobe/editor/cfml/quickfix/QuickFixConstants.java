/*
 * Fixed strings for the ColdFusion quick-fix feature: titles for the create actions, the warning
 * messages that QuickFixUtil joins to the unresolved name, and skeleton text for new component,
 * interface and template files.
 */
package com.adobe.editor.cfml.quickfix;

public class QuickFixConstants {

	public static final String CREATE_NEW_CFM_TITLE = "Create new cfm template";
	/**
	 * Ends in a space, like the other titles and the two "Unresolved" messages, so a name appended
	 * directly after it reads as a separate word; QuickFixUtil builds "Unresolved component " +
	 * name this way.
	 */
	public static final String CREATE_NEW_CFC_TITLE = "Create new coldfusion component ";
	public static final String CREATE_NEW_CFI_TITLE = "Create new coldfusion interface ";
	public static final String CREATE_NEW_FUNCTION_TITLE = "Create new function ";
	public static final String MISSING_CFC_IN_CFINVOKE_MESSAGE = "CFC name used in CFInvoke is missing";
	public static final String MISSING_CFC_IN_CREATE_OBJ_FUNC_MESSAGE = "CFC name used in CreateObject function is missing";
	public static final String MISSING_CFC_IN_CREATE_OBJ_TAG_MESSAGE = "CFC name used in CreateObject tag is missing";
	public static final String MISSING_CFC_IN_EXTENDS_MESSAGE = "CFC name used in extends statement is missing";
	public static final String MISSING_CFC_IN_NEW_MESSAGE = "CFC name used in new operator is missing";
	public static final String MISSING_CFI_IN_IMPLEMENTS_MESSAGE = "Interface name used in implements statement is missing";
	public static final String MISSING_FUNCTION_MESSAGE = "Function name used is missing";
	public static final String MISSING_COMPONENT_MESSAGE = "Unresolved component ";
	public static final String MISSING_INTERFACE_MESSAGE = "Unresolved interface ";
	public static final String MISSING_CFM_IN_CFINCLUDE_MESSAGE = "CFM file name used in include statement is missing";
	
	/**
	 * Joining this, a component name and NEW_CFC_CONTENT_END gives an opening cfcomponent tag with
	 * that name attribute, a blank CRLF line, then the closing tag; the CFI pair builds an
	 * interface the same way.
	 */
	public static final String NEW_CFC_CONTENT_START = "<cfcomponent name = \"";
	public static final String NEW_CFC_CONTENT_END = "\">\r\n\r\n</cfcomponent>";
	public static final String NEW_CFI_CONTENT_START = "<cfinterface name = \"";
	public static final String NEW_CFI_CONTENT_END = "\">\r\n\r\n</cfinterface>";
	public static final String NEW_CFM_INITIAL_CONTENT = "<!--- New cfm --->\r\n";
}
