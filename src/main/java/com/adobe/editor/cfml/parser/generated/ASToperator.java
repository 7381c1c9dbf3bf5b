/*
 * Expression node for an operator. It stores the operator token, replaces the node id with one of
 * the operator codes below, and sets the result type.
 */
package com.adobe.editor.cfml.parser.generated;

public class ASToperator extends ExprNode {

    static final int ADD = 200;
    static final int SUBTRACT = 201;
    static final int CONCAT = 202;
    static final int MOD = 203;
    static final int MULTIPLY = 204;
    static final int DIVIDE = 205;
    static final int INTDIV = 206;
    static final int EXP = 207;
    static final int EQV = 209;
    static final int IMP = 210;
    static final int XOR = 213;
    static final int NOT = 214;
    static final int MINUS = 215;
    static final int AND = 216;
    static final int OR = 217;
    static final int LT = 218;
    static final int LTE = 219;
    static final int GT = 220;
    static final int GTE = 221;
    static final int EQ = 222;
    static final int NEQ = 223;
    static final int CONTAINS = 224;
    static final int NOTCONTAINS = 225;
    static final int CAST = 226;
    static final int LT_OP = 227;
    static final int LTE_OP = 228;
    static final int GT_OP = 229;
    static final int GTE_OP = 230;

    /**
     * The increment and decrement codes are public, so they can be compared with the node id
     * outside the package.
     */
    public static final int PREDECREMENT = 231;
    public static final int POSTDECREMENT = 232;
    public static final int PREINCREMENT = 233;
    public static final int POSTINCREMENT = 234;
    static final int EQ_OP = 235;
    static final int NEQ_OP = 236;
    static final int HOOK = 237;
    static final int COLON = 238;
    static final int EQ_STRICT = 239;
    static final int NEQ_STRICT = 240;

    /**
     * Null until setOperator has been called.
     */
    private Token operator;

    public ASToperator(int id) {
        super(id);
    }

    public ASToperator(CFMLParser p, int id) {
        super(p, id);
    }

    /**
     * Overwrites the id given at construction, so the id now names the operator; passing ADD makes
     * it 200.
     */
    public void setOperator(Token op, int id, Class type) {
        this.operator = op;
        this.id = id;
        setType(type);
    }

    public Token getOperator() {
        return operator;
    }

}
