/*
 * Tree node for a loop tag that reports "cfloop" as its tag name; all other behaviour comes from
 * ASTcftag.
 */
package com.adobe.editor.cfml.parser.generated;

//<cfloop from=".." to=".." collection=""></cfloop>
public class ASTcfloop extends ASTcftag
{
  public ASTcfloop(int id) {
    super(id);
  }


  public ASTcfloop(CFMLParser p, int id) {
    super(p, id);
  }
  

  public String getTagName() {
    return "cfloop"; //$NON-NLS-1$
  }
  
}
