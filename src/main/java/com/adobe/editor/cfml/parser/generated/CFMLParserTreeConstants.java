/*
 * Node-type ids 0 to 33, with jjtNodeName as a parallel array whose index equals the id. For
 * example, JJTCFFUNCTION = 20 reads "cffunction", and JJTSTART = 30 reads "start".
 */
package com.adobe.editor.cfml.parser.generated;

public interface CFMLParserTreeConstants
{
  public int JJTPCDATA = 0;
  public int JJTCFTAG = 1;
  public int JJTVOID = 2;
  public int JJTCFSCRIPTSTATEMENT = 3;
  public int JJTCFSCRIPT = 4;
  public int JJTRETURNSTATEMENT = 5;
  public int JJTVARIABLEDEFINITION = 6;
  public int JJTSTRUCTINITIALIZER = 7;
  public int JJTEVALCFOUTPUT = 8;
  public int JJTCFBREAK = 9;
  public int JJTCFCONTINUE = 10;
  public int JJTCFLOOP = 11;
  public int JJTCFTRY = 12;
  public int JJTCFFINALLY = 13;
  public int JJTELIDEDTEXT = 14;
  public int JJTCFCATCH = 15;
  public int JJTCFRETHROW = 16;
  public int JJTCFIMPORT = 17;
  public int JJTCFSWITCH = 18;
  public int JJTPARAMETERDEFINITION = 19;
  public int JJTCFFUNCTION = 20;
  public int JJTCFCASE = 21;
  public int JJTEXPRLIST = 22;
  public int JJTTAGATTRIBUTE = 23;
  public int JJTCFARGUMENT = 24;
  public int JJTCFPROPERTY = 25;
  public int JJTCFCOMPONENT = 26;
  public int JJTCFSCRIPTCOMPONENT = 27;
  public int JJTCOMPONENT = 28;
  public int JJTCFINTERFACE = 29;
  public int JJTSTART = 30;
  public int JJTOPERATOR = 31;
  public int JJTLITERAL = 32;
  public int JJTFUNCPARAMS = 33;

  /**
   * Position must match each id above. Inserting or reordering an entry without changing the ids
   * shifts every later name, so id 20 would no longer read "cffunction".
   */
  public String[] jjtNodeName = {
    "pcdata",
    "cftag",
    "void",
    "cfscriptStatement",
    "cfscript",
    "returnStatement",
    "variableDefinition",
    "StructInitializer",
    "evalcfoutput",
    "cfbreak",
    "cfcontinue",
    "cfloop",
    "cftry",
    "cffinally",
    "elidedText",
    "cfcatch",
    "cfrethrow",
    "cfimport",
    "cfswitch",
    "parameterDefinition",
    "cffunction",
    "cfcase",
    "exprlist",
    "tagAttribute",
    "cfargument",
    "cfproperty",
    "cfcomponent",
    "cfscriptComponent",
    "component",
    "cfinterface",
    "start",
    "operator",
    "literal",
    "funcparams",
  };
}
