/*
 * Style-declaration node that only stores its id through SimpleNode and routes jjtAccept to
 * visit(ASTCSSStyleDeclaration, Object), returning the visitor's result unchanged.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTCSSStyleDeclaration extends SimpleNode {
  public ASTCSSStyleDeclaration(int id) {
    super(id);
  }

  public ASTCSSStyleDeclaration(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
