/*
 * Represents one CFScript statement in the parse tree. It stores the statement kind as an integer
 * code, a compound-assignment subtype taken from the operator token, the else and parenthesis
 * tokens, and an optional label. Through ITag it reports if-like statements as cfif, cfelse or
 * cfelseif and for-statements as cfloop. When the RVAL attribute is set on an assignment, the
 * assigned variable is registered with the parser under the statement's start line, so LVAL has to
 * be set before RVAL.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.parser.ITag;

public class ASTcfscriptStatement extends StatementNode implements CodeAssistEnabled, ITag {
    /**
     * Statement kind codes held in stmtType and compared by getTagName and setNamedAttribute.
     */
    public static final int STATEMENT_LIST = 1;
    public static final int IF = 2;
    public static final int ASSIGNMENT = 3;
    public static final int EXPRESSION = 4;
    public static final int FOR = 5;
    public static final int WHILE = 6;
    public static final int DO = 7;
    public static final int CONTINUE = 9;
    public static final int STRUCT_LOOP = 10;
    public static final int ARRAY_STRUCT_IMPLICIT_INITIALIZER = 11;

    /**
     * Stays 0 until setStatementType runs; 0 matches no kind code, so getTagName then returns
     * null.
     */
    int stmtType;

    /**
     * Subtype codes stored in stmtSubType by setStmtSubType; they are kept apart from stmtType.
     */
    public static final int DIV_ASSIGNMENT = 12;
    public static final int PLUS_ASSIGNMENT = 13;
    public static final int MINUS_ASSIGNMENT = 15;
    public static final int MOD_ASSIGNMENT = 16;
    public static final int MULT_ASSIGNMENT = 17;
    public static final int CONCAT_ASSIGNMENT = 18;
    public static final int BREAK = 19;
    public static final int STATIC_BLOCK = 20;

    Token assignmentOpToken;
    /**
     * Stays 0 for a plain assignment or for any operator kind that setStmtSubType does not map.
     */
    int stmtSubType;
    boolean elseStatement = false; // indicates whether this is the special else
    Token elseToken = null;

    Token leftParenToken = null;
    Token rightParenToken = null;

    private String label;

    private boolean isStringLiteralInvocation = false;

    public ASTcfscriptStatement(int id) {
        super(id);
    }

    /**
     * Lets the parser create the node and fix its kind in one step.
     */
    ASTcfscriptStatement(int id, int type) {
        this(id);
        setStatementType(type);
    }

    public ASTcfscriptStatement(CFMLParser p, int id) {
        super(p, id);
    }

    void setStatementType(int type) {
        this.stmtType = type;
    }

    public int getStatementType() {
        return stmtType;
    }

    public boolean isStringLiteralInvocation() {
        return isStringLiteralInvocation;
    }

    public void setStringLiteralInvocation(boolean stringLiteralInvocation) {
        isStringLiteralInvocation = stringLiteralInvocation;
    }

    // maps the compound assignment operator token kind to a statement subtype
    void setStmtSubType(Token t) {
        // A null token leaves both assignmentOpToken and stmtSubType as they were.
        if (t == null)
            return;

        // The token is kept even when its kind maps to no subtype, so getAssignmentOpToken can
        // still return, for example, a plain "=" token.
        this.assignmentOpToken = t;

        String op = t.image;
        int opType = t.kind;

        // For example, a "+=" token has kind PLUS_ASSIGN, so stmtSubType becomes PLUS_ASSIGNMENT
        // (13).
        switch (t.kind) {
            case CFMLParserConstants.PLUS_ASSIGN:
                stmtSubType = PLUS_ASSIGNMENT;
                break;
            case CFMLParserConstants.MINUS_ASSIGN:
                stmtSubType = MINUS_ASSIGNMENT;
                break;
            case CFMLParserConstants.CONCAT_ASSIGN:
                stmtSubType = CONCAT_ASSIGNMENT;
                break;
            case CFMLParserConstants.MOD_ASSIGN:
                stmtSubType = MOD_ASSIGNMENT;
                break;

            case CFMLParserConstants.MULT_ASSIGN:
                stmtSubType = MULT_ASSIGNMENT;
                break;
            case CFMLParserConstants.DIV_ASSIGN:
                stmtSubType = DIV_ASSIGNMENT;
                break;
            // Any other kind keeps the earlier stmtSubType value.
            default:
                break;
        }

    }

    public void setNamedAttribute(String key, Node value) {
        super.setNamedAttribute(key, value);

        // Registration happens only when RVAL arrives on an ASSIGNMENT statement; LVAL must
        // already be present or the method returns early.
        if (this.stmtType == ASTcfscriptStatement.ASSIGNMENT && key.equals("RVAL")) {
            // slight hack. let us register all local variables

            SimpleNode lValNode = (SimpleNode) getNamedAttribute("LVAL");

            if (lValNode == null)
                return;

            // Only plain variable references get registered; other lvalue node types are skipped.
            if (!(lValNode instanceof VariableReference)) {
                return;
            }

            // Variables whose start token begins with "_invokeIIFE" are never registered.
            if (lValNode.getStartToken().image.startsWith("_invokeIIFE")) {
                return;
            }

            // The variable is recorded against the statement's beginLine along with its lvalue
            // node and assigned value; a CompilerInternalException is swallowed so the attribute
            // stays set.
            try {
                parser.addVariableOnLine(this.getStartToken().beginLine, lValNode, value);
            } catch (CompilerInternalException ce) {
                // do nothing
            }
        }
    }

    public Token getAssignmentOpToken() {
        return assignmentOpToken;
    }

    // Methods from ITag
    public String getTagName() {
        // STATEMENT_LIST falls through to the IF branch; the tag name comes from the actual start
        // token, compared without regard to case.
        switch (stmtType) {
            case IF:
            case STATEMENT_LIST: // this is for the if with ( only
                Token startToken = getActualStartToken();
                if (startToken.image.equalsIgnoreCase("cfelse")) {
                    return "cfelse";
                }

                if (startToken.image.equalsIgnoreCase("cfelseif")) {
                    return "cfelseif";
                }

                return "cfif";
            // FOR reports as cfloop; every other kind, such as WHILE or DO, gets null.
            case FOR:
                return "cfloop";
        }

        return null;
    }

    public Token getElseToken() {
        return elseToken;
    }

    public void setElseToken(Token elseToken) {
        this.elseToken = elseToken;
    }

    public boolean isElseStatement() {
        return elseStatement;
    }

    public void setElseStatement(boolean elseStmt) {
        elseStatement = elseStmt;
    }

    public Token getLeftParenToken() {
        return leftParenToken;
    }

    public void setLeftParenToken(Token leftParenToken) {
        this.leftParenToken = leftParenToken;
    }

    public Token getRightParenToken() {
        return rightParenToken;
    }

    public void setRightParenToken(Token rightParenToken) {
        this.rightParenToken = rightParenToken;
    }

    /**
     * There is no attribute list, so null is always returned.
     */
    public ASTexprlist getAttributeList() {
        return null;
    }

    public void setLabel(String value) {
        label = value;
    }

    public String getLabel() {
        return label;
    }
}
