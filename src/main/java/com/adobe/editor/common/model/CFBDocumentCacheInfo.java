/*
 * Holds a document's processed-once flag and the modified and compiled times that the cache
 * compares to judge staleness.
 */
package com.adobe.editor.common.model;

public class CFBDocumentCacheInfo {

	private boolean documentProcessedOnce = false;
	/**
	 * Starting modified at 1 and compiled at 0 makes a new entry count as changed until a compiled
	 * time of at least 1 is set.
	 */
	private long timeModified = 1;
	private long timeCompiled = 0;
	
	public CFBDocumentCacheInfo() {
		
	}
	
	public boolean isDocumentProcessedOnce() {
		return documentProcessedOnce;
	}
	public void setDocumentProcessedOnce(boolean documentProcessedOnce) {
		this.documentProcessedOnce = documentProcessedOnce;
	}
	public long getTimeModified() {
		return timeModified;
	}
	public void setTimeModified(long timeModified) {
		this.timeModified = timeModified;
	}
	public long getTimeCompiled() {
		return timeCompiled;
	}
	public void setTimeCompiled(long timeCompiled) {
		this.timeCompiled = timeCompiled;
	}
	
	
}
