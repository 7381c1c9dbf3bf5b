/*
 * String keys under which the editor's preferences are stored and looked up: the color preference
 * group, task tags, per-character auto-insert toggles for quotes, brackets and hash, typing
 * behaviour such as auto-indent and auto-closing tags, the pair-matching color, word wrap, a
 * column limit for coloring, and formatter-based indentation. The interface holds only constants,
 * so code that reads a setting and code that writes it share one key. Changing a key's value means
 * settings saved under the old key are no longer found.
 */
package com.adobe.editor.common.preferences;

public interface IPreferenceConstants
{
	
	public static final String COLOR_PREF_KEY = "color_preferences";

	public static final String TASK_TAGS = "com.adobe.editor.common.task.tags";
	
	public static final String ENABLE_AUTO_INSERT_DQUOTES = "com.adobe.editor.common.autoinsertdoublequotes";

	public static final String ENABLE_AUTO_INSERT_SQUOTES = "com.adobe.editor.common.autoinsertsinglequotes";

	public static final String ENABLE_AUTO_INSERT_ROUND_BRACKET = "com.adobe.editor.common.autoinsertroundbracket";
	
	public static final String ENABLE_AUTO_INSERT_SQUARE_BRACKET = "com.adobe.editor.common.autoinsertsquarebracket";
	
	public static final String ENABLE_AUTO_INSERT_CURLY_BRACKET = "com.adobe.editor.common.autoinsertcurlybracket";
	
	public static final String ENABLE_AUTO_INSERT_HASH = "com.adobe.editor.common.autoinserthash";

	public static final String ENABLE_AUTO_INSERT_MATCHING_CHARACTER = "com.adobe.editor.common.autoinsertmatchingchar";
	
	public static final String AUTO_INDENT_ON_CARRIAGE_RETURN = "com.adobe.editor.common.typing.autoindentoncarriagereturn";

	public static final String AUTO_ADJUST_INDENTATION = "com.adobe.editor.common.typing.autoadjustclosingbracket";

	public static final String AUTO_CLOSE_TAG_WHILE_TYPING = "com.adobe.editor.common.typing.autoclosetag";
	
	public static final String PAIR_MATCHING_COLOR = "com.adobe.ide.editor.common.pairmatching.color";
	
	public static final String ENABLE_WORD_WRAP = "com.adobe.ide.editor.word.wrap";
	
	public static final String MAX_COLS_TO_COLOR = "com.adobe.ide.editor.common.max_cols_to_color";
	
	public static final String INDENT_TEXT_BASED_ON_FORMATTER_PREFERENCES = "com.adobe.ide.editor.cfml.indenttextbasedonpreferences";

}
