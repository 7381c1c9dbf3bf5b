package com.adobe.editor.sql.codeassist.model;

import com.adobe.editor.sql.parser.SimpleCharStream;
import com.adobe.editor.sql.parser.Token;
import com.adobe.editor.sql.parser.cfmlSQLParserTokenManager;
import com.adobe.editor.sql.share.SQLDictionary;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class SQLInfoBuilder
{
    /**
     * Tokens whose image SQLDictionary.isSQLKeyword accepts, in read order; tokens handed back
     * through the queue fast path or read while a comment is being scanned are not added.
     */
    private ArrayList<Token> keywordTokens = new ArrayList<Token>();
    /**
     * Each entry is a two-element array: the token that opens a comment and the token that ends
     * it.
     */
    private ArrayList<Token[]> commentTokens = new ArrayList<Token[]>();
    /**
     * Statement infos in the order their start tokens were met; a handler adds its object before
     * reading on, so a statement found inside another is listed after it.
     */
    private ArrayList<SQLStatementInfo> sqlStatements = new ArrayList<SQLStatementInfo>();
    /**
     * The statement most recently started; each handler overwrites it.
     */
    private SQLStatementInfo currentSQLStatement = null;
    private String sqlText = null;
    /**
     * Cursor shared by the statement handlers and their helpers; getNextToken also overwrites it
     * when it dispatches a statement.
     */
    private Token currentToken = null;
    /**
     * Last token read with full processing; getNextToken links each new token to it through next
     * and previous.
     */
    private Token prevToken = null;
    /**
     * When set, the next read takes the queue head and still runs it through linking, keyword,
     * comment and statement checks; only processSingleLineComment sets it.
     */
    private boolean unprocessedPrevToken = false;
    private cfmlSQLParserTokenManager tkMgr = null;
    /**
     * Pushback queue, first in first out; getNextToken drains it before asking the token manager.
     */
    private LinkedBlockingQueue<Token> tokenBufferQueue = new LinkedBlockingQueue<Token>();
    /**
     * True while a comment handler reads ahead; getNextToken then returns each token right after
     * linking it, and the comment handlers return at once if entered again.
     */
    private boolean processingComment = false;

    /**
     * Replaces the keyword, comment and statement lists and the pushback queue with empty ones and
     * clears the text and cursor; prevToken, both flags and the token manager keep their values.
     */
    public void reset()
    {
        keywordTokens = new ArrayList<Token>();
        commentTokens = new ArrayList<Token[]>();
        sqlStatements = new ArrayList<SQLStatementInfo>();
        currentSQLStatement = null;
        sqlText = null;
        currentToken = null;
        tokenBufferQueue = new LinkedBlockingQueue<Token>();
    }
    
    /**
     * Builds a new token manager over the text and pulls tokens until EOF (kind 0); all results
     * come from side effects inside getNextToken, which is why the loop body is empty.
     */
    public void createStatementInfo(String sqlText)
    {
        this.sqlText = sqlText;
        // String.getBytes() with no argument encodes with the platform default charset.
        ByteArrayInputStream is = new ByteArrayInputStream(sqlText.getBytes());
        SimpleCharStream chrStream = new SimpleCharStream(is);
        tkMgr = new cfmlSQLParserTokenManager(chrStream);
        while((currentToken = getNextToken()) != null && !isEOF(currentToken)) {
        }
    }
    
    /**
     * Dispatches on the five start kinds also listed in isSQLStmtStartToken; the checks are
     * separate ifs, so after one handler returns, the later checks test whatever currentToken that
     * handler left behind.
     */
    private void processNewSQLStatement()
    {
        if (currentToken.kind == 181) {
            processSelectStatement();
        }
        if (currentToken.kind == 113) {
            processInsertStatement();
        }
        if (currentToken.kind == 209) {
            processUpdateStatement();
        }
        if (currentToken.kind == 68) {
            processDeleteStatement();
        }
        if (currentToken.kind == 77) {
            processDropStatemenr();
        }
    }
    
    /**
     * Only when the token after the start is kind 192 does it store that token, then the next one
     * if it is kind 242, and read to EOF; otherwise it returns after reading that one token, with
     * currentToken still on the start token.
     */
    private void processDropStatemenr()
    {
        SQLDropInfo sqlDropInfo = new SQLDropInfo();
        currentSQLStatement = sqlDropInfo;
        sqlStatements.add(sqlDropInfo);
        sqlDropInfo.startToken = currentToken;
        
        Token tmpToken = getNextToken();
        if (isEOF(tmpToken)) {
            return;
        }
        
        if (tmpToken.kind == 192) {
            sqlDropInfo.tableKeywordToken = tmpToken;

            tmpToken = getNextToken();
            if (!isEOF(tmpToken) && tmpToken.kind == 242) {
                sqlDropInfo.tablePrefixToken = tmpToken;
            }
            
            // Each read still passes through getNextToken, so later start tokens still open their
            // own statements; the loop ends with currentToken on EOF.
            while (!isEOF(currentToken = getNextToken())){
            }
            return;   
        }
            
    }
    
    /**
     * Stores the first kind-95 token, the first non-reserved token after it and before any
     * kind-221 token as table name, and the first kind-221 token with its conditions. E.g. kinds
     * 68, 95, t, 221 give fromToken, tableNameToken t and whereToken.
     */
    private void processDeleteStatement()
    {
        SQLDeleteInfo sqlDeleteInfo = new SQLDeleteInfo();
        currentSQLStatement = sqlDeleteInfo;
        sqlStatements.add(sqlDeleteInfo);
        sqlDeleteInfo.startToken = currentToken;
        while (!isEOF(currentToken = getNextToken())){
            if (currentToken.kind == 95 && sqlDeleteInfo.fromToken == null) {
                sqlDeleteInfo.fromToken = currentToken;
                continue;
            }
            if (sqlDeleteInfo.tableNameToken == null && !isReservedDeleteStmtToken(currentToken) &&
                sqlDeleteInfo.fromToken != null && sqlDeleteInfo.whereToken == null) {
                sqlDeleteInfo.tableNameToken = currentToken;
                continue;
            }
            if (currentToken.kind == 221 && sqlDeleteInfo.whereToken == null) {
                sqlDeleteInfo.whereToken = currentToken;
                // processConditions reads up to EOF or a reserved select token and leaves
                // currentToken there; if it is not EOF, the loop's next read moves past it without
                // checking it.
                sqlDeleteInfo.conditions = processConditions();
                // EOF ends the statement here: reading on would link a second EOF token.
                if (isEOF(currentToken)) {
                    return;
                }
            }
        }
    }
    
    /**
     * Same scheme for kind 209: the first token that is not of kind 182, 209 or 221 and comes
     * before both the kind-182 and kind-221 tokens becomes the table name; then the first kind-182
     * token and the first kind-221 token are stored, the latter with its conditions.
     */
    private void processUpdateStatement()
    {
        SQLUpdateInfo sqlUpdateInfo = new SQLUpdateInfo();
        currentSQLStatement = sqlUpdateInfo;
        sqlStatements.add(sqlUpdateInfo);
        sqlUpdateInfo.startToken = currentToken;
        while (!isEOF(currentToken = getNextToken())){
            if (sqlUpdateInfo.tableNameToken == null && !isReservedUpdateStmtToken(currentToken) &&
                sqlUpdateInfo.setToken == null && sqlUpdateInfo.whereToken == null) {
                sqlUpdateInfo.tableNameToken = currentToken;
                continue;
            }
            if (currentToken.kind == 182 && sqlUpdateInfo.setToken == null) {
                sqlUpdateInfo.setToken = currentToken;
                continue;
            }
            if (currentToken.kind == 221 && sqlUpdateInfo.whereToken == null) {
                sqlUpdateInfo.whereToken = currentToken;
                sqlUpdateInfo.conditions = processConditions();
                // EOF ends the statement here: reading on would link a second EOF token.
                if (isEOF(currentToken)) {
                    return;
                }
            }
        }
    }
    
    /**
     * Kinds never taken as the delete table name.
     */
    private boolean isReservedDeleteStmtToken(Token tk)
    {
        switch(tk.kind) {
            case 68:
            case 95:
            case 221:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Kinds that may not be taken as the table name after the kind-118 token.
     */
    private boolean isReservedInsertStmtToken(Token tk)
    {
        switch(tk.kind) {
            case 113:
            case 118:
            case 181:
            case 215:
                return true;
            default:
                return false;
        }
        
    }
    
    /**
     * Kinds never taken as the update table name.
     */
    private boolean isReservedUpdateStmtToken(Token tk)
    {
        switch(tk.kind) {
            case 182:
            case 209:
            case 221:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Walks to EOF with a local cursor, so currentToken stays on the start token. Example: tokens
     * 113, 118, t, "(", c, ")", 215, "(", 1, ")" give intoToken, tableNameToken t,
     * colListStartToken on the first "(", valuesToken, and valueListStartToken on the second "(".
     */
    private void processInsertStatement()
    {
        SQLInsertInfo sqlInsertInfo = new SQLInsertInfo();
        currentSQLStatement = sqlInsertInfo;
        sqlStatements.add(sqlInsertInfo);
        sqlInsertInfo.startToken = currentToken;
        Token currToken = null;
        while (!isEOF(currToken = getNextToken())){
         if (currToken.kind == 118 && sqlInsertInfo.intoToken == null) {
            sqlInsertInfo.intoToken = currToken;
            Token tk = getNextToken();
            // A token after kind 118 that cannot be a name is pushed back so the loop sees it
            // again; it returns through the queue fast path without keyword or statement checks.
            if (isEOF(tk) || isReservedInsertStmtToken(tk) || tk.image.equals("(")) {
                bufferToken(tk);
                continue;
            } else {
                sqlInsertInfo.tableNameToken = tk;
            }
            tk = getNextToken();
            // A token following the table name that is not "(" is buffered back for the loop.
            if (tk.image.equals("(")) {
                sqlInsertInfo.colListStartToken = tk;
            } else {
                bufferToken(tk);
            }
            continue;
        }
        
        // A "(" before kind 215 opens the column list only if none was found after the table name;
        // a "(" after kind 215 opens the value list; later ones are ignored.
        if (currToken.image.equals("(")) {
             if (sqlInsertInfo.valuesToken == null && sqlInsertInfo.colListStartToken == null) {
                 sqlInsertInfo.colListStartToken = currToken;
             } else if (sqlInsertInfo.valuesToken != null && sqlInsertInfo.valueListStartToken == null) {
                 sqlInsertInfo.valueListStartToken = currToken;
             }
             continue;
        }
        
        if (currToken.kind == 215 && sqlInsertInfo.valuesToken == null) {
            sqlInsertInfo.valuesToken = currToken;
            continue;
        }
      }  
    }
    
    /**
     * Reserved kinds end the field, table, condition and other-part scans.
     */
    private boolean isReservedSelectStmtToken(Token token)
    {
        switch(token.kind) {
            case 68:
            case 95:
            case 103:
            case 113:
            case 181:
            case 206:
            case 209:
            case 221:
                return true;
            case 102:
            case 154:
                // reserved only when followed by a token of kind 27
                Token tmpToken = token.next;
                // A token whose successor is not linked yet triggers one read, which is pushed
                // back so the next read returns that same token through the fast path without
                // running its checks again.
                if (tmpToken == null) {
                    tmpToken = getNextToken();
                    bufferToken(tmpToken);
                }
                if (tmpToken.kind == 27) {
                    return true;
                }
                break;                
            default:
                break;
        }
        return false;
    }
    
    /**
     * Kinds that open a statement; getNextToken tests each fully processed token against them.
     */
    private boolean isSQLStmtStartToken(Token token)
    {
        switch(token.kind) {
            case 68:
            case 77:
            case 113:
            case 181:
            case 209:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Steps through the parts in a fixed order, each starting on the currentToken the previous
     * part stopped at: field list, then a kind-95 table list, kind-221 conditions, and the rest
     * from a kind-154 or kind-102 token followed by kind 27 or from a kind-103 token; EOF after
     * the fields or tables ends it early.
     */
    private void processSelectStatement()
    {
         currentSQLStatement = new SQLSelectInfo();
         sqlStatements.add(currentSQLStatement);
         SQLSelectInfo selectStatement = (SQLSelectInfo)currentSQLStatement;
         selectStatement.startToken = currentToken;
         selectStatement.fields = processFieldList();
         if (isEOF(currentToken)) {
             return;
         }
         if (currentToken.kind == 95) {
             selectStatement.tables = processTableList();
         }
         if (isEOF(currentToken)) {
             return;
         }
         if (currentToken.kind == 221) {
             selectStatement.conditions = processConditions();
         }
         // The peeked token is pushed back so it is read again next; otherParts is set at most
         // once, by this branch or the kind-103 one.
         if (currentToken.kind == 154 || currentToken.kind == 102) {
             Token tmpNext = getNextToken();
             bufferToken(tmpNext);
             if (tmpNext.kind == 27 && selectStatement.otherParts == null) {
                 selectStatement.otherParts = processOtherPart();
             }
         }
         if (currentToken.kind == 103 && selectStatement.otherParts == null) {
             selectStatement.otherParts = processOtherPart();
         }
         if (isEOF(currentToken)) {
             return;
         }
    }

    /**
     * Records currentToken as the start of the remaining part.
     */
    private SQLPart processOtherPart()
    {
       SQLPart otherPart = new SQLPart();
       otherPart.startToken = currentToken;
       while (!isEOF(currentToken) && !isReservedSelectStmtToken(currentToken)) {
           getNextToken();
       }
       return otherPart;
    }
    
    /**
     * Reads the tokens after the start token up to EOF or a reserved token and splits them into
     * fields. Returns null when the first token is EOF or reserved, which leaves currentToken on
     * that token so a table list can still follow.
     */
    private SQLFields processFieldList()
    {
        currentToken = getNextToken();
        if (currentToken.kind == 0) {
            return null;
        }
        if (isReservedSelectStmtToken(currentToken)) { 
            return null;
        }
        SQLFields fields = new SQLFields();
        fields.startToken = currentToken;
        ArrayList<FieldInfo> fieldsArray = new ArrayList<FieldInfo>();
        fields.fields = fieldsArray;
        ArrayList<Token> tmpTokenArray = new ArrayList<Token>();
        boolean addToken = false;
        while (!isEOF(currentToken) && !isReservedSelectStmtToken(currentToken)) {
            addToken = true;
            // ")" and "distinct" in any case are dropped while "(" is kept, so a call such as
            // count(b) yields the name "count(b".
            if (currentToken.image.equals(")") || currentToken.image.equalsIgnoreCase("distinct")) {
                addToken = false;
            }
            if (addToken) {
                tmpTokenArray.add(currentToken);   
            }
            currentToken = getNextToken();
        }

        StringBuffer currColumnImage = new StringBuffer();
        Token tk = null;
        Token fieldStartToken = null;
        String fieldAlias = null;
        int i = 0;
        // Images are joined with no spaces. Example: a, AS, x, a kind-250 token, count, (, b give
        // field "a" with alias "x" and field "count(b" with no alias.
        for (i = 0; i < tmpTokenArray.size(); i++) {
            tk = tmpTokenArray.get(i);
            if (fieldStartToken == null) {
                fieldStartToken = tk;
            }
            // kind 250 separates list entries
            if (tk.kind == 250) {
                FieldInfo field = createFieldInfo(currColumnImage.toString(), fieldStartToken);
                field.alias = fieldAlias;
                fieldsArray.add(field);
                currColumnImage = new StringBuffer();
                fieldStartToken = null;
                fieldAlias = null;
                continue;
            }
            
            // Only the first AS of a field is taken; the token after it becomes the alias and is
            // left out of the name, and an AS at the very end sets no alias.
            if (tk.image.equalsIgnoreCase("as") && fieldAlias == null) {
                //Move token index by one
                i++;
                if (i < tmpTokenArray.size()) {
                    tk = tmpTokenArray.get(i);
                    fieldAlias = tk.image;
                } 
                continue;
            }
            
            currColumnImage.append(tk.image);
        }
        // The last field has no separator after it, so it is added here; an empty image adds
        // nothing.
        if (currColumnImage.length() > 0) {
            FieldInfo field = createFieldInfo(currColumnImage.toString(), fieldStartToken);
            field.alias =  fieldAlias;
            fieldsArray.add(field);
        }
        return fields;
    }
    
    /**
     * Requires currentToken on kind 95 and returns null otherwise; on EOF right after it the
     * result has a start token but a null tables list.
     */
    private SQLTables processTableList()
    {
        if (currentToken.kind != 95) {
            return null;
        }
        
        SQLTables tablesInfo = new SQLTables();
        tablesInfo.startToken = currentToken;

        currentToken = getNextToken();
        if (isEOF(currentToken)) {
            return tablesInfo;
        }
        ArrayList<TableInfo> tablesArray = new ArrayList<TableInfo>();
        tablesInfo.tables = tablesArray;
        ArrayList<Token> tmpTokenArray = new ArrayList<Token>();
        while (!isEOF(currentToken) && !isReservedSelectStmtToken(currentToken)) {
            tmpTokenArray.add(currentToken);
            currentToken = getNextToken();
        }
        
        String tableName = null;
        Token tableNameToken = null;
        Token tableAliasToken = null;
        Token tableStartToken = null;
        String tableAlias = null;
        Token tk = null;
        Token prevToken = null;
        for (int i = 0; i < tmpTokenArray.size(); i++) {
            tk = tmpTokenArray.get(i);
            // Parentheses are skipped entirely.
            if (tk.image.equals("(") || tk.image.equals(")")) {
                continue;
            }
            if (tableStartToken == null) {
                tableStartToken = tk;
            }
            if (tk.kind == 250) {
                TableInfo talbe = createTableInfo(tableName, tableStartToken);
                talbe.alias = tableAlias;
                tablesArray.add(talbe);
                tableName = null;
                tableAlias = null;
                tableStartToken = null;
                prevToken = tk;
                continue;
            }
            
            // The first token of each entry that is not LEFT, RIGHT, INNER, OUTER or JOIN is the
            // table name.
            if (tableName == null && !isJoinKeyword(tk.image) && !tk.image.equalsIgnoreCase("join")) {
                tableName = tk.image;
                tableNameToken = tk;
                tableAliasToken = null;
                prevToken = tk;
                continue;
            }
            
            if (tk.image.equalsIgnoreCase("as")) {
                prevToken = tk;
                continue;
            }
            
            // The token right after AS is the alias.
            if (prevToken != null && prevToken.image.equalsIgnoreCase("as")) {
                tableAlias = tk.image;
                tableAliasToken = tk;
                prevToken = tk;
                continue;
            }
            
            if (tk.image.equalsIgnoreCase("join")) {
                // JOIN starts join processing after OUTER, INNER, LEFT or RIGHT, or right after a
                // previous join; otherwise a bare JOIN falls through to become the alias if none is set yet.
                if (prevToken != null && 
                        (tableNameToken == null || isJoinKeyword(prevToken.image))) {
                    // The join handler returns the index it stopped at; stepping back one lets the
                    // loop's increment resume there.
                    i = processTableJoin(tableNameToken, tableAliasToken, tmpTokenArray, i, tablesInfo) - 1;
                    // The join handler has already added the left table, so clearing the name
                    // keeps the final block from adding it again. Trace: emp e LEFT JOIN dept d ON
                    // ... sets name emp and alias e, passes over LEFT, and JOIN hands emp and e to
                    // processTableJoin.
                    tableName = null;
                    tableAlias = null;
                    tableAliasToken = null;
                    tableNameToken = null;

                    prevToken = tk;
                    continue;
                }
            }
            // Without AS, the first other token after the name is the alias, e.g. emp e gives
            // alias e.
            if (tableAlias == null && !isJoinKeyword(tk.image)) {
                tableAlias = tk.image;
                tableAliasToken = tk;
                prevToken = tk;
                continue;
            }
            
            prevToken = tk;
        }
        
        // The entry still open at the end is added here; the kind-250 branch adds the earlier
        // ones.
        if (tableName != null && tableName.length() > 0) {
            TableInfo talbe = createTableInfo(tableName, tableStartToken);
            talbe.alias = tableAlias;
            tablesArray.add(talbe);
        }

        return tablesInfo;
    }
    
    /**
     * Builds one TableJoinInfo from the JOIN token at currIndex and returns the index where
     * scanning stopped: the value from processTableJoinconditions when ON is found, else the list
     * size.
     */
    private int processTableJoin(Token tableNameToken, Token tableAliasToken, ArrayList<Token> tokenArray, int currIndex, SQLTables tablesInfo)
    {
        TableJoinInfo joinInfo = new TableJoinInfo();
        
        joinInfo.joinToken = tokenArray.get(currIndex);
        // With no left name the left side is copied from the last join so far, so in A LEFT JOIN B
        // ON ... LEFT JOIN C the second join also has A on its left.
        if (tableNameToken == null) {
                if (tablesInfo.joins != null && tablesInfo.joins.size() > 0) {
                    TableJoinInfo prevJoinInfo = tablesInfo.joins.get(tablesInfo.joins.size() - 1);
                    joinInfo.lhTableNameToken = prevJoinInfo.lhTableNameToken;
                    joinInfo.lhTableAliasToken = prevJoinInfo.lhTableAliasToken;
                }

        } else {
                joinInfo.lhTableNameToken = tableNameToken;
                joinInfo.lhTableAliasToken = tableAliasToken;
        }
        
        if (tablesInfo.joins == null) {
            tablesInfo.joins = new ArrayList<TableJoinInfo>();
        }
        tablesInfo.joins.add(joinInfo);
        TableInfo currTableInfo = null;
        // The left table is added only when a name token is given; otherwise it came with the
        // previous join.
        if (tableNameToken != null) {
            TableInfo talbe = createTableInfo(tableNameToken.image, tableNameToken);
            if (tableAliasToken != null) {
                talbe.alias = tableAliasToken.image;
            }
            tablesInfo.tables.add(talbe);
            currTableInfo = talbe;
        }
        int i = currIndex + 1;
        Token prevToken = null;
        for (i = currIndex + 1; i < tokenArray.size(); i++) {
            Token tk = tokenArray.get(i);
            // The token right after JOIN, unless it is ON, is the right table and is added to
            // tables.
            if (i == currIndex + 1 && !tk.image.equalsIgnoreCase("on")) {
                joinInfo.rhTableNameToken = tk;
                currTableInfo = createTableInfo(tk.image, tk);
                tablesInfo.tables.add(currTableInfo);
                prevToken = tk;
                continue;
            }
            
            // A token after an AS that directly follows the right table replaces any alias set
            // before, including the AS token itself; the test relies on the previous links set by
            // getNextToken.
            if (prevToken != null && prevToken.image.equalsIgnoreCase("as") && prevToken.previous == joinInfo.rhTableNameToken) {
                joinInfo.rhTableAliasToken = tk;
                currTableInfo.alias = tk.image;
                prevToken = tk;
                continue;
            }
            
            if (tk.image.equalsIgnoreCase("on")) {
                joinInfo.onToken = tk;
                i = processTableJoinconditions(joinInfo, tokenArray, i);
                break;
            }
            // Without AS the first other token before ON is the right table's alias, e.g. dept d
            // gives alias d.
            if (joinInfo.rhTableAliasToken == null) {
                joinInfo.rhTableAliasToken = tk;
                currTableInfo.alias = tk.image;
            }
            prevToken = tk;
        }
        return i;
    }
    
    /**
     * Splits the tokens after ON into conditions until a reserved select token, a JOIN or the list
     * end, and returns the index where scanning stopped.
     */
    private int processTableJoinconditions(TableJoinInfo joinInfo, ArrayList<Token> tokenArray, int currIndex)
    {
        int i = currIndex + 1;
        ArrayList<ArrayList<Token>> tmpTokenArray = new ArrayList<ArrayList<Token>>();
        ArrayList<Token> currTokenList = new ArrayList<Token>();
        int lastProcessedIndex;
        for (; i < tokenArray.size(); i++) {
            Token tk = tokenArray.get(i);
            if (isReservedSelectStmtToken(tk)) {
               break;
            }
            
            if (tk.image.equalsIgnoreCase("join")) {
                String  image1 = null;
                String  image2 = null;
                if (i - 1 >= 0) {
                    image1 = tokenArray.get(i - 1).image;
                }
                if (i - 2 >= 0) {
                    image2 = tokenArray.get(i - 2).image;
                }
                // Example: with ON at index 5 in ON a x b LEFT OUTER JOIN c, JOIN sits at 11; LEFT
                // and OUTER at 9 and 10 are taken back off the condition and 9 is returned, so the
                // table loop resumes on LEFT.
                if ((image1.equalsIgnoreCase("outer") || image1.equalsIgnoreCase("inner"))
                    && (image2.equalsIgnoreCase("left") || image2.equalsIgnoreCase("right"))) {
                    //move the index back by two places for left/right and inner/outer tokens - current token is join token  
                    i = i - 2;
                    currTokenList.remove(currTokenList.size() - 1);
                    currTokenList.remove(currTokenList.size() - 1);
                    break;
                } else if (isJoinKeyword(image1)) {
                    //move the index back by one places for left/right/inner/outer tokens - current token is join token
                    i = i - 1;
                    currTokenList.remove(currTokenList.size() - 1);
                    break;
                } else {
                    // A JOIN with no join keyword before it ends the conditions and its own index
                    // is returned.
                    break;
                }
                

            }
            // kinds 11 and 153 separate conditions
            if (tk.kind == 11 || tk.kind == 153) {
                tmpTokenArray.add(currTokenList);
                currTokenList = new ArrayList<Token>();
                continue;
            }
            
            currTokenList.add(tk);
        }
        lastProcessedIndex = i;
      
        if (currTokenList.size() > 0) {
            tmpTokenArray.add(currTokenList);
        }

        // Empty groups from adjacent separators come back null from createConditionInfo and are
        // dropped.
        for (i = 0; i < tmpTokenArray.size(); i++) {
            ArrayList<Token> conditionTokens = tmpTokenArray.get(i);
            ConditionInfo condition = createConditionInfo(conditionTokens);
            if (condition != null) {
                joinInfo.conditions.add(condition);
            }
        }
        return lastProcessedIndex;
    }
    
    /**
     * Kinds that split a condition into left and right sides.
     */
    private boolean isConditionComparator(Token tk)
    {
        switch(tk.kind) {
            case 107:
            case 128:
            case 253:
            case 254:
            case 255:
            case 256:
            case 257:
            case 258:
                return true;
            default:
                return false; 
        }
    }
    
    /**
     * Requires currentToken on kind 221; reads to EOF or a reserved token, leaving currentToken
     * there for the caller, and splits the tokens into conditions on kinds 11 and 153. On EOF
     * right after the start it returns a result whose conditions list is null.
     */
    private SQLConditions processConditions()
    {
        if (currentToken.kind != 221) {
            return null;
        }
        SQLConditions conditions = new SQLConditions();
        conditions.startToken = currentToken;
        currentToken = getNextToken();
        if (isEOF(currentToken)) {
            return conditions;
        }
        ArrayList<ConditionInfo> conditionsArray = new ArrayList<ConditionInfo>();
        conditions.conditions = conditionsArray;
        ArrayList<ArrayList<Token>> tmpTokenArray = new ArrayList<ArrayList<Token>>();
        ArrayList<Token> currTokenList = new ArrayList<Token>();
        while (!isEOF(currentToken) && !isReservedSelectStmtToken(currentToken)) {

            if (currentToken.kind == 11 || currentToken.kind == 153) {
                tmpTokenArray.add(currTokenList);
                currTokenList = new ArrayList<Token>();
            } else {
                currTokenList.add(currentToken);
            }
            currentToken = getNextToken();
        }
        if (currTokenList.size() > 0) {
            tmpTokenArray.add(currTokenList);
        }
        for (int i = 0; i < tmpTokenArray.size(); i++) {
            ArrayList<Token> conditionTokens = tmpTokenArray.get(i);
            ConditionInfo condition = createConditionInfo(conditionTokens);
            if (condition != null) {
                conditionsArray.add(condition);
            }
        }
        return conditions;
    }
    
    /**
     * Tokens before the first comparator form the left side and all later ones the right; a later
     * comparator replaces the stored one and joins neither side. E.g. a, c, 1 with c of a
     * comparator kind give left [a], comparator c, right [1]; with no comparator every token is on
     * the left and comparator is null.
     */
    private ConditionInfo createConditionInfo(ArrayList<Token> conditionTokens)
    {
        if (conditionTokens.isEmpty()) {
            return null;
        }
        ArrayList<Token> lhValues = new ArrayList<Token>();
        Token comparator = null;
        ArrayList<Token> rhValues = new ArrayList<Token>();
        
        boolean isLHValue = true;
        
        for (int j = 0; j < conditionTokens.size(); j++) {
            Token tmpToken = conditionTokens.get(j);
            if (isConditionComparator(tmpToken)) {
                isLHValue = false;
                comparator = tmpToken;
                continue;
            }

            if (isLHValue) {
                lhValues.add(tmpToken);
            } else {
                rhValues.add(tmpToken);
            }
        }

        ConditionInfo condition = new ConditionInfo();
        condition.lhFieldInfo = lhValues;
        condition.rhFieldInfo = rhValues;
        condition.comparator = comparator;
        // A condition that opens with a comparator has an empty left side, so the comparator
        // itself becomes the start token.
        if (lhValues.size() > 0) {
            condition.startToken = lhValues.get(0);
        } else {
            condition.startToken = conditionTokens.get(0);
        }
        
        return condition;
    }
    
    /**
     * The name is the trimmed image; the alias is the text up to and including a " as" found after
     * position 0 in any case, trimmed, so "col AS x" gives "col AS". Both callers here then
     * overwrite alias with the one they found.
     */
    private FieldInfo createFieldInfo(String tokenImage, Token token)
    {
        String tmpStr = tokenImage.toLowerCase();
        int index = tmpStr.indexOf(" as");
        String alias = null;
        if (index > 0) {
            alias = tokenImage.substring(0, index + 3).trim();

        }
        FieldInfo fieldInfo = new FieldInfo();
        fieldInfo.name = tokenImage.trim();
        fieldInfo.alias = alias;
        fieldInfo.startToken = token;
        return fieldInfo;
    }

    /**
     * The name is the trimmed image and the alias is the text before the first space after
     * position 0, so "emp e" gives alias "emp"; callers set alias afterwards when they found one.
     */
    public TableInfo createTableInfo(String tokenImage, Token startToken)
    {
        String tmpStr = tokenImage.toLowerCase();
        int index = tmpStr.indexOf(" ");
        String alias = null;
        if (index > 0) {
            alias = tokenImage.substring(0, index).trim();
        }
        TableInfo tableInfo = new TableInfo();
        tableInfo.name = tokenImage.trim();
        tableInfo.alias = alias;
        tableInfo.startToken = startToken;
        return tableInfo;
    }
    
    /**
     * Case-insensitive match for LEFT, RIGHT, INNER and OUTER; JOIN itself is tested separately.
     */
    private boolean isJoinKeyword(String image)
    {
        return image.equalsIgnoreCase("left") || image.equalsIgnoreCase("right")
            || image.equalsIgnoreCase("inner") || image.equalsIgnoreCase("outer");
    }

    /**
     * Kind 0 marks the end of input.
     */
    private boolean isEOF(Token token)
    {
        if (token.kind == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Takes the queue head as it is when the queue is not empty, the queue head with full
     * processing when unprocessedPrevToken is set, and otherwise a new token from the token
     * manager, also with full processing.
     */
    private Token getNextToken()
    {
        Token nextToken = null;
        if (tokenBufferQueue.size() == 0 || unprocessedPrevToken) {
            if (unprocessedPrevToken && tokenBufferQueue.size() > 0) {
                nextToken = tokenBufferQueue.remove();
                unprocessedPrevToken = false;
            } else {
                nextToken = tkMgr.getNextToken(); 
            }
        } else {
            // Fast path: no linking, keyword, comment or statement checks run here.
            nextToken = tokenBufferQueue.remove();
            return nextToken;
        }
        
        // The identity test stops a token re-read through the unprocessedPrevToken path, which can
        // already be the last one linked, from being linked to itself.
        if (prevToken != null && prevToken != nextToken) {
            prevToken.next = nextToken;
            nextToken.previous = prevToken;
        }
        prevToken = nextToken;
        
        // Inside a comment only linking happens, so comment text adds no keywords and opens no
        // statements.
        if (processingComment) {
           return nextToken; 
        }
        
        if (SQLDictionary.isSQLKeyword(nextToken.image)) {
            keywordTokens.add(nextToken);
        } else if (nextToken.image.startsWith("/")) {
            //Expecting *
            Token tmpToken = getNextToken();
            if (tmpToken.kind != 0) {
                bufferToken(tmpToken);
                // The peeked token is pushed back first, so the comment reader gets it as its
                // first token; "*" must begin exactly one column after "/" to open a comment, and
                // the token then returned is the comment's end token.
                if (tmpToken.image.startsWith("*") && tmpToken.beginColumn == nextToken.beginColumn + 1) {
                    nextToken = processMultiLineComment(nextToken);
                }
            }
        } else if (nextToken.image.startsWith("-")) {
            // Reads straight from the token manager rather than through this method, so the links
            // and prevToken are set by hand; the pushed-back token later comes back through the
            // fast path.
            Token tmpToken = tkMgr.getNextToken();
            if (tmpToken.kind != 0) {
                nextToken.next = tmpToken;
                tmpToken.previous = nextToken;
                prevToken = tmpToken;
                bufferToken(tmpToken);
                if (tmpToken.image.startsWith("-") && tmpToken.beginColumn == nextToken.beginColumn + 1) {
                    processSingleLineComment(nextToken);
                    // Returns the token after the comment instead of the opening "-".
                    return getNextToken();
                }
            }
        } 
        
       // The caller receives whatever currentToken the handler left, which is the start token
       // itself for handlers that do not move it.
       if (isSQLStmtStartToken(nextToken)) {
          currentToken = nextToken;
          processNewSQLStatement();
          nextToken = currentToken;
       }
       return nextToken;
    }

    /**
     * Collects tokens after the opening "/" until one ending in "/" follows one ending in "*",
     * then records the pair and returns the end token. With no end before EOF, every token read is
     * pushed back in order and the EOF token is returned.
     */
    private Token processMultiLineComment(Token startToken)
    {
        if (processingComment) {
            return startToken;
        }
        processingComment = true;
        Token commentStartToken = startToken;
        Token commentEndToken = null;
        Token currentToken = getNextToken();
        ArrayList<Token> bufferedTokens = new ArrayList<Token>();
        Token prevtoken = null;
        while (currentToken.kind != 0) {
            bufferedTokens.add(currentToken);
            if (currentToken.image.endsWith("/") && (prevtoken != null && prevtoken.image.endsWith("*"))) {
                commentEndToken = currentToken;
                break;
            }
            prevtoken = currentToken;
            currentToken = getNextToken();
        }
        if (commentEndToken == null) {
            for (int i = 0; i < bufferedTokens.size(); i++) {
                bufferToken(bufferedTokens.get(i));
            }
            bufferedTokens.clear();
        } else {
            commentTokens.add(new Token[]{commentStartToken, commentEndToken});
            currentToken = commentEndToken;
        }
        processingComment = false;
        return currentToken;
    }

    /**
     * Collects tokens while they stay on the line of the opening "-", then records the pair and
     * returns the end token.
     */
    private Token processSingleLineComment(Token startToken)
    {
        if (processingComment) {
            return startToken;
        }
        processingComment = true;
        Token commentStartToken = startToken;
        Token commentEndToken = null;
        Token currentToken = getNextToken();
        ArrayList<Token> bufferedTokens = new ArrayList<Token>();
        int commentStartLine = startToken.beginLine;
        // Shadows the prevToken field, which getNextToken keeps updating.
        Token prevToken = null;
        while (currentToken.kind != 0) {
            bufferedTokens.add(currentToken);
            // The comment ends at the last token on the start line; the first token on a later
            // line is pushed back and flagged so the next read gives it full keyword and statement
            // processing.
            if (currentToken.beginLine > commentStartLine) {
                commentEndToken = prevToken;
                bufferToken(currentToken);
                unprocessedPrevToken = true;
                break;
            }
            prevToken = currentToken;
            currentToken = getNextToken();
        }
        // At EOF with no later line, the comment runs to the last token read.
        if (currentToken.kind == 0 && commentEndToken == null) {
            commentEndToken = prevToken;
        }
        // With no end token, the tokens read are pushed back in order.
        if (commentEndToken == null) {
            for (int i = 0; i < bufferedTokens.size(); i++) {
                bufferToken(bufferedTokens.get(i));
            }
            bufferedTokens.clear();
        } else {
            commentTokens.add(new Token[]{commentStartToken, commentEndToken});
            currentToken = commentEndToken;
        }
        processingComment = false;
        return currentToken;
    }

    
    /**
     * Adds to the tail, so tokens come back in the order they were pushed.
     */
    private void bufferToken(Token token)
    {
        tokenBufferQueue.add(token);
    }
    
    /**
     * The getters return the live lists, so changes by a caller show in the builder until reset
     * replaces them.
     */
    public ArrayList<Token> getKeywordTokens()
    {
        return keywordTokens;
    }

    public ArrayList<Token[]> getCommentTokens()
    {
        return commentTokens;
    }

    public ArrayList<SQLStatementInfo> getSQLStatements()
    {
        return sqlStatements;
    }

}
