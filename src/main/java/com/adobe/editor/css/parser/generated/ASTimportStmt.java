/*
 * Import-statement node whose jjtAccept hands itself to visit(ASTimportStmt, Object) and returns
 * whatever the visitor gives back.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTimportStmt extends SimpleNode {
  public ASTimportStmt(int id) {
    super(id);
  }

  public ASTimportStmt(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
