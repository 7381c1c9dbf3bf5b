package com.adobe.coldfusion.ls.semantictokens;

import java.util.List;

/**
 * The token types and modifiers whose indexes the encoded tokens use.
 */
public class SemanticTokensLegend {

	/**
	 * A token's type number is its index in this list, so the order must not change once sent.
	 */
	private final List<String> tokenTypes;
	private final List<String> tokenModifiers;

	public SemanticTokensLegend(List<String> tokenTypes, List<String> tokenModifiers) {
		this.tokenTypes = tokenTypes;
		this.tokenModifiers = tokenModifiers;
	}
}
