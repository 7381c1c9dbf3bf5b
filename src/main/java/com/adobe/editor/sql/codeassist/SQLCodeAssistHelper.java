/*
 * Computes SQL completion proposals for the caret position in a query, and separately lists the
 * result column names of a SELECT. The parsed statement info is built once and cached on the
 * context. The statement enclosing the caret is then picked, and a handler for its type (SELECT,
 * INSERT, UPDATE, DELETE or DROP) uses token positions to decide whether table or field names fit
 * at the caret. Table and field names come from the context's database info provider for the
 * selected server and data source, filtered case-insensitively by the word before the caret. If
 * that statement yields nothing, every parsed statement is tried, and SQL keywords are the last
 * fallback.
 */
package com.adobe.editor.sql.codeassist;

import com.adobe.coldfusion.db.Field;
import com.adobe.coldfusion.db.IDatabaseInfoProvider;
import com.adobe.coldfusion.db.SQLCodeAssistContext;
import com.adobe.coldfusion.db.Table;
import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.sql.codeassist.model.ConditionInfo;
import com.adobe.editor.sql.codeassist.model.FieldInfo;
import com.adobe.editor.sql.codeassist.model.SQLConditions;
import com.adobe.editor.sql.codeassist.model.SQLDeleteInfo;
import com.adobe.editor.sql.codeassist.model.SQLDropInfo;
import com.adobe.editor.sql.codeassist.model.SQLFields;
import com.adobe.editor.sql.codeassist.model.SQLInfoBuilder;
import com.adobe.editor.sql.codeassist.model.SQLInsertInfo;
import com.adobe.editor.sql.codeassist.model.SQLPart;
import com.adobe.editor.sql.codeassist.model.SQLSelectInfo;
import com.adobe.editor.sql.codeassist.model.SQLStatementInfo;
import com.adobe.editor.sql.codeassist.model.SQLTables;
import com.adobe.editor.sql.codeassist.model.SQLUpdateInfo;
import com.adobe.editor.sql.codeassist.model.TableInfo;
import com.adobe.editor.sql.codeassist.model.TableJoinInfo;
import com.adobe.editor.sql.parser.Token;
import com.adobe.editor.sql.share.SQLDictionary;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class SQLCodeAssistHelper {

	/**
	 * The parse is stored in context.sqlInfoBuilder on the first call and reused afterwards, so a
	 * docText changed on the same context is not re-parsed while that field is set. The result is
	 * a sorted array with adjacent duplicates removed.
	 */
	public static ICompletionProposal[] getSQLCodeAssitProposals(SQLCodeAssistContext context) {
		if (context.sqlInfoBuilder == null) {
			SQLInfoBuilder sqlBuilder = new SQLInfoBuilder();
			sqlBuilder.createStatementInfo(context.docText);
			context.sqlInfoBuilder = sqlBuilder;
		}

		SQLStatementInfo stmtAtOffset = getSQLStatementAtOffset(context);
		ArrayList<SQLCompletionProposal> proposals = null;

		proposals = getProposalsForSQLStatement(context, stmtAtOffset);


		// guessProposals runs when the caret's statement gave either null or an empty list. It
		// returns null or a non-empty list, so the null check below decides between real proposals
		// and keywords.
		if ( (proposals == null || proposals.size() == 0)) {
			proposals = guessProposals(context);
		}
		
		if (proposals != null) {
			// Sorting puts equal proposals next to each other, and the loop below depends on that:
			// it keeps a proposal only when it compares unequal to the last kept one. Example:
			// sorted [a, a, b] keeps [a, b].
			Collections.sort(proposals);
			//weed out duplicates
			ArrayList<SQLCompletionProposal> filteredProposals = new ArrayList<SQLCompletionProposal>();	
			SQLCompletionProposal lastProposal = null;
			for (int i = 0; i < proposals.size(); ++i) {
				SQLCompletionProposal proposal = proposals.get(i);
				if (lastProposal == null || (lastProposal.compareTo(proposal) != 0)) {
					lastProposal = proposal;
					filteredProposals.add(lastProposal);
				}
			}
			
			ICompletionProposal[] result = new ICompletionProposal[filteredProposals.size()];
			
			for (int i = 0; i < result.length; ++i) {
				result[i] = (ICompletionProposal)filteredProposals.get(i);
			}
			
			return result;
		} else {
			// Reached only when neither the caret's statement nor any other parsed statement
			// produced a proposal.
			return (getKeywordProposal(context));
		}
	}

	
	/**
	 * Asks SQLDictionary for keywords matching the last word of the whole document and wraps each
	 * one as a KEYWORD_TYPE proposal. This is used only when no table or field proposal could be
	 * made.
	 */
	private static ICompletionProposal[] getKeywordProposal(
			SQLCodeAssistContext context) {
		List<String> keywordProposal;
		
		// Line breaks and tabs are replaced by spaces, so the word to complete is whatever
		// follows the last space. With no space, lastIndexOf gives -1 and the whole trimmed text
		// is used. Example: "SELECT * FR" gives "FR".
		String text = context.docText.replaceAll("\n"," ").replaceAll("\t"," ").replaceAll("\r"," ").trim();
		int x = text.lastIndexOf(" ");
		keywordProposal = SQLDictionary.getKeywordProposal(text.substring(x+1));
		// The array is sized to the keyword list, so the loop below fills every slot.
		SQLCompletionProposal[] Kproposal = new SQLCompletionProposal[keywordProposal.size()];
		
		int i =0;
		for(String key:keywordProposal)
		{
			SQLCompletionProposal proposal = new SQLCompletionProposal(key, SQLCompletionProposal.KEYWORD_TYPE);
			Kproposal[i++] = proposal;
		}
		
		return Kproposal;
	}

	/**
	 * Dispatches on the numeric statementType: 1 SELECT, 2 INSERT, 3 UPDATE, 4 DELETE, 5 DROP. Any
	 * other code, or a null statement, gives null. An exception thrown by a handler is logged and
	 * turns into null, so the caller goes on to guessing instead of failing.
	 */
	private static ArrayList<SQLCompletionProposal> getProposalsForSQLStatement(
			SQLCodeAssistContext context, SQLStatementInfo stmtAtOffset) {
		ArrayList<SQLCompletionProposal> proposals = null;
		
		try {
			if (stmtAtOffset != null) {
				switch (stmtAtOffset.statementType) {
				case 1:
					proposals = getCodeAssistForSelectStmt(context, stmtAtOffset);
					break;
				case 2:
					proposals = getCodeAssistForInsertStmt(context, stmtAtOffset);
					break;
				case 3:
					proposals = getCodeAssistForUpdateStmt(context, stmtAtOffset);
					break;
				case 4:
					proposals = getCodeAssistForDeleteStmt(context, stmtAtOffset);
					break;
				case 5:
					proposals = getCodeAssistForDropStmt(context, stmtAtOffset);
					break;
				}
			} 
		} catch (Exception e) {
			CFLanguageServerGateway.logException(e);
		}
		
		return proposals;
	}

	private static ArrayList<SQLCompletionProposal> getCodeAssistForDropStmt(
			SQLCodeAssistContext context, SQLStatementInfo stmtAtOffset) {
		// The cast relies on statementType 5 always being paired with SQLDropInfo, and the other
		// handlers make the same assumption for their own types.
		SQLDropInfo dropStmt = (SQLDropInfo) stmtAtOffset;
		
		if (dropStmt.tableKeywordToken == null)
			return null;
		
		
		// Proposals start only once the caret is at or past the TABLE keyword. When the parser
		// also recorded a token after it, the caret must be at or past that token, and the typed
		// word becomes the filter. Otherwise the prefix stays "" and every table is listed.
		Token nextToken = dropStmt.tableKeywordToken;
		String prefix = "";
		
		if (dropStmt.tablePrefixToken != null) {
			nextToken =  dropStmt.tablePrefixToken;
			prefix = getCodeAssistPrefix(context, null);
		}
		
		if (isTokenBeforeOffset(nextToken, context.lineNum, context.offsetInLine)) {
			return generateProposalsForTables(context, prefix);
		}
		
		return null;
	}

	/**
	 * Runs every parsed statement through its handler, whatever the caret position, and
	 * concatenates the results. Duplicates are removed later by the caller's sort and filter.
	 */
	private static ArrayList<SQLCompletionProposal> guessProposals(
			SQLCodeAssistContext context) {
		if (context.sqlInfoBuilder.getSQLStatements() == null || context.sqlInfoBuilder.getSQLStatements().size() == 0)
			return null;

		ArrayList<SQLCompletionProposal> proposals = new ArrayList<SQLCompletionProposal>();
		for (int i = 0; i < context.sqlInfoBuilder.getSQLStatements().size(); ++i) {
			ArrayList<SQLCompletionProposal> tmpProposals = getProposalsForSQLStatement(context, context.sqlInfoBuilder.getSQLStatements().get(i));
			if (tmpProposals != null && tmpProposals.size() > 0)
				proposals.addAll(tmpProposals);
		}
		
		// An empty result becomes null so the caller falls back to keyword proposals.
		if (proposals.size() == 0)
			proposals = null;
		
		return proposals; 
	}
	

	private static ArrayList<SQLCompletionProposal> getCodeAssistForDeleteStmt(
			SQLCodeAssistContext context, SQLStatementInfo stmtAtOffset) {
		SQLDeleteInfo deleteStmt = (SQLDeleteInfo) stmtAtOffset;
		
		String prefix = getCodeAssistPrefix(context, null);
		
		String tableName = null;
		
		if (deleteStmt.tableNameToken != null)
			tableName = deleteStmt.tableNameToken.image;
		
		// Part 1 covers the text up to the table name and part 2 the text after WHERE. WHERE
		// counts only when it starts at or before the caret.
		int stmtPartType = 1;
		
		if (deleteStmt.whereToken != null && isTokenBeforeOffset(deleteStmt.whereToken, context.lineNum, context.offsetInLine))
			stmtPartType = 2;
		
		switch (stmtPartType) {
		case 1:
			if (deleteStmt.fromToken == null) {
				return null;
			}
			// Once a table name is parsed, tables are proposed only while the caret is inside that
			// name, so the name can be replaced. A caret between the table and WHERE gets nothing.
			if (deleteStmt.tableNameToken != null && !isTokenAtOffset(deleteStmt.tableNameToken, context.actualLineNum, context.actualOffsetInLine))
				return null;
			return generateProposalsForTables(context, prefix);
			
		case 2:
			if (tableName == null)
				return null;

			ArrayList<ConditionInfo> conditions = null;
			if (deleteStmt.conditions != null)
				conditions = deleteStmt.conditions.conditions;
			
			// Fields are proposed only where validateCodeAssistForConditions accepts the caret,
			// for example right after WHERE or AND, or inside a condition's left side.
			if (!validateCodeAssistForConditions(context, conditions, deleteStmt)) 
				return null;

			ArrayList<Field> fields = getFieldsInTable(context, prefix, tableName);

			if (fields != null)
				return fieldListToProposals(fields, false);
			else
				return null;
		}
			
		return null;
	}


	private static ArrayList<SQLCompletionProposal> getCodeAssistForUpdateStmt(
			SQLCodeAssistContext context, SQLStatementInfo stmtAtOffset) {
		// Only fields of the one table being updated are proposed in the SET and WHERE parts.
		SQLUpdateInfo updateStmt = (SQLUpdateInfo) stmtAtOffset;
		
		String prefix = getCodeAssistPrefix(context, null);
		
		String[] prefixParts = null;
		
		String tableName = null;
		
		if (updateStmt.tableNameToken != null)
			tableName = updateStmt.tableNameToken.image;
		
		// A dotted prefix splits at its last dot, so "emp.na" gives ["emp", "na"]. The qualifier
		// must equal the UPDATE's table name, ignoring case, or nothing is proposed, and then only
		// "na" filters the fields.
		if (prefix != null && prefix.length() > 0)
			prefixParts = splitString(prefix, ".");
		
		if (prefixParts != null) {
			if (!prefixParts[0].equalsIgnoreCase(tableName))
				return null;
			prefix = prefixParts[1]; 
		}
		
		// Part 1 is before SET, 2 after SET and 3 after WHERE. The WHERE check runs last, so it
		// wins when both keywords precede the caret.
		int stmtPartType = 1;
		
		if (updateStmt.setToken != null && isTokenBeforeOffset(updateStmt.setToken, context.lineNum, context.offsetInLine))
			stmtPartType = 2;

		if (updateStmt.whereToken != null && isTokenBeforeOffset(updateStmt.whereToken, context.lineNum, context.offsetInLine))
			stmtPartType = 3;
		
		switch (stmtPartType) {
		case 1:
			if (updateStmt.tableNameToken != null && !isTokenAtOffset(updateStmt.tableNameToken, context.actualLineNum, context.actualOffsetInLine))
				return null;
			return generateProposalsForTables(context, prefix);
			
		case 2:
			//when we find the field name for assignment make sure the cursor is not within the field name
			Token tokenAtOffset = getTokenAtOffset(context.actualLineNum, context.actualOffsetInLine, context.docText, updateStmt.startToken);
			// The token before the caret's token must be SET, "=", "," or the prefix itself.
			// Otherwise the caret sits after a finished field name, for example in the assigned
			// value, and nothing is offered.
			if (tokenAtOffset != null) {
				tokenAtOffset = tokenAtOffset.previous;
				if (tokenAtOffset != null && (tokenAtOffset != updateStmt.setToken)) {
					if (!tokenAtOffset.image.equals("=") && !tokenAtOffset.image.equals(",") && !tokenAtOffset.image.equalsIgnoreCase(prefix))
						return null;
				}
			}
		// Case 2 falls through into here. The type check keeps condition validation to the WHERE
		// part, and both parts then propose fields of the updated table.
		case 3:
			if (stmtPartType == 3) {
				ArrayList<ConditionInfo> conditions = null;
				if (updateStmt.conditions != null)
					conditions = updateStmt.conditions.conditions;
				
				if (!validateCodeAssistForConditions(context, conditions, updateStmt)) 
					return null;
			}
			if (tableName == null)
				return null;
			ArrayList<Field> fields = getFieldsInTable(context, prefix, tableName);
			if (fields != null)
				return fieldListToProposals(fields, false);
			else
				return null;
		}
		
			
		return null;
	}

	private static ArrayList<SQLCompletionProposal> getCodeAssistForInsertStmt(
			SQLCodeAssistContext context, SQLStatementInfo stmtAtOffset) {
		SQLInsertInfo insertStmt = (SQLInsertInfo) stmtAtOffset;
		
		// '(' and ',' are delimiters here, so "(na" or ",na" inside the column list give the
		// prefix "na".
		String prefix = getCodeAssistPrefix(context, new char[] {'(', ','});
		String tableName = null;
		
		if (insertStmt.tableNameToken != null)
			tableName = insertStmt.tableNameToken.image;
		
		// Tables are proposed when INTO is parsed but no table name yet, or when the caret is
		// inside the table name. isTokenAtOffset returns false for a null token.
		if ( (insertStmt.intoToken != null && insertStmt.tableNameToken == null) || 
				isTokenAtOffset(insertStmt.tableNameToken, context.actualLineNum, context.actualOffsetInLine)) {
			
			return generateProposalsForTables(context, prefix);
		} else if (insertStmt.colListStartToken != null) {
			//make sure the cursor is in the () for the col list
			if ( (insertStmt.valuesToken != null && isTokenAfterOffset(insertStmt.valuesToken, context.lineNum, context.offsetInLine) &&
					tableName != null) || insertStmt.valuesToken == null) {
				// The first ")" after the opening parenthesis closes the column list. If it exists
				// and does not start after the caret, the caret lies outside the list and nothing
				// is proposed.
				Token closingToken = null;
				for (Token tmpTk = insertStmt.colListStartToken.next; tmpTk != null; tmpTk = tmpTk.next) {
					if (tmpTk.image.equals(")")) {
						closingToken = tmpTk;
						break;
					}
				}
				
				if (closingToken != null && !isTokenAfterOffset(closingToken, context.lineNum, context.offsetInLine)) {
					return null;
				}

				//when we find the field name for insert make sure the cursor is not within the field name
				Token tk = getTokenAtOffset(context.actualLineNum, context.actualOffsetInLine, context.docText, stmtAtOffset.startToken);
				// As in UPDATE, the caret's token must directly follow "(", "," or the prefix, so
				// a caret just past a complete column name gets no proposals.
				if (tk != null && tk.previous != null && tk.previous != insertStmt.colListStartToken) {
					if (!tk.previous.image.equals(",") && !tk.previous.image.equalsIgnoreCase(prefix)) {
						return null;
					}
				}
				ArrayList<Field> fields = getFieldsInTable(context, prefix, tableName);
				if (fields != null)
					return fieldListToProposals(fields, false);
				else
					return null;
			} 
		} else if (insertStmt.tableNameToken != null && isTokenAfterOffset(insertStmt.tableNameToken, context.lineNum, context.offsetInLine) &&
				(insertStmt.colListStartToken == null && insertStmt.valuesToken == null)) {
			//do not provide any completion if we are here
		}
		
		return null;
	}

	/**
	 * Builds one FIELD_TYPE proposal per field, shown as "name (TYPE)" and inserting just the
	 * name. An aliased field gets a second proposal for its alias. With prefixTableName set, every
	 * name is qualified with its table.
	 */
	private static ArrayList<SQLCompletionProposal> fieldListToProposals(
			ArrayList<Field> fields, boolean prefixTableName) {
		ArrayList<SQLCompletionProposal> result = new ArrayList<SQLCompletionProposal>();
		
		for (int i = 0; i < fields.size(); ++i) {
			SQLCompletionProposal proposal = new SQLCompletionProposal();
			proposal.type = SQLCompletionProposal.FIELD_TYPE;
			String fieldDisplay = null;
			
			if (prefixTableName) {
				fieldDisplay = (fields.get(i)).tableName + "." + (fields.get(i)).name;
			} else {
				fieldDisplay = (fields.get(i)).name;
				//prefix the table name if a field with the same name in another table is in the array
				proposal.setDisplayString(fieldDisplay);		
				if (Collections.binarySearch(result, proposal) >= 0) {
					fieldDisplay = (fields.get(i)).tableName + "." + fieldDisplay;
				}
			}
			
			String insertionText = fieldDisplay;
			// The type suffix comes from getCFTypeFromDB, so a VARCHAR field "name" of length 50
			// is shown as "name (STRING,50)" but inserts "name".
			fieldDisplay = fieldDisplay + " (" + getCFTypeFromDB(fields.get(i)) + ")";
			
			proposal.setDisplayString(fieldDisplay);
			proposal.setInsertionText(insertionText);
			
			result.add(proposal);
			
			if ( (fields.get(i)).alias != null) {
				//add an alias proposal if it exists
				SQLCompletionProposal aliasProposal = new SQLCompletionProposal();
				aliasProposal.type = SQLCompletionProposal.FIELD_TYPE;
				fieldDisplay = (fields.get(i)).alias + " (" + getCFTypeFromDB(fields.get(i)) + ")";
				insertionText = (fields.get(i)).alias;
				aliasProposal.setDisplayString(fieldDisplay);
				aliasProposal.setInsertionText(insertionText);
				result.add(aliasProposal);
			}
		}
		
		return result;
	}

	/**
	 * Works out which clause holds the caret and hands off to the handler for that clause.
	 */
	private static ArrayList<SQLCompletionProposal> getCodeAssistForSelectStmt(
			SQLCodeAssistContext context, SQLStatementInfo stmtAtOffset) {
		
		SQLPart sqlPartAtOffset = null;
		SQLSelectInfo selectStmt = (SQLSelectInfo) stmtAtOffset;
		
		SQLFields fields = selectStmt.fields;
		SQLTables tables = selectStmt.tables;
		SQLConditions conditions = selectStmt.conditions;
		SQLPart otherParts = selectStmt.otherParts;
		// Starts from the select list. Tables, conditions and the trailing part each replace the
		// choice when they start at or before the caret and not earlier than the current choice.
		// The clause starting last before the caret wins, so a caret after WHERE selects the
		// conditions.
		sqlPartAtOffset = fields;
		
		if (tables != null && isTokenBeforeOffset(tables.startToken, context.lineNum, context.offsetInLine) &&
				(sqlPartAtOffset == null || tables.startToken.compareTo(sqlPartAtOffset.startToken) >= 0))
			sqlPartAtOffset = tables;
		
		if (conditions != null && isTokenBeforeOffset(conditions.startToken, context.lineNum, context.offsetInLine) &&
				(sqlPartAtOffset == null || conditions.startToken.compareTo(sqlPartAtOffset.startToken) >= 0))
			sqlPartAtOffset = conditions;
		
		if (otherParts != null && isTokenBeforeOffset(otherParts.startToken, context.lineNum, context.offsetInLine) &&
				(sqlPartAtOffset == null || otherParts.startToken.compareTo(sqlPartAtOffset.startToken) >= 0))
			sqlPartAtOffset = otherParts;

		// The select list, or no parsed part at all, goes to field completion.
		if (sqlPartAtOffset != null && !(sqlPartAtOffset instanceof SQLFields)) {
			
			if (sqlPartAtOffset instanceof SQLTables)
				return getCodeAssistForTables(context, selectStmt);
			else if (sqlPartAtOffset instanceof SQLConditions)
				return getCodeAssistForConditions(context, selectStmt, true);
			else if (sqlPartAtOffset instanceof SQLPart) //SQLPart objects indicate a part that is after conditions
				return getCodeAssistForOtherSQLPart(context, selectStmt);
			else
				return null;
		} else {
			return getCodeAssistForFields(context, selectStmt);
		}
	}



	/**
	 * Handles the clause after the conditions, such as ORDER BY or GROUP BY. Once the caret's
	 * position is accepted, it proposes the same names as a WHERE clause but skips condition
	 * validation.
	 */
	private static ArrayList<SQLCompletionProposal> getCodeAssistForOtherSQLPart(
			SQLCodeAssistContext context, SQLSelectInfo selectStmt) {
		
		
		if (!validateCodeAssistForOtherSQLPart(context, selectStmt))
			return null;
		
		return getCodeAssistForConditions(context, selectStmt, false);
		
	}

	/**
	 * With validate set, the caret must first be accepted as a place inside WHERE conditions. The
	 * proposals come from getCodeAssistForConditionsHelper either way.
	 */
	private static ArrayList<SQLCompletionProposal> getCodeAssistForConditions(
			SQLCodeAssistContext context, SQLSelectInfo selectStmt, boolean validate) {
		ArrayList<ConditionInfo> conditions = null;
		if (selectStmt.conditions != null)
			conditions = selectStmt.conditions.conditions;
		
		if (validate && !validateCodeAssistForConditions(context, conditions, selectStmt)) 
			return null;
		
		return getCodeAssistForConditionsHelper(context, conditions, selectStmt);
	}
	
	/**
	 * Comparison signs and parentheses are delimiters, so in "a.id=b.na" the prefix is "b.na".
	 */
	private static ArrayList<SQLCompletionProposal> getCodeAssistForConditionsHelper(
			SQLCodeAssistContext context, ArrayList<ConditionInfo> conditions, SQLSelectInfo selectStmt) {
		
		String prefix = getCodeAssistPrefix(context, new char[] {',', '(', ')', '=', '>', '<'});
		String lPrefix = null;
		if (prefix != null && prefix.length() > 0)
			lPrefix = prefix.toLowerCase();
		String[] prefixParts = splitString(prefix, ".");

		SQLTables tables = selectStmt.tables; 
		ArrayList<TableInfo> tablesArray = null;
		if (tables != null && tables.tables != null && tables.tables.size() > 0)
			tablesArray = tables.tables;
		
		ArrayList<Field>  proposalFields = new ArrayList<Field>();
		ArrayList<String> proposalTables = new ArrayList<String>();
				
		// A qualified prefix proposes only fields of the named table, after resolving an alias
		// from the FROM list, filtered by the part after the dot.
		if (prefixParts != null && prefixParts.length > 1) {
			//if a table name is supplied get fields in table only
			String tableName = prefixParts[0];
			String fieldName = prefixParts[1];
			ArrayList<Field> tmpFieldArray = null;
			
			if (tablesArray != null) {
				String tmpName = getTableNameFromAlias(tableName, tablesArray); 
				if (tmpName != null) {
					tableName = tmpName;
				}
			}
			
			tmpFieldArray = getFieldsInTable(context, fieldName, tableName); 
			
			if (tmpFieldArray != null)
				proposalFields.addAll(tmpFieldArray);
		} else {
			
			// Without a qualifier the order is: select-list fields whose name or alias starts with
			// the prefix, then FROM-table fields not yet present, then FROM table names. All
			// database tables matching the prefix are used only when all three come out empty.
			ArrayList<Field> tmpFieldArray = getFieldsInStmt(context, selectStmt, false);
		
			if (tmpFieldArray != null) {
				//add only the fields in the stmt
				if (lPrefix == null) {
					proposalFields.addAll(tmpFieldArray);
				} else {
					for (int i = 0; i < tmpFieldArray.size(); ++i) {
						if ((tmpFieldArray.get(i)).name.toLowerCase().startsWith(lPrefix) ||
							((tmpFieldArray.get(i)).alias != null && (tmpFieldArray.get(i)).alias.toLowerCase().startsWith(lPrefix))) {
							proposalFields.add(tmpFieldArray.get(i));
						}
					}
				}
			}

			//then add fields from the statement tables
			if (tablesArray != null) {
				tmpFieldArray = getFieldsInStmtTables(context, tablesArray);
				if (tmpFieldArray != null) {
					for (int i = 0; i < tmpFieldArray.size(); ++i) {
						if (lPrefix != null && !tmpFieldArray.get(i).name.toLowerCase().startsWith(lPrefix))
							continue;
						// A field is added only when binarySearch under Field's ordering does not
						// find it in proposalFields.
						if (Collections.binarySearch(proposalFields, tmpFieldArray.get(i)) < 0)
							proposalFields.add(tmpFieldArray.get(i));
					}
				}
			}
			
			//now also add table names
			if (tablesArray != null) {
				for (int i = 0; i < tablesArray.size(); ++i) {
					TableInfo tblInfo = tablesArray.get(i);
					String tableName  = tblInfo.name;
					if (lPrefix == null || tableName.toLowerCase().startsWith(lPrefix)) {
						proposalTables.add(tableName);
					}
				}
			}
			
			//now if there's no proposal fields or tables add all tables matching the prefix
			if (proposalTables.size() == 0 && proposalFields.size() == 0) {
				ArrayList<Table> otherTables = getTables(context, prefix);
				if (otherTables != null && otherTables.size() > 0) {
					for (int i = 0; i < otherTables.size(); ++i) {
						proposalTables.add((otherTables.get(i)).name);
					}
				}
			}
		}
		
		ArrayList<SQLCompletionProposal> fieldProposals = new ArrayList<SQLCompletionProposal>();
		ArrayList<SQLCompletionProposal> tableProposals = new ArrayList<SQLCompletionProposal>();
		
		//don't propose a single field in the table if it matches the prefix exactly
		if (proposalFields.size() == 1 && proposalFields.get(0).name.equalsIgnoreCase(lPrefix)) 
			proposalFields.removeAll(proposalFields);

		fieldProposals.addAll(fieldListToProposals(proposalFields, false));
		
		//don't propose a single table if it matches the prefix exactly
		if (proposalTables.size() == 1 && proposalTables.get(0).equalsIgnoreCase(lPrefix))
			proposalTables.removeAll(proposalTables);
		
		for (int i = 0; i < proposalTables.size(); ++i) {
			SQLCompletionProposal proposal = new SQLCompletionProposal(proposalTables.get(i));
			proposal.type = SQLCompletionProposal.TABLE_TYPE;
			tableProposals.add(proposal);
		}
	
		// Each group is sorted on its own, and fields are placed before tables.
		Collections.sort(fieldProposals);
		Collections.sort(tableProposals);
		fieldProposals.addAll(tableProposals); //add fields first tables next
		
		return fieldProposals;
	}

	/**
	 * Accepts the caret in the trailing clause only right after a comma or after ORDER BY or GROUP
	 * BY.
	 */
	private static boolean validateCodeAssistForOtherSQLPart(
			SQLCodeAssistContext context, SQLStatementInfo selectStmt) {
		Token tk = getTokenAtOffset(context.lineNum, context.offsetInLine, context.docText, selectStmt.startToken);
		Token currToken = null;
		if (tk != null && tk.previous != null)
			currToken = tk.previous;
		
		if (validateCodeAssistForOtherSQLPartHelper(currToken))
			return true;
		
		//we may have a case of not yet completed part that we weren't able 
		//to record in the parser. Scan back the current token to see if its
		//part of a word
		if (currToken != null && currToken.previous != null && !Character.isWhitespace(context.docText.charAt(context.offset - 1))) {
			currToken = currToken.previous;
			if (validateCodeAssistForOtherSQLPartHelper(currToken))
				return true;
		}
		
		return false;
	}


	/**
	 * True for a "," token, or for "by" preceded by "order" or "group", all compared ignoring
	 * case. A null token gives false.
	 */
	private static boolean validateCodeAssistForOtherSQLPartHelper(
			Token currToken) {
		if (currToken == null)
			return false;
		
		if (currToken.image.equalsIgnoreCase(","))
			return true;
		if (currToken.image.equalsIgnoreCase("by") && currToken.previous != null &&
				(currToken.previous.image.equalsIgnoreCase("order") || currToken.previous.image.equalsIgnoreCase("group")))
			return true;
		return false;
	}

	/**
	 * Decides whether the caret sits where a field belongs inside a condition list. Right after
	 * WHERE it is always accepted. With no parsed conditions that is the only accepted spot.
	 */
	private static boolean validateCodeAssistForConditions(
			SQLCodeAssistContext context, ArrayList<ConditionInfo> conditions, SQLStatementInfo selectStmt) {
		Token tk = getTokenAtOffset(context.lineNum, context.offsetInLine, context.docText, selectStmt.startToken);
		
		if (tk != null && tk.previous != null && (tk.previous.image.equalsIgnoreCase("where"))) {
			return true;
		}
		
		if (conditions == null || conditions.size() == 0) {
			if (tk != null && tk.previous != null && (tk.previous.image.equalsIgnoreCase("where"))) {
				return true;
			} 
			return false;
		} else {
			
			// When no condition holds the caret, it is accepted only after AND or OR, or right
			// after the first condition's start token, where a new condition begins.
			ConditionInfo cond = getConditionAt(context, conditions);
			if (cond == null) {
				if (tk != null && tk.previous != null && (tk.previous.image.equalsIgnoreCase("and") || tk.previous.image.equalsIgnoreCase("or") ||
						tk.previous == conditions.get(0).startToken))
					return true;
				return false;
			} else {
				
				//check that we are inside the LHS field or on the RHS
				ArrayList lhFieldInfo = null;
				ArrayList rhFieldInfo = null;
				
				// Only a non-empty ArrayList counts as a side that is present. Anything else is
				// treated as a missing side.
				if (cond.lhFieldInfo != null && (cond.lhFieldInfo instanceof ArrayList) && ((ArrayList)cond.lhFieldInfo).size() > 0)
					lhFieldInfo = (ArrayList)cond.lhFieldInfo;
				
				if (cond.rhFieldInfo != null && (cond.rhFieldInfo instanceof ArrayList) && ((ArrayList)cond.rhFieldInfo).size() > 0)
					rhFieldInfo = (ArrayList)cond.rhFieldInfo;
				
				
				// A condition with neither a comparator nor a left side is still being typed, so
				// completion is allowed. Otherwise the caret must be inside the left side, or on
				// the right side once a comparator exists, where an empty right side also
				// qualifies.
				if (cond.comparator == null && lhFieldInfo == null) {
					return true;
				} else {
					if (lhFieldInfo != null && isLocationInTokens(lhFieldInfo, context.actualLineNum, context.actualOffsetInLine)) {
						return true;
					} else if (cond.comparator != null) {
						//the only other place to code complete is the RHS
						if (rhFieldInfo == null || isLocationInTokens(rhFieldInfo, context.actualLineNum, context.actualOffsetInLine))
							return true;
						else
							return false;
					} else {
						return false;
					}
				}
			}
		}
	}

	/**
	 * Looks through the tokens of each condition's left and right sides. A token on the caret's
	 * line whose columns include the caret returns that condition at once. Failing that, the last
	 * condition with any token on the caret's line is kept as a probable match.
	 */
	private static ConditionInfo getConditionAt(SQLCodeAssistContext context,
			ArrayList<ConditionInfo> conditions) {
		if (conditions == null || conditions.size() == 0)
			return null;
		
		int lineNum = context.lineNum;
		int offsetInLine = context.offsetInLine;
		
		
		ConditionInfo probableMatch = null;
		
		for (int i = 0; i < conditions.size(); ++i) {
			ConditionInfo cond = conditions.get(i);
			
			ArrayList tokens = new ArrayList();
			if (cond.lhFieldInfo != null && (cond.lhFieldInfo instanceof ArrayList))
				tokens.addAll((ArrayList)cond.lhFieldInfo);
			if (cond.rhFieldInfo != null && (cond.rhFieldInfo instanceof ArrayList))
				tokens.addAll((ArrayList)cond.rhFieldInfo);
		
			for (int j = 0; j < tokens.size(); ++j) {
				Object obj = tokens.get(j);
				if (obj instanceof Token) {
					Token tk = (Token)obj;
					if (tk.beginLine == lineNum) {
						probableMatch = cond;
						if (tk.beginColumn <= offsetInLine && tk.endColumn >= offsetInLine)
							return cond;
					}
				}
			}			
		}
		//if the token follows an and or an or token and it hasn't been matched to any condition
		//then we don't want to consider it to be the probable match
		Token offsetToken = getTokenAtOffset(context.lineNum, context.offsetInLine, context.docText, conditions.get(0).startToken);
		if (offsetToken != null && offsetToken.previous != null && (offsetToken.previous.image.equalsIgnoreCase("and") || offsetToken.previous.image.equalsIgnoreCase("or")))
			return null;
		else
			return probableMatch;
	}
	

	/**
	 * Column bounds are inclusive, and list elements that are not Tokens are skipped.
	 */
	private static boolean isLocationInTokens(ArrayList tokens, int lineNum, int offsetInLine) {
		for (int j = 0; j < tokens.size(); ++j) {
			Object obj = tokens.get(j);
			if (obj instanceof Token) {
				Token tk = (Token)obj;
				if (tk.beginLine == lineNum && tk.beginColumn <= offsetInLine && tk.endColumn >= offsetInLine)
					return true;
			}
		}			
		return false;
	}

	/**
	 * The "" prefix makes getFieldsInTable return the provider's full field list for each table,
	 * and tables with no fields are skipped.
	 */
	private static ArrayList<Field> getFieldsInStmtTables(
			SQLCodeAssistContext context, ArrayList<TableInfo> tablesInfo) {
		
		if ( tablesInfo == null || tablesInfo.size() == 0)
			return null;
		
		ArrayList<Field> result = new ArrayList<Field>();
		for (int i = 0; i < tablesInfo.size(); ++i) {
			ArrayList<Field> fields = getFieldsInTable(context, "", tablesInfo.get(i).name);
			if (fields != null)
				result.addAll(fields);
		}
		
		return result; 
	}

	/**
	 * Turns the select list into Field objects. Function calls are unwrapped first, so
	 * "UPPER(e.name)" is read as "e.name".
	 */
	private static ArrayList<Field> getFieldsInStmt(
			SQLCodeAssistContext context, SQLSelectInfo selectStmt, boolean getAllFieldsInTables) {
		
		SQLFields fields = selectStmt.fields;
		if (fields == null || fields.fields == null || fields.fields.size() == 0)
			return null;
		
		SQLTables tables = selectStmt.tables;
		ArrayList<TableInfo> tablesArray = null;
		if (tables != null && tables.tables != null && tables.tables.size() > 0)
			tablesArray = tables.tables;
		
		ArrayList<Field> result = new ArrayList<Field>();
		
		for (int i = 0; i < fields.fields.size(); ++i) {
			FieldInfo fieldInfo = fields.fields.get(i);
			String fieldName = getFieldNameFromFunctionCall(fieldInfo.name);
			String alias = fieldInfo.alias;
			String tableName = null;
			
			// When not null, splitString always returns two parts. A qualified entry keeps its
			// qualifier as tableName, and "e.*" expands to every field of table "e".
			String[] tmpStr = splitString(fieldName, ".");
			if (tmpStr != null && tmpStr.length > 0) {
				tableName = tmpStr[0];
				fieldName = tmpStr[1];				
				if (tableName != null && fieldName != null) {
					if (!fieldName.equals("*")) {
						Field field = new Field();
						field.name = fieldName;
						field.tableName = tableName;
						field.alias = alias;
						result.add(field);
					} else {
						ArrayList<Field> fieldsInTable = getFieldsInTable(context, "", tableName);
						if (fieldsInTable != null) {
							result.addAll(fieldsInTable);
						}
					}
				}
			} else {
				//find the field in one of the tables and associate a table with it
				Field field = null;
				if (tablesArray != null) {
					for (int j = 0; j < tablesArray.size(); ++j) {
						TableInfo tblInfo = tablesArray.get(j);
						field = getField(context, fieldName, tblInfo.name);
						if (field != null && Collections.binarySearch(result, field) < 0) {
							field.alias = alias;
							result.add(field);
						}
					}
				}
			}
		}
		
		//also add in all fields in the statement tables
		if (getAllFieldsInTables) {
			if (tablesArray != null) {
				for (int i = 0; i < tablesArray.size(); ++i) {
					TableInfo tblInfo = tablesArray.get(i);
					ArrayList<Field> tableFields = getFieldsInTable(context, "", tblInfo.name);
					for (int j = 0; j < tableFields.size(); ++j) {
						Field field = tableFields.get(j);
						if (field != null && Collections.binarySearch(result, field) < 0) {
							result.add(field);
						}
					}
				}
			}
		}
			
		return result;
	}

	/**
	 * After validation, a JOIN whose ON conditions accept the caret gets field proposals as in a
	 * WHERE clause. Otherwise tables matching the typed word are proposed.
	 */
	private static ArrayList<SQLCompletionProposal> getCodeAssistForTables(
			SQLCodeAssistContext context, SQLSelectInfo selectStmt) {
		String prefix = getCodeAssistPrefix(context, null);
		
		if (!validateCodeAssistForTables(context, selectStmt, prefix))
			return null;
		
		// selectStmt.tables is non-null here, because this method runs only when the tables part
		// was chosen.
		if (selectStmt.tables.joins != null) {
			for (int i = 0; i < selectStmt.tables.joins.size(); ++i) {
				if (validateCodeAssistForConditions(context, selectStmt.tables.joins.get(i).conditions, selectStmt))
					return getCodeAssistForConditionsHelper(context, selectStmt.tables.joins.get(i).conditions, selectStmt);
			}
		}
		
		
		return generateProposalsForTables(context, prefix);
	}

	/**
	 * Accepts the caret in the FROM part after a comma, when no tables are parsed yet, or inside a
	 * table's first token. It also accepts it right after the tables part's start token, after a
	 * JOIN or ON keyword, inside a join's table name, or where a join's conditions accept it.
	 */
	private static boolean validateCodeAssistForTables(
			SQLCodeAssistContext context, SQLSelectInfo selectStmt, String prefix) {
		String sqlText = context.docText;

		//find the first non ws char behind the offset
		char lastChar = '\0';
		for (int i = context.offset - 1; i >= 0; --i) {
			char ch = sqlText.charAt(i);
			if (!Character.isWhitespace(ch)) {
				lastChar = ch;
				break;
			}
		}
		
		if (lastChar == ',') {
			return true;
		}
		
		if (selectStmt.tables == null || selectStmt.tables.tables == null || selectStmt.tables.tables.size() == 0)
			return true;

		for (int i = 0; i < selectStmt.tables.tables.size(); ++i) {
			TableInfo tableInfo = selectStmt.tables.tables.get(i);
			if (isTokenAtOffset(tableInfo.startToken, context.actualLineNum, context.actualOffsetInLine))
				return true;
		}
		
		Token tokenAtOffset = getTokenAtOffset(context.actualLineNum, context.actualOffsetInLine, context.docText, selectStmt.startToken); 
		Token prevToken = null;
		if (tokenAtOffset != null) {
			prevToken = tokenAtOffset.previous;
			if (prevToken != null) {
				if (selectStmt.tables.joins != null) {
					for (int i = 0; i < selectStmt.tables.joins.size(); ++i) {
						TableJoinInfo joinInfo = selectStmt.tables.joins.get(i);
						if (joinInfo.joinToken == prevToken || joinInfo.onToken == prevToken)
							return true;
						if (joinInfo.lhTableNameToken == prevToken || joinInfo.rhTableNameToken == prevToken) {
							if (isTokenAtOffset(prevToken, context.actualLineNum, context.actualOffsetInLine))
								return true;
						}
						if (validateCodeAssistForConditions(context, joinInfo.conditions, selectStmt))
							return true;
					}
				}
				if (selectStmt.tables != null && selectStmt.tables.startToken != null && prevToken == selectStmt.tables.startToken)
					return true;
			}
		}
		return false;
	}

	/**
	 * Walks the linked tokens from the statement start and stops at the first token starting on a
	 * later line or past the caret. A token the caret lies strictly inside is the match. The
	 * result is the token at or after the caret, so callers read the token before it through
	 * previous.
	 */
	private static Token getTokenAtOffset(int lineNum, int offsetInLine,
			String docText, Token stmtStartToken) {
		Token currToken = stmtStartToken;
		Token prevToken = null;
		Token matchedToken = null;
		
		while (currToken != null) {
			prevToken = currToken;
			if (currToken.beginLine > lineNum) {
				break;
			}
			if (currToken.beginLine == lineNum) {
				if (currToken.beginColumn < offsetInLine && currToken.endColumn > offsetInLine) {
					matchedToken = currToken; 
				} else if (currToken.beginColumn > offsetInLine) {
					break;
				}
			}
			
			currToken = currToken.next;
		}
		
		//if we haven't found a match and we may also have skipped white space on the same line
		//between the token end and offset or the previous and current token in the same line
		//return that
		if (matchedToken == null) {
			// With no strict match, the last visited token is used when it is on the caret's line
			// or at column 1 of the next line. Otherwise the walk goes back to a token on the
			// caret's line, or to null if there is none.
			if ( prevToken.beginLine == lineNum || (prevToken.beginLine == (lineNum + 1) && prevToken.beginColumn == 1)) {
				matchedToken = prevToken;
			} else {
				currToken = prevToken;
				while (currToken != null && currToken.beginLine != lineNum) 
					currToken = currToken.previous;
				
				matchedToken = currToken;
			}
		} 
		
		// Example: WHERE spans columns 8 to 12 and x starts at 14, with the caret at 13. No token
		// matches strictly, the loop stops at x, and x is returned, so its previous token is
		// WHERE. A matched token that ends before the caret is replaced by its next token.
		if (matchedToken != null && matchedToken.endColumn < offsetInLine && matchedToken.next != null) {
			matchedToken = matchedToken.next;
		}
			
		return matchedToken;
	}

	/**
	 * Collects up to count images going back from the token before startToken, nearest first. It
	 * stops early at the start of the chain.
	 */
	private static ArrayList<String> getLastTokenImages(Token startToken, int count) {
		Token currToken = startToken.previous;
		ArrayList<String> result = new ArrayList<String>();
		
		while (currToken != null && count-- > 0) {
			result.add(currToken.image);
			currToken = currToken.previous;
		}
			
		
		return result;
	}

	/**
	 * Searches forward, or backward when startToken is after endToken, up to and including
	 * endToken, for an image equal to imageMatch ignoring case. It returns null when nothing
	 * matches.
	 */
	private static Token searchToken(Token startToken, Token endToken,
			String imageMatch) {
		if (startToken == null)
			return null;
		
		Token currentToken = startToken;
		Token matchedToken = null;
		
		boolean backward = false;
		
		if (endToken != null && startToken.compareTo(endToken) > 0)
			backward = true;
		
		if (backward) {
			while (currentToken != null && currentToken.compareTo(endToken) >= 0) {
				if (currentToken.image.equalsIgnoreCase(imageMatch)) {
					matchedToken = currentToken;
					break;
				}
				currentToken = currentToken.previous;;
			}
		} else {
			while (currentToken != null && (currentToken.compareTo(endToken) <= 0)) {
				if (currentToken.image.equalsIgnoreCase(imageMatch)) {
					matchedToken = currentToken;
					break;
				}
				currentToken = currentToken.next;;
			}
		}
			
		return matchedToken;
	}

	/**
	 * Proposes fields for the select list once the caret position is accepted. It falls back to
	 * tables when the field result is null, or when it is empty and context.guessProposals is set.
	 */
	private static ArrayList<SQLCompletionProposal> getCodeAssistForFields(
			SQLCodeAssistContext context, SQLSelectInfo selectStmt) {
		
		if (!validateCodeAssistForFields(context, selectStmt))
			return null;
		
		String prefix = getCodeAssistPrefix(context, null);
		String[] prefixParts = null;
		ArrayList<SQLCompletionProposal> fieldProposals = null;
		
		if (prefix != null && prefix.length() > 0)
			prefixParts = splitString(prefix, ".");
		
		// generateProposalsForFields clears context.guessProposals for a qualified prefix, so a
		// "t.x" that matches no field does not fall back to table proposals.
		fieldProposals = generateProposalsForFields(context, prefix, prefixParts, selectStmt.tables==null?null:selectStmt.tables.tables);
		
		if (fieldProposals == null || (fieldProposals.size() == 0 && context.guessProposals))
			fieldProposals = generateProposalsForTables(context, prefix);
		
		return fieldProposals;
	}

	/**
	 * Accepts the caret in the select list right after ".", ",", "(" or the statement start, or
	 * when the list is empty or holds only DISTINCT or ALL. It also accepts it inside a listed
	 * field's name.
	 */
	private static boolean validateCodeAssistForFields(
			SQLCodeAssistContext context, SQLSelectInfo selectStmt) {
		String sqlText = context.docText;
		
		//if the last char before cursor is a . return true
		if (context.offset > 0 && sqlText.charAt(context.offset - 1) == '.')
			return true;

		//find the first non ws char behind the offset
		char lastChar = '\0';
		for (int i = context.offset - 1; i >= 0; --i) {
			char ch = sqlText.charAt(i);
			if (!Character.isWhitespace(ch)) {
				lastChar = ch;
				break;
			}
		}
		
		if (lastChar == ',' || lastChar == '(' || lastChar == '.')
			return true;
		
		if (selectStmt.fields == null || selectStmt.fields.fields == null || selectStmt.fields.fields.size() == 0)
			return true;

		if (selectStmt.fields != null && selectStmt.fields.fields != null && selectStmt.fields.fields.size() == 1) {
			String firstField = selectStmt.fields.fields.get(0).name;
			if (firstField.equalsIgnoreCase("distinct") || firstField.equalsIgnoreCase("all"))
				return true;
		}
		
		for (int i = 0; i < selectStmt.fields.fields.size(); ++i) {
			FieldInfo fieldInfo = selectStmt.fields.fields.get(i);
			String fieldName = fieldInfo.name;
			int lineNum = fieldInfo.startToken.beginLine;
			int startOffset = fieldInfo.startToken.beginColumn;
			// The end column is inclusive. A field "price" starting at column 8 spans columns 8 to
			// 12.
			int endOffset = startOffset + fieldName.length() - 1;
			
			if (lineNum == context.actualLineNum) {
					if (startOffset <= context.actualOffsetInLine && endOffset >= context.actualOffsetInLine) {
						return true;
					}
			}
		}
		
		Token token = getTokenAtOffset(context.actualLineNum, context.actualOffsetInLine, context.docText, selectStmt.startToken);
		if ( token != null && token.previous != null && token.previous == selectStmt.startToken)
			return true;
		return false;
	}

	/**
	 * Builds field and table proposals for a select list.
	 */
	private static ArrayList<SQLCompletionProposal> generateProposalsForFields(
			SQLCodeAssistContext context, String prefix, String[] prefixParts,
			ArrayList<TableInfo> tablesInStmt) {
		String tableName = null;
		String fieldName = null;
		ArrayList<SQLCompletionProposal> result = new ArrayList<SQLCompletionProposal>();
		
		
		// A qualifier resolved as an alias is replaced by its table name. Otherwise the qualifier
		// is used as the table name as it stands.
		if (prefixParts != null && prefixParts.length > 1) {
			tableName = prefixParts[0];
			fieldName = prefixParts[1];
			String tableFromAlias = getTableNameFromAlias(tableName, tablesInStmt);
			if (tableFromAlias != null)
				tableName = tableFromAlias;
			
			ArrayList<Field> fields = getFieldsInTable(context, fieldName, tableName);
			result.addAll(fieldListToProposals(fields, false));
			context.guessProposals = false;
		} else {
			if (prefix == null)
				prefix = "";
			if (tablesInStmt != null && tablesInStmt.size() > 0) {
				// Each FROM table whose name or alias starts with the prefix gets a table
				// proposal, shown by its alias when it has one, followed by its fields filtered by
				// the same prefix.
				ArrayList<Table> tables = searchForTable(context, prefix, tablesInStmt, false);
				if (tables != null && tables.size() > 0) {
					for (int i = 0; i < tables.size(); ++i) {
						Table tbl = tables.get(i);
						String displayStr = tbl.alias == null? tbl.name: tbl.alias;
						SQLCompletionProposal proposal = new SQLCompletionProposal(displayStr, SQLCompletionProposal.TABLE_TYPE);
						result.add(proposal);
						
						ArrayList<Field> fields = getFieldsInTable(context, prefix, tbl.name);
						result.addAll(fieldListToProposals(fields, false));
					}
				}
				
				// With a non-empty prefix, fields of every FROM table that start with it are also
				// added. Duplicates are removed by the final sort in getSQLCodeAssitProposals.
				if (prefix != null && prefix.length() > 0) {
					// getFieldsInTables treats each element's toString() as the table name.
					Object[] tableArray = tablesInStmt.toArray();
					Map<String, ArrayList<Field>> fieldsInTables = getFieldsInTables(context, prefix, tableArray);
					if (fieldsInTables != null) {
						for (Iterator<String> it = fieldsInTables.keySet().iterator(); it.hasNext();) {
							String tblName = it.next();
							ArrayList<Field> tableFields = fieldsInTables.get(tblName);
							result.addAll(fieldListToProposals(tableFields, false));
						}
					}
				}
					
			} else {
				//we don't really know which table the field belongs to	
				result.addAll(generateProposalsForTables(context, prefix));
				//provide table proposals
			}
		}
		
		return result;
	}

	/**
	 * Wraps matching table names as TABLE_TYPE proposals. No tables, or a lone exact match, gives
	 * an empty list instead of null.
	 */
	private static ArrayList<SQLCompletionProposal> generateProposalsForTables(
			SQLCodeAssistContext context, String prefix) {
		ArrayList<SQLCompletionProposal> result = new ArrayList<SQLCompletionProposal>();
		ArrayList<Table> tables = getTables(context, prefix);

		if (tables == null)
			return result;
			
		for (int i = 0; i < tables.size(); ++i) {
			SQLCompletionProposal proposal = new SQLCompletionProposal(tables.get(i).name, SQLCompletionProposal.TABLE_TYPE);
			result.add(proposal);
		}
		
		return result;
	}

	/**
	 * Alias matching ignores case. Null means the name is not an alias, and callers then keep the
	 * original name.
	 */
	private static String getTableNameFromAlias(String aliasName,
			ArrayList<TableInfo> tablesInStmt) {
		
		if (aliasName == null || tablesInStmt == null || tablesInStmt.size() <= 0)
			return null;
		
		for (int i = 0; i < tablesInStmt.size(); ++i) {
			TableInfo tableInfo = tablesInStmt.get(i);
			if (tableInfo.alias != null && tableInfo.alias.equalsIgnoreCase(aliasName))
				return tableInfo.name;
		}
		
		return null;
	}

	/**
	 * Statement tables whose name or alias starts with the prefix are looked up in the database,
	 * ignoring case, and get the statement's alias. Database tables matching the prefix are added
	 * when the statement has no tables, none matched, or getAll is set. A lone exact match gives
	 * null.
	 */
	private static ArrayList<Table> searchForTable(SQLCodeAssistContext context,
			String prefix, ArrayList<TableInfo> tablesInStmt, boolean getAll) {
		if (prefix == null) //need a prefix to do this!
			return null;
		
		String lPrefix = prefix.toLowerCase();
		
		ArrayList<Table> result = new ArrayList<Table>();
		if (tablesInStmt != null && tablesInStmt.size() > 0) {
			for (int i = 0; i < tablesInStmt.size(); ++i) {
				TableInfo tableInfo = tablesInStmt.get(i);
				if (tableInfo.name.toLowerCase().startsWith(lPrefix) ||
						(tableInfo.alias != null && tableInfo.alias.toLowerCase().startsWith(lPrefix))) {
					Table table = getTable(context, tableInfo.name);
					if (table != null) {
						table.alias = tableInfo.alias;
						result.add(table);
					}
				}
			}
		}
		
		Collections.sort(result);
		
		//if there weren't any tables in the statement or we want to get all tables
		//then search for tables
		if (tablesInStmt == null || tablesInStmt.size() <= 0 || getAll || result == null || result.size() <= 0) {
			ArrayList<Table> tables = getTables(context, prefix);
			
			if (tables != null && tables.size() != 0) {
				for (int i = 0; i < tables.size(); ++i) {
					if (Collections.binarySearch(result, tables.get(i)) != 0)
						result.add(tables.get(i));
				}
				
				//if we only have one table match and in addition the full prefix string matches
				//it exactly don't add any proposals
				if ( result != null && result.size() == 1 && result.get(0).name.equalsIgnoreCase(prefix))
					return null;
			}
			
			return result;
		} 

		
		//if we only have one table match and in addition the full prefix string matches
		//it exactly don't add any proposals
		if ( result != null && result.size() == 1 && result.get(0).name.equalsIgnoreCase(prefix))
			return null;
		
		return result;
	}

	/**
	 * Maps each table name to its fields starting with fieldPrefix. Tables with no matching fields
	 * are left out. HashMap order means callers must not rely on the order of the keys.
	 */
	private static Map<String, ArrayList<Field>> getFieldsInTables(
			SQLCodeAssistContext context, String fieldPrefix, Object[] tables) {
		Map<String, ArrayList<Field>> result = new HashMap<String, ArrayList<Field>>();
		
		for (int i = 0; i < tables.length; ++i) {
			String tableName = tables[i].toString();
			ArrayList<Field> fields = getFieldsInTable(context, fieldPrefix, tableName);
			if (fields != null && fields.size() > 0) {
				result.put(tableName, fields);
			}
		}
		
		return result;
	}

	/**
	 * An empty or null prefix returns the provider's list unfiltered, which can be null. Otherwise
	 * fields are kept when their name starts with the prefix, ignoring case. Example: prefix "ID"
	 * keeps id and idx, but a lone exact match gives null.
	 */
	private static ArrayList<Field> getFieldsInTable(SQLCodeAssistContext context, String prefix,
			String tableName) {
		
		ArrayList<Field> fields = context.dbInfoProvider.getFields(context.selectedServer, context.selectedDS, tableName);
		
		if (prefix == null || prefix.length() == 0)
			return fields;
		
		ArrayList<Field> result = new ArrayList<Field>();
		String lPrefix = prefix.toLowerCase();
		
		if (fields != null) {
			for (int i = 0; i < fields.size(); ++i) {
				if (fields.get(i).name.toLowerCase().startsWith(lPrefix))
					result.add(fields.get(i));
			}
		}
		
		//if we only have one field match and in addition the full prefix string matches
		//it exactly don't add any proposals
		if ( result != null && result.size() == 1 && result.get(0).name.equalsIgnoreCase(prefix))
			return null;
		
		return result;
	}

	/**
	 * Unlike the prefix filters, the name comparison here is exact and case-sensitive.
	 */
	private static Field getField(SQLCodeAssistContext context, String fieldName,
			String tableName) {
		
		ArrayList<Field> fields = getFieldsInTable(context, "", tableName);
		
		if (fields == null)
			return null;
		
		for (int i = 0; i < fields.size(); ++i) {
			if  ((fields.get(i)).name.equals(fieldName))
				return fields.get(i);
		}
		
		return null;
	}

	/**
	 * Uses the same pattern as getFieldsInTable: no prefix returns the full list, and otherwise
	 * names are matched case-insensitively by prefix. A single exact match gives null so nothing
	 * is proposed.
	 */
	private static ArrayList<Table> getTables(SQLCodeAssistContext context, String prefix) {
		ArrayList<Table> tables = context.dbInfoProvider.getTables(context.selectedServer, context.selectedDS);
		

		//if there is no prefix to search for or tables is null just return the tables
		if (prefix == null || prefix.length() == 0 || tables == null)
			return tables;
		
		ArrayList<Table> result = new ArrayList<Table>(); 
		String lPrefix = prefix.toLowerCase();
		
		for (int i = 0; i < tables.size(); ++i) {
			if (tables.get(i).name.toLowerCase().startsWith(lPrefix))
				result.add(tables.get(i));
		}		
		//if we only have one table match and in addition the full prefix string matches
		//it exactly don't add any proposals
		if ( result != null && result.size() == 1 && result.get(0).name.equalsIgnoreCase(prefix))
			return null;

		
		return result;
	}
	
	/**
	 * Returns the first database table whose name equals tableName ignoring case, or null.
	 */
	private static Table getTable(SQLCodeAssistContext context, String tableName) {
		ArrayList<Table> tables = context.dbInfoProvider.getTables(context.selectedServer, context.selectedDS);
		
		for (int i = 0; i < tables.size(); ++i) {
			if (tables.get(i).name.equalsIgnoreCase(tableName))
				return tables.get(i);
		}
		
		return null;
	}

	/**
	 * Collects the characters going back from the one before the caret until whitespace or a
	 * delimiter. Example: "SELECT e.na" with the caret at the end gives "e.na". The default
	 * delimiter is a comma. The delimiters are sorted in place because binarySearch needs sorted
	 * input.
	 */
	private static String getCodeAssistPrefix(SQLCodeAssistContext context, char[] delimiters) {
		if (delimiters == null)
			delimiters = new char[]{','};
		
		Arrays.sort(delimiters);
		
		StringBuffer buf = new StringBuffer();
		// The start is clamped to the last character of the text. An offset of 0 gives an empty
		// prefix.
		int startOffset = context.offset - 1;
		if (startOffset >= context.docText.length())
			startOffset = context.docText.length()-1;
		for (int i = startOffset; i >= 0; --i) {
			char chr = context.docText.charAt(i);
			
			if (Character.isWhitespace(chr) || Arrays.binarySearch(delimiters, chr) >= 0)
				break;
			else
				buf.append(chr);
		}
		
		String prefix = buf.reverse().toString();
		
		// The function-call stripping means "count(na" is read as "na".
		return getFieldNameFromFunctionCall(prefix);
	}

	/**
	 * Takes the text after the last "(" and up to the next ")". For example "max(price)" gives
	 * "price", "sum(" gives "" and "x" is unchanged.
	 */
	private static String getFieldNameFromFunctionCall(String fieldName) {
		int index = fieldName.lastIndexOf('(');
		int index1 = -1;
		String newFieldName = fieldName;
		
		if (index >= 0) {
			index1 = fieldName.indexOf(')', index);
			int fromIndex = index + 1;
		
			if ( (index + 1) >= fieldName.length()) {
				return "";
			} else {
				if (index1 > 0)
					newFieldName = fieldName.substring(fromIndex, index1);
				else
					newFieldName = fieldName.substring(fromIndex);
			}
		}
		return newFieldName;
	}

	/**
	 * Splits at the last occurrence of delim, and index + 1 skips exactly one character. "a.b.c"
	 * gives ["a.b", "c"], "a." gives ["a", ""], and a string without the delimiter gives null.
	 */
	private static String[] splitString(String str, String delim) {
		int index = str.lastIndexOf(delim);
		
		if (index < 0)
			return null;
		
		String str1 = str.substring(0, index);
		String str2 = null;
		
		int index2 = index + 1;
		if (index2 >= str.length()) {
			str2 = "";
		} else {
			str2 = str.substring(index2);			
		}
		
		return new String[] {str1, str2};
	}

	/**
	 * True when the token is on the given line and its inclusive column span covers the offset.
	 */
	private static boolean isTokenAtOffset(Token token, int lineNum, int offsetInLine) {
		if (token != null && token.beginLine == lineNum) {
			if (token.beginColumn <= offsetInLine && token.endColumn >= offsetInLine)
				return true;
			else
				return false;
		}
		
		return false;
	}
	
	private static boolean isTokenBeforeOffset(Token token, int lineNum, int offsetInLine) {
		if (token == null)
			return false;
		
		if (token.beginLine >= lineNum && !(token.beginLine == lineNum && token.beginColumn <= offsetInLine) )
			return false;
		
		return true;
	}
	
	/**
	 * True only when the token starts on a later line, or on the same line strictly after the
	 * column, so a token starting exactly at the caret is not after it.
	 */
	private static boolean isTokenAfterOffset(Token token, int lineNum, int offsetInLine) {
		if (token == null)
			return false;
		
		if (token.beginLine <= lineNum && !(token.beginLine == lineNum && token.beginColumn > offsetInLine) )
			return false;
		
		return true;
	}

	/**
	 * A single statement is returned whatever the caret position. With several, the one with the
	 * greatest start token among those starting at or before the caret wins. The result is null
	 * when the caret precedes them all.
	 */
	public static SQLStatementInfo getSQLStatementAtOffset(
			SQLCodeAssistContext context) {
		
		ArrayList<SQLStatementInfo> stmts = context.sqlInfoBuilder.getSQLStatements();
		
		if (stmts == null || stmts.size() == 0)
			return null;
		else if (stmts.size() == 1) {
			return stmts.get(0);
		} else {
			SQLStatementInfo currStmt = null;
			for (int i = 0; i < stmts.size(); ++i) {
				SQLStatementInfo tmpStmt = stmts.get(i);
				Token startToken = tmpStmt.startToken;
				
				if (isTokenBeforeOffset(startToken, context.lineNum, context.offsetInLine)) {
					if (currStmt == null) {
						currStmt = tmpStmt;
					} else {
						if (startToken.compareTo(currStmt.startToken) >= 0)
							currStmt = tmpStmt;
					}
				} 
			}
			return currStmt;
		}
	}

	/**
	 * Maps the field's java.sql.Types code to a type label. Only VARCHAR and LONGVARCHAR carry the
	 * length, for example "STRING,255". Codes not listed keep "UNKNOWN_TYPE".
	 */
	public static String getCFTypeFromDB(Field field) {
        String retVal = "UNKNOWN_TYPE";
        int dbtype = field.type;
        
        
            switch (dbtype) {
                case Types.BINARY:
                    // Fall Through
                case Types.VARBINARY:
                    // Fall Through
                case Types.LONGVARBINARY:
                    // Fall Through
                case Types.BLOB:
                    retVal = "BINARY";
                    break;
                case Types.BOOLEAN:
                    retVal = "BOOLEAN";
                    break;
                case Types.DATE:
                    // Fall Through
                case Types.TIME:
                    // Fall Through
                case Types.TIMESTAMP:
                    retVal = "DATE";
                    break;
                case Types.BIGINT:
                    // Fall Through
                case Types.BIT:
                    // Fall Through
                case Types.DECIMAL:
                    // Fall Through
                case Types.INTEGER:
                    // Fall Through
                case Types.DOUBLE:
                    // Fall Through
                case Types.FLOAT:
                    // Fall Through
                case Types.NUMERIC:
                    // Fall Through
                case Types.REAL:
                    // Fall Through
                case Types.SMALLINT:
                    // Fall Through
                case Types.TINYINT:
                    retVal = "NUMERIC";
                    break;
                case Types.LONGVARCHAR:
                    // Fall Through
                case Types.VARCHAR:
                	retVal = "STRING," + field.length;
                	break;
                case Types.CHAR:
                    // Fall Through
                case Types.CLOB:
                    // Fall Through
                case Types.DATALINK:
                    retVal = "STRING";
                    break;
               case Types.STRUCT:
            	   // Fall Through
               case Types.NULL:
                    // Fall Through
               case Types.DISTINCT:
                    // Fall Through
               case Types.REF:
                    // Fall Through
               case Types.ARRAY:
                    // Fall through
               case Types.JAVA_OBJECT:
                    // Fall through
               case Types.OTHER:
            	   retVal = "UNKNOWN_TYPE";
            	   break;
                default:
            }       
        return retVal;
    }

	/**
	 * Parses sqlText afresh and uses only the first SELECT. It returns null when there is no
	 * statement or no SELECT.
	 */
	public static ArrayList<String> getSelectedColumns(String serverName,
			String dsName, String sqlText,
			IDatabaseInfoProvider dbInfoProvider) {
		SQLInfoBuilder sqlBuilder = new SQLInfoBuilder();
		sqlBuilder.createStatementInfo(sqlText);
		ArrayList<SQLStatementInfo> stmts = sqlBuilder.getSQLStatements();
		
		if (stmts == null || stmts.size() == 0)
			return null;
		
		SQLSelectInfo selectStmt = null;
		
		for (int i = 0; i < stmts.size(); ++i) {
			if (stmts.get(i) instanceof SQLSelectInfo) {
				selectStmt = (SQLSelectInfo)stmts.get(i); 
				break;
			}
		}
		
		if (selectStmt == null)
			return null;
		
		SQLFields fieldsList = selectStmt.fields;
		SQLTables tablesList = selectStmt.tables;
		ArrayList<String> result = new ArrayList<String>();
	
		if (fieldsList != null && fieldsList.fields != null) {
			for (int i = 0; i < fieldsList.fields.size(); ++i) {
				FieldInfo fieldInfo = fieldsList.fields.get(i);
				String fieldName = fieldInfo.name;
				String fieldAlias = fieldInfo.alias;

				// "*" expands to every field of every FROM table. "t.*" expands to the fields of
				// the table named by the text before ".*". An aliased entry yields its alias, and
				// any other entry yields the text after its last dot, so "e.name" gives "name".
				if ("*".equals(fieldName)) {
					//select all fields from all tables
					ArrayList<String> fieldsInTables = getAllFieldsInTables(tablesList, serverName, dsName, dbInfoProvider);
					if (fieldsInTables != null && fieldsInTables.size() > 0)
						result.addAll(fieldsInTables);
				} else if (fieldName.endsWith(".*")) {
					//select all fields in a table
					String tableName = fieldName.substring(0, fieldName.length() - 2);
					ArrayList<String> fieldsInTable = getAllFieldsInTable(tableName, serverName, dsName, dbInfoProvider);
					if (fieldsInTable != null && fieldsInTable.size() > 0)
						result.addAll(fieldsInTable);
				} else {
					if (fieldAlias != null) {
						result.add(fieldAlias);
					} else {
						int dotIndex = fieldName.lastIndexOf('.');
						if (dotIndex > 0)
							fieldName = fieldName.substring(dotIndex + 1);
						result.add(fieldName);			
					}
				}
			}
		}				
		
		return result;
	}

	/**
	 * Returns null when no FROM tables are parsed. Otherwise it concatenates each table's field
	 * names in table order.
	 */
	private static ArrayList<String> getAllFieldsInTables(SQLTables tablesList,
			String serverName, String dsName,
			IDatabaseInfoProvider dbInfoProvider) {
		
		if (tablesList == null || tablesList.tables == null || tablesList.tables.size() == 0)
			return null;
		
		ArrayList<String> result = new ArrayList<String>();

		for (int i = 0; i < tablesList.tables.size(); ++i) {
			TableInfo tableInfo = tablesList.tables.get(i);
			String tableName = tableInfo.name;
			result.addAll(getAllFieldsInTable(tableName, serverName, dsName, dbInfoProvider));
		}
		
		return result;
	}

	/**
	 * Returns an empty list instead of null when the provider reports no fields.
	 */
	private static ArrayList<String> getAllFieldsInTable(String tableName,
			String serverName, String dsName,
			IDatabaseInfoProvider dbInfoProvider) {
				
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<Field> fields = dbInfoProvider.getFields(serverName, dsName, tableName);
		if (fields != null && fields.size() > 0) {
			for (int j = 0; j < fields.size(); ++j) {
				Field f = fields.get(j);
				result.add(f.name);
			}
		}
		
		return result;
	}
}
