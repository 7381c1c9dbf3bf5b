package com.adobe.ide.coldfusion.dictionary;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Implements a Dictionary Manager to load, retrieve and manage the various
 * dictionaries for the adobe IDE environment. <br/>
 * <br/>
 * The dictionaries defined in the configuration are identified by the
 * dictionary-id specified in the configuration. The default ones are defined as
 * CF_DICTIONARY, HTML_DICTIONARY, and SQL_DICTIONARY. <br/>
 * <br/>
 * <strong>Sample Dictionary Configuration</strong>
 * 
 * <pre>
 * 
 * &lt;configuration&gt;
 * &lt;dictionary id=&quot;CF_DICTIONARY&quot;&gt;
 * &lt;subdictionary label=&quot;ColdFusion 9&quot; key=&quot;CFMLv9&quot; default=&quot;true&quot;&gt;
 * &lt;vendor label=&quot;cfml&quot; location=&quot;dictionary/cfml/lang_model04.xml&quot; /&gt;
 * &lt;vendor label=&quot;adobe&quot; location=&quot;dictionary/cfml/cf9_rc.xml&quot; /&gt;
 * &lt;/subdictionary&gt;
 * &lt;subdictionary label=&quot;ColdFusion MX 7&quot; key=&quot;CFMLv7&quot;&gt;
 * &lt;vendor label=&quot;cfml&quot; location=&quot;dictionary/cfml/lang_model04.xml&quot; /&gt;
 * &lt;/subdictionary&gt;
 * &lt;/dictionary&gt;
 * &lt;dictionary id=&quot;HTML_DICTIONARY&quot;&gt;
 * &lt;subdictionary label=&quot;HTML4&quot; key=&quot;HTML4&quot; default=&quot;true&quot;&gt;
 * &lt;vendor label=&quot;HTML&quot; location=&quot;dictionary/html/html4.xml&quot; /&gt;
 * &lt;vendor label=&quot;Adobe&quot; location=&quot;dictionary/html/adobe.xml&quot; /&gt;
 * &lt;vendor label=&quot;Microsoft&quot; location=&quot;dictionary/html/microsoft.xml&quot; /&gt;
 * &lt;vendor label=&quot;W3C&quot; location=&quot;dictionary/html/w3c.xml&quot; /&gt;
 * &lt;vendor label=&quot;WAI&quot; location=&quot;dictionary/html/wai.xml&quot; /&gt;
 * &lt;/subdictionary&gt;
 * 
 * &lt;/dictionary&gt;
 * &lt;/configuration&gt;
 * </pre>
 *
 */
public class DictionaryManager {

	public static final String CFDIC = "CF_DICTIONARY";
	public static final String HTMLDIC = "HTML_DICTIONARY";
	public static final String JSDIC = "JS_DICTIONARY";
	public static final String SQLDIC = "SQL_DICTIONARY";
	public static final String HTDIC = "HT_DICTIONARY";
	public static final String CSSDIC = "CSS_DICTIONARY";


	/**
	 * Null until initDictionaries runs. Every method here except getConfiguredDictionaries
	 * dereferences it without a check.
	 */
	private static DictionaryConfigurationManager mainDictConfigManager = null;

	// Map of all User Defined (non-declared dictionaries) loaded from the
	// dictionary/custom folder of the global storage
	private static Map<String, UserDefinedDictionaryInfo> userDefinedDictionaries = new HashMap<>();

	private DictionaryManager() {

	}

	/*
	 * Load the contents of the dictionary config file and then initialize the
	 * applicable declared dictionaries.
	 */
	private static void loadMainDictionaryConfig() {
		// Construction and loading errors are logged here. Parse errors inside loadConfiguration
		// never reach this catch.
		URL dictionaryConfigURL = null;

		try {
			// Read the dictionary configuration file and init all the available
			// dictionaries
			mainDictConfigManager = new DictionaryConfigurationManager(getDictionaryConfigURL());
			mainDictConfigManager.loadConfiguration();
		} catch (Exception wderror) {
			CFLanguageServerGateway.logException("Error loading main Config Dictionary", wderror);
		}

	}

	/*
	 * Return the URL of the dictionary configuration file.
	 */
	private static URL getDictionaryConfigURL() {

		return CFLanguageServerGateway.getDictionaryConfigURL();

	}

	public static void initDictionaries() {

		loadMainDictionaryConfig();

	}

	public static void initUserDictionaries() {
		// The map is cleared first so that files removed from the folder no longer appear after a
		// reload.
		userDefinedDictionaries.clear();
		loadUserDefinedDictionaries();
	}

	/*
	 * Finds and Loads the user defined dictionaries available in the applicable
	 * folder.
	 */
	private static void loadUserDefinedDictionaries() {

		try {
			// User dictionaries are read from the "dictionary/custom" folder under the global
			// storage path. A missing folder leaves the map empty.
			Path p = Paths.get(CFLanguageServerGateway.getGlobalStoragePathUri(), "dictionary", "custom");
			File customDir = p.toFile();

			if (!customDir.exists() || !customDir.isDirectory())
				return;

			File[] files = customDir.listFiles();
			File file = null;
			String fileName = null;

			for (int i = 0; i < files.length; i++) {
				file = files[i];

				if (file.isFile()) {
					fileName = file.getName();

					// The extension check ignores case. The dictionary name is the file name minus
					// its last four characters, so "MyTags.XML" gives "MyTags".
					if (fileName.toLowerCase().endsWith(".xml")) {
						loadUserDefinedDictionary(file.getAbsolutePath(),
								fileName.substring(0, fileName.length() - 4));
					}
				}
			}

		} catch (Exception filerr) {
		}

	}

	public static void loadDictionaryByVersion(String versionkey) {

		mainDictConfigManager.loadDictionaryByVersion(versionkey);
	}

	public static SyntaxDictionary getDictionaryByVersionAlt(String versionkey) {
		return mainDictConfigManager.getDictionaryByVersionAlt(versionkey);
	}

	public static SyntaxDictionary getHTMLDictionary() {
		return mainDictConfigManager.getHTMLDictionary();
	}
	
	public static SyntaxDictionary getCSSDictionary() {
		return mainDictConfigManager.getCSSDictionary();
	}

	/**
	 * This method will return a configured built-in dictionary as referenced by
	 * the specific key.
	 * 
	 * @param key
	 *            Configured key of the built-in dictionary to load.
	 * @return A SyntaxDictionary object or null if not found.
	 */
	public static SyntaxDictionary getDictionary(String key) {
		return mainDictConfigManager.getDictionary(key);
	}

	/**
	 * This method will return the list of configured CF dictionaries defined in
	 * the main configuration file. Each array item is another array with the
	 * values 0-label and 1-key.
	 * 
	 * @return The configured dictionaries, or null if no configuration is loaded.
	 */
	public static String[][] getConfiguredDictionaries() {

		if (mainDictConfigManager == null)
			return null;

		return mainDictConfigManager.getConfiguredDictionaries(CFDIC);
	}

	/**
	 * Load a user defined dictionary contained in the specified file and
	 * identifiable by dictionaryName.
	 * 
	 * @param filePath
	 *            Path to dictionary xml file
	 * @param dictionaryName
	 *            Identifiable name for user defined dictionary.
	 */
	public static void loadUserDefinedDictionary(String filePath, String dictionaryName) {

		try {
			UserDefinedDictionaryInfo dictInfo = new UserDefinedDictionaryInfo(dictionaryName, filePath);
			dictInfo.loadDictionary();
			// Stored under a lower-cased name, so a later file whose name differs only in case
			// replaces this one. A dictionary whose load throws is not registered.
			userDefinedDictionaries.put(dictionaryName.toLowerCase(), dictInfo);
		} catch (Exception err) {

		}
	}

	public static Set<String> getUserDefinedDictionaryNames() {

		// Returns a new empty set rather than null when no user dictionaries exist.
		if (userDefinedDictionaries.size() == 0)
			return new HashSet<>(1);

		Set<String> names = new java.util.HashSet<>(userDefinedDictionaries.size());
		Iterator<UserDefinedDictionaryInfo> it = userDefinedDictionaries.values().iterator();

		while (it.hasNext()) {
			// Names keep the case they were loaded with, not the lower-cased map key.
			names.add(it.next().getDictionaryName());
		}

		return names;
	}

	public static SyntaxDictionary getUserDefinedDictionary(String userDictName) {
		// The lookup lower-cases the name to match the stored keys. A null name throws.
		UserDefinedDictionaryInfo dictInfo = userDefinedDictionaries
				.get(userDictName.toLowerCase());

		if (dictInfo == null)
			return null;

		return dictInfo.getDictionary();
	}

	/**
	 * Returns null, not an empty array, when no user dictionaries are loaded. Array order follows
	 * the HashMap and is not stable.
	 */
	public static SyntaxDictionary[] getUserDefinedDictionaries() {

		if (userDefinedDictionaries == null || userDefinedDictionaries.size() == 0)
			return null;

		SyntaxDictionary[] dictionaries = new SyntaxDictionary[userDefinedDictionaries.size()];

		int i = 0;
		Iterator<UserDefinedDictionaryInfo> it = userDefinedDictionaries.values().iterator();

		while (it.hasNext()) {
			dictionaries[i] = it.next().getDictionary();
			i++;
		}

		return dictionaries;
	}

}
