package com.adobe.ide.coldfusion.dictionary;

/**
 * The dictionary of a user-defined dictionary file; it reads the same format as SyntaxDictionary.
 */
public class CFSyntaxDictionary extends SyntaxDictionary
{
}
