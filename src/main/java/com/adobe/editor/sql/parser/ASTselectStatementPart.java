/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTselectStatementPart and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTselectStatementPart extends SimpleNode {
  public ASTselectStatementPart(int id) {
    super(id);
  }

  public ASTselectStatementPart(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
