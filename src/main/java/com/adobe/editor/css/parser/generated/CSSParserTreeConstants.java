/*
 * Numbers every node kind from 0 to 27 and pairs each number with a display name:
 * jjtNodeName[JJTX] gives the name for constant JJTX, so the two lists must stay in the same
 * order. Interface fields are implicitly public static final, so implementing or referencing this
 * interface exposes them as constants.
 */
package com.adobe.editor.css.parser.generated;

public interface CSSParserTreeConstants
{
  /**
   * The values are consecutive starting at 0, which lets each one index jjtNodeName directly, for
   * example JJTMEDIAQUERY = 14 maps to "mediaQuery".
   */
  public int JJTSTART = 0;
  public int JJTCSSDEFINITIONBLOCK = 1;
  public int JJTCSSSTYLEDECLARATION = 2;
  public int JJTCSSSELECTOR = 3;
  public int JJTNAMEVALUESELECTOR = 4;
  public int JJTCSSSELECTORLIST = 5;
  public int JJTIDENTIFIER = 6;
  public int JJTINTEGER = 7;
  public int JJTIMPORTSTMT = 8;
  public int JJTCHARSETSTMT = 9;
  public int JJTLESSVARDELARATION = 10;
  public int JJTOTHERATSTMT = 11;
  public int JJTMEDIASTMT = 12;
  public int JJTMEDIAQUERIES = 13;
  public int JJTMEDIAQUERY = 14;
  public int JJTMEDIAQUERYEXPRESSION = 15;
  public int JJTMEDIATYPE = 16;
  public int JJTPROPERTYNAME = 17;
  public int JJTPROPERTYVALUES = 18;
  public int JJTPROPERTYVALUE = 19;
  public int JJTFUNCTIONCALL = 20;
  public int JJTFUNCTIONARG = 21;
  public int JJTCOLORVALUE = 22;
  public int JJTARGUMENTINITIALIZER = 23;
  public int JJTFLOATNUMBER = 24;
  public int JJTURL = 25;
  public int JJTSTRING = 26;
  /**
   * As the highest value, 27 requires jjtNodeName to hold 28 entries, which it does.
   */
  public int JJTERROR_SKIPTO = 27;


  /**
   * The trailing comma after "error_skipto" is legal Java and adds no element, so the array length
   * stays 28 and the last valid index is JJTERROR_SKIPTO.
   */
  public String[] jjtNodeName = {
    "Start",
    "CSSDefinitionBlock",
    "CSSStyleDeclaration",
    "CSSSelector",
    "NameValueSelector",
    "CSSSelectorList",
    "Identifier",
    "Integer",
    "importStmt",
    "charSetStmt",
    "lessVarDelaration",
    "otherAtStmt",
    "mediaStmt",
    "mediaQueries",
    "mediaQuery",
    "mediaQueryExpression",
    "mediaType",
    "propertyName",
    "propertyValues",
    "propertyValue",
    "functionCall",
    "functionArg",
    "colorValue",
    "argumentInitializer",
    "floatNumber",
    "url",
    "String",
    "error_skipto",
  };
}
