package com.adobe.coldfusion.ls.semantictokens;

import java.util.List;

/**
 * The encoded tokens of a document or range, sent to the client as {"data":[...]}.
 */
public class SemanticTokens {

	/**
	 * Five integers per token, each relative to the previous token, as the protocol defines.
	 */
	private List<Integer> data;

	public SemanticTokens(List<Integer> data) {
		this.data = data;
	}

	public List<Integer> getData() {
		return data;
	}

	public void setData(List<Integer> data) {
		this.data = data;
	}
}
