/*
 * Name-value selector node whose two constructors pass the id, and optionally the parser, straight
 * to SimpleNode, while jjtAccept calls visit(ASTNameValueSelector, Object).
 */
package com.adobe.editor.css.parser.generated;

public
class ASTNameValueSelector extends SimpleNode {
  public ASTNameValueSelector(int id) {
    super(id);
  }

  public ASTNameValueSelector(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
