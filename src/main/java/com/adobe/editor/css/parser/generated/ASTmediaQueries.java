/*
 * Media-queries node, with jjtAccept routing to visit(ASTmediaQueries, Object), which is a
 * separate overload from the singular visit(ASTmediaQuery, Object).
 */
package com.adobe.editor.css.parser.generated;

public
class ASTmediaQueries extends SimpleNode {
  public ASTmediaQueries(int id) {
    super(id);
  }

  public ASTmediaQueries(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
