/*
 * Answers completion requests. It asks a new CFMLCompletionProcessor for proposals at the decoded
 * document URI and position, then converts each proposal into an LSP CompletionItem. Items keep
 * the processor's order through their sort text, and any failure is logged and yields an empty
 * list.
 */
package com.adobe.coldfusion.ls.handlers;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.adobe.editor.cfml.codeassist.CFMLCompletionProcessor;
import com.adobe.editor.common.codeassist.ICFCompletionProposal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class CompletionHandler extends BaseHandler {

	/**
	 * A new processor is created for each request, so no completion state carries over between
	 * calls.
	 */
	public static List<CompletionItem> getCompletionItems(CompletionParams params) {
		try {
			Position position = params.getPosition();
			TextDocumentIdentifier textDocument = params.getTextDocument();

			CFMLCompletionProcessor cfmlCompletionProcessor = new CFMLCompletionProcessor();

			ICompletionProposal[] proposals = cfmlCompletionProcessor
					.computeCompletionProposals(CFFileUtil.decodeURI(textDocument.getUri()), position);

			return getCompletionItems(proposals);

		} catch (Throwable e) {
			// This catch also covers a proposal that is not an ICFCompletionProposal, since the
			// cast in the conversion loop throws for it.
			CFLanguageServerGateway.logException("Operation 'text/completion' failed!", e);
		}
		return new ArrayList<>();
	}

	/**
	 * Converts the proposals to items, and returns an empty list for null. With 120 proposals the
	 * width is 3, so index 7 gets the sort text "007" and index 119 gets "119".
	 */
	private static ArrayList<CompletionItem> getCompletionItems(ICompletionProposal[] proposals) {
		ArrayList<CompletionItem> result = new ArrayList<>();
		if (proposals != null) {
			for (int i = 0; i < proposals.length; i++) {
				// Every proposal must implement ICFCompletionProposal, because the display,
				// insert, kind and edit data are read through that interface.
				ICFCompletionProposal p = (ICFCompletionProposal) proposals[i];
				CompletionItem completionItem = new CompletionItem();
				completionItem.setLabel(p.getDisplayString());
				completionItem.setInsertText(p.getProposalString());
				completionItem.setKind(p.getCompletionItemKind());
				completionItem.setDocumentation(p.getAdditionalProposalInfo());
				if (p.getAdditionalTextEdit() != null) {
					completionItem.setAdditionalTextEdits(p.getAdditionalTextEdit());
				}
				if (p.getTextEdit() != null) {
					// When the proposal carries a text edit, the item uses that edit and is marked
					// as a snippet, so the client expands its placeholders.
					completionItem.setTextEdit(Either.forLeft(p.getTextEdit()));
					completionItem.setInsertTextFormat(InsertTextFormat.Snippet);
				}
				if (p.getCommand() != null) {
					completionItem.setCommand(p.getCommand());
				}
				// The sort text is the proposal's index, which keeps the processor's order. It
				// is zero-padded to a common width so that it also sorts correctly as a string.
				completionItem.setSortText(String.format("%0" + String.valueOf(proposals.length).length() + "d", i));
				result.add(completionItem);
			}
		}
		return result;
	}

}
