/*
 * Finds references for CFML code and turns them into LSP locations. Both entry points run a
 * FindReference search, either over a whole file or at a cursor position, and pass the
 * CFSearchResult to transform. transform maps each match's file offset and length to a line and
 * character range through Util. The file-wide command sets a per-request CFMLEditorContext for the
 * URI and always clears it in finally.
 */
package com.adobe.editor.cfml.references;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.references.search.CFMatch;
import com.adobe.editor.cfml.references.search.CFSearchResult;
import com.adobe.editor.cfml.references.search.FindReference;
import com.adobe.editor.cfml.references.search.SearchScope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentPositionAndWorkDoneProgressAndPartialResultParams;

public class FindReferenceHandler {

	public static List<Location> handleFileReferenceCommand(String uri) {
		List<Location> locations = null;
		CFSearchResult res;
		// Any exception is logged and swallowed, so a failed search returns null rather than an
		// empty list.
		try {
			CFMLEditorContext.set(uri);
			res = new FindReference().findAllReferencesForFile(ReferenceSetting.getContext(), new Resource(uri));
			locations = transform(res);

		} catch (Exception e) {
			CFLanguageServerGateway.logException("Error while finding reference for file" + uri, e);
		} finally {
			CFMLEditorContext.destroy();
		}
		return locations;
	}

	public List<Location> findReferences(TextDocumentPositionAndWorkDoneProgressAndPartialResultParams param,
			SearchScope.SearchContext context) {

		CFLanguageServerGateway.logDebug("Find Reference for " + param.toString());
		List<Location> locations = null;
		CFSearchResult res;

		try {
			Position pos = param.getPosition();
			// Only IOException and BadLocationException are turned into an empty list; other
			// exceptions reach the caller.
			res = new FindReference().find(param.getTextDocument().getUri(), pos, context);
			locations = transform(res);

		} catch (IOException e) {
			CFLanguageServerGateway.logException(e);
			return Collections.emptyList();
		} catch (BadLocationException e) {
			CFLanguageServerGateway.logException(e);
			return Collections.emptyList();
		}
		return locations;
	}

	/**
	 * Never returns null: a null result gives an empty list, and a match whose range cannot be
	 * computed is logged and dropped.
	 */
	public static List<Location> transform(CFSearchResult res) {
		List<Location> locations = new ArrayList<Location>();
		if (res == null)
			return locations;
		for (CFMatch match : res.getMatches()) {
			Location location = new Location();
			location.setUri(match.getFile().getActualRootURI());
			try {
				location.setRange(Util.fileOffsetToRange(match.getFile(), match.getOffset(), match.getLength()));
			} catch (BadLocationException e) {
				CFLanguageServerGateway.logException(e);
				continue;
			}
			locations.add(location);
		}
		return locations;
	}
}
