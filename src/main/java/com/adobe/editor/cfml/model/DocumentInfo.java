/*
 * Holds per-document state for a workspace resource. This includes a DOM manager bound to the
 * document's URI at construction, the owning project, modification and compile timestamps, and an
 * optional in-memory document.
 */
package com.adobe.editor.cfml.model;

import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.adobe.coldfusion.util.DocCache;

import org.eclipse.jface.text.IDocument;

public class DocumentInfo extends Resource {

	CFMLDOMManager domManager;
	boolean documentProcessedOnce = false;
	/**
	 * timeModified starts at 1 and both compile times at 0, so a new instance has timeModified
	 * ahead of timeCompiled.
	 */
	long timeModified = 1L, timeCompiled = 0L, absoluteTimeCompiled = 0L ;

	IDocument doc = null;
	Project project;

	public DocumentInfo(String uri) {
		super(uri);
		this.domManager = new CFMLDOMManager();
		domManager.setSourceFilePath(uri);
	}

	@Override
	public String getRootURI() {
		return this.rootURI;
	}

	public CFMLDOMManager getDomManager() {
		return domManager;
	}

	public IDocument getDoc() {
		// With no document set, each call looks up the shared cache by the decoded root URI;
		// setDoc(null) returns to that lookup.
		if(doc == null){
			return DocCache.get(CFFileUtil.decodeURI(this.rootURI));
		}
		return doc;
	}

	@Override
	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	@Override
	public String toString() {
		return "\nDocumentInfo{" +
			"srcUri='" + rootURI + '\'' +
			'}';
	}

	public void setTimeModified(long timeModified) {
		this.timeModified = timeModified;
	}

	public void setDoc(IDocument doc) {
		this.doc = doc;
	}
}
