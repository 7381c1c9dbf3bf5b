/*
 * Property-values node whose jjtAccept dispatches to visit(ASTpropertyValues, Object), with the
 * visitor's result returned as is.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTpropertyValues extends SimpleNode {
  public ASTpropertyValues(int id) {
    super(id);
  }

  public ASTpropertyValues(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
