/*
 * Represents a function's parameter list. It keeps upper-cased parameter names for lookups that
 * ignore case, exposes its ASTcfargument children, and holds the tokens for the opening and
 * closing parentheses.
 */
package com.adobe.editor.cfml.parser.generated;

import java.util.ArrayList;
import java.util.Vector;

public class ASTparameterDefinition extends SimpleNode implements CodeAssistEnabled {
    Vector params = new Vector();
    public Token openParenToken = null;
    public Token closeParenToken = null;

    public ASTparameterDefinition(int id) {
        super(id);
    }

    public ASTparameterDefinition(CFMLParser p, int id) {
        super(p, id);
    }

    /**
     * Returns the position before appending, so a first parameter "x" is stored as "X" at index 0;
     * a duplicate name is appended again.
     */
    int addParameter(Token param) {
        int index = params.size();

        params.add(param.image.toUpperCase());

        return index;
    }

    /**
     * "x" and "X" both match a stored "X".
     */
    boolean hasParameter(String name) {
        return params.contains(name.toUpperCase());
    }

    /**
     * Returns null when there are no children; otherwise it lists only the ASTcfargument children,
     * and that list may be empty.
     */
    public ArrayList<ASTcfargument> getArguments() {
        SimpleNode[] children = getChildren();

        if (children == null || children.length == 0) {
            return null;
        }

        ArrayList<ASTcfargument> args = new ArrayList<ASTcfargument>();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof ASTcfargument) {
                args.add((ASTcfargument) children[i]);
            }

        }

        return args;
    }
}
