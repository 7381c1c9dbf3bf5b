/*
 * Property-name node whose constructors defer to SimpleNode, and whose jjtAccept routes to
 * visit(ASTpropertyName, Object) with the caller's data.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTpropertyName extends SimpleNode {
  public ASTpropertyName(int id) {
    super(id);
  }

  public ASTpropertyName(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
