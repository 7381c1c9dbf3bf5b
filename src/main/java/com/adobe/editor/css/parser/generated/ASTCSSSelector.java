/*
 * Selector node whose constructors forward the id and parser to SimpleNode, and whose jjtAccept
 * dispatches to visit(ASTCSSSelector, Object).
 */
package com.adobe.editor.css.parser.generated;

public
class ASTCSSSelector extends SimpleNode {
  public ASTCSSSelector(int id) {
    super(id);
  }

  public ASTCSSSelector(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
