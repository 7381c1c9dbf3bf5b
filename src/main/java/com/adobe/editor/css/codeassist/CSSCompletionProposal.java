/*
 * Wraps one CSS code-assist suggestion built from a CSSCompletionProposalInfo and adds the icon
 * and the final insert text. It also stores the processor that created it, so callers can tell
 * property-name proposals from value proposals.
 */
package com.adobe.editor.css.codeassist;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.editor.common.codeassist.CFBCompletionProposal;

import org.eclipse.swt.graphics.Image;

public class CSSCompletionProposal extends CFBCompletionProposal {
	private CSSCompletionProposalInfo proposalInfo = null;
	private CSSContentAssistProcessor caProcessor = null;

	/**
	 * Type codes are numbered upward from the base class's TYPE_NEXT.
	 */
	public static final int TYPE_SELECTOR = CSSCompletionProposal.TYPE_NEXT + 1;
	public static final int TYPE_PROPERTY_NAME = CSSCompletionProposal.TYPE_NEXT + 2;
	public static final int TYPE_PROPERTY_VALUE = CSSCompletionProposal.TYPE_NEXT + 3;
	
	private static final String FILE_URL_VALUE_TYPE = "file_url";
	private static final String COLOR_VALUE_TYPE = "color";

	private static final Image propertyNameImage = CFLanguageServerGateway.getImage("icons/property.png");
	private static final Image propertyValueImage = CFLanguageServerGateway.getImage("icons/property_value.png");
	private static final Image colorImage = CFLanguageServerGateway.getImage("icons/color.png");
	private static final Image urlImage = CFLanguageServerGateway.getImage("icons/url.png");
	

	public CSSCompletionProposal(CSSCompletionProposalInfo info) {
		super(info.getDisplayStr(), info.getInsertStr(), info.getType(), info.getOffset(), info.getShiftOfset(), info.getData());
		proposalInfo = info;
	}

	public final CSSContentAssistProcessor getCaProcessor() {
		return caProcessor;
	}

	public final void setCaProcessor(CSSContentAssistProcessor caProcessor) {
		this.caProcessor = caProcessor;
	}

	@Override
	public Image getImage() {
		// The value type on the info takes precedence over the proposal type, so a color value
		// gets the color icon rather than the generic value icon. Selectors and any other types
		// get no image.
		if (proposalInfo != null) {
			if ( FILE_URL_VALUE_TYPE.equals(proposalInfo.getValueType()) ) {
				return urlImage;
			}
			else if ( COLOR_VALUE_TYPE.equals(proposalInfo.getValueType()) ) {
				return colorImage;
			}
		}

		if (type == TYPE_PROPERTY_NAME) {
			return propertyNameImage;
		} else if (type == TYPE_PROPERTY_VALUE) {
			return propertyValueImage;
		}

		return null;
	}
	
	public String getInsertString() {
		// Built from the insert text, then an optional trailing space, then any append string; a
		// property name "color" with append ":" and no space flag yields "color:".
		return insertStr + 
				(addSpaceAfterInsertion?" ":"") +
				(proposalInfo.getAppendStrOnInsertion() != null ? proposalInfo.getAppendStrOnInsertion() : "")
				;
	}
}
