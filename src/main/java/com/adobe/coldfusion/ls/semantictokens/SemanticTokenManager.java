/*
 * Builds one shared semantic-token legend whose type names are every TokenType constant's toString
 * in declaration order, plus three fixed modifier names, so a type's legend index equals its
 * ordinal.
 */
package com.adobe.coldfusion.ls.semantictokens;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class SemanticTokenManager {

    private SemanticTokensLegend legend;
    private List<TokenType> tokenTypes = Arrays.asList(TokenType.values());

    public List<TokenType> getTokenTypes() {
        return tokenTypes;
    }
    private SemanticTokenManager() {
        List<String> modifiers = Arrays.asList("static", "final", "abstract");
        List<String> types = tokenTypes.stream().map(TokenType::toString).collect(Collectors.toList());
        legend = new SemanticTokensLegend(types, modifiers);
    }

    /**
     * The holder defers building the instance until getInstance first runs; JVM class
     * initialization builds it once.
     */
    private static class SingletonHelper {
		private static final SemanticTokenManager INSTANCE = new SemanticTokenManager();
	}

	public static SemanticTokenManager getInstance() {
		return SingletonHelper.INSTANCE;
    }
    
    public SemanticTokensLegend getLegend() {
        return legend;
    }
}
