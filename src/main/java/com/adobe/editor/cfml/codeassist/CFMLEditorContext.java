/*
 * Keeps per-thread state for one language-server request: the decoded file URI, its project and
 * dictionary, the parsed document info, and for completions the LSP completion context and caret
 * offset. Each static set method builds a new context and binds it to the calling thread,
 * replacing any earlier one, and getCurrentEditor on the same thread returns it until destroy
 * removes it. When no project owns the URI, the default dictionary is used instead.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.JsonRpcHelpers;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.ProjectDictionary;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.adobe.coldfusion.util.DocCache;
import com.adobe.editor.cfml.model.DocumentInfo;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.CompletionContext;
import org.eclipse.lsp4j.CompletionParams;

public class CFMLEditorContext {

	String uri;
	Project project;
	DocumentInfo doc;
	ProjectDictionary dictionary;

	CompletionContext completionContext;
	/**
	 * Bound per thread, so work handed to another thread sees no context unless passContext binds
	 * it there.
	 */
	private final static ThreadLocal<CFMLEditorContext> editorContextThreadLocal = new ThreadLocal<>();
	/**
	 * Stays -1 unless the completion-params variant of set computes it.
	 */
	private int offset=-1;

	public CFMLEditorContext(){
	}

	public static CFMLEditorContext getCurrentEditor() {
		return editorContextThreadLocal.get();
	}

	public static void destroy() {
		editorContextThreadLocal.remove();
	}

	public static void passContext(CFMLEditorContext context) {
		editorContextThreadLocal.set(context);
	}

	public static CFMLEditorContext set(String uri) {

		CFMLEditorContext context = new CFMLEditorContext();
		// Bound before its fields are filled.
		editorContextThreadLocal.set(context);

		context.project = WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().project(uri);

		if (context.project != null)
			context.dictionary = context.project.getDictionary();
		else context.dictionary = ProjectDictionary.getDefaultDictionary();

		try {
			context.doc = CFLanguageServerGateway.getInstance().getCFMLDOMCache().getDocumentInfo(uri);

		} catch (Exception e) {
			// On failure the document info stays null, and getDocument then returns null.
			CFLanguageServerGateway.logException("EditorContext Error: Unable to load doc" + uri, e);
		}
		// Stored decoded; refreshDoc looks the document up again with this decoded form.
		context.uri = CFFileUtil.decodeURI(uri);
		return context;
	}

	public static void set(String textUri, CompletionParams params) {
		CFMLEditorContext editor = set(textUri);
		editor.completionContext = params.getContext();
		// Converts the LSP line and character into a document offset using the cached document, so
		// it needs the document info to have loaded.
		editor.offset = JsonRpcHelpers.toOffset(DocCache.get(editor.doc.getRootURI()), params.getPosition().getLine(),
				params.getPosition().getCharacter());
	}

	/**
	 * Context with only a dictionary; URI, project and document info stay null and the offset is
	 * -1.
	 */
	public static void setDictionary(ProjectDictionary dictionary) {
		CFMLEditorContext context = new CFMLEditorContext();
		context.dictionary = dictionary;
		editorContextThreadLocal.set(context);
	}

	/**
	 * Same project and dictionary lookup as set, without loading document info.
	 */
	public static void setDictionaryContext(String uri) {
		CFMLEditorContext context = new CFMLEditorContext();
		editorContextThreadLocal.set(context);
		context.project = WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().project(uri);

		if (context.project != null)
			context.dictionary = context.project.getDictionary();
		else context.dictionary = ProjectDictionary.getDefaultDictionary();
		context.uri = CFFileUtil.decodeURI(uri);

	}

	public ProjectDictionary getDictionary(){
		return dictionary;
	}

	public Project getProject() {
		return project;
	}

	public DocumentInfo getDocInfo(){
		return doc;
	}

	public void refreshDoc() {
		try {
			doc = CFLanguageServerGateway.getInstance().getCFMLDOMCache().getDocumentInfo(uri);

		} catch (Exception e) {
			CFLanguageServerGateway.logException(e);
		}

	}
	public IDocument getDocument(){
		if (doc == null) return null;
		return DocCache.get(doc.getRootURI());
	}

	public String getSourceURI() {
		return uri;
	}

	public int getOffset() {
		return offset;
	}

	public CompletionContext getCompletionContext() {
		return completionContext;
	}
}
