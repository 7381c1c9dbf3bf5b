/*
 * Declares the string keys for CFML editor preferences as interface constants, which Java makes
 * implicitly public, static and final. Each key is a literal, and nothing here reads or stores a
 * value.
 */
package com.adobe.editor.cfml.preferences;

public interface ICFPreferenceConstants
{

	/**
	 * Most editor keys share the prefix com.adobe.ide.editor.cfml followed by a short lowercase
	 * setting name, which need not match the constant name.
	 */
	public static final String ENABLE_AUTO_ACTIVATION = "com.adobe.ide.editor.cfml.autoactivation";
	public static final String AUTO_ACTIVATION_DELAY = "com.adobe.ide.editor.cfml.autoactivationdelay";
	public static final String ENABLE_AUTO_INSERT_CLOSING_TAG = "com.adobe.ide.editor.cfml.insertendtag";
	public static final String INSERT_CLOSING_TAG_ON_NEW_LINE = "com.adobe.ide.editor.cfml.endtagonnewline";
	public static final String APPEND_SPACE_AFTER_INSERTION = "com.adobe.ide.editor.cfml.appendspace";
	public static final String ENABLE_AUTO_INSERT_EQUALS_SIGN = "com.adobe.ide.editor.cfml.insertequalssign";
	public static final String ENABLE_AUTO_QUOTE_ATTRIBUTES = "com.adobe.ide.editor.cfml.autoquoteattributes";
	public static final String AUTO_QUOTE_CHARACTER = "com.adobe.ide.editor.cfml.autoquotecharacter";
	public static final String AUTO_INSERT_REQUIRED_ATTRIBUTES = "com.adobe.ide.editor.cfml.autoinsertrequiredattributes";
	public static final String OUTLINE_VIEW_NODE_LIST = "com.adobe.ide.editor.cfml.outlineviewnodelist";
	public static final String ENABLE_SHOW_PAIR_MATCHES = "com.adobe.ide.editor.cfml.showpairmatches";
	public static final String OUTLINE_VIEW_SHOW_ALL = "com.adobe.ide.editor.cfml.showalltags";
	public static final String CATEGORIZE_CODE_ASSIST_PROPOSALS = "com.adobe.ide.editor.cfml.categorizecodeassist";
	public static final String FILTER_PROPOSALS_CONTAINING_TEXT = "com.adobe.ide.editor.cfml.filtercontainingtext";
	/**
	 * PAIR_MATCHING_COLOR adds a further .color segment under pairmatching.
	 */
	public static final String PAIR_MATCHING_COLOR = "com.adobe.ide.editor.cfml.pairmatching.color";
	public static final String DISPLAY_CFML_TOOLBAR = "com.adobe.ide.editor.cfml.displaytoolbar";
	public static final String COLLAPSE_FUNCTIONS = "com.adobe.ide.editor.cfml.collapsefunctions";
	public static final String DEFAULT_CFM_FILE_NAME = "com.adobe.ide.editor.cfml.defaultcfmfilename";
	public static final String DEFAULT_CFC_FILE_NAME = "com.adobe.ide.editor.cfml.defaultcfcfilename";
	public static final String DEFAULT_CFM_CONTENT = "com.adobe.ide.editor.cfml.defaultcfmcontent";
	public static final String DEFAULT_CFC_CONTENT = "com.adobe.ide.editor.cfml.defaultcfccontent";
	public static final String ENABLE_AUTO_INSERT_MATCHING_CHARACTER = "com.adobe.ide.editor.cfml.autoinsertmatchingchar";
	public static final String ENABLE_AUTO_INSERT_SINGLE_PROPOSAL = "com.adobe.ide.editor.cfml.autoinsertsingleproposal";
	public static final String ENABLE_AUTO_PAIR_MODIFICATION = "com.adobe.ide.editor.cfml.autopairmodification";
	/**
	 * PROFILE_NAME and PROFILE_LOCATION are short keys without the editor prefix; both begin with
	 * the value of PROFILE below.
	 */
	public static final String PROFILE_NAME = "profile.name";
	public static final String PROFILE_LOCATION = "profile.location";
	/**
	 * Since each value is the key itself, renaming a constant leaves the key alone, but editing
	 * its string changes which entry it names.
	 */
	public static final String CODE_ASSIST_DICTIONARY_VERSION = "com.adobe.ide.editor.cfml.dictionaryversion";
	public static final String TRIM_SPACES_BEFORE_SAVE = "com.adobe.ide.editor.cfml.trimspacesbeforesave";
	public static final String ENABLE_DELAYED_COLORIZATION ="com.adobe.ide.editor.cfml.enable_delayed_colorization";
	/**
	 * SYNTAX_CHECKING uses the shorter com.adobe.coldfusion prefix instead of the editor prefix.
	 */
	public static final String SYNTAX_CHECKING = "com.adobe.coldfusion.syntaxchecking";
	
	
	// Auto quoting preferences Starts
	public static final String ENABLE_AUTO_INSERT_DQUOTES = "com.adobe.ide.editor.cfml.autoinsertdoublequotes";
	/**
	 * Like its neighbours in this group, each auto-insert key ends in the name of a character,
	 * such as squarebracket or hash.
	 */
	public static final String ENABLE_AUTO_INSERT_SQUOTES = "com.adobe.ide.editor.cfml.autoinsertsinglequotes";
	public static final String ENABLE_AUTO_INSERT_ROUND_BRACKET = "com.adobe.ide.editor.cfml.autoinsertroundbracket";
	public static final String ENABLE_AUTO_INSERT_SQUARE_BRACKET = "com.adobe.ide.editor.cfml.autoinsertsquarebracket";	
	public static final String ENABLE_AUTO_INSERT_CURLY_BRACKET = "com.adobe.ide.editor.cfml.autoinsertcurlybracket";
	public static final String ENABLE_AUTO_INSERT_HASH = "com.adobe.ide.editor.cfml.autoinserthash";
	
	/**
	 * The typing group adds a typing segment after the editor prefix.
	 */
	public static final String AUTO_CLOSE_TAG_WHILE_TYPING = "com.adobe.ide.editor.cfml.typing.autoclosetag";
	public static final String ENABLE_AUTO_INDENT = "com.adobe.ide.editor.cfml.typing.enableautoindent";
	
	public static final String AUTO_INDENT_ON_CARRIAGE_RETURN = "com.adobe.ide.editor.cfml.typing.autoindentoncarriagereturn";
	
	/**
	 * The constant is named for indentation, but its key ends in autoadjustclosingbracket; code
	 * must use the constant, not a key rebuilt from its name.
	 */
	public static final String AUTO_ADJUST_INDENTATION = "com.adobe.ide.editor.cfml.typing.autoadjustclosingbracket";
	public static final String AUTO_ADJUST_CLOSING_TAG = "com.adobe.ide.editor.cfml.typing.autoadjustclosingtag";
	
	public static final String AUTO_CONVERT_WHITESPACE = "com.adobe.ide.editor.cfml.typing.autoconvertwhitespace";
	
	/**
	 * This key uses the com.adobe.coldfusion prefix, and its value, including the two dots after
	 * coldfusion, is the exact key.
	 */
	public static final String ENABLE_SQL_CODE_ASSIST_IN_CFML_EDITOR = "com.adobe.coldfusion..sql.enablecodeassist";
	
	public static final String TASK_TAGS = "com.adobe.coldfusion.task.tags";
	
	/**
	 * TASK_TAGS_INITIALIZED is TASK_TAGS with .initialized appended, which keeps the two keys
	 * distinct.
	 */
	public static final String TASK_TAGS_INITIALIZED = "com.adobe.coldfusion.task.tags.initialized";
	
	/**
	 * The formatting key follows the editor prefix with a formatting segment.
	 */
	public static final String FORMATTING_ACTIVE_PROFILE = "com.adobe.ide.editor.cfml.formatting.activeprofile";
	
	
	// Color preferences key
	public static final String COLOR_PREF_KEY = "cfml_color_preferences";
	/**
	 * PROFILE equals the first segment of PROFILE_NAME and PROFILE_LOCATION, so profile.name is
	 * PROFILE plus .name.
	 */
	public static final String PROFILE = "profile";

}
