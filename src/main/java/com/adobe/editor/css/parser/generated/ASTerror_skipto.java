/*
 * Error-skip node, named error_skipto in jjtNodeName, whose jjtAccept dispatches to
 * visit(ASTerror_skipto, Object) like the other node types do.
 */
package com.adobe.editor.css.parser.generated;

public
class ASTerror_skipto extends SimpleNode {
  public ASTerror_skipto(int id) {
    super(id);
  }

  public ASTerror_skipto(CSSParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(CSSParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
