package com.adobe.editor.cfml.references.search;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.editor.cfml.util.BOMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.Reader;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

/*
 * Match is the individual result of a search query. 
 * A match represents one instance of a match, which could 
 * be considered as positions in a particular document
 */
public class CFMatch {

	Resource fFile;

	Project fproject;

	public Project getProject() {
		return fproject;
	}

	public Resource getFile() {
		return fFile;
	}

	/*
	 * Start offset of the match in the document
	 */
	private int fOffset;

	/*
	 * Length of the match in the document
	 */
	private int fLength;

	/**
	 * The owning project is looked up at construction, so the resource's root URI must resolve in
	 * the active workspace.
	 */
	public CFMatch(Resource resource, int start, int length) {
		this.fFile = resource;
		this.fOffset = start;
		this.fLength = length;
		fproject = WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().project(resource.getRootURI());
	}

	/**
	 * This method returns the offset in the editor at which the match appears
	 * 
	 * @return int
	 */
	public int getOffset() {
		return this.fOffset;
	}

	public int getLineOffset() {
		return this.fOffset;
	}

	/**
	 * This method returns the zero-based line number at which the match appears
	 * 
	 * @return int
	 */
	public int getLineNumber() {
		// Rereads the file from disk on every call, so the line reflects the file's saved content;
		// returns -1 if the offset lies past the end.
		try {
			Document doc = new Document(readFile(getFile()));
			return doc.getLineOfOffset(this.getOffset());
		} catch (BadLocationException e) {
			CFLanguageServerGateway.logException(e);
		}
		return -1;
	}

	public String getMatchingLine() {
		try {
			Document doc = new Document(readFile(getFile()));
			int lno = doc.getLineOfOffset(this.getOffset());
			int firstCharOffset = doc.getLineOffset(lno);
			// The length is cut by one to drop the line's final delimiter character.
			String line = doc.get(firstCharOffset, doc.getLineLength(lno) - 1);
			return trimNonVisibleChars(line);
		} catch (Exception e) {
			CFLanguageServerGateway.logException(Messages.getString("CFMatch.0"), e); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}

	public static String readFile(String filename) {
		return readFile(new File(filename));
	}

	public static String readFile(File file) {
		// The buffer is sized from the file length as a hint; a failed read is logged and whatever
		// was read so far is returned.
		StringBuffer sb = new StringBuffer((int) file.length());
		Reader fr = null;
		BufferedReader br = null;
		char[] ca = new char[1024];
		int nRead = -1;
		try {
			FileInputStream streamIn = new FileInputStream(file);
			fr = BOMUtil.createReader(streamIn);
			br = new BufferedReader(fr);

			while ((nRead = br.read(ca)) != -1) {
				sb.append(ca, 0, nRead);
			}
		} catch (Exception e) {
			CFLanguageServerGateway.logException(Messages.getString("CFMatch.2"), e); //$NON-NLS-1$
		} finally {
			try {
				fr.close();
				br.close();
			} catch (Exception e1) {
			}
		}
		return sb.toString();
	}

	/**
	 * Strips control characters and spaces (code 32 or below) from both ends of the line.
	 */
	private String trimNonVisibleChars(String location) {
		StringBuffer text = new StringBuffer(location);
		int a = 0;
		while (text.charAt(a) <= 32) {
			text = text.deleteCharAt(a);
		}
		a = text.length() - 1;
		while (text.charAt(a) <= 32) {
			text = text.deleteCharAt(a);
			a = text.length() - 1;
		}
		return text.toString();
	}

	/**
	 * This method returns the length of a match
	 * 
	 * @return int
	 */
	public int getLength() {
		return fLength;
	}
}
