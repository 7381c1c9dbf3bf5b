/*
 * Interface for plugging a language into the editor; the constants name the JS and CSS types. A
 * contributor supplies partition rules for the scanner and content types. It also provides
 * content-assist processors keyed by string, outline objects for a template range, an editor
 * features contributor built over script blocks, completion proposals at an offset, function
 * definition lookup and hyperlink detectors.
 */
package com.adobe.editor.contribution;

import com.adobe.editor.common.partition.scanner.CFBPartitionScanner;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.rules.IPredicateRule;

public interface ILanguageContributor
{
	public static final String JS_LANGUAGE_TYPE = "JS";
	public static final String CSS_LANGUAGE_TYPE = "CSS";


	public IPredicateRule[] getPartitionRules(CFBPartitionScanner partitionScanner);

	public String[] getContetTypes();

	public Map<String, IContentAssistProcessor> getContentAssistProcessors();

	public Object[] getOutlineObjects(String templatePath, int start, int length);

	public ICFBEditorFeaturesContributor getEditorContributor(List<EmbeddedScriptInfo> scripts);

	public String getLanguageType();
	
	public ICompletionProposal[] getCodeAssistProposals(final int offset, final String template);

	public CFBFunctionDefInfo getFunctionDefinition(String funcName);
	
	public List<IHyperlinkDetector> getHyperlinkDetectors();
}
