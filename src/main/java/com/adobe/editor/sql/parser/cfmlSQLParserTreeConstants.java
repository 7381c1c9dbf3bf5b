/*
 * Maps parse-tree node kinds to integer ids and back to display names: each JJT constant is the
 * index of its name in jjtNodeName.
 */
package com.adobe.editor.sql.parser;

public interface cfmlSQLParserTreeConstants
{

	/**
	 * Ids run from 0 to 43 without gaps, so they can index jjtNodeName directly.
	 */
	int JJTSQLSTATEMENT=0;
	int JJTSELECTSTATEMENT=1;
	int JJTSELECTEXPR=2;
	int JJTSELECTSTATEMENTPART=3;
	int JJTORDERBYLIST=4;
	int JJTORDERBYCOLUMN=5;
	int JJTUPDATESTATEMENT=6;
	int JJTUPDATESETSTATEMENT=7;
	int JJTDELETESTATEMENT=8;
	int JJTCOLUMNNAMES=9;
	int JJTCOLUMNNAME=10;
	int JJTSIMPLECOLUMN=11;
	int JJTEXPRESSION=12;
	int JJTSTRINGEXPR=13;
	int JJTSTRINGTERM=14;
	int JJTSTRINGLITERAL=15;
	int JJTDATEEXPR=16;
	int JJTCOLUMNREF=17;
	int JJTFROMCLAUSE=18;
	int JJTTABLELIST=19;
	int JJTTABLENAME=20;
	int JJTWHERECLAUSE=21;
	int JJTCONDITIONEXPR=22;
	int JJTHAVINGCLAUSE=23;
	int JJTCONDITIONTERM=24;
	int JJTCONDITIONFACTOR=25;
	int JJTCONDITIONTEST=26;
	int JJTCONDITIONPRIMARY=27;
	int JJTSIMPLECONDITION=28;
	int JJTLIKECONDITION=29;
	int JJTNULLCONDITION=30;
	int JJTBETWEENCONDITION=31;
	int JJTINCONDITION=32;
	int JJTCOMPARISONCONDITION=33;
	int JJTCOMPARISONOPERATOR=34;
	int JJTGROUPCLAUSE=35;
	int JJTEXPRESSIONLIST=36;
	int JJTIDENTIFIER=37;
	int JJTNUMERICEXPR=38;
	int JJTNUMERICTERM=39;
	int JJTNUMERICFACTOR=40;
	int JJTNUMERICPRIMARY=41;
	int JJTCASTTYPEIDENTIFIER=42;
	/**
	 * A new node kind would take the next id, 44, with its name appended at the end of
	 * jjtNodeName.
	 */
	int JJTAGGREGATEFUNC=43;

	/**
	 * Order must follow the ids above: jjtNodeName[JJTWHERECLAUSE] is jjtNodeName[21], which is
	 * "whereClause". Inserting a name without shifting the constants would mislabel every later
	 * node.
	 */
	String[] jjtNodeName = {
		"sqlStatement",
		"selectStatement",
		"selectExpr",
		"selectStatementPart",
		"orderByList",
		"orderByColumn",
		"updateStatement",
		"updateSetStatement",
		"deleteStatement",
		"columnNames",
		"columnName",
		"simpleColumn",
		"expression",
		"stringExpr",
		"stringTerm",
		"stringLiteral",
		"dateExpr",
		"columnRef",
		"fromClause",
		"tableList",
		"tableName",
		"whereClause",
		"conditionExpr",
		"havingClause",
		"conditionTerm",
		"conditionFactor",
		"conditionTest",
		"conditionPrimary",
		"simpleCondition",
		"likeCondition",
		"nullCondition",
		"betweenCondition",
		"inCondition",
		"comparisonCondition",
		"comparisonOperator",
		"groupClause",
		"expressionList",
		"identifier",
		"numericExpr",
		"numericTerm",
		"numericFactor",
		"numericPrimary",
		"castTypeIdentifier",
		"aggregateFunc",
	};
}
