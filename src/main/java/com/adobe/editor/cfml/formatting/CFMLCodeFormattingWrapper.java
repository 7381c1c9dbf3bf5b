/*
 * Facade that runs the CFML formatter over a whole code string, using the options held here. When
 * formatting throws, it logs through the language server gateway.
 */
package com.adobe.editor.cfml.formatting;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.preferences.CFMLCodeFormattingOptions;

import java.util.Map;

public class CFMLCodeFormattingWrapper {
	private CFMLCodeFormattingOptions formattingOptions;

	private boolean calledFromPreferences;

	public String createNestedMark() {
		return null;
	}

	public boolean handlesNested() {
		return true;
	}

	/**
	 * Formats the given code with the CFML formatter; on a formatting error the
	 * code is returned unchanged.
	 *
	 * @param code
	 * @param isSelection
	 * @param nestedMarks
	 * @param currentProject
	 * @param lineSeparator
	 * @return
	 */
	public String format(String code, boolean isSelection, Map nestedMarks, Project currentProject, String lineSeparator) {
		CFMLCodeFormatter cfmlFormatter = null;

		try {
			// A new formatter is built for each call, so no formatter state carries over from one
			// call to the next.
			cfmlFormatter = new CFMLCodeFormatter(code);
			cfmlFormatter.setFormattingOptions(formattingOptions);
			// Cleared on every format call, so a true value set through setCalledFromPreferences
			// lasts only until the next format.
			calledFromPreferences = false;
			// Only CFMLCodeFormattingException is caught; unchecked exceptions from the formatter
			// reach the caller.
			code = cfmlFormatter.format();
		} catch (CFMLCodeFormattingException e) {
			logError(e);
		}
		return code;
	}

	public boolean isCalledFromPreferences() {
		return calledFromPreferences;
	}

	public void setCalledFromPreferences(boolean calledFromPreferences) {
		this.calledFromPreferences = calledFromPreferences;
	}

	public CFMLCodeFormattingOptions getFormattingOption() {
		return formattingOptions;
	}
	public void setFormattingOption(CFMLCodeFormattingOptions formattingOption) {
		this.formattingOptions = formattingOption;
	}
	
	private void logError(Throwable t) {
		CFLanguageServerGateway.logException(t);
	}
}
