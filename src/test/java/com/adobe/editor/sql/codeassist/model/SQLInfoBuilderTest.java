/*
 * Runs SQLInfoBuilder on one statement of each kind and checks what it records. For SELECT that is
 * fields, aliases, tables, join conditions and WHERE conditions; for INSERT, UPDATE and DELETE it
 * is the key tokens and their positions. build asserts that the text yields exactly one statement.
 * Conditions are compared as their tokens joined by spaces, so a qualified name such as e.dept_id
 * shows up as three tokens.
 */
package com.adobe.editor.sql.codeassist.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.adobe.editor.sql.parser.Token;

/** SQLInfoBuilder as SQLCodeAssistHelper runs it on the SQL text of a query. */
class SQLInfoBuilderTest {

    /**
     * Every test passes a single statement, and any other count fails here before a cast can.
     */
    private static SQLStatementInfo build(String sql) {
        SQLInfoBuilder builder = new SQLInfoBuilder();
        builder.createStatementInfo(sql);
        assertEquals(1, builder.getSQLStatements().size());
        return builder.getSQLStatements().get(0);
    }

    private static String images(List<Token> tokens) {
        return tokens.stream().map(t -> t.image).collect(Collectors.joining(" "));
    }

    /**
     * Each condition is written as its left tokens, the comparator and its right tokens;
     * conditions are joined with "; ".
     */
    private static String conditions(ArrayList<ConditionInfo> conditions) {
        return conditions.stream()
                .map(c -> images(c.lhFieldInfo) + " " + c.comparator.image + " " + images(c.rhFieldInfo))
                .collect(Collectors.joining("; "));
    }

    @Test
    void selectWithAliasesAndJoin() {
        SQLSelectInfo select = (SQLSelectInfo) build("SELECT e.id, e.name AS empName, d.title\n"
                + "FROM employees e INNER JOIN departments d ON e.dept_id = d.id\n"
                + "WHERE e.salary > 1000 AND d.title LIKE 'S%' ORDER BY e.name");
        // The statement types are numbers: 1 for SELECT, 2 for INSERT, 3 for UPDATE and 4 for
        // DELETE.
        assertEquals(1, select.statementType);
        // A field without AS has a null alias, which prints as "null".
        assertEquals("e.id null, e.name empName, d.title null", select.fields.fields.stream()
                .map(f -> f.name + " " + f.alias).collect(Collectors.joining(", ")));
        // A table prints as its name, which is followed here by its alias.
        assertEquals("employees e, departments d", select.tables.tables.stream()
                .map(t -> t + " " + t.alias).collect(Collectors.joining(", ")));
        TableJoinInfo join = select.tables.joins.get(0);
        assertEquals("employees e departments d", join.lhTableNameToken.image + " " + join.lhTableAliasToken.image
                + " " + join.rhTableNameToken.image + " " + join.rhTableAliasToken.image);
        assertEquals("e . dept_id = d . id", conditions(join.conditions));
        assertEquals("e . salary > 1000; d . title LIKE 'S%'", conditions(select.conditions.conditions));
        assertEquals("ORDER", select.otherParts.startToken.image);
        // The WHERE part starts on the third line of the query, and lines count from 1.
        assertEquals(3, select.conditions.startToken.beginLine);
    }

    @Test
    void insert() {
        SQLInsertInfo insert = (SQLInsertInfo) build("INSERT INTO employees (id, name) VALUES (1, 'x')");
        assertEquals(2, insert.statementType);
        assertEquals("employees", insert.tableNameToken.image);
        // Columns count from 1. The "(" of the column list is the 23rd character of "INSERT INTO
        // employees (".
        assertEquals(23, insert.colListStartToken.beginColumn);
        assertEquals("VALUES", insert.valuesToken.image);
        // The "(" after "VALUES " is column 41: the column list ends with ")" at 32 and VALUES
        // takes 34 to 39.
        assertEquals(41, insert.valueListStartToken.beginColumn);
    }

    @Test
    void update() {
        SQLUpdateInfo update = (SQLUpdateInfo) build("UPDATE employees SET salary = 10 WHERE id = #url.id#");
        assertEquals(3, update.statementType);
        assertEquals("employees SET WHERE", update.tableNameToken.image + " " + update.setToken.image + " "
                + update.whereToken.image);
        // #url.id# stays one token on the right of the condition.
        assertEquals("id = #url.id#", conditions(update.conditions.conditions));
    }

    @Test
    void delete() {
        SQLDeleteInfo delete = (SQLDeleteInfo) build("DELETE FROM employees WHERE dept_id IN (1, 2) OR name <> 'a'");
        assertEquals(4, delete.statementType);
        assertEquals("employees", delete.tableNameToken.image);
        // An IN list is kept whole on the right side, parentheses and commas included, and OR
        // separates two conditions just as AND does.
        assertEquals("dept_id IN ( 1 , 2 ); name <> 'a'", conditions(delete.conditions.conditions));
    }

    @Test
    void unfinishedStatementsKeepWhatWasTyped() {
        SQLSelectInfo select = (SQLSelectInfo) build("SELECT * FROM emp WHERE ");
        assertEquals("emp", select.tables.tables.get(0).name);
        // A WHERE with nothing after it leaves the list of conditions null, not empty.
        assertNull(select.conditions.conditions);
        // one EOF token after WHERE: SQLCodeAssistHelper looks for WHERE right before the caret
        SQLDeleteInfo delete = (SQLDeleteInfo) build("DELETE FROM employees WHERE ");
        // The token after WHERE is end of input, kind 0, and nothing follows it.
        assertEquals(0, delete.whereToken.next.kind);
        assertNull(delete.whereToken.next.next);
        // For DROP TABLE, the table name is recorded as tablePrefixToken.
        assertEquals("emp", ((SQLDropInfo) build("DROP TABLE emp")).tablePrefixToken.image);
    }
}
