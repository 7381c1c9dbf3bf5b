/*
 * Mutable holder of the position data for one code-assist request: document offsets, line number,
 * line offset, trimmed offset, line text and a status message. The fields are package-private, so
 * classes in this package can set them directly as well as through the accessors.
 */
package com.adobe.editor.cfml.codeassist;

public class ContentAssistInfo {

	/**
	 * The offset at which the code assist starts
	 */
	int offset;
	
	/**
	 * The original offset where the code assist was invoked
	 */
	int originalOffset;
	int lineOffset;
	int trimmedOffset;
	int lineNum;
	
	/**
	 * The offset of the document when the code assist was invoke
	 */
	int offsetAtInvocation;
	
	String lineText;
	
	/**
	 * Stays null unless a status message is set, so readers must allow for null.
	 */
	String statusMessage;

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOriginalOffset() {
		return originalOffset;
	}

	public void setOriginalOffset(int originalOffset) {
		this.originalOffset = originalOffset;
	}

	public int getLineOffset() {
		return lineOffset;
	}

	public void setLineOffset(int lineOffset) {
		this.lineOffset = lineOffset;
	}

	public int getTrimmedOffset() {
		return trimmedOffset;
	}

	public void setTrimmedOffset(int trimmedOffset) {
		this.trimmedOffset = trimmedOffset;
	}

	public int getLineNum() {
		return lineNum;
	}

	public void setLineNum(int lineNum) {
		this.lineNum = lineNum;
	}

	public int getOffsetAtInvocation() {
		return offsetAtInvocation;
	}

	public void setOffsetAtInvocation(int offsetAtInvocation) {
		this.offsetAtInvocation = offsetAtInvocation;
	}

	public String getLineText() {
		return lineText;
	}

	public void setLineText(String lineText) {
		this.lineText = lineText;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	

	
}
