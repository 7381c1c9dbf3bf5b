package com.adobe.ide.coldfusion.dictionary;

/**
 * The dictionary built for every configured dictionary version (CFML, HTML and CSS alike); it
 * reads the same format as SyntaxDictionary.
 */
public class SQLSyntaxDictionary extends SyntaxDictionary
{
}
