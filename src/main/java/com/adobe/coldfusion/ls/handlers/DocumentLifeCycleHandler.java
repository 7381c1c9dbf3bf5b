/*
 * Keeps the server's document model in step with the editor's open, change, save and close
 * notifications. A change is applied as offset-based insert, delete or replace edits to the cached
 * document. After that the DOM is rebuilt, the project index is refreshed and any temporary copy
 * is evicted. Untitled buffers are parsed from their sent text and added to the cache on open, and
 * they are removed again on close. Each handler logs failures and returns null, except that a
 * failed change falls back to reloading the file.
 */
package com.adobe.coldfusion.ls.handlers;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.indexer.FileIndexer;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.coldfusion.util.DocCache;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.core.CDocument;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.DocumentInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

public class DocumentLifeCycleHandler extends BaseHandler {

	/**
	 * Main document cache, shared by the handlers in this file.
	 */
	static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();
	/**
	 * Secondary cache. A changed document is removed from it after a successful update.
	 */
	static CFMLDOMCache tmpCache = CFLanguageServerGateway.getDefault().getTempCFMLDOMCache();

	/**
	 * Applies incremental changes and returns the refreshed document info. Each change must carry
	 * a range, which is used to turn line and character positions into offsets.
	 */
	public static DocumentInfo handleChanged(DidChangeTextDocumentParams params) {
		try {
			VersionedTextDocumentIdentifier changedDoc = params.getTextDocument();
			String path = changedDoc.getUri();

			// Any URI other than an untitled one whose file is no longer on disk is dropped from
			// the cache, and the method returns null.
			if (path.startsWith("untitled:") == false &&
					new File(new URI(path)).exists() == false) {
				cache.removeDocument(path);
				return null;
			}

			// The dictionary context set here is released by the destroy call in the finally
			// block, on every path.
			CFMLEditorContext.setDictionaryContext(path);
			IDocument doc = cache.getDoc(path);

			if (doc == null) {
				doc = cache.getDoc(path);
			}

			List<TextDocumentContentChangeEvent> contentChanges = params.getContentChanges();
			for (TextDocumentContentChangeEvent change : contentChanges) {
				TextEdit edit = null;
				int startOffset = 0;

				startOffset = doc.getLineOffset(change.getRange().getStart().getLine())
						+ change.getRange().getStart().getCharacter();
				int length = change.getRangeLength() != null ? change.getRangeLength()
						: doc.getLineOffset(change.getRange().getEnd().getLine())
								+ change.getRange().getEnd().getCharacter() - startOffset;

				String text = change.getText();

				// A zero length becomes an insert, empty text becomes a delete, and anything else
				// becomes a replace.
				if (length == 0) {
					edit = new InsertEdit(startOffset, text);
				} else if (text.isEmpty()) {
					edit = new DeleteEdit(startOffset, length);
				} else {
					edit = new ReplaceEdit(startOffset, length, text);
				}

				edit.apply(doc);
			}

			((CDocument) doc).setVersion(params.getTextDocument().getVersion());
			// After the edits, the modification time is stamped and the DOM is rebuilt from the
			// full current text.
			DocumentInfo info = cache.getDocumentInfo(path);
			info.setTimeModified(System.currentTimeMillis());
			CFMLDOMCache.buildDOMV2(changedDoc.getUri(), doc, doc.get(), info, false);
			
			Project p = WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().project(changedDoc.getUri());
			// The owning project's indexer re-indexes the new text under the document's canonical
			// path.
			FileIndexer.getInstance(p.getName()).indexDoc(info.getCanonicalPath(), doc.get());

			// if doc is present in temp cache, remove it
			tmpCache.removeDocument(changedDoc.getUri());
			return info;

		} catch (Throwable e) {
			CFLanguageServerGateway.logException("Operation 'document/didChange' failed!", e);
			try {
				// On any failure, the file is reloaded through the cache, so the model matches the
				// saved content rather than a half-applied edit.
				return cache.reload(params.getTextDocument().getUri());
			} catch (Exception ex) {
				CFLanguageServerGateway.logException(
						"Operation 'document/didChange' failed! Unable to reload the file.", ex);
			}
		} finally {
			CFMLEditorContext.destroy();
		}

		return null;
	}

	/**
	 * On save, the document is reloaded through the cache inside an editor context, and that
	 * context is always destroyed afterwards.
	 */
	public static DocumentInfo handleSaved(DidSaveTextDocumentParams params) {
		try {

			TextDocumentIdentifier changedDoc = params.getTextDocument();
			String path = changedDoc.getUri();

			CFMLEditorContext.set(path);
			return cache.reload(path);
		} catch (Throwable e) {
			CFLanguageServerGateway.logException("Operation 'document/didSave' failed!", e);
		} finally {
			CFMLEditorContext.destroy();
		}

		return null;
	}

	/**
	 * Untitled buffers are built and cached first, so the lookup that follows finds them. Other
	 * URIs are resolved straight from the cache.
	 */
	public static DocumentInfo handleOpened(DidOpenTextDocumentParams params) {
		try {

			TextDocumentItem changedDoc = params.getTextDocument();
			String path = changedDoc.getUri();

			handleUntitled(changedDoc);

			return cache.getDocumentInfo(path);

		} catch (Throwable e) {
			CFLanguageServerGateway.logException("Operation 'document/didOpen' failed!", e);
		}
		return null;
	}

	/**
	 * Returns true only for an untitled URI with no existing resource. For such a URI it creates
	 * the document from the sent text, builds its DOM from the UTF-8 stream, and registers it in
	 * both the DOM cache and DocCache.
	 */
	private static boolean handleUntitled(TextDocumentItem changedDoc) {

		String uri = changedDoc.getUri();

		if (isUntitled(uri)) {
			// The text is encoded as UTF-8, the charset the parser decodes a stream without a BOM
			// with.
			ByteArrayInputStream stream = new ByteArrayInputStream(changedDoc.getText().getBytes(StandardCharsets.UTF_8));

			DocumentInfo documentInfo = new DocumentInfo(uri);

			CDocument doc = new CDocument(uri, changedDoc.getText());
			documentInfo.setDoc(doc);

			CFMLDOMManager manager = documentInfo.getDomManager();
			manager.buildCFMLDOM(stream, false);

			CFLanguageServerGateway.getDefault().getCFMLDOMCache().addUntitledDocToCache(documentInfo);

			DocCache.put(documentInfo, doc);
			return true;
		}
		return false;
	}

	private static boolean isUntitled(String uri) {
		// The untitled check ignores case and also requires that no resource exists at the URI.
		return uri.toLowerCase().startsWith("untitled:") && new Resource(uri).exists() == false;
	}

	/**
	 * Only untitled buffers are removed from the cache on close. Documents backed by files stay
	 * cached.
	 */
	public static void close(DidCloseTextDocumentParams params) {
		String uri = params.getTextDocument().getUri();
		if (isUntitled(uri)) {
			CFLanguageServerGateway.getDefault().getCFMLDOMCache().removeDocument(uri);
		}
	}
}
