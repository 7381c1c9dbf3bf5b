/*
 * Parses a block of JavaScript with Rhino and keeps the results for editor queries. A constructor
 * hands the source text and a starting line number to parse. That builds an AstRoot in
 * error-recovering IDE mode, records syntax errors through the inner reporter, maps AST nodes to
 * JSASTNode objects and wraps the root in an IParsedElement tree shifted by initialScriptOffset.
 * The symbol table is created empty during parse and filled only by a later buildSymbolTable or
 * reparseIncludedScript call, which getFunction depends on. Offset queries walk the element tree,
 * and function queries turn Rhino FunctionNodes into elements.
 */
package com.adobe.editor.js.model;

import com.adobe.coldfusion.ls.semantictokens.Position;
import com.adobe.editor.common.ParserError;
import com.adobe.editor.common.model.IParsedElement;
import com.adobe.editor.common.utils.CommonEditorUtils;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.IRFactory;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.ScriptNode;

public class JSParserWrapper
{
    private Parser jsParser = null;
    private IParsedElement rootElement = null;
    private AstRoot rootNode = null;
    private ArrayList<Position> comments = new ArrayList<Position>();
    private ArrayList<ParserError> errors = new ArrayList<ParserError>();
    private ArrayList<Position> braces = new ArrayList<Position>();
    private ArrayList<Position> strings = new ArrayList<Position>();
    private ArrayList<Position> words = new ArrayList<Position>();
    private ArrayList<Position> operators = new ArrayList<Position>();
    /**
     * Offset of the script inside its enclosing document, passed to the symbol table and element
     * tree so positions refer to that document; it stays 0 for the constructors that take only
     * source text.
     */
    private int initialScriptOffset = 0;
    /**
     * Kept only when parse runs with saveSource true or when setSourceStr is called.
     */
    private String sourceStr = null;
    //Maps each AST node to its JSASTNode
    private Map<Node, JSASTNode> nodeMap = null;
    private JSParserResultData parserResultData = null;
    private JSSymbolTable symTable = null;
    /**
     * Together with sourcePath, this decides whether reparseIncludedScript rereads the file from
     * disk.
     */
    private boolean includedScript = false;
    private String sourcePath = null;
    private long includedFileLastModified = 0;
    public int getInitialScriptOffset() {
		return initialScriptOffset;
	}
	public JSParserWrapper (IParsedElement script) throws Exception
    {
		// The offset must be assigned before parse, because parse hands initialScriptOffset to the
		// symbol table and the element tree.
		initialScriptOffset = script.getContentStartOffset();
        parse (script.getStartLine(), script.getContent());
    }
    
    public JSParserWrapper (String srcCode, int startOffset, int startLineNum) throws Exception
    {
    	initialScriptOffset = startOffset;
        parse (startLineNum, srcCode);
    }
    
    public JSParserWrapper (String srcCode) throws Exception
    {
        // Line numbering starts at 1 and the offset keeps its default of 0.
        parse (1, srcCode);
    }
    
    public JSParserWrapper(String srcCode, boolean saveSource) throws Exception
    {
    	// With saveSource true the text is also kept for getSourceStr.
    	parse (1, srcCode, saveSource);
    }
    
    public void updateSymbolTable(JSSymbolTable symTable)
    {
        
    }

    public ArrayList<ParserError> getErrors() 
    {
        return errors;
    }

    
    
    
    private void parse(int startLineNum, String src) throws Exception
    {
        parse(startLineNum, src, false);
    }
    
    /**
     * Static so it can be called without a wrapper; startLineNum becomes the line number Rhino
     * gives the first source line. A null reporter is replaced by one that discards warnings and
     * errors.
     */
    public static AstRoot parseScript(String src, int startLineNum, ErrorReporter errorReporter) throws Exception
    {
        AstRoot rootNode = null;
        if (errorReporter == null)
        {
            errorReporter = new ErrorReporter() 
            {
                @Override
                public void warning(String message, String sourceName, int line, String lineSource, 
                        int lineOffset)
                {
                }

                @Override
                public EvaluatorException runtimeError(String message, String sourceName, int line, 
                        String lineSource, int lineOffset)
                {
                    return null;
                }

                @Override
                public void error(String message, String sourceName, int line, String lineSource, 
                        int lineOffset)
                {
                }
            };
        }
        
        CompilerEnvirons env = new CompilerEnvirons();
        // IDE mode with error recovery lets Rhino return a tree for incomplete code and report
        // problems through the reporter instead of stopping at the first one.
        env.setIdeMode(true);
        env.setRecoverFromErrors(true);
        env.setGenerateDebugInfo(true);
        env.setXmlAvailable(true);
        env.setGeneratingSource(true);
        env.setOptimizationLevel(-1);
        
        //TODO Check if following settings are needed
        env.setRecordingLocalJsDocComments(true);
        env.setAllowSharpComments(true);
        // Comment recording keeps source comments attached to the returned AstRoot.
        env.setRecordingComments(true);
        
        //Construct the source reader
        StringReader strReader = new StringReader(src);
        //Create the IRFactory
        IRFactory factory = new IRFactory(env, errorReporter);
        //Parse using the IRFactory util class method
        rootNode = factory.parse(strReader, null, startLineNum);
        return rootNode;
    }
    
    
    /**
     * Each call replaces rootNode, nodeMap, parserResultData, symTable and rootElement. Errors
     * append to the same list, which is never cleared here, so entries from earlier parses remain.
     */
    private void parse(int startLineNum, String src, boolean saveSource) throws Exception
    {
    	if (saveSource)
    		this.sourceStr = src;
        
        // JSErrorReporter is an inner class, so every error it receives lands in this instance's
        // errors list.
        rootNode = parseScript(src, startLineNum, new JSErrorReporter());
        
        //Setup Node to JSASTNode mapping
        nodeMap = JSDOMUtils.createModifiedAST(rootNode);
        
        //Update the result with parser information
        parserResultData = new JSParserResultData(nodeMap);
        
        //Create symbol table; it is built later in buildSymbolTable
        symTable = new JSSymbolTable(initialScriptOffset);
        
        // Built last because the element tree reads node data through parserResultData.
        rootElement = JSParserElement.createElement(rootNode, parserResultData, initialScriptOffset);
    }
    
    /**
     * Must follow construction, since symTable is only created by parse; the shared dictionary
     * manager and the included parsers are passed through unchanged.
     */
    public void buildSymbolTable(List<JSParserWrapper> includedParsers)
    {
    	 symTable.buildSymbolTable(parserResultData, 
         		JSDictionaryManager.getDictionaryManager(), includedParsers);
    }
    
    /**
     * Turns Rhino error reports into ParserError entries carrying line, column, message and source
     * line; warnings are only printed to standard output.
     */
    class JSErrorReporter implements ErrorReporter
    {
        @Override
        public void warning(String message, String sourceName, int line, 
                                String lineSource, int lineOffset)
        {
            System.out.println("Warning : " + message);
        }
        
        @Override
        public void error(String message, String sourceName, 
                                    int line, String lineSource, int lineOffset)
        {
            ParserError error = new ParserError();
            error.lineNum = line;
            error.errMsg = message;
            error.lineSrc = lineSource;
            error.colNum = lineOffset;
            errors.add(error);
        }
        
        @Override
        public EvaluatorException runtimeError(String message, 
                        String sourceName, int line, String lineSource, int lineOffset)
        {
            ParserError error = new ParserError();
            error.lineNum = line;
            error.errMsg = message;
            error.lineSrc = lineSource;
            error.colNum = lineOffset;
            errors.add(error);
            // The error is already recorded; the exception object is returned to Rhino as the
            // interface requires.
            return new EvaluatorException(message);
        }
    }
    public IParsedElement getElementAtOffset(int offset)
    {
        return getElementAtOffset(rootElement, offset);
    }

    /**
     * Returns null when the element is null or the offset lies outside it, and returns the element
     * itself when it has no children. Otherwise every child is searched recursively. The
     * comparison always uses the distance from this element's own start and is not updated in the
     * loop, so the last matching child in list order wins. Example: the element starts at 100 and
     * the offset is 130; child A spans 110–140 and child B spans 125–135. Both distances (20 and
     * 5) are at most 30, so A is picked first and B then replaces it.
     */
    public IParsedElement getElementAtOffset(IParsedElement element, int offset)
    {
        if (element != null && element.isOffsetInElement(offset))
        {
            int offsetDiff = offset - element.getStartOffset();
            List<IParsedElement> children = element.getChildren();
            if (children == null || children.size() == 0)
                return element;
            
            IParsedElement closestElement = element;
            Iterator<IParsedElement> it = children.iterator();
            while (it.hasNext())
            {
                IParsedElement child = it.next();
                IParsedElement elementAtOffset = getElementAtOffset(child, offset);
                if (elementAtOffset != null)
                {
                    if (offset - elementAtOffset.getStartOffset() <= offsetDiff)
                    {
                        closestElement = elementAtOffset;
                    }
                }
            }
            return closestElement;
        }
        return null;
    }
    
    /**
     * Lists the named functions declared directly in the script node found at the offset, which
     * may be a function or the root. If that node is not a ScriptNode, the root's functions are
     * listed instead; null means no element covers the offset.
     */
    public List<IParsedElement> getFunctions(int offset)
    {
        IParsedElement elm = getElementAtOffset(offset);
        if (elm == null)
            return null;
        
        AstNode astNode = (AstNode) elm.getASTNode();
        
        ScriptNode scriptNode = null;
        if (astNode instanceof ScriptNode)
        {
            scriptNode = (ScriptNode)astNode;
        }
        if (scriptNode == null)
        {
            scriptNode = (AstRoot)rootElement.getASTNode();
        }
        return functionNodes2Elements(scriptNode.getFunctions());
    }
    
    public AstNode getRootASTNode()
    {
        if (rootElement != null)
        {
            return (AstNode) rootElement.getASTNode();
        }
        return null;
    }
    
    
    /**
     * Returns the keys of the node's JSASTNode child map as a new list, or null instead of an
     * empty list when the node is unmapped or has no children.
     */
    public List<Node> getChildren(Node node)
    {
        if (nodeMap == null) return null;
        
        JSASTNode jsNode = nodeMap.get(node);
        if (jsNode != null && jsNode.children != null && jsNode.children.size() != 0)
        {
            return new ArrayList<Node> (jsNode.children.keySet());
        }
        return null;
    }
    
    public List<IParsedElement> getFunctions()
    {
        return functionNodes2Elements(rootNode.getFunctions());
    }
    
    /**
     * Global functions are checked before local ones, so a global of the same name shadows a
     * local. A fresh element is created on each call, and the result is null while the symbol
     * table maps are null or the symbol is not a FunctionNode.
     */
    public IParsedElement getFunction(String name)
    {
    	JSSymbol sym = null;
    	
    	if (symTable.globalFunctions != null)
    		sym = symTable.globalFunctions.get(name);
    	
    	if (sym == null)
    	{
    		if (symTable.localFunctions != null)
    			sym = symTable.localFunctions.get(name);
    	}
    	
        if (sym != null && sym.getNode() instanceof FunctionNode)
            return JSParserElement.createElement((FunctionNode)sym.getNode(), parserResultData, initialScriptOffset);
        
        return null;
    }
    /**
     * Functions whose name is null or empty, such as unnamed function expressions, are dropped
     * before elements are created.
     */
    private List<IParsedElement> functionNodes2Elements(List<FunctionNode> functionNodes)
    {
        if (functionNodes == null)
            return null;
        
        List<AstNode> astNodes = new ArrayList<AstNode>();
        for (FunctionNode funcNode : functionNodes)
        {
            String name = funcNode.getName();
            if (name != null && !name.equals(""))
                astNodes.add(funcNode);
        }
        return JSParserElement.createElements(astNodes, parserResultData, initialScriptOffset);
    }
    
    /**
     * Returns null for elements whose AST node is not a ScriptNode.
     */
    public List<IParsedElement> getFunctions(IParsedElement element)
    {
        Object astObj = element.getASTNode();
        if (astObj instanceof ScriptNode)
            return getFunctions((ScriptNode)astObj);
        return null;
    }
    
    public List<IParsedElement> getFunctions(ScriptNode scriptNode)
    {
        return functionNodes2Elements(scriptNode.getFunctions());
    }
    
    public List<IParsedElement> getFunctionMembers(IParsedElement element)
    {
        Object astObj = element.getASTNode();
        if (astObj instanceof FunctionNode)
        {
            FunctionNode funcNode = (FunctionNode)astObj;
            printNodes(funcNode);
            element.getChildren(); 
            return null;
        }
        return null;
    }
    
    private void printNodes(Node funcNode)
    {
        Node node = funcNode.getFirstChild();
        while (node != null)
        {
            System.out.println("Node = " + node);
            if (node.hasChildren())
                printNodes(node);
            
            node = node.getNext();
        }
    }
    
    public List<IParsedElement> getFunctionMembers(FunctionNode funcNode)
    {
        return getFunctionMembers(JSParserElement.createElement(funcNode, parserResultData, initialScriptOffset));
    }

	public Parser getJsParser() 
	{
		return jsParser;
	}

	public Map<Node, JSASTNode> getAstNodesMap() {
		return nodeMap;
	}

	public JSParserResultData getParserResultData() {
		return parserResultData;
	}

	public JSSymbolTable getSymbolTable() {
		return symTable;
	}

	public boolean isIncludedScript() {
		return includedScript;
	}

	void setIncludedScript(boolean includedScript) {
		this.includedScript = includedScript;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public long getIncludedFileLastModified() {
		return includedFileLastModified;
	}

	public void setIncludedFileLastModified(long includedFileLastModified) {
		this.includedFileLastModified = includedFileLastModified;
	}

	public void reparseIncludedScript() throws Exception
	{
		if (!includedScript)
			return;
		
		String sourcePath = getSourcePath();
		if (sourcePath == null)
			return;
		
		File file = new File(sourcePath);
		if (!file.exists())
		{
			return;
		}
		String src = CommonEditorUtils.readFile(sourcePath);
		if (src == null || src.length() == 0)
		{
			return;
		}
		parse(1, src, false);
		symTable.buildSymbolTable(parserResultData);
	}
	
	/**
	 * Releases the parse results so that later calls relying on rootNode or symTable must not
	 * follow.
	 */
	public void dispose()
	{
		jsParser = null;
		if (rootElement != null)
		{
			((JSParserElement)rootElement).dispose();
		}
		rootNode = null;
		sourceStr = null;
		if (nodeMap != null)
		{
			nodeMap.clear();
		}
		nodeMap = null;
		if (parserResultData != null)
		{
			parserResultData.dispose();
		}
		parserResultData = null;
		// A symbol table the dictionary manager reports as its own is left undisposed; any other
		// table is disposed.
		if (symTable != null && !JSDictionaryManager.getDictionaryManager().isDictionarySymbolTable(symTable))
		{
			symTable.dispose();
		}
		symTable = null;
		sourcePath = null;
	}

	public String getSourceStr() {
		return sourceStr;
	}

	public void setSourceStr(String sourceStr) {
		this.sourceStr = sourceStr;
	}

	public ArrayList<Position> getBraces() {
		return braces;
	}

	public void setBraces(ArrayList<Position> braces) {
		this.braces = braces;
	}

	public ArrayList<Position> getWords() {
		return words;
	}

	public void setWords(ArrayList<Position> words) {
		this.words = words;
	}

	public ArrayList<Position> getStrings() {
		return strings;
	}

	public void setStrings(ArrayList<Position> strings) {
		this.strings = strings;
	}

	public ArrayList<Position> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Position> comments) {
		this.comments = comments;
	}

	public ArrayList<Position> getOperators() {
		return operators;
	}

	public void setOperators(ArrayList<Position> operators) {
		this.operators = operators;
	}
	
}
