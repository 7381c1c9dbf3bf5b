/*
 * Serves CSS property lookups for code assist from one dictionary loaded once, when the class
 * initializes. Callers go through getInstance. Each lookup scans the dictionary's global
 * attributes and matches names without regard to case. When the dictionary holds no attributes,
 * each lookup returns null rather than an empty list.
 */
package com.adobe.editor.css;

import com.adobe.ide.coldfusion.dictionary.DictionaryManager;
import com.adobe.ide.coldfusion.dictionary.Parameter;
import com.adobe.ide.coldfusion.dictionary.SyntaxDictionary;
import com.adobe.ide.coldfusion.dictionary.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CSSDictionaryManager {

	private SyntaxDictionary dict = null;
	/**
	 * Built eagerly during class initialization, so the constructor's dictionary load runs once,
	 * before getInstance first returns.
	 */
	private static CSSDictionaryManager instance = new CSSDictionaryManager();

	private CSSDictionaryManager() {
		dict = DictionaryManager.getCSSDictionary();
	}

	public static CSSDictionaryManager getInstance() {
		return instance;
	}

	public List<Value> getCSSParameterValues(String paramName) {
		Parameter param = getCSSParameter(paramName);
		if (param == null) {
			return null;
		}
		
		// The set is raw, so each element is cast to Value as it is copied into the typed list
		// below.
		Set values = param.getValues();
		if (values == null || values.size() == 0) {
			return null;
		}

		List<Value> result = new ArrayList<Value>();
		for (Object value : values) {
			result.add((Value)value);
		}

		return result;
	}

	/**
	 * Returns the parameter object corresponding to the given name.
	 * @param paramName
	 * @return
	 */
	public Parameter getCSSParameter(String paramName) {
		// Linear scan that returns the first name, in the set's iteration order, equal to
		// paramName ignoring case; for example "Color" finds "color".
		Set<Parameter> params = dict.getGlobalAttributes();
		if (params == null || params.size() == 0) {
			return null;
		}

		for (Parameter param : params) {
			if (param.getName().equalsIgnoreCase(paramName)) {
				return param;
			}
		}
		return null;
	}

	/**
	 * Returns a list of parameters whose names starts with given prefix all lowercase.
	 * If prefix is null, returns al parameters.
	 * @param paramPrefix
	 * @return
	 */
	public List<Parameter> getCSSParameters(String paramPrefix) {
		Set<Parameter> params = dict.getGlobalAttributes();
		if (params == null || params.size() == 0) {
			return null;
		}

		List<Parameter> result = new ArrayList<Parameter>();
		// The prefix is lowercased once and compared with each lowercased name, so "BaCk" matches
		// "background". With no match the result is an empty list, not null.
		String lPrefix = paramPrefix;
		if (paramPrefix != null) {
			lPrefix = lPrefix.toLowerCase();
		}

		for (Parameter param : params) {

			boolean bAdd = true;
			if (paramPrefix != null) {
				if (!param.getName().toLowerCase().startsWith(lPrefix)) {
					bAdd = false;
				}
			}

			if (bAdd) {
				result.add(param);
			}
		}

		return result;
	}

}
