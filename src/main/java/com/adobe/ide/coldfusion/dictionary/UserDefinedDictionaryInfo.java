package com.adobe.ide.coldfusion.dictionary;

import java.io.File;
import java.net.URL;

/**
 * Class to hold information about the path of a user defined dictionary along
 * with the dictionary object
 */
public class UserDefinedDictionaryInfo
{
	private String		dictionaryName	= null;
	private String		dictionaryPath	= null;
	private URL 		dictionaryUrl  	= null;
	private SyntaxDictionary	dict		= null;
	
	public UserDefinedDictionaryInfo(String dictName, String dictPath)
	{
		dictionaryName = dictName;
		dictionaryPath = dictPath;
	}
	
	/**
	 * Load the dictionary from the path specified during construction
	 * 
	 * @throws Exception
	 */
	public void loadDictionary() throws Exception
	{
		// Don't load dictionary that doesn't exist
		if (dictionaryPath == null)
			return;
		
		File file = new File(dictionaryPath);
		// Don't load dictionary that doesn't exist
		if ( !file.exists() )
			return;
		// Don't load dictionary that isn't a file
		if ( !file.isFile() )
			return;
		
		loadDictionary(file.toURL());
	}
	
	/**
	 * Load the dictionary from the specified URL
	 * 
	 * @param dictionaryFileUrl URL to load the dictionary from
	 * @throws Exception
	 */
	public void loadDictionary(URL dictionaryFileUrl) throws Exception
	{
	    // A new dictionary replaces the previous one before loading. A load that throws still
	    // leaves the new object in place.
	    dict = new CFSyntaxDictionary();
		// dictionaryUrl is assigned before loading, so it is set even when loading fails.
		dict.loadDictionary(dictionaryUrl = dictionaryFileUrl);
	}
	
	/**
	 * Get name of the dictionary to display to user
	 * 
	 * @return Human readable name of the dictionary
	 */
	public String getDictionaryName()
	{
		return dictionaryName;
	}

	/**
	 * Get path to the user defined dictionary file
	 * @return Path to the dictionary file
	 */
	public String getDictionaryPath()
	{
		return dictionaryPath;
	}
	
	public URL getDictionaryUrl()
	{
		// Null until a load from a URL has been attempted.
		return dictionaryUrl;
	}

	/**
	 * Get the SyntaxDictionary object which holds the dictionary. The dictionary
	 * is not loaded in the constructor and therefore the user must call
	 * loadDictionary() to load the dictionary successfully 
	 * @return User Defined Dictionary
	 */
	public SyntaxDictionary getDictionary() 
	{
		return dict;
	}
}
