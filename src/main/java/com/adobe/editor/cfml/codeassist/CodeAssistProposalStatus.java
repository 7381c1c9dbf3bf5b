package com.adobe.editor.cfml.codeassist;

import com.adobe.editor.cfml.parser.generated.SimpleNode;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Per-thread code-assist state kept by CodeAssistProposalsThreadLocal; it starts with no
 * proposals, a closed window, no node and index zero.
 */
class CodeAssistProposalStatus {
	
	ICompletionProposal[] proposals = null;
	
	boolean isProposalWindowActive = false;
	
	SimpleNode matchedNode = null;
	
	int paramIndex = 0;
}
