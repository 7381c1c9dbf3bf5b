/*
 * Shared base for the CSS processors. It turns suggestion strings or prepared infos into sorted
 * CSSCompletionProposal arrays and supplies the characters that end a typed prefix.
 */
package com.adobe.editor.css.codeassist;

import com.adobe.editor.common.codeassist.CFBContentAssistProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CSSContentAssistProcessor extends CFBContentAssistProcessor {

	/**
	 * These characters end a prefix when scanning back from the caret; subclasses copy this array
	 * and add one more.
	 */
	protected static char prefixDelimiters[] = {
				'\t', ' ', ',', '\n', '\r', '\'', '"', ';', '{'
			};

	protected ICompletionProposal[] createCompletionProposals(List<CSSCompletionProposalInfo> proposalsInfo) {

		// Sorts the caller's list in place by display string through
		// CSSCompletionProposalInfo.compareTo.
		Collections.sort(proposalsInfo);

		List<ICompletionProposal> resultList = new ArrayList<ICompletionProposal>();
		for (CSSCompletionProposalInfo info : proposalsInfo) {
			resultList.add(new CSSCompletionProposal(info));
		}

		return resultList.toArray(new ICompletionProposal[] {});
	}

	protected ICompletionProposal[] createCompletionProposals(List<String> proposals,
			int proposalType,
			int offset,
			String prefix) {
		// Passes this processor along, so each proposal records which processor created it.
		return createCompletionProposals(proposals, 
				proposalType, 
				offset, 
				prefix,
				null,
				this);
	}
	
	protected ICompletionProposal[] createCompletionProposals(List<String> proposals,
			int proposalType,
			int offset,
			String prefix,
			String appendStringOnInsertion) {
		return createCompletionProposals(proposals, 
				proposalType, 
				offset, 
				prefix,
				appendStringOnInsertion,
				this);
	}
	
	static ICompletionProposal[] createCompletionProposals(List<String> proposals,
			int proposalType,
			int offset,
			String prefix,
			String appendStringOnInsertion,
			CSSContentAssistProcessor processor) {
		// A null list yields null, while an empty list yields an empty array. The list is then
		// sorted in place, so callers see their own list reordered.
		if (proposals == null) {
			return null;
		}

		Collections.sort(proposals);

		List<ICompletionProposal> resultList = new ArrayList<ICompletionProposal>();
		for (String proposal : proposals) {
			CSSCompletionProposal prop = new CSSCompletionProposal(
					new CSSCompletionProposalInfo(proposal, proposalType, offset, prefix, appendStringOnInsertion));
			prop.setCaProcessor(processor);
			resultList.add(prop);
		}

		return resultList.toArray(new ICompletionProposal[] {});
	}
}
