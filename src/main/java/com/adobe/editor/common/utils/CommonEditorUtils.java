/*
 * Stateless static helpers for the editor. They strip quotes, convert file URIs and paths, and
 * load files into CDocument instances or plain strings. They also compute indentation that lines
 * up with a tag's start column, build relative paths between two files, resolve include paths
 * against a template folder or the current project, and read the run of characters before an
 * offset.
 */
package com.adobe.editor.common.utils;

import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.core.CDocument;
import com.adobe.editor.cfml.parser.ITag;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.Token;
import com.adobe.editor.cfml.util.BOMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class CommonEditorUtils
{
	public static final String FILE_UNC_PREFIX = "file:////";
	public static final String SRC = "src";

	public static final String PERIOD = ".";
	public static final String PATH_SEPARATOR = "/";

	/**
	 * Removes at most one double quote from each end, then at most one single quote from each end,
	 * each end on its own; "'a'" in double quotes becomes a, and a lone "x loses only its leading
	 * quote. Whitespace is trimmed last, so quotes behind spaces stay.
	 */
	public static String trimQuotes(String str, boolean trimWhitespaces)
	{
		if (str == null)
			return null;

		if (str.startsWith("\""))
		{
			str = str.substring(1);
		}

		if (str.endsWith("\""))
		{
			str = str.substring(0, str.length() - 1);
		}
		
		
		if (str.startsWith("'"))
		{
			str = str.substring(1);
		}

		if (str.endsWith("'"))
		{
			str = str.substring(0, str.length() - 1);
		}

		if (trimWhitespaces)
			str = str.trim();

		return str;
	}

	public static String uriToFilePath(String srcURI)
	{
		if (srcURI.startsWith("file://"))
			srcURI = srcURI.substring(7);
		else if (srcURI.startsWith("file:/"))
		{
			srcURI = srcURI.substring(6);
		}

		// The path gets a "////" prefix and is then resolved by File, which normalizes the slashes
		// in a way that depends on the platform.
		srcURI = "////" + srcURI;
		File file = new File(srcURI);
		return file.getAbsolutePath();
	}

	public static URI toURI(String uriString)
	{
		if (uriString == null || uriString.isEmpty())
		{
			return null;
		}
		try
		{
			URI uri = new URI(uriString);
			// Only on Windows are file URIs sent through File and back, which rewrites them in
			// File's form; on other systems the parsed URI is returned as it is.
			if (Platform.OS_WIN32.equals(Platform.getOS()))
			{
				if (URIUtil.isFileURI(uri))
					return URIUtil.toFile(uri).toURI();
			}
			return uri;
		}
		catch (URISyntaxException e)
		{
			return null;
		}
	}

	public static String getSourceURI(IDocument doc)
	{
		// Only CDocument carries a source URI; any other IDocument yields null.
		if (doc instanceof CDocument)
		{
			return ((CDocument) doc).getUri();
		}
		return null;
	}

	public static String getWhiteSpaceBeforeTag(SimpleNode node, String whiteSpaceAtLineStart)
	{
		if (node instanceof ITag)
		{
			Token startToken = node.getStartToken();
			if (startToken != null)
			{
				// The token's column is 1-based, so column 9 gives offset 8.
				int offsetFromLineStart = startToken.getActualLineBeginColumn() - 1;
				if (whiteSpaceAtLineStart != null)
				{
					// With a line-start prefix of two tabs, offset 8 becomes 6 and the result is
					// the two tabs followed by getWhiteSpace(6).
					offsetFromLineStart =  offsetFromLineStart -  whiteSpaceAtLineStart.length();
					return whiteSpaceAtLineStart + getWhiteSpace(offsetFromLineStart);
				}
				else
				{
					return getWhiteSpace(offsetFromLineStart);	
				}
			}
		}
		return "";
	}

	private static String getWhiteSpace(int offsetFromLineStart)
	{
		StringBuffer whiteSpace = new StringBuffer();
		// The loop starts at 1, so n gives n-1 spaces: 6 yields five spaces, and 1 or less yields
		// "".
		for (int i = 1; i < offsetFromLineStart; i++)
		{
			whiteSpace.append(" ");
		}
		return whiteSpace.toString();
	}
	
	public static IDocument createDocument(Object fileOrPath) throws IOException, URISyntaxException
	{
		try
		{
			
			Resource file = null;
			String filePath;
			// Anything other than a Resource is cast to String, so any other argument type throws
			// ClassCastException.
			if (fileOrPath instanceof Resource)
			{
				// A Resource supplies its root URI as the document path, while a string argument
				// is used as given.
				filePath = ((Resource) fileOrPath).getRootURI();
				file = (Resource) fileOrPath;
			}
			else
			{
				file = new Resource((String) fileOrPath);
				filePath = (String) fileOrPath;
			}
			// A file that does not exist returns null instead of throwing.
			if (!file.exists())
			{
				return null;
			}
			StringBuffer fileData = new StringBuffer(1000);
			FileInputStream fileInStream = new FileInputStream(file);
			Reader bomReader = BOMUtil.createReader(fileInStream);
			BufferedReader reader = null;
			// When BOMUtil gives no reader, the file is read again through a FileReader, which
			// uses the platform default charset.
			if(bomReader != null){
				reader = new BufferedReader(bomReader);
			}else{
				reader = new BufferedReader(new FileReader(file));
			}
			
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1)
			{
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
			}
			reader.close();

			
			return new CDocument(filePath, fileData.toString());
		}
		catch (Exception e)
		{
			throw e;
		}
	}


	public static String getScriptContentFromPath(String resolvedPath){
		String result =  null;
		// A null path yields null; anything else goes to readFile.
		if(resolvedPath != null){
			result = readFile(resolvedPath);
		}
		return result;
	}
	
	public static String readFile(String filePath)
	{
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		
		try
		{
			reader = new BufferedReader(new FileReader(filePath));
			String line = null;
			while((line = reader.readLine()) != null )
			{
				// Each line ends with "\n" whatever its original ending, including the last line.
				sb.append(line).append("\n");
			}
		}
		catch(IOException e)
		{
		}
		finally
		{
			if(reader != null)
			{
				try{reader.close();}catch(Exception e){}
			}
		}	
		
		return sb.toString();
	}

	
	public static String resolveToRelativeFilePath(String fullFilePath, String editorFilePath)
	{
		if(editorFilePath == null)
		{
			return fullFilePath;
		}
		// Both paths must contain File.separatorChar, or substring(0, -1) throws.
		String folder1 = fullFilePath.substring(0, 
			fullFilePath.lastIndexOf(File.separatorChar));
		
		String folder2 = editorFilePath.substring(0, 
			editorFilePath.lastIndexOf(File.separatorChar));

		if(folder1.equals(folder2))
		{
			// Same folder, so only the file name is returned.
			return fullFilePath.substring(fullFilePath.lastIndexOf(File.separatorChar) + 1);
		}
		// 1) folder2 is subfolder of folder1.
		if(folder2.startsWith(folder1 + File.separatorChar))
		{
			// For full /a/x.cfm and editor /a/b/c/e.cfm, tmpStr is /b/c, which holds two
			// separators, so the result is ../../x.cfm.
			String tmpStr = folder2.substring(folder1.length());
			int numfolders = 0;
			//count the number of "/" in tmpStr
			for(int i=0;i < tmpStr.length(); ++i)
			{
				if(tmpStr.charAt(i) == File.separatorChar)
				{
					numfolders++;
				}
			}
			StringBuffer relativePath = new StringBuffer();
			for(int i=0;i < numfolders; ++i)
			{
				relativePath.append(".." + File.separatorChar);
			}
			relativePath.append(fullFilePath.substring(fullFilePath.lastIndexOf(File.separatorChar) + 1));
			return relativePath.toString();
		}
		//2) folder1 is subfolder of folder2
		if(folder1.startsWith(folder2 + File.separatorChar))
		{
			// For full /a/b/c/x.cfm and editor /a/e.cfm, this takes b/c and then appends /x.cfm.
			String relativePath = folder1.substring(folder2.length() + 1);
			relativePath = relativePath + File.separatorChar + 
				fullFilePath.substring(fullFilePath.lastIndexOf(File.separatorChar) + 1);
			return relativePath;
		}
		//3) folder1 and folder2 share only a common parent path.
		int minLen = folder1.length() > folder2.length() ? folder2.length() :
			folder1.length();
		int lastSeperatorMatchPos = -1;
		for(int i=0;i < minLen; ++i)
		{
			char ch = folder1.charAt(i);
			if(ch != folder2.charAt(i))
			{
				break;
			}
			if(ch == File.separatorChar)
			{
				lastSeperatorMatchPos = i;
			}
		}
		// Position 0 is excluded, so paths that share only the root separator, or nothing at all,
		// fall through to the absolute path.
		if(lastSeperatorMatchPos > 0)
		{
			// For folders /a/b and /a/c the last shared separator is at 2, and tmpStr /c gives one
			// "..". The suffix /b/x.cfm begins with a separator, so the result is ../b/x.cfm.
			String tmpStr = folder2.substring(lastSeperatorMatchPos);
			int numfolders = 0;
			//count the number of "/" in tmpStr
			for(int i=0;i < tmpStr.length(); ++i)
			{
				if(tmpStr.charAt(i) == File.separatorChar)
				{
					numfolders++;
				}
			}
			StringBuffer relativePath = new StringBuffer();
			for(int i=0;i < numfolders; ++i)
			{
				if(i>0)
				{
					relativePath.append(File.separatorChar);
				}
				relativePath.append("..");
			}
			relativePath.append(fullFilePath.substring(lastSeperatorMatchPos));
			return relativePath.toString();
		}
		return fullFilePath;
	}
	
	public static String fileSystemPath(String path)
	{
		String result;
		
		if (File.separatorChar == '/')
		{
			result = path.replace('\\', '/');
		}
		else
		{
			result = path.replace('/', '\\');
		}
		
		return result;
	}
	
	public static String resolveIncludedFilePath(String parentTemplatePath, String includedPath)
	{
		if (parentTemplatePath == null || includedPath == null)
		{
			return null;
		}

		includedPath = fileSystemPath(includedPath);
		parentTemplatePath = fileSystemPath(parentTemplatePath);

		String fullIncludedPath = null;
		// A leading separator means the path is relative to the current editor's project; without
		// a project or its path, the result is null.
		if (includedPath.length() != 0 && includedPath.charAt(0) == File.separatorChar)
		{
			Project project = CFMLEditorContext.getCurrentEditor().getProject();
			if (project == null)
				return null;
			String projectPath = null;
			try{
				projectPath = project.getAbsolutePath();
			}catch(Exception ex){
				
			}
			if (projectPath == null)
				return null;
			fullIncludedPath = projectPath + File.separatorChar + includedPath;
		}
		else
		{
			int slash = parentTemplatePath.lastIndexOf(File.separatorChar);
			// Otherwise the path is resolved against the parent template's folder: /p/t/a.cfm with
			// ../inc/b.cfm becomes /p/t/../inc/b.cfm, which canonicalizes to /p/inc/b.cfm. A
			// parent with no separator gives slash -1, so the included path is used alone.
			fullIncludedPath = parentTemplatePath.substring(0, slash + 1) + includedPath;
		}
		if (fullIncludedPath != null)
		{
			File aFile = Resource.toResource(fullIncludedPath);
			try{
				return aFile.getCanonicalPath();
			}
			catch(Exception ex){
			}
		}
		return null;

	}

	public static String getPrefixAtOffset(IDocument doc, int offset, char [] delimiters)
	{
		StringBuilder sb = new StringBuilder();
		int currOffset = offset-1;
		// binarySearch needs a sorted array, so the caller's delimiters array is sorted in place.
		Arrays.sort(delimiters);
		while(currOffset >= 0)
		{
			try
			{
				// Walks backward from offset-1 and stops at a delimiter or at the document start:
				// "foo.bar" at offset 7 with '.' gives "bar", and offset 0 gives "".
				char ch = doc.getChar(currOffset--);
				if(Arrays.binarySearch(delimiters, ch) < 0)
				{
					sb.insert(0, ch);
				}
				else
				{
					break;
				}
			}
			catch (BadLocationException e)
			{
				// An offset past the end of the document raises BadLocationException, which
				// returns null.
				return null;
			}
		}
		return sb.toString();
	}

}
