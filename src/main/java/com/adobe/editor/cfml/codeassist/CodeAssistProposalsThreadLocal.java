/*
 * Gives each thread its own CodeAssistProposalStatus through one shared static instance. Values
 * set on one thread are seen only by that same thread. The first access on a thread creates a
 * fresh status through initialValue, so the status itself is never null. Until something is set,
 * the getters return null proposals, false, a null node and 0. The setters change that status in
 * place, and nothing clears it, so values stay on the thread until they are overwritten.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.editor.cfml.parser.generated.SimpleNode;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CodeAssistProposalsThreadLocal extends ThreadLocal<CodeAssistProposalStatus> {
	
	public final static CodeAssistProposalsThreadLocal codeAssistThreadLocal = new CodeAssistProposalsThreadLocal();
	
	/**
	 * Called by ThreadLocal on a thread's first get.
	 */
	@Override
	protected CodeAssistProposalStatus initialValue() {
		return new CodeAssistProposalStatus();
	}
	
	public static ICompletionProposal[] getCodeAssistProposals() {
		CodeAssistProposalStatus status = codeAssistThreadLocal.get();
		return status.proposals;
	}
	
	public static void setCodeAssistProposals(ICompletionProposal[] proposals) {
		CodeAssistProposalStatus status = codeAssistThreadLocal.get();
		status.proposals = proposals;
	}
	
	public static boolean isProposalWindowActive() {
		CodeAssistProposalStatus status = codeAssistThreadLocal.get();
		return status.isProposalWindowActive;
	}

	public static void setProposalWindowActive(boolean isActive) {
		CodeAssistProposalStatus status = codeAssistThreadLocal.get();
		status.isProposalWindowActive = isActive;
	}
	
	public static void setMatchedNode(SimpleNode node) {
		CodeAssistProposalStatus status = codeAssistThreadLocal.get();
		status.matchedNode = node;
	}
	
	public static SimpleNode getMatchedNode() {
		CodeAssistProposalStatus status = codeAssistThreadLocal.get();
		return status.matchedNode;
	}
	
	public static void setParamIndex(int index) {
		CodeAssistProposalStatus status = codeAssistThreadLocal.get();
		status.paramIndex = index;
	}
	
	public static int getParamIndex() {
		CodeAssistProposalStatus status = codeAssistThreadLocal.get();
		return status.paramIndex;
	}
}
