/*
 * Represents one JavaScript symbol: its name, its Rhino AST node, the container that owns it, an
 * optional type symbol and JSDoc data, plus flags for anonymous, window-variable, function and
 * merged-with-included states. The name, type, parent and node accessors are package-private, so
 * only code in this package reads or changes them directly. dispose releases these references
 * once.
 */
package com.adobe.editor.js.model;

import org.mozilla.javascript.Node;

public class JSSymbol
{
    private String name;
    private JSSymbolContainer parent;
    private Node node;
    /**
     * The type is itself a JSSymbol and stays null until setType is called.
     */
    private JSSymbol type = null;
    private boolean isAnonymous = false;
    private JSDocInfo jsDocInfo = null;
    private boolean windowVar = false;
    private boolean functionSymbol = false;
    private boolean mergedWithIncludedSymbol = false;
    
    /**
     * Protected so subclasses can see whether dispose has already run.
     */
    protected boolean disposed = false;
    
    public JSSymbol()
    {
    }
    
    public JSSymbol(String name, Node astNode)
    {
        setName(name);
        setNode(astNode);
    }

    String getName()
    {
        return name;
    }

    void setName(String name)
    {
        this.name = name;
    }

    JSSymbol getType()
    {
        return type;
    }

    void setType(JSSymbol type)
    {
        this.type = type;
    }

    JSSymbolContainer getParent()
    {
        return parent;
    }

    void setParent(JSSymbolContainer parent)
    {
        this.parent = parent;
    }

    public Node getNode()
    {
        return node;
    }

    void setNode(Node node)
    {
        this.node = node;
    }

	public boolean isAnonymous() {
		return isAnonymous;
	}

	public void setAnonymous(boolean isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public JSDocInfo getJsDocInfo() {
		return jsDocInfo;
	}

	public void setJsDocInfo(JSDocInfo jsDocInfo) {
		this.jsDocInfo = jsDocInfo;
	}

	public boolean isWindowVariable() {
		return windowVar;
	}

	public void setWindowVariable(boolean windowVar) {
		this.windowVar = windowVar;
	}

	public boolean isFunctionSymbol() {
		return functionSymbol;
	}

	public void setFunctionSymbol(boolean functionSymbol) {
		this.functionSymbol = functionSymbol;
	}

	public boolean isMergedWithIncludedSymbol() {
		return mergedWithIncludedSymbol;
	}

	public void setMergedWithIncludedSymbol(boolean mergedWithIncludedSymbol) {
		this.mergedWithIncludedSymbol = mergedWithIncludedSymbol;
	}
	
	public void merge(JSSymbol withThisSymbol)
	{
		
	}

	/**
	 * Synchronized and guarded by disposed, so repeated or concurrent calls dispose jsDocInfo at
	 * most once. The name and boolean flags are kept after disposal.
	 */
	public synchronized void dispose()
	{
		if (disposed)
		{
			return;
		}
		node = null;
		parent = null;
		type = null;
		if (jsDocInfo != null)
		{
			jsDocInfo.dispose();
		}
		jsDocInfo = null;
		disposed = true;
	}
	
}
