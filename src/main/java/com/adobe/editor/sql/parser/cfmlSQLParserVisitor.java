/*
 * Declares one visit overload per parse-tree node class, so a tree walk is double dispatch: a
 * node's jjtAccept calls visitor.visit(this, data), and Java picks the overload from the static
 * type of this. The data argument and the Object result let an implementation carry state through
 * the walk and return whatever it builds. The overloads after the first follow the same order as
 * the node kinds in cfmlSQLParserTreeConstants.
 */
package com.adobe.editor.sql.parser;

public interface cfmlSQLParserVisitor
{
  /**
   * Chosen whenever the node passed has the static type SimpleNode rather than one of the AST
   * subclasses below, so it serves as the general case.
   */
  Object visit(SimpleNode node, Object data);
  Object visit(ASTsqlStatement node, Object data);
  Object visit(ASTselectStatement node, Object data);
  Object visit(ASTselectExpr node, Object data);
  Object visit(ASTselectStatementPart node, Object data);
  Object visit(ASTorderByList node, Object data);
  Object visit(ASTorderByColumn node, Object data);
  Object visit(ASTupdateStatement node, Object data);
  Object visit(ASTupdateSetStatement node, Object data);
  Object visit(ASTdeleteStatement node, Object data);
  Object visit(ASTcolumnNames node, Object data);
  Object visit(ASTcolumnName node, Object data);
  Object visit(ASTsimpleColumn node, Object data);
  Object visit(ASTexpression node, Object data);
  Object visit(ASTstringExpr node, Object data);
  Object visit(ASTstringTerm node, Object data);
  Object visit(ASTstringLiteral node, Object data);
  Object visit(ASTdateExpr node, Object data);
  Object visit(ASTcolumnRef node, Object data);
  Object visit(ASTfromClause node, Object data);
  Object visit(ASTtableList node, Object data);
  Object visit(ASTtableName node, Object data);
  /**
   * Reached from ASTwhereClause.jjtAccept, where this is statically ASTwhereClause; any class
   * implementing this interface must supply a body for every overload listed here.
   */
  Object visit(ASTwhereClause node, Object data);
  Object visit(ASTconditionExpr node, Object data);
  Object visit(ASThavingClause node, Object data);
  Object visit(ASTconditionTerm node, Object data);
  Object visit(ASTconditionFactor node, Object data);
  Object visit(ASTconditionTest node, Object data);
  Object visit(ASTconditionPrimary node, Object data);
  Object visit(ASTsimpleCondition node, Object data);
  Object visit(ASTlikeCondition node, Object data);
  Object visit(ASTnullCondition node, Object data);
  Object visit(ASTbetweenCondition node, Object data);
  Object visit(ASTinCondition node, Object data);
  Object visit(ASTcomparisonCondition node, Object data);
  Object visit(ASTcomparisonOperator node, Object data);
  Object visit(ASTgroupClause node, Object data);
  Object visit(ASTexpressionList node, Object data);
  Object visit(ASTidentifier node, Object data);
  Object visit(ASTnumericExpr node, Object data);
  Object visit(ASTnumericTerm node, Object data);
  Object visit(ASTnumericFactor node, Object data);
  Object visit(ASTnumericPrimary node, Object data);
  Object visit(ASTcastTypeIdentifier node, Object data);
  Object visit(ASTaggregateFunc node, Object data);
}
