/*
 * Builds a Preferences object by reading an XML editor profile with a SAX parser, taking values
 * from element attributes and, for a few elements, from their text. loadProfile sets up the
 * parser, passes this handler to it, and once the whole document is parsed applies the formatting
 * settings it collected. During parsing, startElement picks a helper by element name, ignoring
 * case. Each helper creates or fills a nested value object on the current profile, and endElement
 * clears the flags that mark which section is open. Everything depends on the profile element
 * opening first: helpers reached while profile is null do nothing, and characters only stores text
 * while insideQuoteChar or insideTagList is set.
 */
package com.adobe.editor.cfml.preferences;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PreferencesReader extends DefaultHandler {

	/**
	 * Element and attribute names are compared with equalsIgnoreCase, so "CodeAssist",
	 * "CODEASSIST" and "codeassist" in a profile file all select the same branch.
	 */
	private static final String							PROFILE						= "profile";
	private static final String							NAME						= "name";
	private static final String							SYSTEM_PROFILE				= "systemprofile";
	private static final String							CODE_ASSIST					= "codeassist";
	private static final String							AUTO_ACTIVATION				= "autoactivation";
	private static final String							ENABLED						= "enabled";
	private static final String							DELAY						= "delay";
	private static final String							AUTO_INSERT					= "autoinsert";
	private static final String							SINGLE_PROPOSAL				= "singleproposal";
	private static final String							AUTO_CLOSE_TAG				= "autoclosetag";
	private static final String							AUTO_QUOTE					= "autoquote";
	private static final String							APPEND_SPACE				= "appendspace";
	private static final String							INSERT_EQUAL_SIGN			= "insertequalsign";
	private static final String							QUOTE_CHARACTER				= "quotecharacter";
	private static final String							GENERAL_EDITOR				= "generaleditor";
	private static final String							COLLAPSE_FUNCTIONS			= "collapsefunctions";
	private static final String							TRIM_SPACE_BEFORE_SAVE		= "trimspacebeforesave";
	private static final String							ENABLE_WORD_WRAP			= "enablewordwrap";
	private static final String							OUTLINE						= "outline";
	private static final String							TAGLIST						= "taglist";
	private static final String							TYPING						= "typing";
	private static final String							INSERT						= "insert";
	private static final String							CLOSE						= "close";
	private static final String							INDENT						= "indent";
	private static final String							INSERT_CLOSING_TAG_ON_NEW_LINE	= "insertclosingtagonnewline";
	private static final String							DICTIONARY_VERSION			= "dictionaryversion";
	private static final String							SHOW_ALL_TAGS				= "showalltags";
	private static final String							ENABLE_SQL_CODE_ASSIST		= "enablesqlcodeassist";
	private static final String							INSERT_TAG_ATTRIBUTES		= "inserttagattributes";
	private static final String							FILTER						= "filter";
	private static final String							CYCLE_PROPOSAL				= "cycleproposal";
	private static final String							FILTER_PROPOSAL_WITH_TEXT	= "filterproposalwithtext";
	private final static String			FORMATTING					= "formatting";
	private final static String			SETTING						= "setting";
	private final static String			ATTRIBUTE_ID				= "id";
	private final static String			ATTRIBUTE_VALUE				= "value";

	// syntax checking
	private final static String			SYNTAX_CHECKING				= "syntaxchecking";
	private final static String			ENABLE_SYNTAX_CHECKING		= "enablesyntaxchecking";
	private final static String			ENABLE_QUICK_FIX			= "enablequickfix";
	private final static String			ERROR_ON_SAVE_ONLY			= "erroronsaveonly";

	private final static String			AUTO_CLOSE_TAGS				= "autoclosetags";
	private final static String			AUTO_INSERT_MATCHING_CHAR	= "autoinsertmatchingchar";
	private final static String			AUTO_INSERT_DQOUTES			= "autoinsertdqoutes";
	private final static String			AUTO_INSERT_SQOUTES			= "autoinsertsqoutes";
	private final static String			AUTO_INSERT_ROUND_BRACKET	= "autoinsertroundbracket";
	private final static String			AUTO_INSERT_SQUARE_BRACKET	= "autoinsertsquarebracket";
	private final static String			AUTO_INSERT_CURLY_BRACKET	= "autoinsertcurlybracket";
	private final static String			AUTO_INSERT_HASH			= "autoinserthash";
	private final static String			AUTO_INDENT_CARRIAGE_RETURN	= "autoindentcarriagereturn";
	private final static String			AUTO_INDENT_TYPING			= "autoindenttyping";
	
	private static final String REPLACE_WHITESPACE = "replacewhitespace";

	/**
	 * Created anew by each profile element, so if a file holds several profile elements, the last
	 * one is returned.
	 */
	private Preferences					profile;
	private StringBuffer				content;

	/**
	 * True from a codeassist start tag to its end tag, and only if a profile existed when the
	 * start tag was read; autoactivation, autoinsert, filter and quotecharacter elements outside
	 * that span are ignored.
	 */
	private boolean						insideCodeAssist;

	/**
	 * Set while a quotecharacter element inside codeassist is open, so characters treats its text
	 * as the quote character.
	 */
	private boolean						insideQuoteChar;
	private String						value;
	private String						type;
	private boolean						insideDefaultcontent;
	/**
	 * While set, characters adds each non-blank text chunk as an outline tag.
	 */
	private boolean						insideTagList;
	private boolean						insideTyping;

	public PreferencesReader() {

	}

	/**
	 * On a parser configuration, SAX or IO failure, the exception is logged through the gateway
	 * and null is returned; SAXParser.parse(String, handler) treats fileName as a URI string.
	 */
	public Preferences loadProfile(String fileName) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs from the profile file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			// Parsing calls back into startElement, characters and endElement on this instance,
			// and those callbacks are what fill profile.
			parser.parse(fileName, this);
			// Runs after the whole document is parsed so formatting settings collected from
			// setting elements are applied together; a file with no profile element leaves profile
			// null, so null is returned and nothing is applied.
			if (profile != null && profile.getFormatting() != null) {
				profile.getFormatting().initializeFromMap();
			}
		} catch (ParserConfigurationException | SAXException | IOException e) {
			CFLanguageServerGateway.logException("Error while loading profile preferences from file system", e);
			return null;
		}
		return profile;
	}

	/**
	 * Branches are checked on the qualified name, and only the first match runs. insert, close and
	 * indent all go to getTypingData, so their attributes add up in one typing object. formatting
	 * and setting both go to getFormattingData.
	 */
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (name.equalsIgnoreCase(PROFILE)) {
			getProfileData(attributes);
		} else if (name.equalsIgnoreCase(CODE_ASSIST)) {
			handleCodeAssistNode(attributes);
		} else if (name.equalsIgnoreCase(AUTO_ACTIVATION)) {
			getAutoActivationData(attributes);
		} else if (name.equalsIgnoreCase(AUTO_INSERT)) {
			getAutoInsertData(attributes);
		} else if (name.equalsIgnoreCase(QUOTE_CHARACTER)) {
			handleQuoteChar(attributes);
		} else if (name.equalsIgnoreCase(FILTER)) {
			handleFilter(attributes);
		} else if (name.equalsIgnoreCase(GENERAL_EDITOR)) {
			getGeneralEditorData(attributes);
		}else if(name.equalsIgnoreCase(OUTLINE)){
			if(profile!=null){
				// Opening an outline element replaces any earlier outline object, so tags gathered
				// under a previous outline are dropped; an outline before the profile element is
				// ignored.
				profile.setOutline(profile.new OutlinePreferenceValues());
				getOutlineData(attributes);
			}
		}else if(name.equalsIgnoreCase(TAGLIST)){
			// Set even when no profile exists yet; characters checks for profile and outline
			// itself before adding tags.
			insideTagList = true;
		}else if(name.equalsIgnoreCase(TYPING)){
			insideTyping=true;
		}
		else if (name.equalsIgnoreCase(INSERT) ) {
			getTypingData(attributes);
		}
		else if (name.equalsIgnoreCase(CLOSE) ) {
			getTypingData(attributes);
		}
		else if (name.equalsIgnoreCase(INDENT) ) {
			getTypingData(attributes);
		}else if(name.equalsIgnoreCase(SYNTAX_CHECKING)){
			getSyntaxCheckingData(attributes);
		} else if (name.equalsIgnoreCase(FORMATTING)) {
			getFormattingData(attributes);
		} else if (name.equalsIgnoreCase(SETTING)) {
			getFormattingData(attributes);
		}
	}

	/**
	 * Reuses the existing formatting object, so each setting element adds one option to it. For
	 * example, <setting id="a" value="b"/> calls setFormattingOption("a", "b"), and a formatting
	 * element with no attributes only creates the object. A missing id or value reaches
	 * setFormattingOption as the null that getValue returns.
	 */
	private void getFormattingData(Attributes attributes) {
		if (profile != null) {
			CFMLCodeFormattingOptions formatting = profile.getFormatting();
			if (formatting == null) {
				formatting = new CFMLCodeFormattingOptions();
			}

			if (attributes != null && attributes.getLength() > 0) {
				String id = attributes.getValue(ATTRIBUTE_ID);
				String value = attributes.getValue(ATTRIBUTE_VALUE);

				formatting.setFormattingOption(id, value);
			}

			profile.setFormatting(formatting);
		}
	}

	/**
	 * Replaces the syntax-checking object only when the element carries attributes. Attributes
	 * that are absent or not recognised leave the new object's initial values, and the recognised
	 * ones are parsed with getBooleanValue.
	 */
	private void getSyntaxCheckingData(Attributes attributes) {
		if(attributes!=null && attributes.getLength()>0 && profile!=null){
			profile.setSyntaxChecking(profile.new SyntaxCheckingPreferenceValues());
			Preferences.SyntaxCheckingPreferenceValues syntaxChecking = profile.getSyntaxChecking();
			for(int i=0;i<attributes.getLength();i++){
				if(attributes.getQName(i).equalsIgnoreCase(ERROR_ON_SAVE_ONLY)){
					syntaxChecking.setDisplayErrorsOnSaveOnly(getBooleanValue(attributes.getValue(i)));
				}else if(attributes.getQName(i).equalsIgnoreCase(ENABLE_QUICK_FIX)){
					syntaxChecking.setEnableQuickFix(getBooleanValue(attributes.getValue(i)));
				}else if(attributes.getQName(i).equalsIgnoreCase(ENABLE_SYNTAX_CHECKING)){
					syntaxChecking.setEnableSyntaxChecking(getBooleanValue(attributes.getValue(i)));
				}
			}
		}
		
	}

	/**
	 * Relies on the caller having checked profile for null and set a fresh outline object just
	 * before this runs.
	 */
	private void getOutlineData(Attributes attributes) {
	if(attributes!=null && attributes.getLength()>0){
		Preferences.OutlinePreferenceValues outline = profile.getOutline();
		for(int i=0;i<attributes.getLength();i++){
			if(attributes.getQName(i).equalsIgnoreCase(SHOW_ALL_TAGS)){
				outline.showAllTags = getBooleanValue(attributes.getValue(i));
			}
		}
	}		
	}

	/**
	 * Reuses the existing typing object, so attributes spread over insert, close and indent
	 * elements add up, and a later element overwrites an earlier value for the same attribute.
	 * autoclosetags is kept as a trimmed string, while every other attribute goes through
	 * getBooleanValue.
	 */
	private void getTypingData(Attributes attributes) {
		if(profile!=null){	
		Preferences.TypingPreferenceValues typing = profile.getTyping();
		if(typing == null)
			typing = profile.new TypingPreferenceValues();
		if(attributes!=null && attributes.getLength()>0){
			for(int i=0;i<attributes.getLength();i++){
				if(attributes.getQName(i).equalsIgnoreCase(AUTO_CLOSE_TAGS)){
					typing.setAutoClose(attributes.getValue(i).trim());
				}else if(attributes.getQName(i).equalsIgnoreCase(AUTO_INSERT_MATCHING_CHAR)){
					typing.setAutoInsert(getBooleanValue(attributes.getValue(i).trim()));
				}else if(attributes.getQName(i).equalsIgnoreCase(AUTO_INSERT_DQOUTES)){
					typing.setEnableDoubleQoutes(getBooleanValue(attributes.getValue(i).trim()));
				}else if(attributes.getQName(i).equalsIgnoreCase(AUTO_INSERT_SQOUTES)){
					typing.setEnableSingleQoutes(getBooleanValue(attributes.getValue(i).trim()));
				}else if(attributes.getQName(i).equalsIgnoreCase(AUTO_INSERT_ROUND_BRACKET)){
					typing.setEnableRoundBracket(getBooleanValue(attributes.getValue(i).trim()));
				}else if(attributes.getQName(i).equalsIgnoreCase(AUTO_INSERT_SQUARE_BRACKET)){
					typing.setEnableSquareBracket(getBooleanValue(attributes.getValue(i).trim()));
				}else if(attributes.getQName(i).equalsIgnoreCase(AUTO_INSERT_CURLY_BRACKET)){
					typing.setEnableCurlyBracket(getBooleanValue(attributes.getValue(i).trim()));
				}else if(attributes.getQName(i).equalsIgnoreCase(AUTO_INSERT_HASH)){
					typing.setEnablePoundsign(getBooleanValue(attributes.getValue(i).trim()));
				}else if(attributes.getQName(i).equalsIgnoreCase(AUTO_INDENT_CARRIAGE_RETURN)){
					typing.setEnableAutoIndentCarriageReturn(getBooleanValue(attributes.getValue(i).trim()));
				}else if(attributes.getQName(i).equalsIgnoreCase(AUTO_INDENT_TYPING)){
					typing.setEnableAutoIndentTyping(getBooleanValue(attributes.getValue(i).trim()));
				}else if (attributes.getQName(i).equalsIgnoreCase(REPLACE_WHITESPACE)) {
										typing.setReplaceWhitespaceWithIndentationChar(getBooleanValue(attributes
																							.getValue(i).trim()));
				}
			}
		}
		// Stored even when the element has no attributes, so an empty insert element still leaves
		// a typing object on the profile.
		profile.setTyping(typing);
		}
	}

	/**
	 * Each generaleditor element replaces the previous object, attributes or not. Attributes that
	 * are absent keep the new object's initial values.
	 */
	private void getGeneralEditorData(Attributes attributes) {
	if(profile!=null){
		profile.setGeneralEditor(profile.new GeneralEditorPreferenceValues());
		if(attributes!=null && attributes.getLength()>0){
			Preferences.GeneralEditorPreferenceValues generalEditor = profile.getGeneralEditor();
			for(int i=0;i<attributes.getLength();i++){
				if(attributes.getQName(i).equalsIgnoreCase(COLLAPSE_FUNCTIONS)){
					generalEditor.collapseFunctions = getBooleanValue(attributes.getValue(i));
				}else if(attributes.getQName(i).equalsIgnoreCase(TRIM_SPACE_BEFORE_SAVE)){
					generalEditor.setTrimSapcesOnSave(getBooleanValue(attributes.getValue(i)));
				}else if(attributes.getQName(i).equalsIgnoreCase(ENABLE_WORD_WRAP)){
					generalEditor.setEnableWordWrap(getBooleanValue(attributes.getValue(i)));
				}
			}
		}
	}
		
	}

	/**
	 * Applies only inside an open codeassist element whose object exists, so a filter element
	 * placed elsewhere changes nothing.
	 */
	private void handleFilter(Attributes attributes) {
		if(attributes!=null && attributes.getLength()>0 && profile!=null && profile.getCodeAssist()!=null && insideCodeAssist ){
			Preferences.CodeAssistPreferenceValues codeAssist = profile.getCodeAssist();
			for(int i=0;i< attributes.getLength();i++){
				if(attributes.getQName(i).equalsIgnoreCase(CYCLE_PROPOSAL)){
					codeAssist.setCycleCodeAssistProposals(getBooleanValue(attributes.getValue(i)));
				}else if(attributes.getQName(i).equalsIgnoreCase(FILTER_PROPOSAL_WITH_TEXT)){
					codeAssist.setFilterProposalsWithText(getBooleanValue(attributes.getValue(i)));
				}
			}
		}
		
	}

	/**
	 * The flag is raised only inside codeassist; the quote character itself arrives later through
	 * characters.
	 */
	private void handleQuoteChar(Attributes attributes) {
		if(insideCodeAssist)
			this.insideQuoteChar = true;
		
	}

	/**
	 * Each recognised attribute writes one code-assist switch through getBooleanValue, so any
	 * value other than true or yes, in any case, sets the switch to false.
	 */
	private void getAutoInsertData(Attributes attributes) {
	if(attributes!=null && attributes.getLength()>0 && profile!=null && profile.getCodeAssist()!=null && insideCodeAssist ){
		Preferences.CodeAssistPreferenceValues codeAssist = profile.getCodeAssist();
		for(int i=0;i< attributes.getLength();i++){
			if(attributes.getQName(i).equalsIgnoreCase(SINGLE_PROPOSAL)){
				codeAssist.autoInsertSingleProposal = getBooleanValue(attributes.getValue(i));
			}else if(attributes.getQName(i).equalsIgnoreCase(AUTO_CLOSE_TAG)){
				codeAssist.autoCloseTag = getBooleanValue(attributes.getValue(i));
			}else if(attributes.getQName(i).equalsIgnoreCase(AUTO_QUOTE)){
				codeAssist.autoQuoteAttribute = getBooleanValue(attributes.getValue(i));
			}else if(attributes.getQName(i).equalsIgnoreCase(APPEND_SPACE)){
				codeAssist.appendSpace = getBooleanValue(attributes.getValue(i));
			}else if(attributes.getQName(i).equalsIgnoreCase(INSERT_EQUAL_SIGN)){
				codeAssist.insertEqualSign = getBooleanValue(attributes.getValue(i));
			}else if(attributes.getQName(i).equalsIgnoreCase(INSERT_CLOSING_TAG_ON_NEW_LINE)){
				codeAssist.insertClosingTagOnNewLine = getBooleanValue(attributes.getValue(i));
			}else if(attributes.getQName(i).equalsIgnoreCase(ENABLE_SQL_CODE_ASSIST)){
				codeAssist.enableSQLCodeAssist = getBooleanValue(attributes.getValue(i));
			}else if(attributes.getQName(i).equalsIgnoreCase(INSERT_TAG_ATTRIBUTES)){
				codeAssist.setAutoInsertTagAttributes(getBooleanValue(attributes.getValue(i)));
			}
		}
	}
		
	}

	/**
	 * The delay goes through getIntValue, so delay=" 300 " gives 300, while "abc" or "2.5" gives
	 * -1.
	 */
	private void getAutoActivationData(Attributes attributes) {
		if(attributes!=null && attributes.getLength()>0 && profile!=null && profile.getCodeAssist()!=null && insideCodeAssist ){
			Preferences.CodeAssistPreferenceValues codeAssist = profile.getCodeAssist();
			for(int i=0;i< attributes.getLength();i++){
				if(attributes.getQName(i).equalsIgnoreCase(ENABLED)){
					codeAssist.autoActivation = getBooleanValue(attributes.getValue(i));
				}else if(attributes.getQName(i).equalsIgnoreCase(DELAY)){
					codeAssist.setDelay(getIntValue(attributes.getValue(i)));
				}
			}
		}
		
	}

	/**
	 * Closing tags only reset section state; the values already set on profile stay as they are.
	 */
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (name.equalsIgnoreCase(CODE_ASSIST)) {
			endCodeAssistNode();
		} else if (name.equalsIgnoreCase(QUOTE_CHARACTER)) {
			this.insideQuoteChar = false;
		} else if (name.equalsIgnoreCase(GENERAL_EDITOR)) {
			type = null;
		} else if(name.equalsIgnoreCase(TAGLIST)){
			insideTagList = false;
		} else if(name.equalsIgnoreCase(TYPING)){
			insideTyping=false;
		}
	}

	private void endCodeAssistNode() {
		this.insideCodeAssist = false;

	}

	/**
	 * Replaces the code-assist object, so settings from an earlier codeassist element are lost.
	 * insideCodeAssist is set only inside the profile check, so a codeassist before the profile
	 * element leaves its children ignored.
	 */
	private void handleCodeAssistNode(Attributes attributes) {
		if(profile!=null){
			profile.setCodeAssist(profile.new CodeAssistPreferenceValues());
			insideCodeAssist = true;
			if(attributes!=null && attributes.getLength()>0){
				for(int i=0;i< attributes.getLength();i++){
					if(attributes.getQName(i).equalsIgnoreCase(DICTIONARY_VERSION)){
						// dictionaryversion is stored trimmed, so " 2 " is stored as "2".
						if(profile!=null && profile.getCodeAssist()!=null)
						profile.getCodeAssist().setDictionaryVersion(attributes.getValue(i).trim());
					}
				}
			}
		}

	}

	/**
	 * Starts a fresh Preferences for each profile element, taking name as written and
	 * systemprofile through getBooleanValue.
	 */
	private void getProfileData(Attributes attributes) {
		profile = new Preferences();
		if (attributes != null && attributes.getLength() > 0) {
			for (int i = 0; i < attributes.getLength(); i++) {
				if (attributes.getQName(i).equalsIgnoreCase(NAME)) {
					if (profile != null) profile.setName(attributes.getValue(i));
				} else if (attributes.getQName(i).equalsIgnoreCase(SYSTEM_PROFILE)) {
					if (profile != null) profile.setSystemProfile(getBooleanValue(attributes.getValue(i)));
				}
			}
		}

	}

	/**
	 * Trims, then accepts only "true" or "yes", in any case. For example, " Yes " gives true,
	 * while null, "", "1" and "on" all give false.
	 */
	public static boolean getBooleanValue(String value) {
		if (value != null && !value.equals("")) {
			value = value.trim();
			if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))
				return true;
		}

		return false;
	}

	/**
	 * A null or non-numeric value gives -1, the same result as an explicit "-1". For example, "
	 * 250 " is trimmed and parsed to 250.
	 */
	public static int getIntValue(String value) {
		try {
			if (value == null)
				return -1;
			value = value.trim();
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * SAX may hand over one element's text in several chunks, and each chunk is handled on its
	 * own. For the quote character, the last non-blank chunk wins. Inside taglist, every non-blank
	 * chunk becomes a separate trimmed tag. Whitespace-only chunks, such as indentation between
	 * elements, are skipped by the blank check.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if(this.insideQuoteChar ){
			value = new String(ch, start, length);
			// A quote character is kept only when a code-assist object exists to hold it.
			if(value!=null && (!value.trim().equals("")) && profile!=null && profile.getCodeAssist()!=null ){
				profile.getCodeAssist().setQuoteCharacter(value.trim());
			}
		} else if (insideDefaultcontent) {
			value = new String(ch, start, length);
			if (value != null && content != null && type != null) {
				content.append(value);
			}
		}else if(this.insideTagList){
			value = new String(ch, start, length);
			// Tags are added only after an outline element has created the outline object; taglist
			// text read before that is dropped.
			if(value!=null && (!value.trim().equals("")) && profile!=null && profile.getOutline()!=null ){
				profile.getOutline().addTags(value.trim());
			}
		}
	}


}
