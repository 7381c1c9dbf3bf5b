/*
 * Parses CFML source into a tree for one document, then answers position lookups and code-assist
 * requests against that tree. Each build borrows a pooled parser from CFMLParserManager and reads
 * a stream made through BOMUtil. It parses and validates, then hands the result to ParserOptimizer
 * together with this manager's own parser. The pooled parser is returned in a finally block.
 * Instance builds run between domLock.onTaskBegin and onTaskEnd, and the compilation controller
 * polls that lock, so abortDOMBuild can stop a parse that is running. Static helpers parse files
 * for indexing, or decide whether a component is an interface without keeping a manager.
 */
package com.adobe.editor.cfml.model;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.CFMLParserManager;
import com.adobe.coldfusion.ls.DummyCFMLParser;
import com.adobe.coldfusion.ls.indexer.FileIndexer;
import com.adobe.coldfusion.ls.indexer.SearchIndexer;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.editor.cfml.codeassist.CodeAssistContext;
import com.adobe.editor.cfml.codeassist.CodeAssistResult;
import com.adobe.editor.cfml.codeassist.ContentAssistHelper;
import com.adobe.editor.cfml.parser.CFMLCompilationController;
import com.adobe.editor.cfml.parser.ParserThreadLocal;
import com.adobe.editor.cfml.parser.generated.ASCII_CharStream;
import com.adobe.editor.cfml.parser.generated.ASTcfcomponent;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcfswitch;
import com.adobe.editor.cfml.parser.generated.ASTcftry;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTstart;
import com.adobe.editor.cfml.parser.generated.CFIndex;
import com.adobe.editor.cfml.parser.generated.CFMLParser;
import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.ParserOptimizer;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.parser.generated.VariableReference;
import com.adobe.editor.cfml.util.ApplicationCfmFinder;
import com.adobe.editor.cfml.util.BOMUtil;
import com.adobe.editor.cfml.util.GenericLock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.IDocument;

public class CFMLDOMManager implements ApplicationCfmFinder.ApplicationCfmSearchNotifier
{
	/**
	 * Long-lived parser whose index holds the current tree; getStartNode reads it. The constructor
	 * builds domElementResolver over this same instance, so builds pass it to ParserOptimizer
	 * instead of reassigning the field.
	 */
	CFMLParserBase parser = new DummyCFMLParser();
	public ContentAssistHelper contentAssistHelper=null;
	/**
	 * Stays -1 until the String build stores the caller's line count; no other build sets it.
	 */
	int totalNumOfLines=-1;
	DOMElementResolver domElementResolver =null;
	private String sourceFilePath=null;
	private String applicationCfmPath= null;
	/**
	 * Each instance build sets this to true when it throws and false when it completes, and
	 * returns its negation.
	 */
	boolean isParsingAborted= false;
	
	GenericLock domLock= new GenericLock("DOMManagerLock");
	/**
	 * Installed into every pooled parser that an instance build uses, so the parse can poll for a
	 * stop request.
	 */
	CFMLCompilationController compilationController= new CFMLDomManagerCompilationController();
	
	private long domBuiltTime=0;
	
	/**
	 * Static, so it is shared by every manager. Both instance builds and the document build use
	 * one fixed key, so each failure overwrites the previous one; indexCFMLDOM keys by canonical
	 * path.
	 */
	private static Map<String,Throwable> erroredFile= new HashMap<String, Throwable>();
	

	public String getApplicationCfmPath() {
		return applicationCfmPath;
	}
	
	/**
	 * Inner, non-static class, so it reads the outer manager's current domLock; abortDOMBuild on
	 * the manager makes isStopCompilation return true for the running parse.
	 */
	public class CFMLDomManagerCompilationController implements CFMLCompilationController
	{

		public boolean isStopCompilation() 
		{
			return domLock.isTaskToBeAborted();
		}
	}

	/**
	 * Passed to the pooled parser on each instance build; the static isInterface(InputStream) sets
	 * the same parser option to true on its own.
	 */
	private boolean onlyParseComponentStart=false;
	
	public CFMLDOMManager()
	{
		// The helper gets this manager, and the resolver gets the dummy parser held in the field
		// at construction.
		contentAssistHelper= new ContentAssistHelper(this);
		domElementResolver=new DOMElementResolver(parser);
	}
	/**
	 * Takes effect at the next instance build, which installs it into the borrowed parser.
	 */
	public void setCompilcationController(CFMLCompilationController controller)
	{
		compilationController=controller;
	}
	
	public boolean abortDOMBuild(boolean checkLock)
	{
	    return domLock.abortTask(checkLock);
	}
	
	/**
	 * Before any build this returns whatever the dummy parser's index holds.
	 */
	public ASTstart getStartNode()
	{
		return parser.getIndex().getStartNode();
	}
	
	public SimpleNode getElementAt(int offset, IDocument doc)  {
        try {
        int line= doc.getLineOfOffset(offset)+1;
        int[] posnInLineArray= CFMLDOMUtils.getLineOffsetFromDocOffset(doc, offset);
        int lineOffset= posnInLineArray[0];
        int trimmedOffset= posnInLineArray[1];
        return getElementAt(line,lineOffset,trimmedOffset,false);
        }catch(Exception e)
        {
        	return null;
        }
	}
	
	/**
	 * domElementResolver is null after dispose, so each lookup overload returns null then.
	 */
	public SimpleNode getElementAt(SimpleNode node, int line, int lineOffset, int trimmedOffset) {
	    if (domElementResolver == null) {
	        return null;
	    }
	    return domElementResolver.getElementAt(node, line, lineOffset, trimmedOffset);
	}

	public SimpleNode getElementAt(int line, int lineOffset, int trimmedOffset) {
        if (domElementResolver == null) {
            return null;
        }	    
	    return domElementResolver.getElementAt(line, lineOffset, trimmedOffset);
	}

	/**
	 * Plain tags, except the ASTstart root, are decided by tag name. A script statement whose
	 * first token is cfif counts as having an end. A function, try or switch node has one unless
	 * its actual end token is "/>", so <cffunction name="f"/> gives false. Anything else gives
	 * false.
	 */
	public static boolean canHaveEndTag(SimpleNode node)
	{
		if (node instanceof TagNode && !(node instanceof ASTstart))
		{
			TagNode tagNode = (TagNode)node;
 			String tagName = tagNode.getTagName().toLowerCase();
			return hasEndTag(tagName);	
		}
		
		com.adobe.editor.cfml.parser.generated.Token tok= node.getActualStartToken();
		if(node instanceof ASTcfscriptStatement && tok!=null && tok.image.equalsIgnoreCase("cfif") )
		{
		    return true;
		}
		
		if ((node instanceof ASTcffunction)||(node instanceof ASTcftry)||(node instanceof ASTcfswitch)    )
		{
			com.adobe.editor.cfml.parser.generated.Token actualEndToken = node.getActualEndToken();
			if(actualEndToken!=null && actualEndToken.image.equals("/>") )
				return false;
			return true;
		}
		return false;
	}
	
	public static boolean hasEndTag(String tagNode) {
	    return ContentAssistHelper.hasEndTag(tagNode);
	}
	
	public static boolean isEndTagRequired(String tagName)
	{	    
	    return ContentAssistHelper.isEndTagRequired(tagName);	    
	}
	
	public SimpleNode getElementAt(int line, int lineOffset, int trimmedOffset, boolean buildParsedCodeAssistNodesList)  {

	    if (domElementResolver == null) {
	        return null;
	    }
	        
	    return domElementResolver.getElementAt(line, lineOffset, trimmedOffset, buildParsedCodeAssistNodesList);    
	}

    public boolean isBuildingDOM() {
        return domLock.isTaskExecuting();
    }
    
    public boolean transferLock(Object lockOwner) {
        return domLock.transferLock(Thread.currentThread(),lockOwner);
    }
    public boolean getDOMLock(boolean abortTask, boolean wait) {
        return domLock.getLock(abortTask,wait);
    }

    public void releaseDOMLock() {
        domLock.releaseLock(Thread.currentThread());
    }
    public void releaseDOMLock(Object owner) {
        domLock.releaseLock(owner);
    }
    
    public boolean waitForDOMBuildToFinish(long timeout) {
        return domLock.waitForTaskEnd(timeout);
    }	
    
	public void dispose() {
	    if(contentAssistHelper!=null) contentAssistHelper.dispose();
	    
	    contentAssistHelper=null;
	    domElementResolver=null;
	    sourceFilePath=null;
		applicationCfmPath=null;		
	    domLock=null;
	    compilationController=null;
	}
	
	/**
	 * True only when the direct parent is a script statement and this node is the same object (==)
	 * as the parent's LVAL attribute; every other parent gives false.
	 */
	public static boolean isLHValue(VariableReference node) {
		
		SimpleNode parentVarRefNode=node.getParentNode();
		if(parentVarRefNode!= null && parentVarRefNode instanceof ASTcfscriptStatement)
		{
			ASTcfscriptStatement scriptStmt = (ASTcfscriptStatement)parentVarRefNode;
			SimpleNode val= ( SimpleNode ) parentVarRefNode.getNamedAttribute("LVAL");
			if(node==val )
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	/**
	 * The line count is not used here. isInterface is passed on as the freeParser argument of the
	 * stream build.
	 */
	public boolean buildCFMLDOM(InputStream inS,  int totalNumOfLines, boolean isInterface) {
		boolean ret=false;
			ret=buildCFMLDOM(inS , isInterface);
		return ret;
	}
	
	/**
	 * When BOMUtil returns no reader, the string is re-encoded with the platform default charset
	 * and read back with the default InputStreamReader.
	 */
	private static ASCII_CharStream createASCIICharStream(String jsp) throws IOException {
		Reader reader = BOMUtil.createReader(jsp);
		if (reader != null)
		{
			return new ASCII_CharStream(reader);
		}
		else
		{
			InputStream inStream= new ByteArrayInputStream(jsp.getBytes());
			return new ASCII_CharStream(new InputStreamReader(inStream));			
		}
	}

    /**
     * Builds a tree with no manager, no lock and no compilation controller. Empty or
     * whitespace-only text gives null, although an empty ASTstart is set on the pooled parser
     * first. Failures are logged, recorded in erroredFile, and also give null.
     */
    public static ASTstart buildCFMLDOM(IDocument doc, String sourceFilePath, boolean freeParser)  {
		ASCII_CharStream charStream=null;
		CFMLParser parser = null;
        try
        {
			String jsp=doc.get();		
			charStream= createASCIICharStream(jsp);				
			parser= CFMLParserManager.INSTANCE.getParser(charStream);
			ASTstart ret=null;
			parser.init();
	        parser.setFilePath(sourceFilePath);
			
			if(jsp==null || jsp.trim().length()==0)
			{
				ret=new ASTstart(0);
				parser.setStartNode(ret);
				return null;
			}
			// Sets the thread's HTML end-token tracking before parsing; this method does not
			// restore the earlier value.
			ParserThreadLocal.setTrackHTMLEndTokens(true);
			ret=parser.start();
			parser.validate(ret);
			// The tree moves to a parser of its own, which keeps its index after the pooled parser
			// is returned and reset. The caller gets only the returned tree.
			ParserOptimizer.optimize(parser, new DummyCFMLParser(), freeParser);
			return ret;
        }catch(Exception e)
        {
            erroredFile.put("inputstream buildcfmldom",e);
			CFLanguageServerGateway.logException(e);
        } finally{
            if(charStream!=null) charStream.dispose();
    		if ( parser != null )
    		{
    			CFMLParserManager.INSTANCE.returnParser(parser);
    		}
        }
        return null;
	}
	
	/**
	 * Stores the line count, then sets up the borrowed parser with the component-start option,
	 * this manager's controller and the source path. Empty text still gives an empty ASTstart, so
	 * the manager's tree is replaced rather than left as it was. Non-empty text is also checked by
	 * CFMLTagValidator, and its errors join the parser's error list.
	 */
	public boolean buildCFMLDOM(String jsp, int totalNumOfLines, boolean isInterface)  {
		ASCII_CharStream charStream=null;
		CFMLParser parser = null;
		
		try
		{
			this.totalNumOfLines=totalNumOfLines;
			
			charStream= createASCIICharStream(jsp);
			parser = CFMLParserManager.INSTANCE.getParser(charStream);
			parser.init();
			parser.setOnlyParseComponentStart(isOnlyParseComponentStart());
			parser.setCompilationController(this.compilationController);
	        parser.setFilePath(sourceFilePath);
						
			ASTstart ret=null;
			domLock.onTaskBegin();
			
			// Whitespace-only text counts as empty here, and validation and tag checks are skipped
			// for it.
			if(jsp==null || jsp.trim().length()==0)
			{
				ret=new ASTstart(0);
				parser.setStartNode(ret);
			}
			else
			{
				ParserThreadLocal.setTrackHTMLEndTokens(true);
				ret=parser.start();
				parser.validate(ret);
				CFMLTagValidator tagValidator = CFMLTagValidator.getInstance();
				parser.getParserErrors().addAll(tagValidator.validateTags(parser));
			}
			// Set after parsing, so a path found later by the Application.cfm search only reaches
			// the next build; it may be null.
			parser.setApplicationCfmPath(applicationCfmPath);
			// isInterface is passed as the third argument of optimize, in the place the other
			// builds pass freeParser.
			ParserOptimizer.optimize(parser, this.parser, isInterface);
			isParsingAborted=false;
		}
		catch(Exception e)
		{
            erroredFile.put("inputstream buildcfmldom",e);
			isParsingAborted=true;
			return false;
		}
        finally
        {
        	// dispose sets domLock to null, so the end notification is skipped then.
        	if(domLock!=null)
        		domLock.onTaskEnd();
        	 if(charStream!=null) charStream.dispose();

     		if ( parser != null )
    		{
    			CFMLParserManager.INSTANCE.returnParser(parser);
    		}
        }
        return !isParsingAborted;
	}
	
	/**
	 * Unlike the String build, this skips the empty-text check and tag validation and sets no file
	 * path. The caller's stream is not closed here.
	 */
	public boolean buildCFMLDOM(InputStream inS, boolean freeParser) {
		ASCII_CharStream charStream=null;
		CFMLParser parser = null;
		ASTstart ret=null;
		try
		{
			charStream= createASCIICharStream(inS);			
			parser = CFMLParserManager.INSTANCE.getParser(charStream);
			parser.init();
			parser.setOnlyParseComponentStart(isOnlyParseComponentStart());
			parser.setCompilationController(this.compilationController);
			domLock.onTaskBegin();
			ParserThreadLocal.setTrackHTMLEndTokens(true);
			ret=parser.start();
			parser.validate(ret);
			parser.setApplicationCfmPath(applicationCfmPath);
			ParserOptimizer.optimize(parser, this.parser, freeParser);
			isParsingAborted=false;
		}
		catch(Exception e)
		{
			isParsingAborted=true;
            erroredFile.put("inputstream buildcfmldom",e);
			return false;
		}
        finally
        {
        	domLock.onTaskEnd();
        	if(charStream!=null){
        	    charStream.dispose();
        	}

    		if ( parser != null )
    		{
    			CFMLParserManager.INSTANCE.returnParser(parser);
    		}
        }
        return !isParsingAborted;
	}

	
	/**
	 * Parses a file for indexing with no target parser (null). The work is synchronized on the
	 * File object, so only callers that share that same File instance are serialized. The
	 * Application.cfm path is searched synchronously before optimizing. An IOException from
	 * opening the file propagates. Other failures are recorded under a key built from the
	 * canonical path and give false. The file stream is closed in finally.
	 */
	public static boolean indexCFMLDOM(File f, boolean freeParser) throws IOException {
		FileInputStream fiStream= new FileInputStream(f);
		ASCII_CharStream charStream=null;
		CFMLParser parser = null;
		try
		{
			charStream= createASCIICharStream(fiStream);
			parser = CFMLParserManager.INSTANCE.getParser(charStream);
			parser.init();
			synchronized (f) {
				ParserThreadLocal.setTrackHTMLEndTokens(true);
				ASTstart ret = parser.start();
				parser.validate(ret);
				parser.setApplicationCfmPath(ApplicationCfmFinder.getInstance().searchApplicationCFMSynchronous(f.getCanonicalPath()));
				parser.setFilePath(f.getCanonicalPath());
				ParserOptimizer.optimize(parser, null, freeParser);
			}
		}
		catch(Exception e)
		{
            erroredFile.put("static indexcfmldom"+f.getCanonicalPath(),e);
			return false;

		}
        finally
        {
    		if ( parser != null )
    		{
    			CFMLParserManager.INSTANCE.returnParser(parser);
    		}
            if(charStream!=null) charStream.dispose();
			fiStream.close();
        }
        return true;
	}

private boolean isOnlyParseComponentStart()    
{
    return onlyParseComponentStart;
}

/**
 * Same reader choice as the String variant, except the fallback reads the given stream directly
 * with the default charset.
 */
private static ASCII_CharStream createASCIICharStream(InputStream inS) throws IOException
{
	Reader reader = BOMUtil.createReader(inS);
	if (reader != null)
	{
		return new ASCII_CharStream(reader);
	}
	else
	{
		return new ASCII_CharStream(new InputStreamReader(inS));
	}
}

 public boolean isParsingAborted() {
     return isParsingAborted;
 }
 
 public String getSourceFilePath() 
 {
	return sourceFilePath;
 }
	
	/**
	 * Starts an Application.cfm search for the path with this manager as the notifier. The result
	 * arrives through applicationCfmFound, and a build that runs before that callback uses the
	 * previous applicationCfmPath.
	 */
	public void setSourceFilePath(String sourceFilePath) {
		this.sourceFilePath = sourceFilePath;
		ApplicationCfmFinder.getInstance().searchApplicationCFM(sourceFilePath,this);
	}
	
	/**
	 * Callback from ApplicationCfmFinder; the value is attached to the parser at the next instance
	 * build.
	 */
	public void applicationCfmFound(String appCfmPath)
	{
		applicationCfmPath = appCfmPath;
	}
	
    public CFMLParserBase getParser() {
        return parser;
    }
    
    public long getDomBuiltTime() {
        return domBuiltTime;
    }
    
    /**
     * Only stored and returned here; callers decide what time it records.
     */
    public void setDomBuiltTime(long time) 
    {
        domBuiltTime = time;
    }
    public CodeAssistResult getContentAssist( CodeAssistContext ctx)
    {
        return contentAssistHelper.getContentAssist(ctx);
    }    
    
    public CodeAssistResult getContentAssistForTagEnd(String tagStartTokenImage, CodeAssistContext ctx)
    {
        return contentAssistHelper.processEndTag(tagStartTokenImage, ctx);
    }    

    public CodeAssistResult getProposalForClosingTagAfterStartTag(CodeAssistContext context)
    {
        return contentAssistHelper.getProposalForClosingTagAfterStartTag(context);
    }
    
    /**
     * Wraps the position in a new CodeAssistContext with no document and no node, then asks the
     * helper for tag-name proposals that start with startingText.
     */
    public CodeAssistResult getProposalsForCFTags( int lineNumber, int lineOffset, String startingText, int docOffset)
    {
        CodeAssistContext ctx= new CodeAssistContext(null, lineNumber, lineOffset, lineOffset, null, false, docOffset);
        return contentAssistHelper.processTagName(null, ctx, startingText);
    }

     public CodeAssistResult getProposalsWithinHash(CodeAssistContext context, int hashCount, boolean isTag)
     {
        return contentAssistHelper.getProposalsWithinHash(context,hashCount,isTag);
     }

    /**
     * Reads at most 1024 bytes with a single read call and parses them with only the component
     * start enabled. HTML end-token tracking is switched off for the parse and the previous value
     * is restored in finally. The answer comes from the parser's index; any exception gives false.
     * The caller's stream is not closed here.
     */
    public static boolean isInterface(InputStream inS)
    {
		ASCII_CharStream charStream=null;
		ByteArrayInputStream byteArrayStream=null;
		CFMLParser parser = null;
		boolean trackHTMLEndTokens=false; 
        try
        {
            // only the start of the file is needed to find the component declaration
            short maxBytesToRead=1024;
            byte[] buf=new byte[maxBytesToRead];
            short actualNumBytesRead=(short)inS.read(buf);                
            byteArrayStream=new ByteArrayInputStream(buf,0,actualNumBytesRead);
            
			charStream= createASCIICharStream(byteArrayStream);				
			parser= CFMLParserManager.INSTANCE.getParser(charStream);
			parser.init();
			parser.setOnlyParseComponentStart(true);
			trackHTMLEndTokens=ParserThreadLocal.isTrackHTMLEndTokens();
			ParserThreadLocal.setTrackHTMLEndTokens(false);
			parser.start();
			return parser.getIndex().isInterface();	  
        }catch(Exception e)
        {
        }
        finally{
            try{
                charStream.dispose();
                if(byteArrayStream!=null)
                    byteArrayStream.close();
            }catch(Exception e){}        
            ParserThreadLocal.setTrackHTMLEndTokens(trackHTMLEndTokens);         
            
    		if ( parser != null )
    		{
    			CFMLParserManager.INSTANCE.returnParser(parser);
    		}
        }
        return false;
    }

 /**
  * Tries cheaper sources first. A completed project index with no interface entry for the file
  * answers false. Otherwise the first component child of a cached tree decides. After that, a
  * cached index answers, and as a last step the file's first bytes are parsed. Exceptions at any
  * step fall through to the next one.
  */
 public static boolean isInterface(String fileName)
 {
	// method 1: not an interface if the finished index has neither interface nor cfinterface for this file
 	try
 	{
 	Project project = WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().project(new Resource(fileName).getRootURI());
 	// This step can only answer false; a hit in the search index falls through to the later steps.
 	if(project !=null && FileIndexer.getInstance(project.getName()).isDone() && !SearchIndexer.getInstance(project.getName()).exists("interface",fileName) && !SearchIndexer.getInstance(project.getName()).exists("cfinterface",fileName))
 	{
 	    return false;
 	}
 	}catch(Exception e){}
 	//method 2: traverse already built DOM
	if(CFLanguageServerGateway.getDefault().getTempCFMLDOMCache().exists(fileName))
	{
		try {
		    ASTstart start=CFLanguageServerGateway.getDefault().getTempCFMLDOMCache().getDOMManager(fileName).parser.getStartNode();
		    if(start!=null)
		    {
		        SimpleNode[] children=start.getChildren();
		        if(children!=null){
		            for(SimpleNode node:children){
		                if(node instanceof ASTcomponent)
		                {
		                    return ((ASTcomponent)node).isInterface;
		                }
		                // Tag-form components are told apart by their start token: cfinterface
		                // means an interface, while a cfcomponent start returns false immediately.
		                if(node instanceof ASTcfcomponent)
		                {
		                    return node.getStartToken().image.equalsIgnoreCase("cfinterface");
		                }
		            }
		        }
		    }
		}catch(Exception e){}
	}
	//method 3: cached index, otherwise do actual parsing
	 try{
	        CFIndex index=CFMLDOMCache.getIndex(fileName);
	        if(index!=null) return index.isInterface();
	 }catch(Exception e){}
	 
	 InputStream inStream = null;
	 try
	 {
		 inStream = new FileInputStream(new File(fileName));
		 return isInterface(inStream);
	 }catch(Exception e){}
	 	finally
	 	{
	 	if ( inStream != null )
	 		try {inStream.close();}catch(Exception e3){}
	 	}
	 return false;
 }


/**
 * Read at the next instance build; it does not change a tree that is already built.
 */
public void setOnlyParseComponentStart(boolean onlyParseComponentStart)
{
    this.onlyParseComponentStart =onlyParseComponentStart;
}
/**
 * Same delegation as getContentAssistForTagEnd, under a second name.
 */
public CodeAssistResult getContentAssisForTagEnd(String tagName, CodeAssistContext ctx) {
    return contentAssistHelper.processEndTag(tagName, ctx);
    
}
}
