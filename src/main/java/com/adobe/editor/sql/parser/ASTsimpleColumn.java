/*
 * SimpleNode subclass; jjtAccept passes itself and data to the visitor's visit overload for
 * ASTsimpleColumn and returns its result.
 */
package com.adobe.editor.sql.parser;

public class ASTsimpleColumn extends SimpleNode {
  public ASTsimpleColumn(int id) {
    super(id);
  }

  public ASTsimpleColumn(cfmlSQLParser p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }
}
