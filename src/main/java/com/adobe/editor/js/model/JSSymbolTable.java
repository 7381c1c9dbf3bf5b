/*
 * Builds a symbol table for one JavaScript script by walking a Rhino AST, keeping global variables
 * and functions in this object and local, instance and parameter symbols in nested containers.
 * buildSymbolTable puts this table on a container stack and hands the root to processNode, which
 * dispatches on node kind. The handlers for assignments, property gets and function or object
 * literals push the container they target, record symbols there, walk its children, and pop it
 * again. A processedNodes map stops a node from being handled twice during one build and is
 * dropped afterwards. nodeContainerMap keeps the containers built during the walk so later offset
 * queries and findSymbol can search them. Symbol types come from new expressions, referenced
 * names, call and property return lookups, JSDoc return types, an optional dictionary manager and
 * optional included scripts.
 */
package com.adobe.editor.js.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.mozilla.javascript.Node;
import org.mozilla.javascript.ast.ArrayLiteral;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.Block;
import org.mozilla.javascript.ast.Comment;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.InfixExpression;
import org.mozilla.javascript.ast.KeywordLiteral;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NewExpression;
import org.mozilla.javascript.ast.ObjectLiteral;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.ParenthesizedExpression;
import org.mozilla.javascript.ast.PropertyGet;
import org.mozilla.javascript.ast.VariableDeclaration;
import org.mozilla.javascript.ast.VariableInitializer;

/**
 * The table is also the outermost container: it stays at the bottom of symbolContainerStack during
 * a build, so top-level handlers see it as the current container.
 */
public class JSSymbolTable extends JSSymbolContainer {

    /**
     * Global variables keyed by name; setGlobalVariable writes here, while getGlobalVariable,
     * getGlobalSymbol, findSymbol and getAllGlobalSymbols read it; dispose sets it to null, which
     * is why the readers test for null.
     */
    Map<String, JSSymbol> globalVariables = new HashMap<String, JSSymbol>();
    /**
     * Global function containers keyed by name, read by getGlobalFunction, getGlobalSymbol and
     * findSymbol and nulled by dispose.
     */
    Map<String, JSSymbolContainer> globalFunctions = new HashMap<String, JSSymbolContainer>();
    /**
     * Containers in scope during the walk; the top is where new symbols are added, and every
     * handler that pushes also pops before returning so the stack ends with only this table.
     */
    Stack<JSSymbolContainer> symbolContainerStack = new Stack<JSSymbolContainer>();
    
    
    /**
     * Suffix for generated names of anonymous containers; it starts at 1, grows by one per
     * anonymous container and is never reset, so a second build continues the numbering: the first
     * gets "__anonym1", the next "__anonym2".
     */
    private int anonymousFuncIndex = 1;
    public final static String anonymousFunctionPrefix = "__anonym";
    
    /**
     * Each handled node mapped to itself, used as a set; it exists only between the start and end
     * of buildSymbolTable, so the handler methods may only run inside a build.
     */
    private Map<Node, Node> processedNodes = null;
    
    //map of all container nodes and corresponding symbol
    private Map<Node, JSSymbolContainer> nodeContainerMap = null;
    
    /**
     * Kept after the build so processContainerNode can look up the wrapped children of a function
     * or object literal node.
     */
    private JSParserResultData parserResultData;
    
    /**
     * Optional source of predefined symbols; when null, the dictionary checks in the handlers are
     * skipped and every name resolves from this script alone.
     */
    private JSDictionaryManager jsDictionary;
    
    /**
     * Scripts searched by getGlobalFunction for existing functions; held for one build only.
     */
    private List<JSParserWrapper> tmpIncludedScripts = null;
    
    /**
     * Added to every node's absolute position when matching an offset, for a script that starts at
     * this offset inside a larger text.
     */
    private int initialScriptOffset = 0;
    
    public JSSymbolTable() {
        // symTable is pointed at the table itself, so printSymbolTable and the containers' own
        // symTable checks see this object.
        symTable = this;
    }
    
    /**
     * With offset 100, a node at absolute position 5 with length 10 covers offsets 106 to 115 in
     * getSymbolContainerAtOffset.
     */
    public JSSymbolTable(int initialOffset) {
        this();
        this.initialScriptOffset = initialOffset;
    }
    
    /**
     * build the symbol table by resolving all symbols in ast
     */
    public void buildSymbolTable(JSParserResultData parserResultData) {
        // No dictionary and no included scripts, so only the script's own declarations are
        // resolved.
        buildSymbolTable(parserResultData, null, null);
    }
    
    /**
     * Main build entry: the dictionary and included scripts stay set for the duration of the walk.
     */
    public void buildSymbolTable(JSParserResultData parserResultData, JSDictionaryManager jsDictionary, 
                                    List<JSParserWrapper> includedScripts) {
        this.jsDictionary = jsDictionary;
        this.tmpIncludedScripts = includedScripts;
        Map<Node, JSASTNode> astNodeMap = parserResultData.getAstNodesMap();
        // An empty or missing node map returns before the maps are created or the stack is seeded,
        // so offset queries and findSymbol then return null.
        if (astNodeMap == null || astNodeMap.values().size() == 0) {
            return;
        }
        //get the root node
        JSASTNode rootNode = astNodeMap.values().iterator().next();
        this.parserResultData = parserResultData;
        processedNodes = new HashMap<Node, Node>();
        nodeContainerMap = new HashMap<Node, JSSymbolContainer>();
        // Seeding the stack with this table makes top-level names go into the table's own maps.
        symbolContainerStack.push(this);
        processNode(rootNode);
        // Only the per-build state is released; nodeContainerMap and parserResultData stay alive
        // for offset queries and findSymbol.
        processedNodes = null; //free the map
        tmpIncludedScripts = null;
    }
    
    /**
     * Handles the wrapped node, then walks its children in the current container; function and
     * object literal nodes are skipped here because processContainerNode already walked their
     * children with their own container on the stack.
     */
    Object processNode(JSASTNode jsNode) {
        Node astNode = jsNode.node;
        Object ret = processNode(astNode);
        boolean processChildren = true;
        if (astNode instanceof FunctionNode) {
            processChildren = false;
        } else if (astNode instanceof ObjectLiteral) {
            processChildren = false;
        }
        if (processChildren) {
            for (JSASTNode child : jsNode.children.values()) {
                processNode(child);
            }
        }
        return ret;
    }
    
    /**
     * Returns the identifier String for a Name, a symbol or container for the node kinds it knows,
     * and null for all others; callers use the returned type to tell a bare name from a resolved
     * object.
     */
    Object processNode(Node node) {
        // A second visit returns null, so a node already handled inside an assignment or container
        // is not recorded again when the tree walk reaches it.
        if (processedNodes.containsKey(node)) {
            return null;
        }
        processedNodes.put(node, node);
        Object ret = null;
        if (node instanceof FunctionNode) {
            ret = processContainerNode(node, null, false);
        } else if (node instanceof PropertyGet) {
            ret = processPropertyGet((PropertyGet) node);
        } else if (node instanceof Assignment) {
            ret = processAssignment((Assignment)node);
        } else if (node instanceof Name) {
            // A Name only yields its text here; the caller decides whether it becomes a local,
            // global or instance symbol.
            ret = ((Name) node).getIdentifier();
        } else if (node instanceof ObjectProperty) {
            ret = processObjectProperty((ObjectProperty)node);
        } else if (node instanceof VariableDeclaration) {
            ret = processVarDeclaration((VariableDeclaration)node);
        } else if (node instanceof VariableInitializer) {
            ret = processVarInitializer((VariableInitializer)node);
        } else if (node instanceof KeywordLiteral) {
            ret = processKeywordLiteral((KeywordLiteral)node);
        } else if (node instanceof InfixExpression) {
            ret = processInfixExpression((InfixExpression)node);
        } 
        return ret;
    }
    
    /**
     * Get the symbol corresponding to the return type of a function
     *
     * It first gets the function symbol corresponding to the name in target node. Then it looks
     * for a return type symbol in this order -
     *  1. type of function symbol
     *  2. return type specified in js doc comment of the function
     */
    private JSSymbol getReturnSymbolFromFunctionCall(FunctionCall node) {
        // Only targets of the form a.b() are resolved: the target is processed, and if it yields a
        // container, b is searched in that container and its type chain; plain f() targets, or a
        // target already processed in this build, make processNode give no container and the
        // method returns null.
        AstNode targetNode = node.getTarget();
        Object obj = processNode(targetNode);
        if (obj instanceof JSSymbolContainer) {
            JSSymbolContainer targetContainer = (JSSymbolContainer) obj;
            if (targetNode instanceof PropertyGet) {
                PropertyGet prop = (PropertyGet) targetNode;
                AstNode propRight = prop.getRight();
                if (propRight instanceof Name) {
                    String funcName = ((Name) propRight).getIdentifier();    
                    JSSymbol funcSym = searchSymbolInContainer(targetContainer, funcName);
                    if (funcSym != null) {
                        // A symbol's own type wins over the return type named in its JSDoc, which
                        // is looked up by name with getSymbol.
                        if (funcSym.getType() != null) {
                            return funcSym.getType();
                        } else {
                            JSDocInfo jsDoc = funcSym.getJsDocInfo();
                            if (jsDoc != null) {
                                if (jsDoc.returnType != null) {
                                    return getSymbol(jsDoc.returnType);
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Same lookup as the function-call variant but for a.b without a call; the left identifier is
     * resolved with getSymbol instead of processNode, so it works even when the node was already
     * processed, and only a single Name on the left is handled, so a.b.c returns null.
     */
    private JSSymbol getReturnSymbolPropertyGet(PropertyGet prop) {
        JSSymbol leftSym = null;
        Object leftObj = prop.getLeft();
        Object rightObj = prop.getRight();
        String rightName = null;
        if (leftObj instanceof Name) {
            String left = ((Name) leftObj).getIdentifier();
            if (left != null) {
                leftSym = getSymbol(left);
            }
        }
        if (rightObj instanceof Name) {
            rightName = ((Name) rightObj).getIdentifier();
        }
        if (leftSym instanceof JSSymbolContainer && rightName != null) {
            JSSymbolContainer targetContainer = (JSSymbolContainer) leftSym;
            JSSymbol rightSym = searchSymbolInContainer(targetContainer, rightName);
            if (rightSym != null) {
                if (rightSym.getType() != null) {
                    return rightSym.getType();
                } else {
                    JSDocInfo jsDoc = rightSym.getJsDocInfo();
                    if (jsDoc != null) {
                        if (jsDoc.returnType != null) {
                            return getSymbol(jsDoc.returnType);
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Searches a symbol in given container hierarchy
     * Hierarchy here means default container of passed in container (i.e type of container)
     * The symbol should be a variable or function defined inside the container
     */
    private JSSymbol searchSymbolInContainer(JSSymbol symbolToSearchInto, String searchName) {
        // The type chain is searched before the container itself, so a member found through the
        // type is returned ahead of the container's own member of the same name.
        JSSymbol ret = null;
        // Recursion stops when a symbol's type is the symbol itself or when its type's type points
        // back to it, e.g. A typed by B and B typed by A.
        if (symbolToSearchInto.getType() != null && symbolToSearchInto.getType() != symbolToSearchInto
                && symbolToSearchInto.getType().getType() != symbolToSearchInto) { // no circular type dependency
            ret = searchSymbolInContainer(symbolToSearchInto.getType(), searchName);
        }
        if (ret != null) {
            return ret;
        }
        // A symbol that is not a container ends its level of the search with null.
        if(symbolToSearchInto instanceof JSSymbolContainer) {
            return ((JSSymbolContainer) symbolToSearchInto).getSymbol(searchName);
        }
        return null;
    }
    
    private Object processInfixExpression(InfixExpression node) {
        // Each operand that resolves to a bare name is registered as a non-instance variable, so
        // in x + y both x and y get a local or global entry in the current container.
        Object leftResult = processNode(node.getLeft());
        if (leftResult instanceof String) {
            processVariableNode(node.getLeft(), leftResult.toString(), false);
        }
        Object rightResult = processNode(node.getRight());
        if (rightResult instanceof String) {
            processVariableNode(node.getRight(), rightResult.toString(), false);
        }
        return null;
    }

    private Object processKeywordLiteral(KeywordLiteral node) {
        // A keyword literal of type 43 stands for the container on top of the stack; every other
        // keyword literal resolves to null.
        if (node.getType() == 43) {
            return symbolContainerStack.peek();
        }
        return null;
    }

    private Object processVarInitializer(VariableInitializer node) {
        // var target = initializer is treated as an assignment, with the initializer node as
        // parent so its JSDoc is picked up.
        AstNode target = node.getTarget();
        AstNode initializer = node.getInitializer();
        processAssignment(target, initializer, node);
        return null;
    }

    private Object processVarDeclaration(VariableDeclaration node) {
        // Each declarator in var a = 1, b = 2 goes through processVarInitializer.
        List<VariableInitializer> vars = node.getVariables();
        for (VariableInitializer varInit : vars) {
            processNode(varInit);
        }
        return null;
    }
    
    private Object processObjectProperty(ObjectProperty node) {
        // An object property key: value is an assignment whose ObjectProperty parent later marks
        // the result as an instance member.
        return processAssignment(node.getLeft(), node.getRight(), node);
    }
    
    private Object processAssignment(Assignment astNode) {
        return processAssignment(astNode.getLeft(), astNode.getRight(), astNode);
    }
    
    private Object processAssignment(AstNode leftNode, AstNode rightNode, Node parentNode) {
        // The current container starts as the stack top and is replaced by the left side's
        // container for forms like a.b = value.
        JSSymbolContainer currContainer = symbolContainerStack.peek();
        Object leftObj = processNode(leftNode);
        Object rightObj = null;
        //Assignement with function node will be handled below, skip processing it here to avoid duplication
        if (!(rightNode instanceof FunctionNode)) {
            rightObj = processNode(rightNode);
        }
        boolean instanceVariable = false;
        String functionName = null;
        if (leftObj instanceof String) { //if left obj is string, its a varaible or function otherwise its an object
            // A bare name on the left becomes the symbol name; a left side that resolves to a
            // container is a member assignment.
            functionName = (String) leftObj;
        } else if (leftObj instanceof JSSymbolContainer) { // anonymous function or instance function/variable
             currContainer = ((JSSymbolContainer) leftObj);
             if (leftNode instanceof PropertyGet) { //assume its an instance function
                 Node tmpNode = ((PropertyGet) leftNode).getRight();
                 if (tmpNode instanceof Name) {
                     functionName = ((Name) tmpNode).getIdentifier();
                     // For X.prototype = ..., the name becomes X's own container name and the
                     // result is not treated as an instance member of X.
                     if (functionName.equals("prototype")) {
                         functionName = currContainer.getName();                         
                     } else {
                         instanceVariable = true;    
                     }
                 } else {
                     instanceVariable = true;
                 }
                 
             }
        }
        // The right node is marked handled so the tree walk skips it; this mark is why a chained
        // assignment must be unmarked below before it can be processed again.
        processedNodes.put(rightNode, rightNode);
        // A left side that is neither a name nor a property get resolved to a container, such as
        // one whose processing returned null, records nothing.
        if (functionName == null) { //if left side is varaible, functionName will not be null
            return null;
        }
        if (parentNode instanceof ObjectProperty) {
            instanceVariable = true; //inside objects, variables are instance variables
        }
        // JSDoc attached to the assignment, initializer or property node is parsed here and stored
        // on the result at the end.
        Comment jsDocNode = parentNode.getJsDocNode();
        JSDocInfo jsDoc = null;
        if (jsDocNode != null) {
            jsDoc = JSDocInfo.parseJSDoc(jsDocNode.getValue(), null);
        }    
        JSSymbol ret = null;
        if (rightNode instanceof FunctionCall) {
            // For x = (function(){...})(), the call is unwrapped to its parenthesized target and
            // then to the function itself, so x gets the function's container rather than a return
            // value.
            if (((FunctionCall) rightNode).getTarget() instanceof ParenthesizedExpression) {
                rightNode = ((FunctionCall) rightNode).getTarget();
            }
        }
        if (rightNode instanceof ParenthesizedExpression) {
            rightNode = ((ParenthesizedExpression) rightNode).getExpression();
        }
        if (rightNode instanceof NewExpression) {
            // x = new Foo() is typed by the constructor's symbol in
            // processNewExpressionInAssignment.
            ret = processNewExpressionInAssignment(leftNode, (NewExpression) rightNode, currContainer, functionName, instanceVariable);
        } else if (rightNode instanceof FunctionNode || rightNode instanceof ObjectLiteral) {
            // The resolved left container is pushed so a function or object literal is created
            // inside it, e.g. a.b = function(){} adds b under a.
            symbolContainerStack.push(currContainer);
            ret = processContainerNode(rightNode, functionName, instanceVariable);
            symbolContainerStack.pop();
        } else {
            // Any other value records the left side as a variable in the resolved container, then
            // currContainer goes back to the stack top for the name lookups below.
            symbolContainerStack.push(currContainer);
            ret = processVariableNode(leftNode, functionName, instanceVariable);
            symbolContainerStack.pop();
            currContainer = symbolContainerStack.peek();
            // For a = b = c, the inner assignment was marked handled above; if nothing was
            // produced for it yet, the mark is removed so it can run now, and a symbol it returns
            // becomes the type of a.
            if (rightNode instanceof Assignment) {
                processedNodes.remove(rightNode);
                if (rightObj == null) {
                    rightObj = processNode(rightNode);
                }
                if (rightObj != null && ret instanceof JSSymbol && rightObj instanceof JSSymbol) {
                    ret.setType((JSSymbol)rightObj);
                }
            }
            if ((parentNode instanceof ObjectProperty || rightNode instanceof Name)) {
                // For a = b, b is looked up from the current container and, if found, becomes the
                // type of a.
                if (rightNode instanceof Name) {
                    if (ret instanceof JSSymbol) {
                        JSSymbol symbl = currContainer.getSymbol(((Name)rightNode).getIdentifier());
                        if (symbl != null) {
                            ret.setType(symbl);
                        } 
                    }
                }
            }
            // A call or property get types the variable by the return lookups above, which may
            // give null; an array literal is typed by the symbol named "Array".
            if (rightNode instanceof FunctionCall) {
                ret.setType(getReturnSymbolFromFunctionCall((FunctionCall)rightNode));
            } else if (rightNode instanceof PropertyGet) {
                ret.setType(getReturnSymbolPropertyGet((PropertyGet)rightNode));
            } else if (rightNode instanceof ArrayLiteral) {
                ret.setType(getSymbol("Array"));
            }
        }
        // The parsed JSDoc replaces any doc on the result, including with null when the assignment
        // has none.
        if (ret != null) {
            ret.setJsDocInfo(jsDoc);    
        }
        return ret;
    }
    
    /**
     * For x = new Foo(): Foo is resolved from the current container, else from the dictionary,
     * else added as a global function; then x's container is reused or created and typed by Foo.
     * Targets that are not a plain Name, such as new a.B(), give null.
     */
    private JSSymbol processNewExpressionInAssignment(AstNode leftNode, NewExpression newExpr
            , JSSymbolContainer currContainer, String functionName, boolean isInstanceVar) {
        //get the value of left side
        if (!(newExpr.getTarget() instanceof Name)) {
            return null;
        }
        String objName = ((Name) newExpr.getTarget()).getIdentifier();    
        JSSymbol parentCont = currContainer.getSymbol(objName);
        if (parentCont == null || !(parentCont instanceof JSSymbolContainer)) {
            if (jsDictionary != null) {
                parentCont = jsDictionary.getSymbol(objName);
            }
            if (parentCont == null) {
                // The placeholder constructor is keyed to the new expression node, since no
                // function declaration for it was seen.
                parentCont = currContainer.addGlobalFunction(newExpr, objName);
            }
        } 
        JSSymbol funcSym = currContainer.getSymbol(functionName);
        if (funcSym != null && funcSym instanceof JSSymbolContainer) {
            // An existing container for x is reused and pointed at the left node instead of
            // creating a second one.
            funcSym.setNode(leftNode);
        } else {
            symbolContainerStack.push(currContainer);
            funcSym = processContainerNode(leftNode, functionName, isInstanceVar);
            symbolContainerStack.pop();
        }
        funcSym.setType(parentCont);
        return funcSym;
    }
    
    private boolean parentOfType(AstNode node, Class type) {
        // The node itself is tested before its ancestors, so a node of the given type, or a
        // subclass, counts as its own parent.
        if (type.isAssignableFrom(node.getClass())) {
            return true;
        } else if (node.getParent() != null) {
            return parentOfType(node.getParent(), type);
        }
        return false;
    }
    
    private Object processPropertyGet(PropertyGet astNode) {
        // Resolves a.b: returns b's member symbol in the container for a, the left container in
        // the keyword case, or null when b is not a name or a resolves to nothing.
        AstNode leftNode = astNode.getLeft();
        AstNode rightNode = astNode.getRight();
        Object resolvedLeftVal = processNode(leftNode);
        Object resovledRightVal = processNode(rightNode);
        if (resovledRightVal instanceof String && resolvedLeftVal != null) {
            JSSymbolContainer currContainer = symbolContainerStack.peek();
            JSSymbolContainer leftContainer = null;
            if (resolvedLeftVal instanceof String) {
                //string value on left, must be a variable
                String leftVarName = resolvedLeftVal.toString();
                JSSymbol leftSym = currContainer.getSymbol(leftVarName);
                // When a is unknown or not a container, a container is created for it and replaces
                // any plain local or global variable of that name, so a.b can attach members to
                // it.
                if (leftSym == null || !(leftSym instanceof JSSymbolContainer)) {
                    leftSym = (JSSymbolContainer)processContainerNode(leftNode, resolvedLeftVal.toString(), false);   
                    if (currContainer.getLocalVariable(leftVarName) != null) {
                        currContainer.replaceLocalVariable(leftSym, leftVarName);
                    } else if (currContainer.getGlobalVariable(leftVarName) != null) {
                        currContainer.replaceGlobalVariable(leftSym, leftVarName);
                    }
                }    
                leftContainer = (JSSymbolContainer) leftSym;
                if  (leftContainer != null && resovledRightVal instanceof String) {
                    // b becomes an instance function when a.b sits under another property get, is
                    // assigned a function, or is part of a call, and an instance variable
                    // otherwise.
                    if (astNode.getParent() instanceof PropertyGet 
                        || ((astNode.getParent() instanceof Assignment) 
                            && ((Assignment)astNode.getParent()).getRight() instanceof FunctionNode)
                        || astNode.getParent() instanceof FunctionCall) {
                        return addInstanceMemeber(leftContainer, rightNode, resovledRightVal.toString(), true);
                    } else {
                        return addInstanceMemeber(leftContainer, rightNode, resovledRightVal.toString(), false);
                    }
                }    
            } else if (resolvedLeftVal instanceof JSSymbolContainer) {
                leftContainer = (JSSymbolContainer) resolvedLeftVal;
                // A left side that resolved to a container from an expression follows the same
                // rule, but here a call parent alone does not make b a function.
                if (!(leftNode instanceof KeywordLiteral)) {
                    if (astNode.getParent() instanceof PropertyGet || 
                        ((astNode.getParent() instanceof Assignment) 
                            && ((Assignment)astNode.getParent()).getRight() instanceof FunctionNode)) {
                        return addInstanceMemeber(leftContainer, rightNode, resovledRightVal.toString(), true);    
                    } else {
                        return addInstanceMemeber(leftContainer, rightNode, resovledRightVal.toString(), false);
                    }
                } else {
                    KeywordLiteral kw = (KeywordLiteral) leftNode;
                    // With a keyword literal of type 43 on the left, b is added as an instance
                    // function of the nearest enclosing function container, and the stack-top
                    // container is returned instead of b.
                    if (kw.getType()  == 43 && currContainer != null) {
                        JSSymbolContainer parentFunc = getParentFunction(currContainer);
                        if (parentFunc != null) {
                            addInstanceMemeber(parentFunc, rightNode, resovledRightVal.toString(), true);    
                        }
                        
                    }
                }
            }
            return leftContainer;    
        }
        return null;
    }
    
    JSSymbolContainer getParentFunction(JSSymbolContainer container) {
        // Walks parent links upward and returns the first container whose node is a FunctionNode;
        // null when the chain ends without one.
        if (container.getNode() instanceof FunctionNode) {
            return container;
        } else if (container.getParent() != null){
            return getParentFunction(container.getParent());
        }
        return null;
    }
    
    /**
     * Method to add a name to container as variable
     * variable can be a local, global or instance variable
     */

    JSSymbol processVariableNode(Node variableNode, String name, boolean isInstanceVar) {
        // Existing symbols are reused; node and name are overwritten at the end, so the symbol
        // points at the latest place the name was assigned.
        processedNodes.put(variableNode, variableNode);
        JSSymbolContainer currContainer = symbolContainerStack.peek();
        JSSymbol varSym = null;
        if (isInstanceVar) {
            // Instance members of a container named "window" become global variables flagged as
            // window variables, but only when a dictionary is present and this table is not the
            // dictionary's own.
            if (currContainer.getName().equals("window") && jsDictionary != null 
                    && !jsDictionary.isDictionarySymbolTable(this)) {
                varSym = currContainer.getGlobalVariable(name);
                if (varSym == null) {
                    varSym = addGlobalVariable(variableNode, name);
                }
                varSym.setWindowVariable(true);
            } else {
                varSym = currContainer.getInstanceVariable(name);
                if (varSym == null) {
                    varSym = currContainer.addInstanceVariable(variableNode, name);
                }    
            }
        } else {
            boolean isVarDeclaration = false;
            if (variableNode instanceof AstNode) {
                // A name counts as declared with var when any ancestor of its node is a
                // VariableDeclaration.
                isVarDeclaration = JSDOMUtils.getParentOfType((AstNode) variableNode, VariableDeclaration.class) != null;
            }
            // The table itself never holds locals: a var at the top level, or any undeclared
            // assignment, becomes a global.
            if (!(currContainer instanceof JSSymbolTable) && isVarDeclaration) {
                varSym = currContainer.getLocalVariable(name);
                if (varSym == null) {
                    varSym = currContainer.addLocalVariable(variableNode, name);
                }
            } else {
                varSym = currContainer.getGlobalVariable(name);
                if (varSym == null) {
                    varSym = currContainer.addGlobalVariable(variableNode, name);
                }
            }   
        }
        varSym.setNode(variableNode);
        varSym.setName(name);
        return varSym;
    }    
    
    JSSymbol addInstanceMemeber(JSSymbolContainer container, Node memberNode, String memberName, boolean isFunction) {
        String containerName = container.getName();
        // A named container that belongs to the dictionary's table, or whose name the dictionary
        // knows, gets no new member and is returned itself, so predefined definitions are left
        // unchanged.
        if (jsDictionary != null && !container.isAnonymous()) {
            if (jsDictionary.isDictionarySymbolTable(container.symTable)) {
                return container;
            } else {
                JSSymbol tmpSym = jsDictionary.getSymbol(containerName);   
                if (tmpSym != null) {
                    return container;
                }
            }
        }
        if (isFunction) {
            JSSymbol memberFunction = container.getInstanceFunction(memberName);
            if (memberFunction == null) {
                // add this function as an instance function of passed in container
                memberFunction = container.addInstanceFunction(memberNode, memberName);   
            }
            // The member is flagged as a function even when an existing instance function was
            // found.
            memberFunction.setFunctionSymbol(true);
            return memberFunction;
        } else {
            JSSymbol memberVar = container.getInstanceVariable(memberName);
            if (memberVar == null) {
                // add this variable as an instance variable of passed in container
                memberVar = container.addInstanceVariable(memberNode, memberName);   
            }    
            return memberVar;
        }
    }
    
    JSSymbol processContainerNode(Node containerNode, String name, boolean isInstanceFunc) {
        // Marked before the child walk so recursion back into this node stops at processNode's
        // duplicate check.
        processedNodes.put(containerNode, containerNode);
        // With no name from the caller, a function declaration's own name is used; a function
        // expression without one stays unnamed.
        if (name == null && containerNode instanceof FunctionNode) {
            //for anonymous function name would be null
            Name nameObj = ((FunctionNode) containerNode).getFunctionName();
            if (nameObj != null) {
                name = nameObj.getIdentifier();
            }
        }
        boolean isAnonym = false;
        // An unnamed container gets a generated name such as "__anonym3" and is flagged anonymous.
        if (name == null) {
            name = anonymousFunctionPrefix + anonymousFuncIndex++;
            isAnonym = true;
        }
        JSSymbolContainer currContainer = symbolContainerStack.peek();
        JSSymbolContainer funcContainer = null;
        if (isInstanceFunc) {
            funcContainer = currContainer.getInstanceFunction(name);
            if (funcContainer == null) {
                // add this function as an instance function of passed in container
                funcContainer = currContainer.addInstanceFunction(containerNode, name);   
            }
        } else {
            // A container is local when inside a var declaration, when its name already resolves
            // from the current container, or when anonymous.
            boolean isVarDeclaration = parentOfType(((AstNode)containerNode), VariableDeclaration.class);
            boolean isLocalFunc = isVarDeclaration || (currContainer.getSymbol(name) != null) || isAnonym;
            JSSymbolContainer existingSym = null;
            // A container directly under a property get, such as the left of a.b, is never local.
            if (((AstNode)containerNode).getParent() instanceof PropertyGet) {
                isLocalFunc = false;
                isVarDeclaration = false;
            }
            if (isLocalFunc) {
                JSSymbol tmpSym = currContainer.getSymbol(name);
                if (tmpSym instanceof JSSymbolContainer) {
                    existingSym = ((JSSymbolContainer)tmpSym);                        
                } 
            } 
            if (existingSym == null) {
                // Non-local containers are looked up in the dictionary, then in included scripts
                // and this script's globals, and are created as globals only when none of these
                // has one.
                if (!isLocalFunc) {
                    if (jsDictionary != null) {
                        //Search for existing  function in dictionary
                        JSSymbol tmpSym = jsDictionary.getSymbol(name);
                        if (tmpSym instanceof JSSymbolContainer) {
                            funcContainer = ((JSSymbolContainer) tmpSym);                        
                        } 
                    }
                    if (funcContainer == null) {
                        JSSymbol tmpSym = getGlobalFunction(currContainer, name);
                        if (tmpSym != null) {
                            if (!(tmpSym instanceof JSSymbolContainer)) {
                                // The name is taken by a global that is not a function, so that
                                // symbol is returned without walking children, reading JSDoc or
                                // mapping the node.
                                return tmpSym; // symbol already exists with same name but not function type
                            } 
                            funcContainer = ((JSSymbolContainer)tmpSym);    
                        } 
                        if (funcContainer == null) {
                            funcContainer = currContainer.addGlobalFunction(containerNode, name);    
                        }    
                    }
                } else {
                    // check for the existing global functions only in case 
                    // if it is not a var declaration
                    boolean isGlobalSymbol = false;
                    // A named local that is not var-declared prefers a dictionary container, which
                    // is returned at once without a child walk or mapping.
                    if (!isVarDeclaration && jsDictionary != null && !isAnonym) {
                        JSSymbol globalSymbl = jsDictionary.getSymbol(name);
                        if (globalSymbl instanceof JSSymbolContainer) {
                            funcContainer = ((JSSymbolContainer) globalSymbl);
                            return funcContainer;
                        }
                    }
                    funcContainer = currContainer.getLocalFunction(name);
                    if (funcContainer == null) {
                    // add this function as a local of passed in container
                       funcContainer = currContainer.addLocalFunction(containerNode, name);   
                    }
                }
                // Node and name are reset even on containers found in the dictionary or included
                // scripts.
                funcContainer.setNode(containerNode);
                funcContainer.setName(name);
            } else {
                funcContainer = existingSym;
                // A reused container takes the new node only for function nodes; an object literal
                // assigned to an existing name keeps the old node.
                if (containerNode instanceof FunctionNode) {
                    funcContainer.setNode(containerNode);    
                }                    
            }   
        }
        if (funcContainer != null) {
            funcContainer.setAnonymous(isAnonym);    
        }
        // fetch this function's child node from Ast and process further.
        if (containerNode instanceof FunctionNode || containerNode instanceof ObjectLiteral) {
            JSASTNode jsFuncNode = parserResultData.getAstNodesMap().get(containerNode);
            if (jsFuncNode != null) {
                symbolContainerStack.push(funcContainer);
                for (JSASTNode child : jsFuncNode.children.values()) {
                    processNode(child);
                }
                symbolContainerStack.pop();
            }   
        }
        // JSDoc attached to the container node is parsed and stored on the container.
        if (funcContainer != null) {
            Comment commentNode = containerNode.getJsDocNode();
            if (commentNode != null) {
                JSDocInfo docInfo = JSDocInfo.parseJSDoc(commentNode.getValue(), null);
                funcContainer.setJsDocInfo(docInfo);
            }
        }
        // Every container that reaches this point is mapped by its node, which may be a function,
        // object literal, or the left side of an assignment or property get.
        this.nodeContainerMap.put(containerNode, funcContainer);
        return funcContainer;
    }
    
    /**
     * Method to lookup a function symbol in the included scripts, then in the current container
     * @param currContainer
     * @param name
     * @return
     */
    private JSSymbol getGlobalFunction(JSSymbolContainer currContainer, String name) {
        // Included scripts are searched in list order and the first symbol of that name that is a
        // function, directly or through its type chain, wins; otherwise the current container's
        // global function is returned.
        JSSymbol ret = null;
        if (tmpIncludedScripts != null) {
            for (JSParserWrapper incParser : tmpIncludedScripts) {
                ret = incParser.getSymbolTable().getSymbol(name);
                if(ret!= null && isSymbolOfFunctionType(ret)) {
                    return ret;
                }
            }
        }
        return currContainer.getGlobalFunction(name);
    }
    
    private boolean isSymbolOfFunctionType(JSSymbol sym) {
        // Follows the type chain, e.g. f typed by a function g counts as a function; a plain
        // variable with no type does not.
        if (sym.isFunctionSymbol()) {
            return true;
        } else if (sym.getType() != null) {
            return isSymbolOfFunctionType(sym.getType());
        }
        return false;
    } 
    
    @Override
    public JSSymbolContainer getGlobalFunction(String name) {
        // Null after dispose, in which case no function is found.
        if (globalFunctions != null) {
            return globalFunctions.get(name);
        }
        return null;
    }
    
    @Override
    public JSSymbol getGlobalVariable(String name) {
        if (globalVariables != null) {
            return globalVariables.get(name);
        }
        return null;
    }
    
    void setGlobalVariable(JSSymbol sym, String name) {
        // Silently ignored after dispose.
        if (globalVariables != null) {
            this.globalVariables.put(name, sym);
        }
    }
    
    /**
     * Method to print the symbol table
     */
    public void printSymbolTable() {
        // Prints from symTable, which the constructor sets to this table.
        String result = printSymbolContainer(symTable, "");
        System.out.println(result);
    }
    
    /**
     * The table prints its globals first; every container then prints its locals, instance members
     * and parameters, nesting function containers one tab deeper.
     */
    private String printSymbolContainer(JSSymbolContainer container, String indent) {
        StringBuilder sb = new StringBuilder();
        sb.append(printSymbolHelper(container, indent));
        indent +="\t";
        if (container instanceof JSSymbolTable) {
            sb.append(printSymbols(((JSSymbolTable)container).globalVariables, "Global Variables", indent));
            sb.append(printSymbolsInContainer(((JSSymbolTable)container).globalFunctions, "Global Functions", indent));
        }
        sb.append(printSymbols(container.localVariables, "Local Variables", indent));
        sb.append(printSymbolsInContainer(container.localFunctions, "Local Functions", indent));
        sb.append(printSymbols(container.instanceVariables, "Instance Variables", indent));
        sb.append(printSymbolsInContainer(container.instanceFunctions, "Instance Functions", indent));
        sb.append(printSymbols(container.paramVariables, "Parameters", indent));
        return sb.toString();
    }
    
    private String printSymbols(Map<String, JSSymbol> symbols, String label, String indent) {
        // Empty sections print nothing, not even their label.
        if (symbols.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder("\n" + indent + label +"\n");
        indent += "\t";
        Iterator<JSSymbol> it = symbols.values().iterator();
        while (it.hasNext()) {
            JSSymbol sym = it.next();
            sb.append(printSymbol(sym, indent) + "\n");
        }
        return sb.toString();
    }
    
    private String printSymbolsInContainer(Map<String, JSSymbolContainer> symbols, String label, String indent) {
        if (symbols.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder("\n" + indent + label +"\n");
        indent += "\t";
        Iterator<JSSymbolContainer> it = symbols.values().iterator();
        while (it.hasNext()) {
            JSSymbolContainer sym = it.next();
            sb.append(printSymbolContainer(sym, indent) + "\n");
        }
        return sb.toString();
    }
    
    public String printSymbol(JSSymbol symbol, String indent) {
        return printSymbolHelper(symbol, indent);
    }
    
    /**
     * The table is labelled "Globals"; a JSDoc signature, if any, goes on the next line.
     */
    private String printSymbolHelper(JSSymbol symbol, String indent) {
        StringBuilder sb = new StringBuilder(indent);
        String name;
        if (symbol instanceof JSSymbolTable) {
            name = "Globals";
        } else {
            name = symbol.getName();
        }
        sb.append(name+"(" + nodeTtpe2String(symbol)+")");
        JSDocInfo jsDoc = symbol.getJsDocInfo();
        if (jsDoc != null) {
            sb.append("\n" + indent + "Comment - " + jsDoc.signature);
        }
        return sb.toString();
    }
    
    private String nodeTtpe2String(JSSymbol sym) {
        // A typed symbol shows its type's name; untyped symbols show "variable" for node type 49,
        // "function" for 109, "unknown" for others, and an empty string without a node.
        Node node = sym.getNode();
        if (sym.getType() != null) {
            return sym.getType().getName();
        }
        if (node == null) {
            return "";
        }
        switch (node.getType()) {
            case 49:
                return "variable";
            case 109:
                return "function";
            default:
                return "unknown";
        }
    }

    @Override
    public JSSymbol getGlobalSymbol(String name) {
        JSSymbol sym = null;
        if (globalVariables != null) {
            sym = globalVariables.get(name);
        }
        if (sym != null) {
            return sym;
        }
        if (globalFunctions != null) {
            return globalFunctions.get(name);
        }
        return null;
    }
    
    public List<JSSymbol> getAllGlobalSymbols(String prefix) {
        // Matches for the prefix are listed with variables first, then functions.
        List<JSSymbol> result = new ArrayList<JSSymbol>();
        result.addAll(getAllSymbols(prefix, globalVariables));
        result.addAll(getAllSymbols(prefix, globalFunctions));
        return result;
    }
    
    public JSDictionaryManager getJsDictionary() {
        return this.jsDictionary;
    }
    
    public JSSymbolContainer getSymbolContainerAtOffset(int offset) {
        // Null before a successful build and after dispose.
        if (nodeContainerMap == null) {
            return null;
        }
        //check all containers collected from the ast
        for (JSSymbolContainer container : nodeContainerMap.values()) {
            JSSymbolContainer containerAtOffset = getSymbolContainerAtOffset(container, offset);
            if (containerAtOffset != null) {
                return containerAtOffset;
            }
        }
        return null;
    }
    
    private JSSymbolContainer getSymbolContainerAtOffset(JSSymbolContainer container, int offset) {
        Node node = container.getNode();
        // A container whose node is not an AST node can never match an offset.
        if (!(node instanceof AstNode)) {
            return null;
        }
        AstNode astNode = (AstNode) node;
        if (!isOffsetInNode(offset, astNode)) {
            return null;
        }
        //function found at offset, check if its child functions also contain offset
        //check in local functions
        JSSymbolContainer containerAtOffset = getSymbolContainerAtOffset(container.localFunctions, offset);
        if (containerAtOffset != null) {
            return containerAtOffset;
        }
        //check in instance functions
        containerAtOffset = getSymbolContainerAtOffset(container.instanceFunctions, offset);
        if (containerAtOffset != null) {
            return containerAtOffset;
        }
        //no child has offset, this is current container
        return container;
    }
    
    private JSSymbolContainer getSymbolContainerAtOffset(Map<String, JSSymbolContainer> symbols, int offset) {
        if (symbols == null) {
            return null;
        }
        for (JSSymbolContainer container : symbols.values()) {
            JSSymbolContainer containerAtOffset = getSymbolContainerAtOffset(container, offset);
            if (containerAtOffset != null) {
                return containerAtOffset;
            }
        }
        return null;
    }
    
    private boolean isOffsetInNode(int offset, AstNode node) {
        // The start is exclusive and the end inclusive: a node at 10 with length 5 covers offsets
        // 11 to 15, not 10.
        int startPosition = node.getAbsolutePosition() + initialScriptOffset;
        return startPosition < offset && (startPosition + node.getLength()) >= offset;
    }
    
    private JSSymbolContainer getChildSymbolContainerAtOffset(int offset, JSASTNode parent) {
        // Searches depth first through function, object literal and block children, returning a
        // child's result before checking the parent itself; for a covering parent it returns
        // whatever nodeContainerMap holds for it, which may be null.
        if (parent.children == null) {
            return null;
        }
        for (JSASTNode jsAstNode : parent.children.values()) {
            Node childNode = jsAstNode.node;
            if (childNode instanceof FunctionNode || childNode instanceof ObjectLiteral || childNode instanceof Block) {
                JSSymbolContainer childSymbolContainer = getChildSymbolContainerAtOffset(offset, jsAstNode);
                if (childSymbolContainer != null) {
                    return childSymbolContainer;
                }
            }
        }
        if (parent.node instanceof AstNode) {
            AstNode astNode = (AstNode) parent.node;
            int startPos = astNode.getAbsolutePosition() + initialScriptOffset;
            if (startPos < offset && (startPos + astNode.getLength()) >= offset) {
                return nodeContainerMap.get(astNode);
            }
        }
        return null;
    }
    
    public int getInitialScriptOffset() {
        return initialScriptOffset;
    }
    
    /**
     * Searches the table's global functions, global variables, local functions and local variables
     * in that order, then any mapped container holding the name as a function container.
     */
    public JSSymbol findSymbol(String name) {
        JSSymbol sym = null;
        if (globalFunctions != null) {
            //first search into global functions for this symbol
            sym = globalFunctions.get(name);
        }
        if (sym != null) {
            return sym;
        }
        if (globalVariables != null) {
            //else search into global variables for this symbol
            sym = globalVariables.get(name);
        }
        if (sym != null) {
            return sym;
        }
        if (localFunctions != null) {
            //else search into local functions for this symbol
            sym = localFunctions.get(name);
        }
        if (sym != null) {
            return sym;
        }
        if (localVariables != null) {
            //else search into local variables for this symbol
            sym = localVariables.get(name);
        }
        if (sym != null) {
            return sym;
        }
        if (nodeContainerMap == null) {
            return null;
        }
        //if still not found, search into all the function containers for this container
        for (JSSymbolContainer container : nodeContainerMap.values()) {
            JSSymbol sym1 = container.getSymbol(name);
            if (sym1 != null) {
                // Only function containers count in this last pass; a variable or object literal
                // found there is ignored.
                if (sym1 instanceof JSSymbolContainer && sym1.getNode() instanceof FunctionNode) {
                    return (JSSymbolContainer) sym1;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized void dispose() {
        // Entries on the stack other than this table are disposed; the table is skipped so dispose
        // does not recurse into itself.
        super.dispose();
        disposeSymbolContainerMap(globalFunctions);
        disposeSymbolMap(globalVariables);
        if (symbolContainerStack != null) {
            Iterator<JSSymbolContainer> it = symbolContainerStack.iterator();
            while (it.hasNext()) {
                JSSymbolContainer symContainer = it.next();
                if (symContainer == this) {
                    continue;
                }
                symContainer.dispose();
            }
            symbolContainerStack.removeAll(symbolContainerStack);
        }
        // Processed nodes are cleared, then every mapped container is disposed along with the
        // parser result.
        if (processedNodes != null) {
            processedNodes.clear();
        }
        if (nodeContainerMap != null) {
            for (JSSymbolContainer sym : nodeContainerMap.values()) {
                sym.dispose();
            }
            nodeContainerMap.clear();
        }
        if (this.parserResultData != null) {
            parserResultData.dispose();
        }
        // Included scripts are only removed from the list, not disposed.
        if (tmpIncludedScripts != null) {
            tmpIncludedScripts.removeAll(tmpIncludedScripts);
        }
        // The maps and references are set to null, so the null-checked getters return null from
        // here on.
        globalFunctions = null;
        globalVariables = null;
        symbolContainerStack = null;
        processedNodes = null;
        nodeContainerMap = null;
        parserResultData = null;
        jsDictionary = null;
        tmpIncludedScripts = null;
    }
}
