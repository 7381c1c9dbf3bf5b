/*
 * Parse-tree node for a WHERE clause; jjtAccept passes it and the caller's data to the visitor's
 * ASTwhereClause overload.
 */
package com.adobe.editor.sql.parser;

public class ASTwhereClause extends SimpleNode {

	public ASTwhereClause(int id)
	{
		super(id);
	}

	public ASTwhereClause(cfmlSQLParser p, int id)
	{
		super(p, id);
	}


	/** Accept the visitor. **/
	public Object jjtAccept(cfmlSQLParserVisitor visitor, Object data)
	{
		return visitor.visit(this, data);
	}
}
