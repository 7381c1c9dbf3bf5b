/*
 * Interface that produces HTML completion proposals from the editor context, the typed prefix and
 * an integer mode.
 */
package com.adobe.editor.contribution;

import com.adobe.editor.cfml.codeassist.CFMLEditorContext;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IHTMLCodeAssistImplementor
{
	public ICompletionProposal [] processHTMLCodeAssist(CFMLEditorContext contexts, String typedPrefix, int 	switchMode);
}
