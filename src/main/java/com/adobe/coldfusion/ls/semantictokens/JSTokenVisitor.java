/*
 * Turns a parsed JavaScript block into semantic tokens appended to a shared list. visit first
 * records, for each top-level statement, its column offset from the first statement on the same
 * line. It then emits tokens from the parser's flat lists of braces, strings, comments, operators
 * and words. The handlers map sends each Rhino AST node, by its exact class, to a consumer that
 * walks the node's parts through consumeNode. Those consumers emit tokens whose columns add
 * relative positions up the parent chain, plus the line's start column from lineBeginColMap and
 * the top-level offset from directChildColMap.
 */
package com.adobe.coldfusion.ls.semantictokens;

import com.adobe.editor.js.model.JSParserWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.mozilla.javascript.Node;
import org.mozilla.javascript.ast.ArrayLiteral;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.Block;
import org.mozilla.javascript.ast.BreakStatement;
import org.mozilla.javascript.ast.ConditionalExpression;
import org.mozilla.javascript.ast.DoLoop;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.ForInLoop;
import org.mozilla.javascript.ast.ForLoop;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.IfStatement;
import org.mozilla.javascript.ast.InfixExpression;
import org.mozilla.javascript.ast.KeywordLiteral;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NewExpression;
import org.mozilla.javascript.ast.NumberLiteral;
import org.mozilla.javascript.ast.ObjectLiteral;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.ParenthesizedExpression;
import org.mozilla.javascript.ast.PropertyGet;
import org.mozilla.javascript.ast.ReturnStatement;
import org.mozilla.javascript.ast.Scope;
import org.mozilla.javascript.ast.StringLiteral;
import org.mozilla.javascript.ast.SwitchCase;
import org.mozilla.javascript.ast.SwitchStatement;
import org.mozilla.javascript.ast.TryStatement;
import org.mozilla.javascript.ast.UnaryExpression;
import org.mozilla.javascript.ast.VariableDeclaration;
import org.mozilla.javascript.ast.VariableInitializer;
import org.mozilla.javascript.ast.WhileLoop;

public class JSTokenVisitor extends BaseTokenVisitor  {

    /**
     * Keyed by exact runtime class, since every lookup uses getClass(); a node whose class only
     * extends a registered one finds no handler.
     */
    Map<Class,Consumer<Node>> handlers = new HashMap<Class, Consumer<Node>>();
    /**
     * Filled by visit and read, with a default of 0, when a column climb stops at a top-level
     * node; it stands in for that node's own position, which the climb never adds.
     */
    Map<Node,Integer> directChildColMap = new HashMap<Node,Integer>();
    /**
     * Words are matched case-sensitively and whole, so "Var" or "variable" are not keywords.
     */
    Set<String> keywords = new HashSet<String>(Arrays.asList("let","for","in","do","while","if","else","switch","case","default","var","break","const","try","catch","class","continue","debugger","default","delete","enum","export","extends","false","finally","function","implements","import","in","instanceof","interface","new","null","package","private","protected","public","return","super","static","this","throw","true","typeof","void","with","yield" ));

    /**
     * The given list is kept, not copied, so every token this visitor makes lands in the caller's
     * list.
     */
    JSTokenVisitor(List<SemanticToken> tokens) {
        this.tokens = tokens;
        handlers.put(ExpressionStatement.class, handleExpressionStatement);
        handlers.put(Assignment.class, handleAssignment);
        handlers.put(PropertyGet.class, handlePropertyGet);
        handlers.put(FunctionCall.class, handleFunctionCall);
        handlers.put(Name.class, handleName);
        handlers.put(StringLiteral.class, handleStringLiteral);
        handlers.put(VariableDeclaration.class, handleVariableDeclaration);
        handlers.put(VariableInitializer.class, handleVariableInitializer);
        handlers.put(ArrayLiteral.class, handleArrayLiteral);
        handlers.put(FunctionNode.class, handleFunctionNode);
        handlers.put(Block.class, handleBlock);
        handlers.put(ReturnStatement.class, handleReturnStatement);
        handlers.put(Block.class, handleBlock);
        handlers.put(InfixExpression.class, handleInfixExpression);
        handlers.put(NumberLiteral.class, handleNumberLiteral);
        handlers.put(KeywordLiteral.class, handleKeywordLiteral);
        handlers.put(UnaryExpression.class, handleUnaryExpression);
        handlers.put(ParenthesizedExpression.class, handleParenthesizedExpression);
        handlers.put(ConditionalExpression.class, handleConditionalExpression);
        handlers.put(NewExpression.class, handleNewExpression);
        handlers.put(IfStatement.class, handleIfStatement);
        handlers.put(Scope.class, handleScope);
        handlers.put(ForLoop.class, handleForLoop);
        handlers.put(ForInLoop.class, handleForInLoop);
        handlers.put(WhileLoop.class, handleWhileLoop);
        handlers.put(DoLoop.class, handleDoLoop);
        handlers.put(SwitchStatement.class, handleSwitch);
        handlers.put(ObjectLiteral.class,handleObjectLiteral);
        handlers.put(TryStatement.class,handleTryStatement);
    }

    /**
     * Tokens are appended in pass order (braces, strings, comments, operators, then words), not
     * sorted by position. The offset map is built first so it is complete before any AST-based
     * column is computed.
     */
    void visit(JSParserWrapper parser) {
        AstNode root = parser.getRootASTNode();
        AstNode child = (AstNode)root.getFirstChild();
        AstNode prev = null;
        // record each top-level node's column offset from the first node on the same line
        while( child != null) {
            if (prev != null) {
                if (prev.getLineno() == child.getLineno()) {
                    // Offsets accumulate along a line: if the first node on a line is at position
                    // 4 (offset 0) and the next is at 12, the second gets 12 - 4 + 0 = 8.
                    directChildColMap.put(child, child.getPosition() - prev.getPosition() + directChildColMap.get(prev));
                } else {
                    directChildColMap.put(child, 0);
                }
            } else {
                directChildColMap.put(child, 0);
            }
            prev = child;
            child = (AstNode)child.getNext();
        }
        handleBracesStrings(parser.getStrings(),parser.getBraces());
        handleComments(parser.getComments());
        handleOperators(parser.getOperators());
        handleKeywordsIdentifiers(parser.getWords());
    }

    /**
     * Checks run in the order keyword, identifier start, number, so "NaN" and "Infinity" become
     * variables rather than numbers, and a word that passes none gets no token. Each word must be
     * non-empty because charAt(0) is read.
     */
    private void handleKeywordsIdentifiers(ArrayList<Position> words) {
        words.forEach(word-> {
            if (keywords.contains(word.getString())) {
                createAndAddNewToken(word.getLine(),word.getColumn() + 1,word.getLength(),TokenType.JS_KEYWORD);
            } else if (Character.isJavaIdentifierStart(word.getString().charAt(0))) {
                createAndAddNewToken(word.getLine(),word.getColumn() + 1,word.getLength(),TokenType.JS_VARIABLE);
            } else if (isNumeric(word.getString())) {
                createAndAddNewToken(word.getLine(),word.getColumn() + 1,word.getLength(),  TokenType.JS_NUMBER);
            }
        });
    }

    /**
     * Relies on Double.parseDouble, which also accepts surrounding whitespace and a trailing f or
     * d suffix, so "2f" counts as numeric.
     */
    private boolean isNumeric(String str) {
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
          }
        return true;
    }

    private void handleComments(ArrayList<Position> comments) {
        comments.forEach(comment-> {
            createAndAddNewToken(comment.getLine(),comment.getColumn() + 1,comment.getLength(),TokenType.JS_COMMENT);
        });
    }

    private void handleOperators(ArrayList<Position> operators) {
        operators.forEach(operator-> {
            createAndAddNewToken(operator.getLine(),operator.getColumn() + 1,operator.getLength(),  TokenType.JS_OPERATOR);
        });
    }

    /**
     * Every brace is one character wide whatever its entry holds; braces are appended before
     * strings.
     */
    private void handleBracesStrings(ArrayList<Position> strings,ArrayList<Position> braces) {
        braces.forEach(brace-> {
            createAndAddNewToken(brace.getLine(),brace.getColumn() + 1,1,TokenType.JS_BRACKET);
        });
        strings.forEach(literal-> {
            createAndAddNewToken(literal.getLine(),literal.getColumn() + 1,literal.getLength(),TokenType.JS_STRING);
        });
    }
    /**
     * Follows the sibling chain from the first child; a child with no registered handler is
     * skipped together with its whole subtree, since nothing descends into it.
     */
    Consumer<Node> callForChildren = node-> {
        if (node.getFirstChild() != null) {
            Node child = node.getFirstChild();
            do {
                Consumer<Node> function = handlers.get(child.getClass());
                if (function!= null) {
                     function.accept(child);
                }
                child = child.getNext();
            } while(child != null);
        }
    };

    /**
     * Unlike consumeNode it has no null check, so the expression passed in must not be null.
     */
    private Consumer<Node> handleExpression = node-> {
        Consumer<Node> function = handlers.get(node.getClass());
        if (function!= null) {
             function.accept(node);
        }
    };

    
    protected void createAndAddNewToken(AstNode node, TokenType tokenType) {
        int lineNo = node.getLineno();
        int colNumber = 0;
        int length = node.getLength();
        // Captured before the climb, because node is reassigned to its ancestors below.
        int absPos = node.getAbsolutePosition();
        // Comments get one extra character and only their own relative position, with no climb.
        if (TokenType.JS_COMMENT.equals(tokenType)) {
            length++;
            colNumber = node.getPosition();
        } else {

            AstNode root = node.getAstRoot();
            while (node.getParent() != root && node.getParent().getLineno() == lineNo ) {
                colNumber += node.getPosition();
                node = node.getParent();
            }
        }
        SemanticToken token = new SemanticToken(lineNo,
            lineBeginColMap.getOrDefault(lineNo, 1) + colNumber  + directChildColMap.getOrDefault(node, 0), absPos , length, tokenType, mods);
        tokens.add(token);
    }

    private Consumer<Node> handleExpressionStatement = node-> {
        ExpressionStatement stmt = (ExpressionStatement)node;
        AstNode expression = stmt.getExpression();
        handleExpression.accept(expression);
    };
    /**
     * Visits the left side, the operator, then the right side, so these tokens are appended in
     * source order; the operator's offset seeds the climb in the positional overload.
     */
    private Consumer<Node> handleAssignment = node-> {
        Assignment stmt = (Assignment)node;
        consumeNode(stmt.getLeft());
        String opString = Assignment.operatorToString(stmt.getOperator());
        createAndAddNewToken(stmt,getOperatorLength(opString) , stmt.getOperatorPosition(), TokenType.JS_OPERATOR);
        consumeNode(stmt.getRight());
    };

    private void consumeNode(Node node) {
        if (node!= null) {
            Consumer<Node> function = handlers.get(node.getClass());
            if (function != null) {
                function.accept(node);
            }
        }
    }

    /**
     * Same climb as the node-only overload, but it starts from the given offset within stmt. The
     * stored absolute position is that of the ancestor where the climb stopped, not of stmt.
     */
    private void createAndAddNewToken(AstNode stmt, int length, int position, TokenType type) {
        int lineNo = stmt.getLineno();
        int colNumber = position;
        
        AstNode root = stmt.getAstRoot();
        while (stmt.getParent() != root && stmt.getParent().getLineno() == lineNo ) {
            colNumber += stmt.getPosition();
            stmt = stmt.getParent();
        }

        SemanticToken token = new SemanticToken(lineNo,
            lineBeginColMap.getOrDefault(lineNo, 1) + colNumber  + directChildColMap.getOrDefault(stmt, 0), stmt.getAbsolutePosition() , 
            length, type, mods);
        tokens.add(token);
    }

    /**
     * lineBeginColMap must hold this line: get returns null for a missing key, and unboxing that
     * null throws NullPointerException.
     */
    private void  createAndAddNewToken(int line, int column, int length, int absPosition, TokenType type) {
        SemanticToken token = new SemanticToken(line,column + lineBeginColMap.get(line), absPosition, length, type, mods);
        tokens.add(token);
    }

    private void  createAndAddNewToken(int line, int column, int length,TokenType type) {
        // The absolute position is always 0 here. These tokens come from the flat lists, which
        // carry no offset. Their lines count on from the script's line number, which
        // CFJSDOMUtils.createScriptInfo already moves past a leading line break, so one is taken
        // off, as CSSTokenVisitor does.
        SemanticToken token = new SemanticToken(line - 1, column, 0, length, type, mods);
        tokens.add(token);
    }

    /**
     * Only the two sides are visited; the dot between them gets no token here.
     */
    private Consumer<Node> handlePropertyGet = node-> {
        PropertyGet stmt = (PropertyGet)node;
        consumeNode(stmt.getLeft());
        consumeNode(stmt.getRight());
    };

    /**
     * Parentheses use the call's own lp and rp offsets. The target is visited after the arguments,
     * so its token follows theirs in the list.
     */
    private Consumer<Node> handleFunctionCall = node-> {
        FunctionCall call = (FunctionCall)node;
        List<AstNode> args = call.getArguments();
        createAndAddNewToken(call, 1, call.getLp(), TokenType.JS_BRACKET);
        createAndAddNewToken(call, 1, call.getRp(), TokenType.JS_BRACKET);
        for (AstNode arg: args) {
           consumeNode(arg);
        }
        consumeNode(call.getTarget());
    };

    /**
     * Visits parameters, then the name at offset 0 of the Name node, then the body; the function
     * word itself gets no token here.
     */
    private Consumer<Node> handleFunctionNode = node-> {
        FunctionNode funcNode = (FunctionNode)node;
        List<AstNode> args = funcNode.getParams();
        for (AstNode arg : args) {
            consumeNode(arg);
        }
        Name funcName = funcNode.getFunctionName();
        if (funcName != null) {
            createAndAddNewToken(funcName, funcName.getLength(), 0, TokenType.JS_VARIABLE);
        }
        consumeNode(funcNode.getBody());
    };

    private Consumer<Node> handleBlock = node-> {
        callForChildren.accept(node);
    };
    private Consumer<Node> handleReturnStatement = node-> {
        ReturnStatement returnStmt = (ReturnStatement)node;
        consumeNode(returnStmt.getReturnValue());
    };

    /**
     * The finally block is visited before the catch clauses, and in each clause the body comes
     * before the caught variable's name; a null clause list is skipped.
     */
    private Consumer<Node> handleTryStatement = node-> {
        TryStatement tryStmt = (TryStatement)node;
        consumeNode(tryStmt.getTryBlock());
        consumeNode(tryStmt.getFinallyBlock());
        if (tryStmt.getCatchClauses() != null) {
            tryStmt.getCatchClauses().forEach(clause-> {
                consumeNode(clause.getBody());
                consumeNode(clause.getVarName());
            });
        }
        
    };

    /**
     * Same order as assignments: left, operator, right, with the operator width taken from
     * getOperatorLength.
     */
    private Consumer<Node> handleInfixExpression = node-> {
        InfixExpression infixExpression = (InfixExpression)node;
        consumeNode(infixExpression.getLeft());
        String opString = InfixExpression.operatorToString(infixExpression.getOperator());
        createAndAddNewToken(infixExpression,getOperatorLength(opString) , infixExpression.getOperatorPosition(), TokenType.JS_OPERATOR);
        consumeNode(infixExpression.getRight());
    };

    /**
     * Maps an operator's text to its width: "&&" or "+=" gives 2, "===" gives 3, and anything not
     * listed, such as "+", gives 1.
     */
    private int getOperatorLength(String operator) {
        switch (operator) {
            case "++" :
            case "--" :
            case "&&" :
            case "||" :
            case "==" : 
            case "!=" : 
            case "%=" : 
            case "+=" : 
            case "/=" : 
            case "-=" : 
            case "*=" : 
            case ">=" : 
            case "<=" : return 2 ; 
            case "===" : return 3;
            default: return 1;
        }
    }

    /**
     * In f(x), f's parent is the FunctionCall and f is not among its arguments, so f becomes a
     * function token while x stays a variable. In obj.m(), m's parent is a PropertyGet, so m stays
     * a variable.
     */
    private Consumer<Node> handleName = node-> {
        AstNode parent = ((AstNode)node).getParent();
        TokenType type = TokenType.JS_VARIABLE;
        if (parent != null) {
            if(parent instanceof FunctionCall) {
                FunctionCall fCall = (FunctionCall)parent;
                List<AstNode> args = fCall.getArguments();
                if (!args.contains(node)) {
                    type = TokenType.JS_FUNCTION;
                }
            }
        }  
        createAndAddNewToken((Name)node,type);
    };

    private Consumer<Node> handleStringLiteral = node-> {
        createAndAddNewToken((StringLiteral)node,TokenType.JS_STRING);
    };

    private Consumer<Node> handleNumberLiteral = node-> {
        createAndAddNewToken((NumberLiteral)node,TokenType.JS_NUMBER);
    };

    /**
     * Emits nothing; true, null and this are in keywords, so the word pass tokenizes them.
     */
    private Consumer<Node> handleKeywordLiteral = node-> {
    };

    /**
     * The operand is visited first, then the operator token is placed at the expression's own
     * start, after the adjustment below.
     */
    private Consumer<Node> handleUnaryExpression = node-> {
        UnaryExpression exp = (UnaryExpression)node;
        AstNode operand = exp.getOperand();
        consumeNode(operand);
        String opString = UnaryExpression.operatorToString(exp.getOperator());
        // A postfix operator sits after its operand, so the position moves past it: i++ at 4 with
        // the operand at 0 and length 1 moves to 5. The shift is written into the AST node itself,
        // so visiting the same node twice would move it again.
        exp.setPosition(exp.getPosition() + (exp.isPostfix() ? (operand.getLength() + operand.getPosition()) : 0));
        createAndAddNewToken(exp,getOperatorLength(opString),0, TokenType.JS_OPERATOR);
    };

    private Consumer<Node> handleParenthesizedExpression = node-> {
        ParenthesizedExpression exp = (ParenthesizedExpression)node;
        consumeNode(exp.getExpression());
    };

    /**
     * Both branches are visited before the operators, and the colon's token is appended before the
     * question mark's.
     */
    private Consumer<Node> handleConditionalExpression = node-> {
        ConditionalExpression exp = (ConditionalExpression)node;
        consumeNode(exp.getTestExpression());
        consumeNode(exp.getTrueExpression());
        consumeNode(exp.getFalseExpression());
        createAndAddNewToken(exp,1, exp.getColonPosition(), TokenType.JS_OPERATOR);
        createAndAddNewToken(exp, 1, exp.getQuestionMarkPosition(), TokenType.JS_OPERATOR);
    };

    private Consumer<Node> handleNewExpression = node-> {
        NewExpression exp = (NewExpression)node;
        consumeNode(exp.getTarget());
        List<AstNode> args = exp.getArguments();
        for (AstNode arg: args) {
            consumeNode(arg);
        }
    };

    /**
     * The then part is visited before the condition, so its tokens come first in the list.
     */
    private Consumer<Node> handleIfStatement = node-> {
        IfStatement stmt = (IfStatement)node;
        consumeNode(stmt.getThenPart());
        AstNode parent = stmt.getParent();
        if (parent instanceof IfStatement) {
            IfStatement ifstmt = ((IfStatement)parent);
            // Rewrites the condition's position in place when this if is the else branch of
            // another: with this statement at 30, the outer else at 25 and the condition at 3, it
            // becomes 8.
            stmt.getCondition().setPosition(stmt.getCondition().getPosition() + stmt.getPosition() - ifstmt.getElsePosition());
        }
        consumeNode(stmt.getCondition());
        AstNode elseNode  = stmt.getElsePart();
        if (elseNode != null) {
            consumeNode(elseNode);
            int elsePosition = stmt.getElsePosition();
            int length = 4;
            if (elseNode instanceof IfStatement) {
                length = elseNode.getPosition() - elsePosition + 2;
            }
        }
    };

    /**
     * Only the opening brace is marked: one character at the scope's own start, before its
     * children.
     */
    private Consumer<Node> handleScope = node-> {
        Scope scope = (Scope)node;
        createAndAddNewToken(scope,1,0,TokenType.JS_BRACKET);
        callForChildren.accept(node);
    };

    /**
     * Initializers are visited in declaration order; the var, let or const word gets its token
     * from the word pass.
     */
    private Consumer<Node> handleVariableDeclaration = node-> {
        VariableDeclaration declaration = (VariableDeclaration)node;
        List<VariableInitializer> initializers = declaration.getVariables();
        for(VariableInitializer init : initializers) {
            consumeNode(init);
        }
        
        int length = 3;
        if (declaration.isConst()) length = 5;
    };

    /**
     * The increment is visited before the condition, so tokens from one for header are appended
     * out of source order.
     */
    private Consumer<Node> handleForLoop = node-> {
        ForLoop loop = (ForLoop)node;
        consumeNode(loop.getInitializer());
        consumeNode(loop.getIncrement());
        consumeNode(loop.getCondition());
        consumeNode(loop.getBody());
    };

    private Consumer<Node> handleForInLoop = node-> {
        ForInLoop loop = (ForInLoop)node;
        consumeNode(loop.getIteratedObject());
        consumeNode(loop.getIterator());
        consumeNode(loop.getBody());
    };

    private Consumer<Node> handleWhileLoop = node-> {
        WhileLoop loop = (WhileLoop)node;
        consumeNode(loop.getCondition());
        consumeNode(loop.getBody());
    };

    /**
     * The while word is fixed at five characters at its offset within the loop, followed by its
     * parentheses; the do word is left to the word pass.
     */
    private Consumer<Node> handleDoLoop = node-> {
        DoLoop loop = (DoLoop)node;
        createAndAddNewToken(loop, 5, loop.getWhilePosition(), TokenType.JS_KEYWORD);
        createAndAddNewToken(loop, 1, loop.getLp(), TokenType.JS_BRACKET);
        createAndAddNewToken(loop, 1, loop.getRp(), TokenType.JS_BRACKET);
        consumeNode(loop.getCondition());
        consumeNode(loop.getBody());
    };

    /**
     * A case with a null expression is the default branch, so only its statements are visited;
     * break statements are skipped.
     */
    private Consumer<Node> handleSwitch = node-> {
        SwitchStatement stmt = (SwitchStatement)node;
        consumeNode(stmt.getExpression());
        stmt.getCases().forEach(element -> {
            SwitchCase caze = element;
            AstNode exp = caze.getExpression();
            int length = 4; //direct case
            if (exp == null) {
                length = 7;
            } else {
                consumeNode(exp);
            }

            if (caze.getStatements() != null) {
                caze.getStatements().forEach(cazeStatement-> {
                    if (!(cazeStatement instanceof BreakStatement)) {
                        consumeNode(cazeStatement);
                    }
                });
            }
        });
    };

    /**
     * The initial value is visited before the target name.
     */
    private Consumer<Node> handleVariableInitializer = node-> {
        VariableInitializer initializer = (VariableInitializer)node;
        consumeNode(initializer.getInitializer());
        consumeNode(initializer.getTarget());
    };

    private Consumer<Node> handleArrayLiteral = node-> {
        ArrayLiteral stmt = (ArrayLiteral)node;
        stmt.getElements().forEach(element -> {
            consumeNode(element);
        });
    };

    /**
     * For each property the key and value are visited, then a one-character colon token whose
     * offset is the colon position minus the key's absolute position.
     */
    private Consumer<Node> handleObjectLiteral = node-> {
        ObjectLiteral stmt = (ObjectLiteral)node;
        stmt.getElements().forEach(element -> {
            ObjectProperty property = element;
            consumeNode(property.getLeft());
            consumeNode(property.getRight());
            createAndAddNewToken(property,1, property.getOperatorPosition() - property.getLeft().getAbsolutePosition(),TokenType.JS_OPERATOR);
        });
    };

    /**
     * Node-based columns look lines up with a default of 1, but the (int, int, int, int,
     * TokenType) overload needs every line it is given to be present in this map.
     */
    public void setLineBeginColMap(Map<Integer,Integer> map) {
        lineBeginColMap = map;
    }
}
