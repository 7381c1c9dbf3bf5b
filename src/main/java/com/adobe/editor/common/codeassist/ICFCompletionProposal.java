package com.adobe.editor.common.codeassist;

import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.TextEdit;

/**
 * Completion proposal backed by language server protocol data: kind, text edits and a follow-up
 * command.
 */
public interface ICFCompletionProposal extends ICompletionProposal {
	
	/**
	 * The text to display in the completion proposals list.
	 */
	@Override
	public String getDisplayString();

	/**
	 * String that is inserted, as distinct from the display string.
	 */
	public String getProposalString();

	/**
	 * Text used to filter the proposal against what has been typed.
	 */
	public String getFilteredText();

	/**
	 * The kind of this completion item.
	 */
	public CompletionItemKind getCompletionItemKind();

	@Override
	public String getAdditionalProposalInfo();

	/**
	 * An optional array of additional [text edits](#TextEdit) that are applied
	 * when selecting this completion. Edits must not overlap (including the same
	 * insert position) with the main [edit](#CompletionItem.textEdit) nor with
	 * themselves.
	 *
	 * Additional text edits should be used to change text unrelated to the
	 * current cursor position (for example adding an import statement at the top
	 * of the file if the completion item will insert an unqualified type).
	 */
	public List<TextEdit> getAdditionalTextEdit();

	/**
	 * An optional command that is executed *after* inserting this
	 * completion. *Note* that additional modifications to the current document
	 * should be described with the additionalTextEdits-property.
	 */
	public Command getCommand();

	/**
	 * An edit which is applied to a document when selecting this completion.
	 * When an edit is provided the insert text is ignored.
	 */
	public TextEdit getTextEdit();
}
