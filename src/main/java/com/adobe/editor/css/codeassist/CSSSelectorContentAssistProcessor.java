/*
 * Takes the prefix before the caret using the shared delimiters and passes the list from
 * getSelectors to the base class as selector-type proposals.
 */
package com.adobe.editor.css.codeassist;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CSSSelectorContentAssistProcessor extends CSSContentAssistProcessor {

	@Override
	public ICompletionProposal[] computeCompletionProposals(IDocument doc, int offset) {
		String prefix = getPrefixAtOffset(doc, offset, prefixDelimiters);
		List<String> selectors = getSelectors(prefix);
		return createCompletionProposals(selectors, CSSCompletionProposal.TYPE_SELECTOR, offset, prefix);
	}

	private List<String> getSelectors(String prefix) {
		return null;
	}
}
