/*
 * Holds one parser diagnostic with line, column, source line and message, ordered by position so
 * sorted diagnostics read top to bottom.
 */
package com.adobe.editor.common;

public class ParserError implements Comparable<ParserError> {
	public int lineNum;
	public int colNum;
	public String lineSrc;
	public String errMsg;

	/**
	 * Comparision order is line number, col number, error message.
	 */
	@Override
	public int compareTo(ParserError o) {
		if (o.lineNum != this.lineNum)
			return (this.lineNum < o.lineNum) ? -1 : 1;
		if (this.colNum != o.colNum)
			return (this.colNum < o.colNum) ? -1 : 1;
		// A null message sorts before any non-null one; lineSrc never affects order.
		if (this.errMsg != null)
			return (o.errMsg != null) ? this.errMsg.compareTo(o.errMsg) : 1;
		if (o.errMsg != null)
			return -1;
		return 0;
	}

}
