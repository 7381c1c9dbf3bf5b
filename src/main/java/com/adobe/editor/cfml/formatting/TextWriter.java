package com.adobe.editor.cfml.formatting;

/**
 * The formatter's output buffer. It keeps an indent level and writes indentation on demand.
 * Callers record its length as indexes and cut slices between them later, so the buffer only
 * grows, except through stepBack.
 */
public class TextWriter {

	private final StringBuilder buffer = new StringBuilder();
	private final String indentUnit;
	private int indentLevel;
	/**
	 * Defaults to the platform separator; getLineText and isPreviousLineBlank look for whatever
	 * delimiter is set here.
	 */
	private String lineDelimeter = System.getProperty("line.separator");

	/** Set once the selected part of the output starts (range formatting). */
	private boolean format;
	/** The level at which the selected part starts; its indentation is counted from there. */
	private int formatBaseLevel;
	/** The original column of the selection's parent, as spaces. */
	private String indentPrefix = "";

	/** indentSize is the width of one indent unit in columns; the unit itself is what is written. */
	public TextWriter(int level, String indentUnit, int indentSize) {
		this.indentLevel = level;
		this.indentUnit = indentUnit;
	}

	public void print(String text) {
		buffer.append(text);
	}

	public void println() {
		buffer.append(lineDelimeter);
	}

	/**
	 * Writes the indentation of the current level. Inside a selection with a prefix, the prefix
	 * stands for the levels above the selection's start.
	 */
	public void printIndent() {
		if (format && !indentPrefix.isEmpty()) {
			buffer.append(indentPrefix);
			// E.g. prefix "    ", unit "\t", level 5, base 3 gives the four spaces and two tabs;
			// max(0) keeps repeat from getting a negative count for levels below the base.
			buffer.append(indentUnit.repeat(Math.max(0, indentLevel - formatBaseLevel)));
		} else {
			buffer.append(indentUnit.repeat(indentLevel));
		}
	}

	/** Sets the indent level; negative levels, which inline nodes pass, leave it as it is. */
	public void adjustIndent(int level) {
		// Negative levels are ignored rather than stored, so printIndent never repeats a negative
		// count because of them.
		if (level >= 0) {
			indentLevel = level;
		}
	}

	public void increaseIndent() {
		indentLevel++;
	}

	public int getIndentLevel() {
		return indentLevel;
	}

	public int getCurrentIndentationLevel() {
		return indentLevel;
	}

	/** The text of the current line, with its indentation. */
	public String getLineText() {
		int lineStart = buffer.lastIndexOf(lineDelimeter);
		return lineStart < 0 ? buffer.toString() : buffer.substring(lineStart + lineDelimeter.length());
	}

	/** True when the line before the current one holds only whitespace, or there is none. */
	public boolean isPreviousLineBlank() {
		int currentLineStart = buffer.lastIndexOf(lineDelimeter);
		if (currentLineStart < 0) {
			return true;
		}
		// When the current line starts at 0, the search from -1 finds nothing and the previous
		// line reads as empty. Example with "\n": "a\n\nb" gives an empty previous line, so the
		// result is true.
		int previousLineStart = buffer.lastIndexOf(lineDelimeter, currentLineStart - 1);
		previousLineStart = previousLineStart < 0 ? 0 : previousLineStart + lineDelimeter.length();
		// The first test keeps substring from getting a reversed range.
		return previousLineStart > currentLineStart || buffer.substring(previousLineStart, currentLineStart).trim().isEmpty();
	}

	/** Deletes the last n characters. */
	public void stepBack(int n) {
		// Clamped at 0, so stepping back past the start empties the buffer instead of throwing;
		// indexes recorded beyond the new length no longer fall inside it.
		buffer.setLength(Math.max(0, buffer.length() - n));
	}

	public String getLineDelimeter() {
		return lineDelimeter;
	}

	public void setLineDelimeter(String lineDelimeter) {
		this.lineDelimeter = lineDelimeter;
	}

	public void setFormat(boolean format) {
		// The base is taken only when formatting turns on, so a repeated setFormat(true) keeps the
		// first base.
		if (format && !this.format) {
			formatBaseLevel = indentLevel;
		}
		this.format = format;
	}

	public void setIndentPrefix(String indentPrefix) {
		this.indentPrefix = indentPrefix == null ? "" : indentPrefix;
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
