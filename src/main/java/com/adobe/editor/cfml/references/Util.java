/*
 * Converts a match's character offset and length in a file into an LSP line and character range.
 * The text is read from disk, or from the language server's open-document cache when the file is
 * not on disk. It is wrapped in a JFace Document, whose line table gives each line's start offset.
 */
package com.adobe.editor.cfml.references;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.cfml.references.search.Messages;
import com.adobe.editor.cfml.util.BOMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.Reader;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class Util {

	public static Range fileOffsetToRange(File file, int offset, int length) throws BadLocationException {
		Range range = new Range();
		Position startPos = new Position();
		Position endPos = new Position();
		// The file is reread for every call, so each match in transform costs one full read.
		IDocument doc = new Document(readFile(file));
		int line1 = doc.getLineOfOffset(offset);
		int line2 = doc.getLineOfOffset(offset + length);
		int firstCharOffset = doc.getLineOffset(line1);
		int lastCharOffset = doc.getLineOffset(line2);
		startPos.setLine(line1);
		startPos.setCharacter(offset - firstCharOffset);
		endPos.setLine(line2);
		endPos.setCharacter(offset + length - lastCharOffset);
		range.setStart(startPos);
		range.setEnd(endPos);
		return range;
	}

	// Reads the file from disk, or from the open document cache if the file does not exist
	private static String readFile(File file) {
		// Only a file missing on disk is looked up in the cache; an existing file is always read
		// from disk.
		if (!file.exists()) {
			IDocument doc = CFLanguageServerGateway.getInstance().getCFMLDOMCache().getDoc(file.toURI().toString());
			if (doc != null) {
				return doc.get();
			}
		}

		// The buffer is presized to the file's byte length as a capacity hint; its content grows
		// as needed.
		StringBuffer content = new StringBuffer((int) file.length());
		Reader fr = null;
		BufferedReader br = null;
		char[] charArray = new char[1024];
		int length = -1;
		try {
			FileInputStream fileStream = new FileInputStream(file);
			// BOMUtil builds the reader from the raw stream.
			fr = BOMUtil.createReader(fileStream);
			br = new BufferedReader(fr);

			while ((length = br.read(charArray)) != -1) {
				content.append(charArray, 0, length);
			}

		} catch (Exception e) {
			// A read error is logged and whatever text was read so far is returned, possibly
			// empty.
			CFLanguageServerGateway.logException(Messages.getString("CFMatch.2"), e);
		} finally {
			try {
				fr.close();
				br.close();
			} catch (Exception e) {
			}

		}

		return content.toString();
	}
}
