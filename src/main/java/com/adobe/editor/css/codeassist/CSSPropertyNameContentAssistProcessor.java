/*
 * Proposes CSS property names from the dictionary that start with the text typed before the caret,
 * each inserted with a trailing colon.
 */
package com.adobe.editor.css.codeassist;

import com.adobe.editor.css.CSSDictionaryManager;
import com.adobe.ide.coldfusion.dictionary.Parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CSSPropertyNameContentAssistProcessor extends CSSContentAssistProcessor {

	/**
	 * Copy of the shared delimiters with one extra slot, filled with a semicolon in the static
	 * block below.
	 */
	private static char[] delims = Arrays.copyOf(prefixDelimiters, prefixDelimiters.length+1);
	static {
		delims[delims.length - 1] = ';';
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(IDocument doc, int offset) {
		String prefix = getPrefixAtOffset(doc, offset, delims);
		List<String> selectors = getProperties(prefix);
				
		// A null name list from getProperties becomes a null proposal array. The prefix length
		// becomes each proposal's cursor shift.
		return createCompletionProposals(selectors, CSSCompletionProposal.TYPE_PROPERTY_NAME, offset, prefix, ":");
	}

	/**
	 * Returns a list of CSS properties, specifically the properties which starts
	 * with given prefix.
	 * 
	 * @param paramPrefix
	 * @return
	 */
	private List<String> getProperties(String paramPrefix) {
		List<Parameter> params = CSSDictionaryManager.getInstance().getCSSParameters(paramPrefix);

		if (params == null || params.size() == 0) {
			return null;
		}

		List<String> propertyNames = new ArrayList<String>();
		for (Parameter prop : params) {
			propertyNames.add(prop.getName());
		}

		return propertyNames;
	}

}
