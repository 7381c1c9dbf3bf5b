package com.adobe.editor.cfml.parser.generated;

/**
 * Token literal values and constants.
 */
public interface CFMLParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int STAGO = 1;
  /** RegularExpression Id. */
  int ETAGO = 2;
  /** RegularExpression Id. */
  int EXTAGC = 3;
  /** RegularExpression Id. */
  int EXTAGCEMPTY = 4;
  /** RegularExpression Id. */
  int END_CFSCRIPT = 5;
  /** RegularExpression Id. */
  int COMPONENT = 6;
  /** RegularExpression Id. */
  int INTERFACE = 7;
  /** RegularExpression Id. */
  int PCDATA = 8;
  /** RegularExpression Id. */
  int PCDATA_NEWLINE = 9;
  /** RegularExpression Id. */
  int HASHMARK = 10;
  /** RegularExpression Id. */
  int ESCAPED_HASHMARK = 11;
  /** RegularExpression Id. */
  int CFML_COMMENT_START = 12;
  /** RegularExpression Id. */
  int CFML_COMMENT_END = 13;
  /** RegularExpression Id. */
  int CLOSURE_OPEN_BRACE = 15;
  /** RegularExpression Id. */
  int CLOSURE_CLOSE_BRACE = 16;
  /** RegularExpression Id. */
  int JAVA_OPEN_BRACE = 18;
  /** RegularExpression Id. */
  int JAVA_CLOSE_BRACE = 19;
  /** RegularExpression Id. */
  int JAVA_DOUBLE_QUOTE = 20;
  /** RegularExpression Id. */
  int CFIF = 22;
  /** RegularExpression Id. */
  int CFELSEIF = 23;
  /** RegularExpression Id. */
  int CFSET = 24;
  /** RegularExpression Id. */
  int CFRETURN = 25;
  /** RegularExpression Id. */
  int CFELSE = 26;
  /** RegularExpression Id. */
  int CFLOOP = 27;
  /** RegularExpression Id. */
  int CFBREAK = 28;
  /** RegularExpression Id. */
  int CFCONTINUE = 29;
  /** RegularExpression Id. */
  int CFTRY = 30;
  /** RegularExpression Id. */
  int CFCATCH = 31;
  /** RegularExpression Id. */
  int CFFINALLY = 32;
  /** RegularExpression Id. */
  int CFRETHROW = 33;
  /** RegularExpression Id. */
  int CFIMPORT = 34;
  /** RegularExpression Id. */
  int CFARGUMENT = 35;
  /** RegularExpression Id. */
  int CFFUNCTION = 36;
  /** RegularExpression Id. */
  int CFCOMPONENT = 37;
  /** RegularExpression Id. */
  int CFPROPERTY = 38;
  /** RegularExpression Id. */
  int CFSWITCH = 39;
  /** RegularExpression Id. */
  int CFINTERFACE = 40;
  /** RegularExpression Id. */
  int CFCASE = 41;
  /** RegularExpression Id. */
  int CFDEFAULTCASE = 42;
  /** RegularExpression Id. */
  int CFPROCESSINGDIRECTIVE = 43;
  /** RegularExpression Id. */
  int CFBODYTAG = 44;
  /** RegularExpression Id. */
  int CFSCRIPT_STMT = 45;
  /** RegularExpression Id. */
  int CFTAG = 46;
  /** RegularExpression Id. */
  int MISC_HTML_ELEMENT = 47;
  /** RegularExpression Id. */
  int EX_CFSCRIPT_TAGC = 48;
  /** RegularExpression Id. */
  int TagAttrName = 49;
  /** RegularExpression Id. */
  int TagAttrEquals = 50;
  /** RegularExpression Id. */
  int BogusOctothorpe = 51;
  /** RegularExpression Id. */
  int TagAttrOther = 52;
  /** RegularExpression Id. */
  int TagAttrHash = 53;
  /** RegularExpression Id. */
  int TagAttrDoubleQuote = 54;
  /** RegularExpression Id. */
  int TagAttrSingleQuote = 55;
  /** RegularExpression Id. */
  int StartDoubleQuoteStringLiteral = 56;
  /** RegularExpression Id. */
  int StartSingleQuoteStringLiteral = 57;
  /** RegularExpression Id. */
  int CFS_SINGLE_LINE_COMMENT_START = 58;
  /** RegularExpression Id. */
  int CFS_FORMAL_COMMENT_START = 59;
  /** RegularExpression Id. */
  int CFS_MULTI_LINE_COMMENT_START = 60;
  /** RegularExpression Id. */
  int SINGLE_LINE_COMMENT = 61;
  /** RegularExpression Id. */
  int FORMAL_COMMENT = 63;
  /** RegularExpression Id. */
  int SINGLE_LINE_COMMENT_CLOSURE = 69;
  /** RegularExpression Id. */
  int FORMAL_COMMENT_CLOSURE = 70;
  /** RegularExpression Id. */
  int MULTI_LINE_COMMENT_CLOSURE = 71;
  /** RegularExpression Id. */
  int COMP_CFSCRIT_STAGO = 72;
  /** RegularExpression Id. */
  int COMP_CFSCRIPT = 73;
  /** RegularExpression Id. */
  int COMP_CFSCRIPT_ETAGO = 74;
  /** RegularExpression Id. */
  int COMP_CFSCRIT_END_CFSCRIPT = 75;
  /** RegularExpression Id. */
  int OPEN_BRACE = 76;
  /** RegularExpression Id. */
  int CLOSE_BRACE = 77;
  /** RegularExpression Id. */
  int LT_OP = 78;
  /** RegularExpression Id. */
  int LTE_OP = 79;
  /** RegularExpression Id. */
  int GT_OP = 80;
  /** RegularExpression Id. */
  int GTE_OP = 81;
  /** RegularExpression Id. */
  int ELSE_STMT = 82;
  /** RegularExpression Id. */
  int IF_STMT = 83;
  /** RegularExpression Id. */
  int FOR_STMT = 84;
  /** RegularExpression Id. */
  int WHILE_STMT = 85;
  /** RegularExpression Id. */
  int DO_STMT = 86;
  /** RegularExpression Id. */
  int SWITCH_STMT = 87;
  /** RegularExpression Id. */
  int BREAK_STMT = 88;
  /** RegularExpression Id. */
  int CONTINUE_STMT = 89;
  /** RegularExpression Id. */
  int IMPORT_STMT = 90;
  /** RegularExpression Id. */
  int CFIMPORT_STMT = 91;
  /** RegularExpression Id. */
  int CASE_SUBSTMT = 92;
  /** RegularExpression Id. */
  int DEFAULT_SUBSTMT = 93;
  /** RegularExpression Id. */
  int PROCESSINGDIRECTIVE_STMT = 94;
  /** RegularExpression Id. */
  int IN = 95;
  /** RegularExpression Id. */
  int FINALLY = 96;
  /** RegularExpression Id. */
  int RETURN = 97;
  /** RegularExpression Id. */
  int TRY_STMT = 98;
  /** RegularExpression Id. */
  int CATCH_STMT = 99;
  /** RegularExpression Id. */
  int NULL = 100;
  /** RegularExpression Id. */
  int IMP = 101;
  /** RegularExpression Id. */
  int EQV = 102;
  /** RegularExpression Id. */
  int XOR = 103;
  /** RegularExpression Id. */
  int OR = 104;
  /** RegularExpression Id. */
  int AND = 105;
  /** RegularExpression Id. */
  int NOT = 106;
  /** RegularExpression Id. */
  int EQ = 107;
  /** RegularExpression Id. */
  int NEQ = 108;
  /** RegularExpression Id. */
  int EQ_STRICT_OP = 109;
  /** RegularExpression Id. */
  int NEQ_STRICT_OP = 110;
  /** RegularExpression Id. */
  int EQ_OP = 111;
  /** RegularExpression Id. */
  int NEQ_OP = 112;
  /** RegularExpression Id. */
  int LT = 113;
  /** RegularExpression Id. */
  int LTE = 114;
  /** RegularExpression Id. */
  int GT = 115;
  /** RegularExpression Id. */
  int GTE = 116;
  /** RegularExpression Id. */
  int CONTAINS = 117;
  /** RegularExpression Id. */
  int DOES_NOT_CONTAIN = 118;
  /** RegularExpression Id. */
  int CONCAT = 119;
  /** RegularExpression Id. */
  int ADD = 120;
  /** RegularExpression Id. */
  int SUBTRACT = 121;
  /** RegularExpression Id. */
  int CARET = 122;
  /** RegularExpression Id. */
  int MOD = 123;
  /** RegularExpression Id. */
  int INT_DIV = 124;
  /** RegularExpression Id. */
  int MULTIPLY = 125;
  /** RegularExpression Id. */
  int DIVIDE = 126;
  /** RegularExpression Id. */
  int TRUE = 127;
  /** RegularExpression Id. */
  int FALSE = 128;
  /** RegularExpression Id. */
  int DOT = 129;
  /** RegularExpression Id. */
  int LEFT_BRACKET = 130;
  /** RegularExpression Id. */
  int RIGHT_BRACKET = 131;
  /** RegularExpression Id. */
  int COMMA = 132;
  /** RegularExpression Id. */
  int SEMICOLON = 133;
  /** RegularExpression Id. */
  int HOOK = 134;
  /** RegularExpression Id. */
  int COLON = 135;
  /** RegularExpression Id. */
  int ASSIGN = 136;
  /** RegularExpression Id. */
  int MULT_ASSIGN = 137;
  /** RegularExpression Id. */
  int DIV_ASSIGN = 138;
  /** RegularExpression Id. */
  int PLUS_ASSIGN = 139;
  /** RegularExpression Id. */
  int MINUS_ASSIGN = 140;
  /** RegularExpression Id. */
  int CONCAT_ASSIGN = 141;
  /** RegularExpression Id. */
  int MOD_ASSIGN = 142;
  /** RegularExpression Id. */
  int INCREMENT = 143;
  /** RegularExpression Id. */
  int DECREMENT = 144;
  /** RegularExpression Id. */
  int ARROW = 145;
  /** RegularExpression Id. */
  int FINAL = 146;
  /** RegularExpression Id. */
  int ABSTRACT = 147;
  /** RegularExpression Id. */
  int PARAMETEREXISTS = 148;
  /** RegularExpression Id. */
  int PRESERVESINGLEQUOTES = 149;
  /** RegularExpression Id. */
  int QUOTEDVALUELIST = 150;
  /** RegularExpression Id. */
  int VALUELIST = 151;
  /** RegularExpression Id. */
  int FUNCTION = 152;
  /** RegularExpression Id. */
  int CLIENTSETTINGS = 153;
  /** RegularExpression Id. */
  int INTEGER = 154;
  /** RegularExpression Id. */
  int DOUBLE = 155;
  /** RegularExpression Id. */
  int Variable = 156;
  /** RegularExpression Id. */
  int Whitespace = 157;
  /** RegularExpression Id. */
  int AnyWS = 158;
  /** RegularExpression Id. */
  int SomeWS = 159;
  /** RegularExpression Id. */
  int EscapedHashMark = 160;
  /** RegularExpression Id. */
  int LiveHashMark = 161;
  /** RegularExpression Id. */
  int HASH = 162;
  /** RegularExpression Id. */
  int CRLF = 163;
  /** RegularExpression Id. */
  int CR = 164;
  /** RegularExpression Id. */
  int LF = 165;
  /** RegularExpression Id. */
  int OPEN_PARENTHESIS = 166;
  /** RegularExpression Id. */
  int CLOSE_PARENTHESIS = 167;
  /** RegularExpression Id. */
  int EndDoubleQuoteString = 168;
  /** RegularExpression Id. */
  int DoubleQuoteString = 169;
  /** RegularExpression Id. */
  int DoubleQuoteEscape = 170;
  /** RegularExpression Id. */
  int EndSingleQuoteString = 171;
  /** RegularExpression Id. */
  int SingleQuoteString = 172;
  /** RegularExpression Id. */
  int SingleQuoteEscape = 173;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int TAG = 1;
  /** Lexical state. */
  int CFEXPR = 2;
  /** Lexical state. */
  int TagAttributeState = 3;
  /** Lexical state. */
  int CFSCRIPT = 4;
  /** Lexical state. */
  int COMPONENT_CFSCRIPT = 5;
  /** Lexical state. */
  int WITHIN_CFML_COMMENT = 6;
  /** Lexical state. */
  int WITHIN_CLOSURE_TAG = 7;
  /** Lexical state. */
  int WITHIN_JAVA_FUNCTION = 8;
  /** Lexical state. */
  int TagAttributeValueState = 9;
  /** Lexical state. */
  int CFSCRIPT_TAG = 10;
  /** Lexical state. */
  int IN_SINGLE_LINE_COMMENT = 11;
  /** Lexical state. */
  int IN_FORMAL_COMMENT = 12;
  /** Lexical state. */
  int IN_MULTI_LINE_COMMENT = 13;
  /** Lexical state. */
  int IN_CLOSURE_SINGLE_LINE_COMMENT = 14;
  /** Lexical state. */
  int IN_CLOSURE_FORMAL_COMMENT = 15;
  /** Lexical state. */
  int IN_CLOSURE_MULTI_LINE_COMMENT = 16;
  /** Lexical state. */
  int DoubleQuoteStringState = 17;
  /** Lexical state. */
  int SingleQuoteStringState = 18;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\"<\"",
    "<ETAGO>",
    "\">\"",
    "<EXTAGCEMPTY>",
    "<END_CFSCRIPT>",
    "\"component\"",
    "\"interface\"",
    "<PCDATA>",
    "<PCDATA_NEWLINE>",
    "\"#\"",
    "\"##\"",
    "\"<!---\"",
    "\"--->\"",
    "<token of kind 14>",
    "\"{\"",
    "\"}\"",
    "<token of kind 17>",
    "\"{\"",
    "\"}\"",
    "\"\\\"\"",
    "<token of kind 21>",
    "\"cfif\"",
    "\"cfelseif\"",
    "\"cfset\"",
    "\"cfreturn\"",
    "\"cfelse\"",
    "\"cfloop\"",
    "\"cfbreak\"",
    "\"cfcontinue\"",
    "\"cftry\"",
    "\"cfcatch\"",
    "\"cffinally\"",
    "\"cfrethrow\"",
    "\"cfimport\"",
    "\"cfargument\"",
    "\"cffunction\"",
    "\"cfcomponent\"",
    "\"cfproperty\"",
    "\"cfswitch\"",
    "\"cfinterface\"",
    "\"cfcase\"",
    "\"cfdefaultcase\"",
    "\"cfprocessingdirective\"",
    "<CFBODYTAG>",
    "\"cfscript\"",
    "<CFTAG>",
    "<MISC_HTML_ELEMENT>",
    "\">\"",
    "<TagAttrName>",
    "\"=\"",
    "\"#\"",
    "<TagAttrOther>",
    "\"#\"",
    "\"\\\"\"",
    "\"\\'\"",
    "\"\\\"\"",
    "\"\\'\"",
    "\"//\"",
    "<CFS_FORMAL_COMMENT_START>",
    "\"/*\"",
    "<SINGLE_LINE_COMMENT>",
    "<token of kind 62>",
    "\"*/\"",
    "<token of kind 64>",
    "<token of kind 65>",
    "\"//\"",
    "<token of kind 67>",
    "\"/*\"",
    "<SINGLE_LINE_COMMENT_CLOSURE>",
    "\"*/\"",
    "\"*/\"",
    "\"<\"",
    "\"CFSCRIPT\"",
    "\">\"",
    "<COMP_CFSCRIT_END_CFSCRIPT>",
    "\"{\"",
    "\"}\"",
    "\"<\"",
    "\"<=\"",
    "\">\"",
    "\">=\"",
    "\"ELSE\"",
    "\"IF\"",
    "\"FOR\"",
    "\"WHILE\"",
    "\"DO\"",
    "\"SWITCH\"",
    "\"BREAK\"",
    "\"CONTINUE\"",
    "\"IMPORT\"",
    "\"CFIMPORT\"",
    "\"CASE\"",
    "\"DEFAULT\"",
    "\"PAGEENCODING\"",
    "\"IN\"",
    "\"FINALLY\"",
    "\"RETURN\"",
    "\"TRY\"",
    "\"CATCH\"",
    "\"NULL\"",
    "\"IMP\"",
    "\"EQV\"",
    "\"XOR\"",
    "<OR>",
    "<AND>",
    "<NOT>",
    "<EQ>",
    "<NEQ>",
    "\"===\"",
    "\"!==\"",
    "\"==\"",
    "\"!=\"",
    "<LT>",
    "<LTE>",
    "<GT>",
    "<GTE>",
    "\"CONTAINS\"",
    "<DOES_NOT_CONTAIN>",
    "\"&\"",
    "\"+\"",
    "\"-\"",
    "\"^\"",
    "<MOD>",
    "\"\\\\\"",
    "\"*\"",
    "\"/\"",
    "\"TRUE\"",
    "\"FALSE\"",
    "\".\"",
    "\"[\"",
    "\"]\"",
    "\",\"",
    "\";\"",
    "\"?\"",
    "\":\"",
    "\"=\"",
    "\"*=\"",
    "\"/=\"",
    "\"+=\"",
    "\"-=\"",
    "\"&=\"",
    "\"%=\"",
    "\"++\"",
    "\"--\"",
    "\"=>\"",
    "\"final\"",
    "\"abstract\"",
    "\"PARAMETEREXISTS\"",
    "\"PRESERVESINGLEQUOTES\"",
    "\"QUOTEDVALUELIST\"",
    "\"VALUELIST\"",
    "\"FUNCTION\"",
    "\"CLIENTSETTINGS\"",
    "<INTEGER>",
    "<DOUBLE>",
    "<Variable>",
    "<Whitespace>",
    "<AnyWS>",
    "<SomeWS>",
    "\"##\"",
    "\"#\"",
    "\"#\"",
    "\"\\r\\n\"",
    "\"\\r\"",
    "\"\\n\"",
    "\"(\"",
    "\")\"",
    "\"\\\"\"",
    "<DoubleQuoteString>",
    "\"\\\"\\\"\"",
    "\"\\\'\"",
    "<SingleQuoteString>",
    "\"\\\'\\\'\"",
  };

}
