/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTstringLiteral and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTstringLiteral extends SimpleNode {
  public ASTstringLiteral(int id) {
    super(id);
  }

  public ASTstringLiteral(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
