package com.adobe.editor.sql.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The token manager as SQLInfoBuilder reads it: SQLInfoBuilder compares these kinds as numbers. */
class SQLTokenKindsTest {

    private static List<Token> lex(String sql) {
        cfmlSQLParserTokenManager tm = new cfmlSQLParserTokenManager(
                new SimpleCharStream(new ByteArrayInputStream(sql.getBytes())));
        List<Token> tokens = new ArrayList<>();
        Token t;
        do {
            t = tm.getNextToken();
            tokens.add(t);
        } while (t.kind != 0);
        return tokens;
    }

    private static int[] kinds(String sql) {
        return lex(sql).stream().mapToInt(t -> t.kind).toArray();
    }

    @Test
    void kindsThatSQLInfoBuilderComparesStayFixed() {
        assertArrayEquals(new int[] {181, 95, 221, 11, 153, 107, 128, 113, 118, 215, 209, 182, 68, 77, 192,
                102, 154, 27, 103, 206, 242, 250, 253, 254, 254, 255, 256, 257, 258, 0},
                kinds("select FROM Where and OR in like insert into values update set delete drop table "
                        + "group order by having union emp_name , = <> != < <= > >="));
    }

    @Test
    void cfmlPartsAndCommentCharactersAreTokensOfTheirOwn() {
        List<Token> tokens = lex("a = #form.id# <cfqueryparam value=\"#x#\">\n-- c /* d */");
        assertEquals("#form.id#", tokens.get(2).image);
        assertEquals("<cfqueryparam value=\"#x#\">", tokens.get(3).image);
        assertArrayEquals(new int[] {242, 253, 231, 232, 249, 249, 242, 251, 247, 242, 247, 251, 0},
                tokens.stream().mapToInt(t -> t.kind).toArray());
        assertEquals(2, tokens.get(4).beginLine);
        assertEquals(1, tokens.get(4).beginColumn);
    }

    @Test
    void lexerNeverThrows() {
        // an open quote, a lone # and characters outside the grammar become OTHER tokens (260)
        assertArrayEquals(new int[] {260, 242, 260, 242, 260, 260, 0}, kinds("'abc #x !\u0001"));
    }
}
