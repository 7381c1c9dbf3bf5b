/*
 * Url node whose jjtAccept passes this and the data to visit(ASTurl, Object) and returns the
 * result.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTurl extends SimpleNode {
  public ASTurl(int id) {
    super(id);
  }

  public ASTurl(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
