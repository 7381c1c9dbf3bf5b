package com.adobe.editor.cfml.codeassist;

import com.adobe.editor.cfml.model.ProjectDictionaryManager;
import com.adobe.editor.cfml.parser.generated.SimpleNode;

/**
 * Mutable snapshot of one code assist request: caret position, the current line and the parsed
 * tree. Fields are public and also exposed through accessors, so both routes change the same
 * state.
 */
public class CodeAssistContext {
	
	/**
	 * Category codes stored via setCategory. The first name is misspelt but is public API, so
	 * renaming it breaks callers.
	 */
	public static final int SMART_PROPOSALS_CATEGORTY = 0;
	public static final int ALL_PROPOSALS_CATEGORY = 1;
	public static final int LOCAL_VAR_FUNCTIONS_CATEGORY = 2;
	public static final int AUTO_INDENT_CATEGORY = 3;
	
	/**
	 * Contains an AST tree for the existing document
	 */
	public SimpleNode node;
	
	/**
	 * This is the exact selection positon where code assist is invoked without any trimming
	 */
	public int lineOffset;
	
	/**
	 * 	Current line number of selection
	 */
	public int lineNumber;

	/**
	 * Modified line offset after an invocation is trimmed
	 */
	public int trimmedLineOffset;

	/**
	 * Complete current line string
	 */
	public String lineText;
	
	/**
	 * Answers whether the code assist invocation was triggered by manual invocation
	 * or automatic activation
	 */
	public boolean isAutoActivated;

	/**
	 * Absolute offset of line where the code assist window opened.
	 */
	public int lineOffsetAtActivation;

	/**
	 * Line number where the code assist window opened
	 */
	public int lineNumAtActivation;

	/**
	 * Never assigned or read in this class.
	 */
	private ProjectDictionaryManager dict;

	/**
	 * Defaults to 0, which equals SMART_PROPOSALS_CATEGORTY until setCategory is called.
	 */
	private int category;
	
	/**
	 * The number of times a code assist is repeated. This is set to -1 when code
	 * assist is not repeated.
	 */
	public int numRepetition = -1;
	
	/**
	 * This status message can be used by the code assist caller to print a message on
	 * the status bar.
	 */
	public String statusMessage = null;

	/**
	 * Document offset at which code assist is requested
	 */
	public int docOffset = -1;
	
	/**
	 * If the code assist is invoked within the context of CFScript
	 */
	public boolean incfScript = false;
	
	/**
	 * If tags are allowed CFScript and should be shown to the user
	 */
	public boolean allowTagsInScript = false;

	/**
	 * The offset of the document in which code assist was invoked the first time
	 */
	public int docOffsetAtInvocation = 0;
	
	/**
	 * Use this form when the activation position is not tracked; lineNumAtActivation and
	 * lineOffsetAtActivation stay at 0.
	 */
	public CodeAssistContext(SimpleNode node, int lineNum, int lineOffset, int trimmedLineOffset, String lineText, boolean isAutoActivated, int docOffset) {
		this.node = node;
		this.lineNumber = lineNum;
		this.lineOffset = lineOffset;
		this.trimmedLineOffset = trimmedLineOffset;
		this.lineText = lineText;
		this.isAutoActivated = isAutoActivated;
		this.docOffset = docOffset;
		// Both offsets start equal. docOffset may later move while docOffsetAtInvocation keeps the
		// first request position.
		this.docOffsetAtInvocation  = docOffset;
	}

	/**
	 * Same as the shorter constructor, and also records where the proposal window first opened.
	 */
	public CodeAssistContext(SimpleNode node, int lineNum, int lineOffset, int trimmedLineOffset, String lineText, boolean isAutoActivated, int lineNumAtActivation, int lineOffsetAtActivation, int docOffset) {
		this.node = node;
		this.lineNumber = lineNum;
		this.lineOffset = lineOffset;
		this.trimmedLineOffset = trimmedLineOffset;
		this.lineText = lineText;
		this.isAutoActivated = isAutoActivated;
		this.lineNumAtActivation = lineNumAtActivation;
		this.lineOffsetAtActivation = lineOffsetAtActivation;
		this.docOffset = docOffset;
		this.docOffsetAtInvocation  = docOffset;
	}

	public SimpleNode getNode() {
		return node;
	}

	public void setNode(SimpleNode node) {
		this.node = node;
	}

	public int getLineOffset() {
		return lineOffset;
	}

	public void setLineOffset(int lineOffset) {
		this.lineOffset = lineOffset;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNum) {
		this.lineNumber = lineNum;
	}

	public int getTrimmedLineOffset() {
		return trimmedLineOffset;
	}

	public void setTrimmedLineOffset(int trimmedOffset) {
		this.trimmedLineOffset = trimmedOffset;
	}

	public String getLineText() {
		return lineText;
	}

	public void setLineText(String lineText) {
		this.lineText = lineText;
	}

	public boolean isAutoActivated() {
		return isAutoActivated;
	}

	public void setAutoActivated(boolean isAutoActivated) {
		this.isAutoActivated = isAutoActivated;
	}

	public int getLineOffsetAtActivation() {
		return lineOffsetAtActivation;
	}

	public void setLineOffsetAtActivation(int lineOffsetAtActivation) {
		this.lineOffsetAtActivation = lineOffsetAtActivation;
	}

	public int getLineNumAtActivation() {
		return lineNumAtActivation;
	}

	public void setLineNumAtActivation(int lineNumAtActivation) {
		this.lineNumAtActivation = lineNumAtActivation;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public final boolean isIncfScript() {
		return incfScript;
	}

	public final void setIncfScript(boolean incfScript) {
		this.incfScript = incfScript;
	}

	public final boolean isAllowTagsInScript() {
		return allowTagsInScript;
	}

	public final void setAllowTagsInScript(boolean allowTagsInScript) {
		this.allowTagsInScript = allowTagsInScript;
	}

	public int getDocOffsetAtInvocation() {
		return docOffsetAtInvocation;
	}

	public void setDocOffsetAtInvocation(int docOffsetAtInvocation) {
		this.docOffsetAtInvocation = docOffsetAtInvocation;
	}
}
