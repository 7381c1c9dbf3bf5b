/*
 * String-value node whose jjtAccept hands this to the visitor so visit(ASTString, Object) handles
 * it and supplies the return value.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTString extends SimpleNode {
  public ASTString(int id) {
    super(id);
  }

  public ASTString(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
