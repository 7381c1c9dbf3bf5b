package com.adobe.editor.js.model;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class to manage dictionaries.
 * 
 */
public class JSDictionaryManager
{
	/**
	 * This will hold the entire symbol table for dictionary.<br>
	 */
	private JSSymbolTable	symTable	= null;

	/** Singleton object */
	private static JSDictionaryManager dictManager = new JSDictionaryManager();

	/**
	 * Populate the dictionary.
	 * 
	 * @param file
	 */
	private void loadSymbolsFromFile(File file)
	{
		try
		{
			String content = getFileContent(file);
			JSParserWrapper parser = new JSParserWrapper(content, false);
			// The symbol table is handed this manager, so the table can tell it is being built as
			// the dictionary table.
			symTable.buildSymbolTable(parser.getParserResultData(), this, null);
		}
		catch (Exception e)
		{
			// Any read or parse failure is only logged, so the dictionary stays partly filled and
			// no error reaches the caller.
			CFLanguageServerGateway.logException(e);
		}
	}

	/**
	 * Returns contents of a file
	 * 
	 * @param file
	 * @return
	 */
	private String getFileContent(File file)
	{
		FileReader fileReader = null;

		StringBuilder buf = new StringBuilder();
		try
		{
			fileReader = new FileReader(file);
			BufferedReader bufReader = new BufferedReader(fileReader);
			String line = null;

			// readLine drops line endings, so each line gets a "\n" back; a file with no final
			// newline gains one.
			while ((line = bufReader.readLine()) != null)
			{
				buf.append(line + "\n");
			}
			bufReader.close();
		}
		catch (Exception e)
		{
			CFLanguageServerGateway.logException(e);
		}
		finally
		{
			// The finally close covers the path where reading threw before bufReader.close() ran.
			if (fileReader != null)
			{
				try
				{
					fileReader.close();
				}
				catch (Exception e)
				{
					// do nothing
				}
			}
		}

		// If the read fails, whatever was read so far is returned, and an empty string if the file
		// could not be opened.
		return buf.toString();
	}

	/**
	 * Print all the symbols in the dictionary.
	 */
	public void printDictionary()
	{
		symTable.printSymbolTable();
	}

	/**
	 * Get a window symbols from the dictionary. Looks in 2 places to find - directly under window object, directly under
	 * "window" variable. TODO: Assumption here is - the window variable isn't locally overwritten. Handle this.
	 * 
	 * @param name
	 * @return
	 */
	public JSSymbol getSymbolFromWindow(String name)
	{
		JSSymbol sym = null;
		// Asking for "Window" itself skips the window lookups and returns null, so getSymbol then
		// falls back to the global table.
		if (!name.equals("Window"))
		{
			JSSymbolContainer jsContainer = (JSSymbolContainer) symTable.getGlobalSymbol("Window");

			if (jsContainer != null)
			{
				sym = jsContainer.getInstanceSymbol(name);
				if (sym != null)
					return sym;

				// check if window.window is defined
				sym = jsContainer.getInstanceSymbol("window");
				// The instanceof check also rejects null, so a plain "window" symbol that holds no
				// members is passed over.
				if (sym != null && sym instanceof JSSymbolContainer)
				{
					sym = ((JSSymbolContainer) sym).getInstanceSymbol(name);
					if (sym != null)
						return sym;
				}
			}

			// The lower-case global is tried whenever the "Window" container has no match,
			// including when that container is absent.
			jsContainer = (JSSymbolContainer) symTable.getGlobalSymbol("window"); // lower case version
			if (jsContainer != null)
			{
				sym = jsContainer.getInstanceSymbol(name);
				if (sym != null)
					return sym;
			}
		}
		return sym;
	}

	/**
	 * Get a symbol from JS model.
	 * 
	 * @param name
	 * @return
	 */
	public JSSymbol getSymbol(String name)
	{
		JSSymbol sym = getSymbolFromWindow(name);
		if (sym != null)
			return sym;
		return symTable.getGlobalSymbol(name);
	}

	/**
	 * Get all the global symbols for the given prefix.
	 * 
	 * @param prefix
	 * @return
	 */
	public Collection<? extends JSSymbol> getAllGlobalSymbols(String prefix)
	{
		// TODO: window its children and other regular symbols
		List<JSSymbol> result = new ArrayList<JSSymbol>();
		// handle window specially
		JSSymbolContainer jsContainer = (JSSymbolContainer) symTable.getSymbol("Window");
		// Window instance symbols go first, ahead of the global symbols; a name present in both
		// appears twice.
		if (jsContainer != null)
			result.addAll(jsContainer.getAllInstanceSymbols(prefix));

		result.addAll(symTable.getAllGlobalSymbols(prefix));
		return result;
	}

	/**
	 * Initialize dictionary manager
	 */
	public static void initDictionaryManager()
	{
		if (dictManager == null)
			dictManager = new JSDictionaryManager();
	}

	/**
	 * Return true if the input symboltable is the dictionary symbol table.
	 * 
	 * @param symTable
	 * @return
	 */
	boolean isDictionarySymbolTable(JSSymbolTable symTable)
	{
		// This compares references, so only this exact table instance matches, not an equal copy.
		return (symTable == this.symTable) ? true : false;
	}

	/**
	 * Get the dictionary manager. Currently always returns null.
	 */
	public static JSDictionaryManager getDictionaryManager()
	{
		return null;
	}
}
