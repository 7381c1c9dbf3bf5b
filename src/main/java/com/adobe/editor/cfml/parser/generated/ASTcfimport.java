/*
 * Represents an import tag. doImport evaluates the taglib, path and prefix attributes, records the
 * path with the parser, and normalises the prefix into the namespace that getNamespace returns.
 * TaglibLookupException carries the taglib whose lookup failed.
 */
package com.adobe.editor.cfml.parser.generated;

// <cfimport taglib=".." path=".." prefix="abc" />
public class ASTcfimport extends ASTcftag
{
	private String namespace;
	private String taglib;
	private String path;
	private String webservice;

	ASTcfimport(int id)
  {
    super(id);
  }

	private boolean checkLic = false;

	boolean shouldCheckLic()
	{ return checkLic; }

	void doImport() throws ParseException
	{
		ExprNode taglibNode = getAttrNode("TAGLIB"); //$NON-NLS-1$
		ExprNode pathNode = getAttrNode("PATH"); //$NON-NLS-1$
		ExprNode namespaceNode = getAttrNode("PREFIX"); //$NON-NLS-1$

		if(taglibNode != null)
			taglib = EvaluateEngine._String(taglibNode);

		if(pathNode != null)
		{
			path = EvaluateEngine._String(pathNode);

			if(path != null)
				parser.addImportedPath(path);
		}

		if(namespaceNode != null)
		{
			namespace = EvaluateEngine._String(namespaceNode);
			if(namespace == null)
				namespace = ""; //$NON-NLS-1$
			// A non-empty prefix gets a trailing colon unless it already ends in ":" or "_"; for
			// example, "abc" becomes "abc:", "abc_" stays unchanged, and a missing prefix yields
			// "".
			if(namespace.length() > 0 && !namespace.endsWith(":") && !namespace.endsWith("_")) //$NON-NLS-1$ //$NON-NLS-2$
				namespace+=":"; //$NON-NLS-1$
		}
		else
			namespace="";
	}




	/**
	 * This is thrown when no taglib is registered for a namespace.
	 */
	public static class TaglibLookupException extends ParseException //$JL-INTERNATIONALIZE$
	{
		public String taglib;

		/**
		 * The message comes from rootCause, so rootCause must not be null.
		 */
		public TaglibLookupException(String taglib, Throwable rootCause)
		{
			super(rootCause.getMessage());
			this.taglib = taglib;
		}

		public String getCauseString()
		{ return this.getMessage(); }
	}


	public String getNamespace() {
    return namespace;
  }
}
