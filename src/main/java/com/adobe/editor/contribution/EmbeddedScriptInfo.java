/*
 * Holds a script block's source text together with its start offset, line number, end offset and
 * source path. The three numbers are fixed at construction, while the source path and the
 * included-file flag can be changed afterward.
 */
package com.adobe.editor.contribution;

public class EmbeddedScriptInfo
{
	private String scriptSource;
	private int offset;
	private int lineNum;
	private int endOffset;
	private String sourcePath;
	/**
	 * The constructor does not set this flag, so it stays false until setInIncludedFile is called.
	 */
	private boolean inIncludedFile = false;
	
	public EmbeddedScriptInfo(String src, int offset, int lineNum, int endOffset, String sourcePath)
	{
		this.scriptSource = src;
		this.offset = offset;
		this.lineNum = lineNum;
		this.endOffset = endOffset;
		this.sourcePath = sourcePath;
	}

	public String getScriptSource()
	{
		return scriptSource;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getLineNum()
	{
		return lineNum;
	}
	
	public int getEndOffset()
	{
		return endOffset;
	}
	
	public String getSourcePath()
	{
		return sourcePath;
	}
	
	public void setSourcePath(String path)
	{
		this.sourcePath = path;
	}

	public boolean isInIncludedFile()
	{
		return inIncludedFile;
	}
	
	public void setInIncludedFile(boolean inIncludedFile)
	{
		this.inIncludedFile = inIncludedFile;
	}

	
	
}
