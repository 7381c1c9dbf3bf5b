/*
 * Subclass of CFMLParserBase whose token, token manager and node-stack overrides all return null,
 * giving a parser object that holds no tokens and builds no tree.
 */
package com.adobe.coldfusion.ls;

import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.parser.generated.CFMLParserTokenManager;
import com.adobe.editor.cfml.parser.generated.Node;
import com.adobe.editor.cfml.parser.generated.Token;

public class DummyCFMLParser extends CFMLParserBase {

	@Override
	public Token getToken(int lookahead) {
		return null;
	}

	@Override
	protected Node peekNode(int depth) {
		return null;
	}

	@Override
	protected Node popNode(boolean cherishStackState) {
		return null;
	}

	@Override
	protected CFMLParserTokenManager getTokenManager() {
		return null;
	}

}
