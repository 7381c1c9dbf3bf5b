/*
 * Selector-list node, and because jjtAccept passes this as ASTCSSSelectorList, Java overload
 * resolution selects the matching visitor method, not the SimpleNode one.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTCSSSelectorList extends SimpleNode {
  public ASTCSSSelectorList(int id) {
    super(id);
  }

  public ASTCSSSelectorList(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
