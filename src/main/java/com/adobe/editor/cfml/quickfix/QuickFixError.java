package com.adobe.editor.cfml.quickfix;

import com.adobe.editor.cfml.parser.QuickFixNode;

/**
 * One quick-fix warning: where it sits in the source, its message and severity, and the
 * QuickFixNode that carries what the fix needs.
 */
public class QuickFixError {

	private String fileName;

	private String folderPath;

	private int lineNum;
	private int	startOffset;
	/**
	 * Length in characters of the highlighted range, counted from startOffset.
	 */
	private int	len;
	private String errorMsg;
	
	private int	 severity;

	private QuickFixNode quickFixNode;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
	
	/**
	 * Writes the same field as setLineNum, and setOffset and setLength likewise share fields with
	 * setStartOffset and setLen, so callers may use either name.
	 */
	public void setLineNumber(int linenum) {
		this.lineNum = linenum;
	}
	
	public void setOffset(int startOffset) {
		this.startOffset = startOffset;
	}
	
	public void setLength(int len) {
		this.len = len;
	}
	
	public void setMessage(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	/**
	 * @return the lineNum
	 */
	public int getLineNum() {
		return lineNum;
	}

	/**
	 * @param lineNum the lineNum to set
	 */
	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}

	/**
	 * @return the startOffset
	 */
	public int getStartOffset() {
		return startOffset;
	}

	/**
	 * @param startOffset the startOffset to set
	 */
	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	/**
	 * @return the len
	 */
	public int getLen() {
		return len;
	}

	/**
	 * @param len the len to set
	 */
	public void setLen(int len) {
		this.len = len;
	}

	/**
	 * @return the errorMsg
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * @param errorMsg the errorMsg to set
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return the folderPath
	 */
	public String getFolderPath() {
		return folderPath;
	}

	/**
	 * createQuickFixError always passes 1 here.
	 */
	public void setSeverity(int severityWarning) {
		this.severity = severityWarning;
	}

	public int getSeverity() {
		return this.severity;
	}

	/**
	 * @return the quickFixNode
	 */
	public QuickFixNode getQuickFixNode() {
		return quickFixNode;
	}

	/**
	 * @param quickFixNode the quickFixNode to set
	 */
	public void setQuickFixNode(QuickFixNode quickFixNode) {
		this.quickFixNode = quickFixNode;
	}


}
