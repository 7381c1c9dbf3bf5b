/*
 * Single media-query node whose jjtAccept dispatches to visit(ASTmediaQuery, Object) and passes
 * the caller's data through unchanged.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTmediaQuery extends SimpleNode {
  public ASTmediaQuery(int id) {
    super(id);
  }

  public ASTmediaQuery(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
