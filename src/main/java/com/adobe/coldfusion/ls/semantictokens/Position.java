package com.adobe.coldfusion.ls.semantictokens;

/**
 * Where a token stands: a 1-based line, a 0-based column, its length and, where known, its text.
 */
public class Position {

	/**
	 * The line is 1-based but the column 0-based, so converting to an LSP position subtracts 1
	 * from the line only.
	 */
	private final int line;
	private final int column;
	private final int length;
	private final String string;

	/**
	 * Without text; getString then returns null.
	 */
	public Position(int line, int column, int length) {
		this(line, column, length, null);
	}

	public Position(int line, int column, int length, String string) {
		this.line = line;
		this.column = column;
		this.length = length;
		this.string = string;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public int getLength() {
		return length;
	}

	public String getString() {
		return string;
	}
}
