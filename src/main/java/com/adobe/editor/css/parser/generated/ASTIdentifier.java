/*
 * Identifier node whose jjtAccept calls visit(ASTIdentifier, Object) with the caller's data and
 * returns whatever that visitor method produces.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTIdentifier extends SimpleNode {
  public ASTIdentifier(int id) {
    super(id);
  }

  public ASTIdentifier(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
