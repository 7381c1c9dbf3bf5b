/*
 * Media-type node that adds nothing to SimpleNode and dispatches through jjtAccept to
 * visit(ASTmediaType, Object).
 */
package com.adobe.editor.css.parser.generated;

public
class ASTmediaType extends SimpleNode {
  public ASTmediaType(int id) {
    super(id);
  }

  public ASTmediaType(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
