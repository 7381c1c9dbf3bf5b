/*
 * Node whose spelling lessVarDelaration must match the visitor overload and the jjtNodeName entry,
 * and whose jjtAccept calls visit(ASTlessVarDelaration, Object).
 */
package com.adobe.editor.css.parser.generated;

public
class ASTlessVarDelaration extends SimpleNode {
  public ASTlessVarDelaration(int id) {
    super(id);
  }

  public ASTlessVarDelaration(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
