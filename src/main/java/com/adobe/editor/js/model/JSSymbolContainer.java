/*
 * Models one JavaScript scope built from Rhino AST nodes. Each container keeps its own local and
 * instance functions and variables, ordered parameters, a parent link and a shared symbol table
 * whose global maps it reads and writes. Name lookup starts in the asking container and climbs
 * through parents; only the root table also checks globals and then the JS dictionary. addFunction
 * reuses an entry of the same name or creates a child container whose parameters become locals.
 * merge folds an included symbol's maps in at most once, and dispose tears down children unless
 * the table belongs to the dictionary manager.
 */
package com.adobe.editor.js.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Node;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.Name;

public class JSSymbolContainer extends JSSymbol {

	/**
	 * Names that addFunction still records as parameters but keeps out of a new function's local
	 * variables.
	 */
	private static Map<String,String> builtInJSObjectsMap = new HashMap<String,String>();
	
	Map<String,JSSymbolContainer> localFunctions = new HashMap<String,JSSymbolContainer>();
	Map<String,JSSymbolContainer> instanceFunctions = new HashMap<String,JSSymbolContainer>();
	
	Map<String,JSSymbol> localVariables = new HashMap<String,JSSymbol>();
	Map<String,JSSymbol> instanceVariables = new HashMap<String,JSSymbol>();
	/**
	 * Insertion-ordered so getParameters returns parameters in declaration order.
	 */
	Map<String,JSSymbol> paramVariables = new LinkedHashMap<String,JSSymbol>();
	
	JSSymbolContainer parentFunc = null;
	Map<String,JSSymbolContainer> privateScopes = new HashMap<String,JSSymbolContainer>();
	
	JSSymbolTable symTable = null;
	
	static {
		builtInJSObjectsMap.put("window","window");
		builtInJSObjectsMap.put("document","document");
		builtInJSObjectsMap.put("navigator","navigator");
		builtInJSObjectsMap.put("location","location");
	}
	
	/**
	 * Leaves symTable and the parent unset, so getSymbol never reaches the global or dictionary
	 * branches from such an instance.
	 */
	protected JSSymbolContainer()
	{
	}
	
	/**
	 * The table is shared by reference with every container created beneath this one, and the
	 * parent link drives the upward walk in getSymbol.
	 */
	JSSymbolContainer(JSSymbolTable symTable, JSSymbolContainer parentContainer){
		this.symTable = symTable;
		this.setParent(parentContainer);
	}


	/**
	 * Passing this as the asking container makes this scope's instance members visible. Each
	 * parent is then queried the same way, so every ancestor's instance members are searched too.
	 */
	JSSymbol getSymbol(String name)
	{
		return getSymbol(name,this);
	}
	
	/**
	 * When another container asks, only this scope's local variables and functions are checked,
	 * and instance members are skipped. Within each map, variables win over functions of the same
	 * name.
	 */
	JSSymbol getSymbol(String name,JSSymbolContainer currentSymbolContainer) {
		if(currentSymbolContainer == symTable && symTable != null){
			if ( symTable.globalVariables != null  && symTable.globalVariables.containsKey (name))
				return symTable.globalVariables.get(name);
			
			if ( symTable.globalFunctions != null && symTable.globalFunctions.containsKey(name))
				return symTable.globalFunctions.get(name);
		}
		
		if(this == currentSymbolContainer ){
			if ( localVariables != null && localVariables.containsKey(name))
				return localVariables.get(name);
			if ( instanceVariables != null && instanceVariables.containsKey(name))
				return instanceVariables.get(name);
			if ( localFunctions != null && localFunctions.containsKey(name))
				return (JSSymbol) localFunctions.get(name);
			if ( instanceFunctions != null && instanceFunctions.containsKey(name))
				return (JSSymbol) instanceFunctions.get(name);
		}
		else if (getParent() != null ){
			if ( localVariables != null && localVariables.containsKey(name))
				return localVariables.get(name);
			if ( localFunctions != null && localFunctions.containsKey(name))
				return (JSSymbol) localFunctions.get(name);
		}
			
		// A container with a parent returns whatever the parent finds, so the dictionary fallback
		// below is reached only at the top of the chain.
		if ( getParent() != null  ){
			return getParent().getSymbol(name);
		}
		
		if(currentSymbolContainer == symTable && symTable.getJsDictionary() != null){
			return symTable.getJsDictionary().getSymbol(name);
		}
		
		return null;
	}
	
	/**
	 * Overwrites any global of the same name and records this container as the new symbol's
	 * parent.
	 */
	JSSymbol addGlobalVariable(Node  node,String name) {
		
		JSSymbol sym = new JSSymbol(name,node);
		
		if( symTable.globalVariables != null )
			symTable.globalVariables.put(name, sym);

		sym.setParent(this);
		return sym;
	}

	/**
	 * Unlike the overload above, an existing global is returned unchanged and the parent is not
	 * set; non-Name nodes yield null.
	 */
	JSSymbol addGlobalVariable(Node  node) {
		if ( ! (node instanceof Name) )
			return null;

		Name nameNode = (Name) node;
		JSSymbol existingSymbol = null;
		
		if( symTable.globalVariables != null )
			existingSymbol = symTable.globalVariables.get(nameNode.getIdentifier());
		
		if ( existingSymbol != null ) {
			return existingSymbol;
		}
		
		JSSymbol symbol = new JSSymbol(nameNode.getIdentifier(),nameNode);
		
		if( symTable.globalVariables != null )
			symTable.globalVariables.put(nameNode.getIdentifier(), symbol);

		return symbol;
	}

	JSSymbolContainer addGlobalFunction(Node node) {
		return addFunction(node, symTable, false /* isInstanceFunc */);
	}

	JSSymbolContainer addInstanceFunction(Node node) {
		return addFunction(node, this, true /* isInstanceFunc */);
	}

	JSSymbolContainer addLocalFunction(Node node) {
		return addFunction(node, this, false /* isInstanceFunc */);
	}

	/**
	 * A null name means it must come from the node itself; if the node is neither a Name nor a
	 * named FunctionNode, the result is null.
	 */
	static JSSymbolContainer addFunction(Node node,
			JSSymbolContainer container, boolean isInstanceFunc) {
		
		return addFunction(node,null,container,isInstanceFunc);
	}

	JSSymbolContainer addGlobalFunction(Node node,String functionName) {
		return addFunction(node, functionName, symTable , false /* isInstanceFunc */);
	}

	JSSymbolContainer addInstanceFunction(Node node,String functionName) {
		return addFunction(node, functionName, this, true /* isInstanceFunc */);
	}

	JSSymbolContainer addLocalFunction(Node node,String functionName) {
		return addFunction(node, functionName, this, false /* isInstanceFunc */);
	}
	
	/**
	 * A Name node's identifier, or a FunctionNode's own name, overrides functionName. The target
	 * map is chosen as follows: the table's globals when the container is a JSSymbolTable,
	 * otherwise its instanceFunctions or localFunctions by isInstanceFunc. An entry already under
	 * that name is returned as is, and its parameters are not read again.
	 */
	static JSSymbolContainer addFunction(Node node,String functionName,
			JSSymbolContainer container, boolean isInstanceFunc) {
		
		FunctionNode functionNode = null;
		
		if ( node instanceof Name  ){
			functionName = ((Name) node).getIdentifier();
		}
		else if ( node instanceof  FunctionNode){
			functionNode = (FunctionNode) node;
			if ( functionNode.getFunctionName() != null){
					functionName = functionNode.getFunctionName().getIdentifier();
			}
		}
		if ( functionName == null)
			return null;

		JSSymbolContainer funcSymbol = null;
		Map<String,JSSymbolContainer> functionsTable = null;
		
		// With an empty name no map is searched, so a fresh container is built and returned
		// without being stored anywhere.
		if ( functionName !=null && functionName.length() > 0  ) {
			
			if ( container instanceof  JSSymbolTable ){
				functionsTable = ((JSSymbolTable) container).globalFunctions;
				if ( functionsTable != null)
					funcSymbol = functionsTable.get(functionName);

			}
			
			else if ( ! isInstanceFunc  ) {
				functionsTable = container.localFunctions;
				if ( functionsTable != null )
					funcSymbol = functionsTable.get(functionName);
			}
			else   {				
				functionsTable = container.instanceFunctions;
				if ( functionsTable != null )
					funcSymbol = functionsTable.get(functionName);
			}
		}
		
		if ( funcSymbol == null){
			funcSymbol = new JSSymbolContainer(container.symTable,container);

			if ( functionNode != null){
				List<AstNode> params = functionNode.getParams();
				if ( params != null ) {
					for(AstNode paramNode : params ) {
						if ( paramNode instanceof Name ){
							String paramName = ((Name)paramNode).getIdentifier();
							
							// A symbol of the same name already visible from the enclosing scope
							// is reused as the parameter instead of a new one.
							JSSymbol paramSym = container.getSymbol(paramName);
							if ( paramSym == null ){
								paramSym = new JSSymbol();
								paramSym.setName(paramName);
								paramSym.setNode(paramNode);
							}
							
							if ( funcSymbol.paramVariables != null)
								funcSymbol.paramVariables.put(paramSym.getName(), paramSym);

							// For function(window, x) both names go into paramVariables, but only
							// x becomes a local variable.
							if ( ! isBuiltInJSObject(paramSym.getName()) && funcSymbol.localVariables != null ) {
								funcSymbol.localVariables.put(paramSym.getName(),paramSym);

							}
						}
					}
				}
			}
			funcSymbol.setNode(node);
			funcSymbol.setName(functionName);
			if ( functionName != null && functionName.length() > 0 ){
				// A Name node is registered but not flagged as a function symbol.
				if ( node instanceof FunctionNode )
					funcSymbol.setFunctionSymbol(true);
				functionsTable.put(functionName, funcSymbol);
			}
		}
		
		return funcSymbol;
	
	}
	
	private static boolean isBuiltInJSObject(String name) {
		return builtInJSObjectsMap.containsKey(name);
	}
	
	/**
	 * Replaces any existing local of that name and leaves the symbol's parent unset.
	 */
	public void addLocalVariable(Name varName) {

		JSSymbol sym = new JSSymbol(varName.getIdentifier(),varName);
		if ( localVariables == null )
			localVariables = new HashMap<String,JSSymbol>();
		localVariables.put(varName.getIdentifier(), sym);

	}

	/**
	 * Replaces an existing instance variable of that name; the symbol's parent is this container.
	 */
	public JSSymbol addInstanceVariable(Node node,String varName)
	{
		JSSymbol sym = new JSSymbol(varName,node);
		sym.setParent(this);
		
		if ( instanceVariables == null )
			instanceVariables = new HashMap<String,JSSymbol>();
		instanceVariables.put(varName, sym);
		
		return sym;
	}
	
	/**
	 * Returns a new list, empty when there are no parameters, so callers can change it without
	 * touching the map.
	 */
	public List<JSSymbol> getParameters(){
		
		List<JSSymbol> params = new ArrayList<JSSymbol>();
		if (paramVariables == null || paramVariables.size() == 0 ){
			return params;
		}
		return new ArrayList<JSSymbol>(paramVariables.values());
	}
	
	public JSSymbolContainer getInstanceFunction(String name ){
		if ( instanceFunctions != null )
			return instanceFunctions.get(name);
		
		return null;
	}
	
	public JSSymbolContainer getGlobalFunction(String name)
	{
		if(symTable != null){
			return symTable.getGlobalFunction(name);
		}
		else return null;
	}
	
	public JSSymbol getGlobalVariable(String name)
	{
		if(symTable != null){
			return symTable.getGlobalVariable(name);
		}
		else return null;
	}
	
	void replaceGlobalVariable(JSSymbol sym,String name)
	{

		JSSymbol oldSym = null;
		if ( symTable != null )
			oldSym = symTable.getGlobalVariable(name);

		// The new global variable keeps the previous variable's type if it has none.
		if(oldSym !=null && sym.getType() == null){
			sym.setType(oldSym.getType());
		}
		// Stored only when a table exists; without one the call merely copies the old type, and
		// since oldSym is then null it copies nothing.
		if ( symTable != null )
			symTable.setGlobalVariable(sym, name);
		
	}

	void replaceLocalVariable(JSSymbol sym,String name) {

		JSSymbol oldSym = getLocalVariable(name);

		if(oldSym !=null && sym.getType() == null){
			// The new local variable keeps the previous variable's type
			// if it has none.
			sym.setType(oldSym.getType());
		}

		setLocalVariable(sym, name);
	}

	public void setLocalVariable(JSSymbol sym,String name) {

		if ( localVariables == null )
			localVariables = new HashMap<String,JSSymbol>();
		localVariables.put(name, sym);
	}

	public JSSymbolContainer getLocalFunction(String name) {

		if ( localFunctions != null )
			return localFunctions.get(name);
		
		return null;
	}

	public JSSymbol getInstanceVariable(String name){

		if ( instanceVariables != null )
			return instanceVariables.get(name);
		
		return null;
	}

	public JSSymbol getLocalVariable(String name){
	
		if ( localVariables != null )
			return localVariables.get(name);
		return null;
	}

	/**
	 * The symbol is tied to this container's node through getNode(), not to the node passed in.
	 */
	public JSSymbol addLocalVariable(Node containerNode,String name) {
		
		if ( localVariables == null )
			localVariables = new HashMap<String,JSSymbol>();
		JSSymbol sym = new JSSymbol(name,getNode());
		sym.setParent(this);
		localVariables.put(name, sym);
		return sym;
	}

	/**
	 * Searches instance variables, then instance functions, then the members of this symbol's type
	 * when that type is a container. This is how a value typed as a constructor exposes its
	 * members. Returns null at once when instanceVariables is null, as after dispose.
	 */
	public JSSymbol getInstanceSymbol(String name) {
			
		if ( instanceVariables == null ) 
			return null;
		
		JSSymbol sym = instanceVariables.get(name);
		if ( sym != null ){
			return sym;
		}
	
		sym = (JSSymbol) instanceFunctions.get(name);
		
		if ( sym != null ){
			return sym;
		}
		
		if ( getType() != null && (getType() instanceof JSSymbolContainer )){
			return ((JSSymbolContainer) getType()).getInstanceSymbol(name);
		}
		
		return null;
	}

	/**
	 * An empty prefix is treated as null and matches everything.
	 */
	public List<JSSymbol> getAllInstanceSymbols(String prefix) {

		List<JSSymbol> result = new ArrayList<JSSymbol>();

		if ( prefix != null && prefix.length() == 0 ){
			prefix = null;
		}
		result.addAll(getAllSymbols(prefix,instanceVariables));
		result.addAll(getAllSymbols(prefix,instanceFunctions));

		// For a function whose JSDoc names a return type, members of that type's container are
		// appended, so a function documented as returning Foo also lists Foo's members. Names can
		// appear twice.
		if (isFunctionSymbol() ){
			JSDocInfo jsDoc = getJsDocInfo();
			if ( jsDoc != null  && jsDoc.returnType != null ){
				JSSymbol sym = symTable.getSymbol(jsDoc.returnType);
				if ( sym instanceof JSSymbolContainer ){
					result.addAll(((JSSymbolContainer)sym).getAllInstanceSymbols(prefix));
				}
			}
		}
		return result;
	}
	/**
	 * Matching ignores case: prefix "Get" selects "getName" and "GETTER". Order follows the map's
	 * iteration order, which is unspecified for HashMap.
	 */
	public List<JSSymbol> getAllSymbols(String prefix,Map symbolsMap) {

		List<JSSymbol> result = new ArrayList<JSSymbol>();
		if ( symbolsMap == null ) return result;
	
		if ( prefix != null && prefix.length() == 0 ){
			prefix = null;
		}
		
		Iterator<String> it;
		
		if ( prefix != null ){
			prefix = prefix.toLowerCase();
		}
		
		it = symbolsMap.keySet().iterator();
		while(it.hasNext()){
			String name = it.next();
			if ( prefix != null ) {
				if ( name.toLowerCase().startsWith(prefix) ) {
					result.add((JSSymbol) symbolsMap.get(name));
				}
			}
			else {
				result.add((JSSymbol) symbolsMap.get(name));
			}
		}
		
		return result;
	}

	/**
	 * A global function shadows a global variable of the same name.
	 */
	public JSSymbol getGlobalSymbol(String name)
	{
	
		JSSymbol result = symTable.getGlobalFunction(name);
		
		if ( result != null ) return result;
		
		return symTable.getGlobalVariable(name);
	}

	/**
	 * Only this scope's own entries are collected, variables first; parent scopes are not
	 * included.
	 */
	public List<JSSymbol> getAllLocalSymbols(String prefix)
	{

		List<JSSymbol> result = new ArrayList<JSSymbol>();

		result.addAll(getAllSymbols(prefix,localVariables));
		result.addAll(getAllSymbols(prefix,localFunctions));
		
		return result;
	}

	/**
	 * The flag is set before the maps are merged, so only the first call has any effect. A
	 * non-container argument gets only the base merge.
	 */
	@Override
	public void merge(JSSymbol withThisSymbol) {
		if(isMergedWithIncludedSymbol())
			return;
		super.merge(withThisSymbol);
		setMergedWithIncludedSymbol(true);
		if ( ! (withThisSymbol instanceof JSSymbolContainer ))
			return;
		
		JSSymbolContainer sym = (JSSymbolContainer) withThisSymbol;
		merge(instanceVariables,sym.instanceVariables);
		merge(instanceFunctions,sym.instanceFunctions);
		merge(localFunctions,sym.localFunctions);
		merge(localVariables,sym.localVariables);
	}

	/**
	 * Keys missing from symMap1 receive symMap2's symbol object itself. An existing entry is
	 * replaced only when it is not a function and the incoming one is. For example, variable x
	 * meets function x and becomes the function.
	 */
	private void merge(Map symMap1, Map symMap2) {
		
		if ( symMap1 == null || symMap2 == null )
			return;
		
		Iterator it = symMap2.keySet().iterator();
		while ( it.hasNext()){
			
			String key = (String) it.next();
			
			JSSymbol sym1 = (JSSymbol) symMap1.get(key);
			JSSymbol sym2 = (JSSymbol) symMap2.get(key);
			
			if ( sym1 == null ){
				symMap1.put(key, sym2);
				continue;
			}
			
			// If sym1 is already a function , no need to resolve conflict
			if ( sym1.isFunctionSymbol() || ! sym2.isFunctionSymbol() ){
				continue;
			}
			
			// Replace symbols
			symMap1.remove(key);
			symMap1.put(key, sym2);
			
		}
	}


	/**
	 * Symbols of a dictionary table are never torn down. Otherwise the disposed flag makes repeat
	 * calls return early, and all maps are nulled, which the null checks in the getters rely on.
	 */
	@Override
	public synchronized void dispose(){
		
		if (!(JSDictionaryManager.getDictionaryManager().isDictionarySymbolTable(symTable)))
		{
			if(disposed)
				return;
			super.dispose();
			
			disposeSymbolContainerMap(localFunctions);
			disposeSymbolContainerMap(instanceFunctions);
			disposeSymbolContainerMap(privateScopes);
			
			disposeSymbolMap(localVariables);
			disposeSymbolMap(instanceVariables);
			disposeSymbolMap(paramVariables);
			
			localFunctions = null;
			instanceFunctions  = null;
			privateScopes  = null;
			localVariables = null;
			instanceVariables = null;
			paramVariables = null;
			parentFunc = null;
			symTable= null;
		}
	}
	
	/**
	 * When this container has no name, no child is disposed, but the map is still cleared. A child
	 * whose lookup of this container's name yields this container is also left alone, which
	 * happens when that lookup climbs through this scope to the one that registered it.
	 */
	protected void disposeSymbolContainerMap(Map<String,JSSymbolContainer> map){
		
		if ( map == null ) return;
		
		for( JSSymbolContainer sym:map.values()){
			if(sym == this)
				continue;
			if(getName() == null || sym.getSymbol(getName())== this){
				// Skip unnamed containers and symbols that resolve this container's name back to it.
				continue;
			}
			sym.dispose();
		}
		
		map.clear();
	}
	
	/**
	 * Plain symbols cannot resolve names, so only container entries can be spared by the name
	 * check; other symbols are disposed whenever this container has a name.
	 */
	protected void disposeSymbolMap(Map<String,JSSymbol> map) {
		if ( map == null ) return;
		for( JSSymbol sym:map.values()){
			if(sym == this)
				continue;
			if(getName() == null || (sym instanceof JSSymbolContainer && ((JSSymbolContainer)sym).getSymbol(getName())==this)){
				// Skip unnamed containers and symbols that resolve this container's name back to it.
				continue;
			}
			sym.dispose();
		}
		
		map.clear();
	}
	
	// Symbols of a dictionary symbol table keep their type once it has been set.
	@Override
	void setType(JSSymbol type) {
		// The first assignment still goes through; only later changes are ignored for a dictionary
		// table's symbols.
		if (getType()!=null && JSDictionaryManager.getDictionaryManager() !=null && (JSDictionaryManager.getDictionaryManager().isDictionarySymbolTable(symTable)))
			return;
		super.setType(type);
	}
}
