package com.adobe.editor.sql.share;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SQL keywords that SQL code assist offers and that the SQL model builder recognises.
 */
public class SQLDictionary
{
	/**
	 * Entries must stay upper case, since both lookups upper-case their input; list order is
	 * proposal order.
	 */
	private static final List<String> KEYWORDS = Arrays.asList("ALL", "ALTER", "AND", "AS", "ASC", "AVG",
			"BETWEEN", "BY", "CASE", "CAST", "COUNT", "CREATE", "CROSS", "DELETE", "DESC", "DISTINCT", "DROP",
			"ELSE", "END", "EXISTS", "FROM", "FULL", "GROUP", "HAVING", "IN", "INNER", "INSERT", "INTO", "IS",
			"JOIN", "LEFT", "LIKE", "LIMIT", "MAX", "MIN", "NOT", "NULL", "ON", "OR", "ORDER", "OUTER", "RIGHT",
			"SELECT", "SET", "SUM", "TABLE", "THEN", "TOP", "UNION", "UPDATE", "VALUES", "WHEN", "WHERE");

	private SQLDictionary()
	{
	}

	public static boolean isSQLKeyword(String word)
	{
		return word != null && KEYWORDS.contains(word.toUpperCase());
	}

	/**
	 * The keywords that start with the prefix, ignoring case; all of them for an empty prefix.
	 * Never null.
	 */
	public static List<String> getKeywordProposal(String prefix)
	{
		List<String> result = new ArrayList<>();
		for (String keyword : KEYWORDS)
		{
			// A null prefix throws; "se" yields SELECT and SET.
			if (keyword.startsWith(prefix.toUpperCase()))
				result.add(keyword);
		}
		return result;
	}
}
