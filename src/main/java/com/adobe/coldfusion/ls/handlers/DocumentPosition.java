package com.adobe.coldfusion.ls.handlers;

/**
 * A 0-based line and character, as the client sends them in {"line":n,"character":n}.
 */
public class DocumentPosition {

	/**
	 * Both stay 0 unless the JSON reader sets them; the class has no setters.
	 */
	private int line;
	private int character;

	public int getLine() {
		return line;
	}

	public int getCharacter() {
		return character;
	}
}
