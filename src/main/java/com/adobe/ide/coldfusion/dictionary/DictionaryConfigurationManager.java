/*
 * Parses an XML dictionary configuration from a URL and builds syntax dictionaries from the
 * grammar files it lists. loadConfiguration parses the document and then runs initDictionaries,
 * which publishes dictionaries into a live map keyed by dictionary id through a cache keyed by
 * version key. Most other methods read the parsed document, so they expect loadConfiguration to
 * have run first. Each child of a version element names a grammar file in its location attribute,
 * and version keys with no element fall back to DictionaryManager's user-defined dictionaries.
 */
package com.adobe.ide.coldfusion.dictionary;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads a dictionary configuration file and the syntax dictionaries declared
 * in it. Each version node lists its grammar files through the
 * &quot;location&quot; attribute; the version entries of a dictionary carry
 * &quot;key&quot; and &quot;label&quot; attributes.
 */
public class DictionaryConfigurationManager {

	private URL configUrl = null;
	private Document dictionaryConfig = null;
	/**
	 * Live dictionaries by dictionary id, filled by loadDictionaryFromCache and read by
	 * getDictionary.
	 */
	private Map dictionaries = new HashMap<>();
	/**
	 * Dictionaries by version key, filled through addDictionaryToCache.
	 */
	private Map dictionariesCache = new HashMap<>();

	/**
	 * Memo shared by getHTMLDictionary, getCSSDictionary and getDictionaryByVersionAlt, keyed by
	 * version key.
	 */
	private Map dictionaryVersionCache = new HashMap<>();
	private static final String htmlDictionaryVersionKey = "HTML5";
	private static final String cssDictionaryVersionKey = "CSS3";

	public DictionaryConfigurationManager(URL url) {
		configUrl = url;
	}

	public void loadConfiguration() {
		InputStream is = null;
		try {
			// Read the configuration file and init all the available
			// dictionaries
			// Initialize the document builder factory.
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Comments are skipped and CDATA sections are merged into the surrounding text.
			docBuilderFactory.setIgnoringComments(true);
			docBuilderFactory.setIgnoringElementContentWhitespace(true);
			docBuilderFactory.setCoalescing(true);
			// Create the document builder.
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			is = configUrl.openStream();
			dictionaryConfig = docBuilder.parse(is);
			// Runs after the parse because it reads version elements from dictionaryConfig.
			initDictionaries();
		} catch (Exception e) {

		} finally {
			if (is != null)
				try {
					is.close();
				} catch (final IOException e) {
					CFLanguageServerGateway.logException(e);
				}
		}
	}

	/**
	 * Fails with IllegalArgumentException if no configuration was parsed; dictionaryName and
	 * versionkey are looked up as element IDs.
	 */
	public SyntaxDictionary getDictionaryByVersion(String dictionaryName, String versionkey) {
		if (dictionaryConfig == null)
			throw new IllegalArgumentException("Invalid Dictionary Config File" + configUrl);
		Node n = dictionaryConfig.getElementById(dictionaryName).getFirstChild();
		Node versionNode = dictionaryConfig.getElementById(versionkey);

		if (versionNode == null) {

			// An unknown version key is matched case-insensitively against the user-defined
			// dictionaries and may yield null.
			return DictionaryManager.getUserDefinedDictionary(versionkey);
		}

		versionNode.getParentNode().getAttributes().getNamedItem("id").getNodeValue();
		SyntaxDictionary dic = null;

		dic = new SQLSyntaxDictionary();

		// Every child of the version element must carry a location attribute, and all the named
		// files load into the one dictionary in document order.
		NodeList grammars = versionNode.getChildNodes();
		byte nlen = (byte) grammars.getLength();

		for (byte z = 0; z < nlen; z++) {
			n = grammars.item(z);
			String filename = n.getAttributes().getNamedItem("location").getNodeValue().trim();
			dic.loadDictionary(filename);

		}

		return dic;

	}

	/**
	 * One row per child of the named dictionary element, with the label at index 0 and the key at
	 * index 1; every child needs both attributes.
	 */
	public String[][] getConfiguredDictionaries(String dictionaryName) {

		NodeList cfmltypes = dictionaryConfig.getElementById(dictionaryName).getChildNodes();
		byte typeslen = (byte) cfmltypes.getLength();

		String[][] options = new String[typeslen][2];

		for (byte z = 0; z < typeslen; z++) {

			String key = cfmltypes.item(z).getAttributes().getNamedItem("key").getNodeValue();
			String label = cfmltypes.item(z).getAttributes().getNamedItem("label").getNodeValue();
			options[z][0] = label;
			options[z][1] = key;

		}

		return options;
	}

	/**
	 * Same as the two-argument form for the CF dictionary, but without the check for a parsed
	 * configuration.
	 */
	public SyntaxDictionary getDictionaryByVersion(String versionkey) {
		Node n = dictionaryConfig.getElementById("CF_DICTIONARY").getFirstChild();
		Node versionNode = dictionaryConfig.getElementById(versionkey);

		if (versionNode == null) {

			return DictionaryManager.getUserDefinedDictionary(versionkey);
		}

		versionNode.getParentNode().getAttributes().getNamedItem("id").getNodeValue();
		SyntaxDictionary dic = null;

		dic = new SQLSyntaxDictionary();

		NodeList grammars = versionNode.getChildNodes();
		byte nlen = (byte) grammars.getLength();

		for (byte z = 0; z < nlen; z++) {
			n = grammars.item(z);
			String filename = n.getAttributes().getNamedItem("location").getNodeValue().trim();
			dic.loadDictionary(filename);

		}

		return dic;

	}

	/**
	 * The key of the first child of the named dictionary element.
	 */
	public String getFirstVersion(String forDictionary) {

		return dictionaryConfig.getElementById(forDictionary).getFirstChild().getAttributes().getNamedItem("key")
				.getNodeValue();
	}

	public SyntaxDictionary getHTMLDictionary() {

		// On the first call, parses the configuration again in a new manager, whose
		// loadConfiguration also runs its own initDictionaries. It then loads the HTML5 version of
		// the HTML dictionary and keeps it under that key.
		if (dictionaryVersionCache.containsKey(DictionaryConfigurationManager.htmlDictionaryVersionKey))
			return (SyntaxDictionary) dictionaryVersionCache.get(DictionaryConfigurationManager.htmlDictionaryVersionKey);
		else {
			SyntaxDictionary dic = null;

			this.getDictionaryConfigFileURL();

			DictionaryConfigurationManager dictConfigManager = new DictionaryConfigurationManager(
					configUrl);

			dictConfigManager.loadConfiguration();

			dic = dictConfigManager
					.getDictionaryByVersion(DictionaryManager.HTMLDIC, htmlDictionaryVersionKey);

			dictionaryVersionCache.put(DictionaryConfigurationManager.htmlDictionaryVersionKey, dic);

			return dic;
		}
	}
	
	/**
	 * Same memoization as getHTMLDictionary, for the CSS3 version of the CSS dictionary.
	 */
	public SyntaxDictionary getCSSDictionary() {

		if (dictionaryVersionCache.containsKey(DictionaryConfigurationManager.cssDictionaryVersionKey))
			return (SyntaxDictionary) dictionaryVersionCache.get(DictionaryConfigurationManager.cssDictionaryVersionKey);
		else {
			SyntaxDictionary dic = null;

			this.getDictionaryConfigFileURL();

			DictionaryConfigurationManager dictConfigManager = new DictionaryConfigurationManager(
					configUrl);

			dictConfigManager.loadConfiguration();

			dic = dictConfigManager
					.getDictionaryByVersion(DictionaryManager.CSSDIC, cssDictionaryVersionKey);

			dictionaryVersionCache.put(DictionaryConfigurationManager.cssDictionaryVersionKey, dic);

			return dic;
		}
	}

	private URL getDictionaryConfigFileURL() {
		return configUrl;
	}

	/**
	 * Shares its memo with the HTML5 and CSS3 entries, so those two keys return the cached HTML or
	 * CSS dictionary. Other keys load from the CF dictionary in a fresh manager. A null result is
	 * memoized too, because containsKey is checked rather than the value.
	 */
	public SyntaxDictionary getDictionaryByVersionAlt(String versionkey) {

		if (dictionaryVersionCache.containsKey(versionkey))
			return (SyntaxDictionary) dictionaryVersionCache.get(versionkey);
		else {

			SyntaxDictionary dic = null;

			DictionaryConfigurationManager dictConfigManager = new DictionaryConfigurationManager(
					configUrl);

			dictConfigManager.loadConfiguration();

			dic = dictConfigManager.getDictionaryByVersion("CF_DICTIONARY", versionkey);

			dictionaryVersionCache.put(versionkey, dic);
			return (SyntaxDictionary) dictionaryVersionCache.get(versionkey);
		}
	}

	/**
	 * Publishes the dictionary cached under cachekey into the live map under livekey, replacing
	 * any entry there. On a cache miss with a non-empty key, it loads that version into the cache
	 * and calls itself again. The second call takes the second branch because the entry now
	 * exists. An uncached empty key leaves the live map unchanged.
	 */
	private synchronized void loadDictionaryFromCache(String cachekey, String livekey, boolean retry) {

		if (dictionariesCache.containsKey(cachekey) && dictionaries.containsKey(livekey)) {
			Object tdic = dictionariesCache.get(cachekey);
			dictionaries.put(livekey, tdic);
		} else if (dictionariesCache.containsKey(cachekey)) {
			dictionaries.put(livekey, dictionariesCache.get(cachekey));
		}

		else if ((!dictionariesCache.containsKey(cachekey)) && (cachekey != null) && (cachekey.length() > 0)) {
			loadDictionaryByVersion(cachekey);
			loadDictionaryFromCache(cachekey, livekey, true);
		} else if (cachekey != null || cachekey.length() > 0) {
			return;
		}

	}

	/**
	 * Caches the version under its own key without publishing it; loadDictionaryFromCache does the
	 * publishing.
	 */
	public void loadDictionaryByVersion(String versionkey) {

		SyntaxDictionary dic = getDictionaryByVersion(versionkey);
		addDictionaryToCache(versionkey, dic);
	}

	public void addDictionaryToCache(String key, SyntaxDictionary sd) {
		dictionariesCache.put(key, sd);

	}

	public synchronized void loadDictionaryFromCache(String cachekey, String livekey) {
		loadDictionaryFromCache(cachekey, livekey, false);
	}

	/**
	 * All three live ids read the same cache key, so they may end up sharing one dictionary
	 * object.
	 */
	public void initDictionaries() {
		String cfdictversion = "";

		loadDictionaryFromCache(cfdictversion, DictionaryManager.CFDIC);
		loadDictionaryFromCache(cfdictversion, DictionaryManager.HTMLDIC);

		loadDictionaryFromCache(cfdictversion, DictionaryManager.SQLDIC);
	}

	/**
	 * Null until loadDictionaryFromCache has published something under key.
	 */
	public SyntaxDictionary getDictionary(String key) {

		return (SyntaxDictionary) dictionaries.get(key);
	}

	/**
	 * Returns the live map itself, so changes made by a caller affect later getDictionary lookups.
	 */
	public Map getDictionaries() {
		return dictionaries;
	}





}
