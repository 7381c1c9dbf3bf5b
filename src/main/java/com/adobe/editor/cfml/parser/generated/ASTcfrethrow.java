/*
 * Tree node for the rethrow tag that adds only constructors to TagNode.
 */
package com.adobe.editor.cfml.parser.generated;

//<cfrethrow>
public class ASTcfrethrow extends TagNode
{
  public ASTcfrethrow(int id) {
    super(id);
  }


  public ASTcfrethrow(CFMLParser p, int id) {
    super(p, id);
  }


}
