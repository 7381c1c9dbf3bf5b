/*
 * Proposes values for the CSS property whose value is being typed. A non-null result from the base
 * class is returned as is. Otherwise the property name is found by scanning back to a colon, and
 * the value prefix is taken with the colon as an extra delimiter. The dictionary values for that
 * property are then filtered by that prefix and turned into proposals that keep their value type,
 * which sets their icon.
 */
package com.adobe.editor.css.codeassist;

import com.adobe.editor.css.CSSDictionaryManager;
import com.adobe.ide.coldfusion.dictionary.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CSSPropertyValueContentAssistProcessor extends CSSContentAssistProcessor {

	private static char[] delimsForPropertyValues = Arrays.copyOf(prefixDelimiters, prefixDelimiters.length+1);
	static {
		delimsForPropertyValues[delimsForPropertyValues.length - 1] = ':';
	}
	
	@Override
	public ICompletionProposal[] computeCompletionProposals(IDocument doc, int offset) {
		ICompletionProposal[] parentResult = super.computeCompletionProposals(doc, offset);
		if (parentResult != null) {
			return parentResult;
		}
		
		// Starts one character before the caret, at the last typed character.
		String propertyName = getPropertyName(doc, offset - 1);
		if (propertyName == null) {
			return null;
		}

		String prefix = getPrefixAtOffset(doc, offset, delimsForPropertyValues);
		return getPropertyValues(propertyName, prefix, offset);
	}

	private static final int MAX_CHARS_TO_SEARCH_FOR_NAME = 200;

	/**
	 * Skips any possible prefix whitespaces
	 * @param doc
	 * @param iStartOffset
	 * @return
	 */
	private String getPropertyName(IDocument doc, int iStartOffset) {
		
		try {
			int currOffset = iStartOffset;
			int count = 0;
			
			// search for ":" going backwards, starting from iStartOffset
			while(currOffset >= 0 && count < MAX_CHARS_TO_SEARCH_FOR_NAME) {
				char ch = doc.getChar(currOffset--);
				if( ch == ':' ) {
					//past the prefix-part. Check to see if property name encountered right before this
					break;
				}
			}
			
			// The name ends just before the colon, so currOffset+1 is handed to the prefix scan
			// after whitespace is skipped. Any exception from the document falls through to null.
			if( currOffset > 0 ) {
				currOffset = skipPrefixWhiteSpaces(doc, currOffset);
				String propertyName = getPrefixAtOffset(doc,
								currOffset+1,
								prefixDelimiters);
				if( propertyName != null ) {
					return propertyName.trim();
				}
			}
		} catch(Exception e) {
			// ignore
		}

		return null;
	}

	/**
	 * Returns a value list for a given property
	 * @param propertyName
	 * @param valPrefix
	 * @param offset 
	 * @return
	 */
	private ICompletionProposal[] getPropertyValues(String propertyName, String valPrefix, int offset) {
		List<Value> values = CSSDictionaryManager.getInstance().getCSSParameterValues(propertyName);
		if (values == null || values.size() == 0) {
			return null;
		}

		// Sorting is case-sensitive by value text, while the prefix filter below ignores case:
		// prefix "Bl" becomes "bl" and still matches "block".
		Collections.sort(values, new Comparator<Value>() {
			@Override
			public int compare(Value o1, Value o2) {
				return o1.getValue().compareTo(o2.getValue());
			}
		});
		
		ArrayList<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
		if( valPrefix != null ) {
			valPrefix = valPrefix.toLowerCase();
		}
		
		for (Value value : values) {
			boolean add = true;
			
			if (valPrefix != null) {
				if (!value.getValue().toLowerCase().startsWith(valPrefix)) {
					add = false;
				}
			}
			
			if (add) {
				// The lowercased prefix is stored, so its length sets the cursor shift.
				CSSCompletionProposalInfo info = new CSSCompletionProposalInfo(value.getValue(), CSSCompletionProposal.TYPE_PROPERTY_VALUE, offset, valPrefix, null);
				info.setValueType(value.getType());
				CSSCompletionProposal prop = new CSSCompletionProposal(info);
				prop.setCaProcessor(this);
				result.add(prop);
			}
		}
		
		return result.toArray(new ICompletionProposal[] {});
	}
}
