package com.adobe.editor.cfml.partition.scanner;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;
import com.adobe.editor.common.partition.scanner.IPartitionScannerEventHandler;
import com.adobe.editor.common.partition.scanner.MultilineCommentRule;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Partition scanner for CFML documents that tracks whether scanning is inside cfscript, cfquery
 * SQL or embedded JS/CSS, so the comment and string rules fire only in the right context.
 */
public class CFMLPartitionScanner extends CFBPartitionScanner
{
	public static final String embeddedTypes [] = {
		    "__CFML_TAG_COMMENT",
		    "__CFSCRIPT_SINGLE_COMMENT",
		    "__CFSCRIPT_MULTI_COMMENT",
		    "__CFQUERY_SQL_MULTI_COMMENT"};
	
	static
	{
	    // The array has to be sorted before nextToken runs, because nextToken looks up token types
	    // with Arrays.binarySearch.
	    Arrays.sort(embeddedTypes);
	}
		
    private Stack<String> scriptBlockStack = new Stack<String>();
	private boolean scriptStyleComponent = false;
	
	boolean incfScript = false;
	boolean inCFQuery = false;
	boolean insideStartTag = false;
	
	// constants to know status of CFQuery body
	// 1 - inside start tag body in CFQuery
	// 2 - after start tag body in CFQuery
	// 3 - end tag body in CFQuery
	// 4 - inside start tag body in CFScript inside CFQuery
	// 5 - inside end tag body in CFScript inside CFQuery
	// 6 - after start tag body in CFScript inside CFQuery
	public static final int TAG_START_IN_CFQUERY = 1;
	public static final int TAG_BODY_IN_CFQUERY = 2;
	public static final int TAG_END_IN_CFQUERY = 3;
	public static final int TAG_CFSCRIPT_IN_CFQUERY = 4;
	public static final int TAG_CFSCRIPT_END_IN_CFQUERY = 5;
	public static final int CFSCRIPT_BODY_IN_CFQUERY = 6;
	
	// document len used to detect whether the cfc is script based or not
	private static final int DOC_LEN_FOR_DETECTING_SCRIPT_CFC = 15000;
	private long timeCFCCompiledToDetectScript = 0;
	
	/**
	 * Holds one of the TAG_*_IN_CFQUERY or CFSCRIPT_BODY_IN_CFQUERY constants, or 0 when no
	 * special cfquery state applies.
	 */
	int tagStatusInCFQuery = 0;
	private boolean enableSQLColorization = true;
	
	public static final IToken defaultDocToken = new Token("__dftl_partition_content_type");
	IPredicateRule[ ] rules = null;
	
    private Object lastTokenData = null;
    private Object lastTokenData1 = null;
    public static String[] PARTITION_TYPES = new String[] { "__CFML_TAGS", "__CFML_TAG_COMMENT", "__CFML_SCRIPT",
        "__HTML_TAGS", "__HTML_COMMENT", "__CFSCRIPT_SINGLE_COMMENT",  "__CFSCRIPT_MULTI_COMMENT",
        "__CFSCRIPT_STRING", "__CFML_CFQUERY", "__CFQUERY_SQL_MULTI_COMMENT"
    };
	public ArrayList<String> contributedPartitionTypes = new ArrayList<String>();
	/**
	 * Map to keep track of if underlying text is in CFQuery or no.
	 */
	private Map<Integer,Boolean> offsetInQueryMap = new HashMap<Integer, Boolean>();
    public CFMLPartitionScanner()
	{
	    super("_CFML_PARTITIONER_");
	    // Backslash does not escape quotes in CFML, so a quote character always opens or closes a
	    // string.
	    quoteManager.setQuoteEscapeAllowed(false);
	    // Rule order matters because the first rule that matches wins. The "<!---" CFML comment
	    // must come before "<!--", or the CFML comment would be taken as an HTML comment.
	    List<IPredicateRule> ruleList = new ArrayList<IPredicateRule>();
		// Add rule to handle HTML and CFML tag comments.
        ruleList.add(new MultilineCommentRule("<!---", "--->",
                new Token("__CFML_TAG_COMMENT"), this, true));
		ruleList.add(new MultilineCommentRule("<!--", "-->",
				new Token("__HTML_COMMENT"), this, true));
		
		// Add rule to handle CFML tags.
		ruleList.add(new CFMLTagScanner());
		
		// Added after CFMLTagScanner so that cf-prefixed tags are claimed by the CFML rule first.
		ruleList.add(new TagScanner());
				
		// Add rule for handling sql
		if (this.enableSQLColorization)
			ruleList.add(new CFQueryScanner());
		
		// Add rule for handling CFScript tags
		ruleList.add(new CFScriptScanner());
		
		// Add rule to handle single line CFScript comments.
		ruleList.add(new CFScriptSinglelineCommentRule(
		        "//", new Token("__CFSCRIPT_SINGLE_COMMENT"), this));
		
		// Add rule to handle multiline line CFScript comments.
		ruleList.add(new CFScriptMultilineCommentRule("/*", "*/",
		        new Token("__CFSCRIPT_MULTI_COMMENT"), this));
		// add rule for sql multiline comment
		ruleList.add(new CFQuerySQLMultilineCommentRule("/*", "*/",
			new Token("__CFQUERY_SQL_MULTI_COMMENT"), this));
		
		// Add rule to handle CFScript double quoted strings
		ruleList.add(new CFStringScanner(new Token("__CFSCRIPT_STRING"), false));
		// Add rule to handle CFScript single quoted strings
		ruleList.add(new CFStringScanner(new Token("__CFSCRIPT_STRING"), true));
		
		rules = ruleList.toArray(new IPredicateRule[0]);
		this.setPredicateRules(rules);
		
		setDefaultReturnToken(unknownToken);
	}

	    @Override
	    public IToken nextToken() {
	        // Remembers the type of the last partition that is not a comment. When the current
	        // token is an embedded comment type, lastTokenData is set to that outer type, so
	        // isResumePartition can resume it after the comment ends.
	        IToken token = super.nextToken();
	        if (token.getData() != null) {
	            int index = Arrays.binarySearch(embeddedTypes,token.getData());
	            if (index < 0) {
	            lastTokenData = null;
	            this.lastTokenData1 = token.getData();
	            } else {
	                lastTokenData = this.lastTokenData1;
	            }
	        }   
	                                  
	        // Unmatched text is reported with the document's default content type rather than as
	        // the unknown token.
	        if (token == unknownToken)
	        {
	            return defaultDocToken;
	        }
	        else
	        {
	            return token;
	        }
	    }

    public Object getLastTokenData()
    {
        return lastTokenData;
    }
	
	public void pushScriptBlock(String scriptName) {
		scriptBlockStack.push(scriptName);
	}
	
	public String popScriptBlock(){		
		if(scriptBlockStack.isEmpty())
			return null;
		return scriptBlockStack.pop();
	}
	
	public String getCurrentSciptBlock(){		
		if(scriptBlockStack.isEmpty())
			return null;
		return scriptBlockStack.peek();
	}
	
	public boolean isInScriptBlock() {
		return !scriptBlockStack.isEmpty();
	}
	
	@Override
	public boolean isInJSScriptBlock() {
		if(!scriptBlockStack.isEmpty() && "JS_SCRIPT".equalsIgnoreCase(scriptBlockStack.peek())) {
			return true;
		} else {
			// If the script-block stack does not decide it, the already-partitioned region at the
			// current offset is consulted instead.
			ITypedRegion region = getRegionAtOffset(getCurrentOffset());
			if (region != null) {
				// If a region is present, check if it is a JS_DEFAULT or JS_COMMENT type
				if (region.getType().equals("__JS_DEFAULT") || region.getType().equals("__JS_COMMENT")) {
					return true;
				}
				else if (region.getType().equals("__HTML_TAGS")) {
					// get can throw BadLocationException when the region no longer fits the
					// document. That case is treated as not being inside JS.
					try {
						// If a region type is HTML_TAGS, check the region contents to check if it starts with '<script'
						String tagName = this.fDocument.get(region.getOffset(), region.getLength());
						if(tagName.trim().startsWith("<script"))
							return true;
						else
							return false;
					} catch (Exception e) {
						return false;
					}
				}
			}
		}
		return false;		
	}
	
	@Override
	public boolean isInCSSScriptBlock() {		
		if((!scriptBlockStack.isEmpty() && "CSS_SCRIPT".equalsIgnoreCase(scriptBlockStack.peek()))
				|| this.styleAttributeValueStarted)
			return true;
		else{
			ITypedRegion region = getRegionAtOffset(getCurrentOffset());
			if (region != null) {
				// If a region is present, check if it is a CSS type
				if(region.getType().startsWith("__CSS_")){
					return true;
				}
				// If a region is present, check if it is a HTML_TAGS and region contents starts with '<style'
				else if (region.getType().equals("__HTML_TAGS")) {
					try {
						String tagName = this.fDocument.get(region.getOffset(), region.getLength());
						if(tagName.trim().startsWith("<style"))
							return true;
						else
							return false;
					} catch (Exception e) {
						return false;
					}
				}
			}			
		}
		return false;		
	}
	
	
	public boolean isInCFScriptBlock()
	{
		// isScriptStyleComponent always returns false, so this branch never runs.
		if (this.isScriptStyleComponent()){
			// If it is script component - set true
			incfScript = true;
			return true;
		}
		else if(!scriptBlockStack.isEmpty() && "__CFML_SCRIPT".equalsIgnoreCase(scriptBlockStack.peek())){
			incfScript = true;
			return true;
		}
		else if (!incfScript) {
			ITypedRegion region = getRegionAtOffset(this.getCurrentOffset());
			if (region != null) {
				// The region's type only counts when scanning begins exactly at the start of that
				// region.
				if(region.getOffset()==this.getCurrentOffset()){
					String type = region.getType();
					incfScript = isCFScriptContentType(type);
				}
			} else if (fDocument != null) {
				int len = fDocument.getLength();
				long lastDocumentChanged = CFLanguageServerGateway.getDefault().getCFMLDOMCache()
						.getLastDocumentChangedTime(fDocument);
				// Script detection runs again only when the document changed since the last
				// detection, or when no change time is known (0).
				if (timeCFCCompiledToDetectScript != lastDocumentChanged || lastDocumentChanged == 0) {
					if (len == 0) {
						incfScript = true;
					} else {
						if (lastDocumentChanged != 0 || timeCFCCompiledToDetectScript <= 0) {
							// Only the first 15000 characters are examined. For example, a
							// 40000-character document is checked on its first 15000 characters
							// only.
							int lenForParsing = (len > DOC_LEN_FOR_DETECTING_SCRIPT_CFC) ? DOC_LEN_FOR_DETECTING_SCRIPT_CFC
									: len;
							StringReader reader = null;
							try {
								String initialCode = fDocument.get(0, lenForParsing);
								incfScript = isScriptComponent(initialCode);
								if (!incfScript) {
									reader = new StringReader(initialCode);
									incfScript = false;
								}
								if (lastDocumentChanged != 0) {
									timeCFCCompiledToDetectScript = lastDocumentChanged;
								} else {
									// When the cache has no change time, the current time is
									// recorded instead, so a later call with a change time of 0
									// skips detection as long as the recorded time is positive.
									timeCFCCompiledToDetectScript = System.currentTimeMillis();
								}
							} catch (BadLocationException e) {
							} finally {
								if (reader != null)
									reader.close();
							}
						}

					}
				}
			}
		}
		return incfScript;
	}
	
	public boolean isScriptComponent(String code)
	{
		if (code == null || code.isEmpty())
			return false;

		code = code.trim();
		// Component comments can be placed before the component keyword
		if (code.startsWith("/*"))
			return true;
		// The text must be at least 10 characters long, even though only the first 9 ("component")
		// are compared.
		if(code.length() < 10)
			return false;
		
		String componentStr = code.substring(0, 9);
		return componentStr.toLowerCase().equals("component");
	}
	
	public boolean isInCFQueryBlock()
	{
		if(!this.enableSQLColorization)
			return false;
		
		// Once inCFQuery is set, it stays true until onEndCFQueryScriptBlock, a cfquery end tag,
		// or setPartialRange clears it.
		if (!scriptBlockStack.isEmpty() && "SQL_SCRIPT".equalsIgnoreCase(scriptBlockStack.peek()) ||
				inCFQuery) {
			inCFQuery = true; 
			return true;
		}
		
		ITypedRegion region = getRegionAtOffset(this.getCurrentOffset());
		if (region != null) {
			if(region.getOffset()==this.getCurrentOffset()){
				String type = region.getType();
				inCFQuery = isCFQuerySQLType(type);
			}
		}
		return inCFQuery;
	}
	
	private boolean matchDocText(int fromOffset, String stringToMatch, IDocument doc)
	{
		try {
			String docStr = doc.get(fromOffset, stringToMatch.length());
			if (docStr.equalsIgnoreCase(stringToMatch))
				return true;
			else
				return false;
		} catch(Exception e) {
		}
		return false;
	}
	
	public void onEndCFQueryScriptBlock() {
		inCFQuery = false;
		if (!scriptBlockStack.isEmpty() && "SQL_SCRIPT".equalsIgnoreCase(scriptBlockStack.peek())) {
			popScriptBlock();
		}		
	}
	
	public static boolean isCFScriptContentType(String type) {
		if (type == null)
			return false;

		if (type.equals("__CFML_SCRIPT") || type.equals("__CFSCRIPT_SINGLE_COMMENT")
				|| type.equals("__CFSCRIPT_MULTI_COMMENT"))
			return true;
		else
			return false;
	}
	
	public static boolean isCFQuerySQLType(String type) {
		if (type == null)
			return false;

		if (type.equals("__CFML_CFQUERY") || type.equals("__CFQUERY_SQL_MULTI_COMMENT"))
			return true;
		else
			return false;
	}
	
	@Override
	public void setRange(IDocument document, int offset, int length) {
		super.setRange(document, offset, length);
		// Clears the script and query flags, the script-block stack and per-rule state on every
		// new range, so state from an earlier scan does not leak into this one. The detection time
		// goes too, so isInCFScriptBlock detects a script component again.
		incfScript = false;
		inCFQuery = false;
		timeCFCCompiledToDetectScript = 0;
		beforeScanning();
	}
	
	private void beforeScanning(){
		this.scriptBlockStack.clear();
		
		for(IPredicateRule rule : rules){
			if(rule instanceof IPartitionScannerEventHandler)
				((IPartitionScannerEventHandler)rule).beforeScanning();
		}
	}

	@Override
	public void setPartialRange(IDocument document, int offset, int length,
			String contentType, int partitionOffset) {
		super.setPartialRange(document, offset, length, contentType, partitionOffset);
		
		// On a partial rescan, the script and query flags are seeded from the content type of the
		// partition being resumed.
		if(isCFScriptContentType(contentType))
			incfScript = true;
		else
			incfScript = false; 
		if(isCFQuerySQLType(contentType))
			inCFQuery = true;
		else
			inCFQuery = false; 

		beforeScanning();
	}
	
    @Override
    public boolean isResumePartition(IPredicateRule currentRule)
    {
        Object lastTokenData = getLastTokenData();
        if (lastTokenData != null)
        {
            // Resume only when the rule's token type matches the partition that enclosed the last
            // embedded comment.
            if (lastTokenData.equals(currentRule.getSuccessToken().getData()))
                return true;
            else
                return false;
        }
        return false;
    }

	//Accessor functions
	
	// Script components have no script tag/block, so they are not treated as script style components
	public final boolean isScriptStyleComponent() {
		return false;
	}	

	public final void setScriptStyleComponent(boolean scriptStyleComponent)
	{
		this.scriptStyleComponent = scriptStyleComponent;
	}
	
	@Override
	public int getTokenLength() {
		int len = super.getTokenLength();
		// never report a negative token length
		if (len < 0)
			len = 0;
		return len;
	}
	public int getTagStatusInCFQuery() {
		return tagStatusInCFQuery;
	}
	
	public void setTagStatusInCFQuery(int tagStatusInCFQuery) {
		this.tagStatusInCFQuery = tagStatusInCFQuery;
	}
	
	@Override
	protected void onBeginScanning()
	{
		super.onBeginScanning();
		// The offset-to-query cache is valid only for a single scan pass.
		this.offsetInQueryMap.clear();
	}
	
	@Override
	protected void onEndScanning()
	{
		super.onEndScanning();
		this.offsetInQueryMap.clear();
	}

	public boolean isEnableSQLColorization() {
		return enableSQLColorization;
	}

	public void setEnableSQLColorization(boolean enableSQLColorization) {
		this.enableSQLColorization = enableSQLColorization;
	}
}
