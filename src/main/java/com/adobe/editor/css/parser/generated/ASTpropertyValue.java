/*
 * Single property-value node whose jjtAccept selects visit(ASTpropertyValue, Object), which is
 * distinct from the plural ASTpropertyValues overload.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTpropertyValue extends SimpleNode {
  public ASTpropertyValue(int id) {
    super(id);
  }

  public ASTpropertyValue(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
