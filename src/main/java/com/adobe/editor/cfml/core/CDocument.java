/*
 * Holds a CFML document's text together with its URI, a version that starts at 1 unless a
 * constructor is given one, and a temporary flag with an offset range.
 */
package com.adobe.editor.cfml.core;

import org.eclipse.jface.text.Document;

public class CDocument extends Document {
	private String uri;
	int version = 1;
	boolean isTemp = false;
	int tempStartOffset = 0;
	int tempEndOffset = 0;
	int retryCount = 0;

	public CDocument(String uri, String executableCode) {
		super(executableCode);
		this.uri = uri;
	}

	public CDocument(String uri, String executableCode, int version) {
		super(executableCode);
		this.uri = uri;
		this.version = version;
	}

	public String getUri() {
		return uri;
	}

	public int getVersion() {
		return version;
	}

	public boolean isTemp() {
		return isTemp;
	}

	/**
	 * No method here clears the flag, so once marked a document stays temporary.
	 */
	public void markTemporary() {
		this.isTemp = true;
	}

	public void setTempRange(int tempStartOffset, int tempEndOffset) {
		this.tempStartOffset = tempStartOffset;
		this.tempEndOffset = tempEndOffset;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

}
