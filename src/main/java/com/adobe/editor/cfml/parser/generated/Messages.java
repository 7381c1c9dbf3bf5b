/*
 * Fixed English error texts for the parser, kept as public constants that callers read directly;
 * nothing here loads, formats or localizes them.
 */
package com.adobe.editor.cfml.parser.generated;

public class Messages
{
    /**
     * The numeric suffixes only tell the constants apart; the message text itself says which
     * syntax rule failed.
     */
    public static final String CFMLParser_0 = "Missing token > or />";
    public static final String CFMLParser_1 = "Invalid tag in cftry tag";
    public static final String CFMLParser_2 = "Missing semicolon";
    public static final String CFMLParser_3 = "Missing function body.";
    /**
     * Counterpart of the missing-body message above: inside an interface a function body is
     * rejected rather than required.
     */
    public static final String CFMLParser_4 = "Function cannot have body in the Interface.";
    public static final String CFMLParser_5 = "Local variables must be initialized.";
    public static final String CFMLParser_6 = "Interface can\tonly have functions or comments.";
    public static final String CFMLParser_7 = "Invalid nesting of end tag.";
    public static final String CFMLParser_8 = "Missing keyword.";
    public static final String CFMLParser_9 = "Unsupported complex expression.";
    public static final String CFMLParser_10 = "Invalid identifier.";
    /**
     * The text names ArrayNew as the one function call where a typed declaration is accepted.
     */
    public static final String CFMLParser_11 = "Typed declarations not allowed for functions other than ArrayNew.";
    public static final String CFMLParser_12 = "Default method allowed only in Interface.";
    public static final String CFMLParser_13 = "Interface declaration can'thave final keyword.";
    public static final String CFMLParser_14 = "Interface declaration can'thave abstract keyword.";
}
