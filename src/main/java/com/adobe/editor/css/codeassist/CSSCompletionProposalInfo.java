package com.adobe.editor.css.codeassist;

public class CSSCompletionProposalInfo implements Comparable<CSSCompletionProposalInfo> {

	/** User visible string */
	private String displayStr;

	/** Actual string to be inserted on successful selection. */
	private String insertStr;

	/** Prefix which was given by user for seeking code assist */
	private String prefix;
	
	/** The value appended to the inserted string */
	private String appendStrOnInsertion;

	/** Indicating the place where code assist was sought */
	private int offset;

	/** One of the proposal types */
	private int type;

	/** Any extra data that can be set against it. It is upto the creator of the proposal to manage the type of data. */
	private Object data;
	
	/** Shift in cursor on successful insetion (measured relative to the offset at code assist invoke time) */
	private int shiftOfset = 0;
	
	/** Type of the value. Valid only in a case where the proposal represents a value. */
	private String valueType = null;

	public CSSCompletionProposalInfo() {

	}

	/**
	 * The prefix is set before anything else reads shiftOfset, so the cursor shift equals the
	 * prefix length, e.g. prefix "bac" gives 3.
	 */
	public CSSCompletionProposalInfo(String dispStr, int propType, int caretOffset, String prefix, String appendStr) {
		setDisplayStr(dispStr);
		setType(propType);
		setPrefix(prefix);
		setOffset(caretOffset);
		setAppendStrOnInsertion(appendStr);
	}

	public final String getDisplayStr() {
		return displayStr;
	}

	/**
	 * The first display string also becomes the insert string unless an insert string was already
	 * set; later calls do not overwrite it.
	 */
	public final void setDisplayStr(String displayStr) {
		this.displayStr = displayStr;
		
		if( insertStr == null  ) {
			insertStr = displayStr;
		}
	}

	public final String getInsertStr() {
		return insertStr;
	}

	public final void setInsertStr(String insertStr) {
		this.insertStr = insertStr;
	}

	public final String getPrefix() {
		return prefix;
	}

	/**
	 * A null prefix leaves shiftOfset unchanged, at 0 for a fresh object.
	 */
	public final void setPrefix(String prefix) {
		this.prefix = prefix;
		if (prefix != null) {
			shiftOfset = prefix.length();
		}
	}

	public final int getOffset() {
		return offset;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final Object getData() {
		return data;
	}

	public final void setData(Object data) {
		this.data = data;
	}

	public final int getShiftOfset() {
		return shiftOfset;
	}

	public final void setShiftOfset(int shiftOfset) {
		this.shiftOfset = shiftOfset;
	}	

	/**
	 * Orders by display string; an entry with a null display string always sorts as smaller, and a
	 * null on the other side throws.
	 */
	@Override
	public int compareTo(CSSCompletionProposalInfo o) {
		if (displayStr != null) {
			return displayStr.compareTo(o.getDisplayStr());
		}
		return -1;
	}

	public final String getValueType() {
		return valueType;
	}

	public final void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public final String getAppendStrOnInsertion() {
		return appendStrOnInsertion;
	}

	public final void setAppendStrOnInsertion(String appendStr) {
		this.appendStrOnInsertion = appendStr;
	}

	
}
