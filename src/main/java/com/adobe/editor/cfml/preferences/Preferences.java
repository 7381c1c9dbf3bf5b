/*
 * Holds one editor preference profile as a serializable object: a lowercased name, a
 * system-profile flag and one value object per area (code assist, general editor, outline, typing,
 * syntax checking, formatting), each reached through a getter and setter pair. The area classes
 * are non-static inner classes, so each instance is tied to an enclosing Preferences and is
 * created through one. A new value object takes the defaults from its instance initializer, and
 * the delay and quote-character setters ignore out-of-range input rather than storing it. The
 * current profile name is a static field shared by every instance, not a per-profile value.
 */
package com.adobe.editor.cfml.preferences;

import java.io.Serializable;

public class Preferences implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setCodeAssist is called, since no default object is created here; the same
	 * holds for the other area fields and for formattingOptions.
	 */
	private CodeAssistPreferenceValues codeAssist;

	private GeneralEditorPreferenceValues generalEditor;

	private OutlinePreferenceValues outline;

	private TypingPreferenceValues typing;

	private SyntaxCheckingPreferenceValues syntaxChecking;

	private CFMLCodeFormattingOptions formattingOptions;

	/**
	 * Lowercased by setName and again on read, so "MyProfile" is stored and returned as
	 * "myprofile"; any comparison against it should use lowercase text.
	 */
	private String name;

	private boolean systemProfile;

	/**
	 * Static, so one value is shared by all profiles in the JVM, and it is not written when a
	 * Preferences object is serialized.
	 */
	private static String currentProfile;

	public boolean isSystemProfile() {
		return systemProfile;
	}

	public void setSystemProfile(boolean systemProfile) {
		this.systemProfile = systemProfile;
	}

	public static String getCurrentProfileName() {
		return currentProfile;
	}

	public String getName() {
		// Requires that setName has stored a non-null name first, because toLowerCase is called on
		// the field.
		return name.toLowerCase();
	}

	public void setName(String name) {
		// A null argument throws here, since it is lowercased before being stored.
		this.name = name.toLowerCase();
	}

	public static void setCurrentProfileName(final String profileName) {
		// Changes the name seen by every caller of getCurrentProfileName, not just callers holding
		// this instance.
		currentProfile = profileName;
	}

	public CodeAssistPreferenceValues getCodeAssist() {
		return this.codeAssist;
	}

	public void setCodeAssist(final CodeAssistPreferenceValues value) {

		this.codeAssist = value;
	}

	public GeneralEditorPreferenceValues getGeneralEditor() {
		return generalEditor;
	}

	public void setGeneralEditor(GeneralEditorPreferenceValues generalEditor) {
		this.generalEditor = generalEditor;
	}

	public SyntaxCheckingPreferenceValues getSyntaxChecking() {
		return syntaxChecking;
	}

	public void setSyntaxChecking(SyntaxCheckingPreferenceValues syntaxChecking) {
		this.syntaxChecking = syntaxChecking;
	}

	/**
	 * This method retrieves Formatting Options Object stored in the
	 * Preferences.
	 *
	 * @return the formattingOptions
	 */
	public CFMLCodeFormattingOptions getFormatting() {
		return formattingOptions;
	}

	/**
	 * @param formattingOptions the formattingOptions to set
	 */
	public void setFormatting(CFMLCodeFormattingOptions formattingOptions) {
		this.formattingOptions = formattingOptions;
	}

	public OutlinePreferenceValues getOutline() {
		return this.outline;
	}

	public void setOutline(final OutlinePreferenceValues outline) {
		this.outline = outline;
	}

	public TypingPreferenceValues getTyping() {
		return this.typing;
	}

	public void setTyping(final TypingPreferenceValues typing) {
		this.typing = typing;
	}

	/**
	 * CodeAssist Options Configuration
	 *
	 */
	public class CodeAssistPreferenceValues implements Serializable {

		private static final long serialVersionUID = 1L;

		private String dictionaryVersion;

		private boolean cycleCodeAssistProposals;

		private boolean filterProposalsWithText;

		/**
		 * The public fields in this class have no accessors and are read and written directly;
		 * each defaults to false because the initializer below does not set it.
		 */
		public boolean autoActivation;

		public boolean enableSQLCodeAssist;

		private int delay;

		public boolean autoInsertSingleProposal;

		public boolean autoCloseTag;

		public boolean insertClosingTagOnNewLine;

		public boolean appendSpace;

		public boolean insertEqualSign;

		private boolean autoInsertTagAttributes;

		public boolean autoQuoteAttribute;

		private String quoteCharacter;

		/**
		 * Gets quote character value
		 *
		 * @return
		 */
		public String getQuoteCharacter() {
			return quoteCharacter;
		}

		/**
		 * Sets quote character value
		 *
		 * @param quoteCharacter
		 */
		public void setQuoteCharacter(final String quoteCharacter) {
			// Only a string of exactly one character is kept; null, "" or "ab" are ignored and the
			// previous value, a double quote at first, stays.
			if (null != quoteCharacter && quoteCharacter.length() == 1)
				this.quoteCharacter = quoteCharacter;
		}

		/**
		 * Gets the Value for Delay
		 *
		 * @return delay
		 */
		public int getDelay() {
			return this.delay;
		}

		/**
		 * Sets the Value for Delay
		 *
		 * @param delay
		 */
		public void setDelay(final int delay) {
			// Zero and negative values are ignored, so a call with 0 keeps the earlier delay,
			// which is 500 until a positive value is set.
			if (delay > 0) {
				this.delay = delay;
			}
		}

		{
			// Runs on every construction before any constructor body and gives these defaults,
			// while unlisted fields keep Java defaults (false, null); deserialization does not run
			// it, so field values then come from the stream.
			this.dictionaryVersion = "Centaur";
			this.cycleCodeAssistProposals = true;
			this.filterProposalsWithText = true;
			this.enableSQLCodeAssist = true;
			this.delay = 500;
			this.autoInsertTagAttributes = true;
			this.quoteCharacter = "\"";
		}

		public String getDictionaryVersion() {
			return this.dictionaryVersion;
		}

		public void setDictionaryVersion(final String dictionaryVersion) {
			this.dictionaryVersion = dictionaryVersion;
		}

		public boolean isCycleCodeAssistProposals() {
			return this.cycleCodeAssistProposals;
		}

		public void setCycleCodeAssistProposals(final boolean cycleCodeAssistProposals) {
			this.cycleCodeAssistProposals = cycleCodeAssistProposals;
		}

		public boolean isFilterProposalsWithText() {
			return this.filterProposalsWithText;
		}

		public void setFilterProposalsWithText(final boolean filterProposalsWithText) {
			this.filterProposalsWithText = filterProposalsWithText;
		}

		public boolean isAutoInsertTagAttributes() {
			return autoInsertTagAttributes;
		}

		public void setAutoInsertTagAttributes(boolean autoInsertTagAttributes) {
			this.autoInsertTagAttributes = autoInsertTagAttributes;
		}

	}

	/**
	 * Package-private, so code outside this package cannot name this type even though
	 * getGeneralEditor is public.
	 */
	class GeneralEditorPreferenceValues implements Serializable {

		private static final long serialVersionUID = 1L;

		public boolean collapseFunctions;

		private boolean trimSapcesOnSave;

		private boolean enableWordWrap;

		{
			// Word wrap starts off; collapseFunctions and trimSapcesOnSave also start false by
			// Java default.
			enableWordWrap = false;
		}

		public boolean isTrimSapcesOnSave() {
			return trimSapcesOnSave;
		}

		public void setTrimSapcesOnSave(boolean trimSapcesOnSave) {
			this.trimSapcesOnSave = trimSapcesOnSave;
		}

		public boolean isEnableWordWrap() {
			return enableWordWrap;
		}

		public void setEnableWordWrap(boolean enableWordWrap) {
			this.enableWordWrap = enableWordWrap;
		}
	}

	/**
	 * Outline Options Configuration
	 *
	 */
	public class OutlinePreferenceValues implements Serializable {

		private static final long serialVersionUID = 1L;

		private String tagList;

		public boolean showAllTags;

		/**
		 * Replaces the stored list rather than adding to it: after addTags("a") and then
		 * addTags("b"), getTagList returns "b".
		 */
		public void addTags(final String tags) {
			this.tagList = tags;
		}

		public String getTagList() {
			return this.tagList;
		}

		public boolean isShowAllTags() {
			return showAllTags;
		}

		public void setShowAllTags(boolean showAllTags) {
			this.showAllTags = showAllTags;
		}
	}

	/**
	 * Typing Options Configuration
	 *
	 */
	public class TypingPreferenceValues implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * No field here has an initializer, so a new instance starts with every flag false and
		 * autoClose null.
		 */
		private boolean enableAutoInsert;

		private String autoClose;

		private boolean enableDoubleQoutes;

		private boolean enableSingleQoutes;

		private boolean enableRoundBracket;

		private boolean enableCurlyBracket;

		private boolean enableSquareBracket;

		private boolean enablePoundsign;

		private boolean enableAutoIndentCarriageReturn;

		private boolean enableAutoIndentTyping;

		private boolean replaceWhitespaceWithIndentationChar;

		/**
		 * The autoInsert getter and setter read and write the enableAutoInsert field.
		 */
		public boolean getAutoInsert() {
			return this.enableAutoInsert;
		}

		public void setAutoInsert(boolean autoInsert) {
			this.enableAutoInsert = autoInsert;
		}

		public String getAutoClose() {
			return autoClose;
		}

		public void setAutoClose(String autoClose) {
			this.autoClose = autoClose;
		}
		
		public boolean isEnableDoubleQoutes() {
			return enableDoubleQoutes;
		}

		public void setEnableDoubleQoutes(boolean enableDoubleQoutes) {
			this.enableDoubleQoutes = enableDoubleQoutes;
		}

		public boolean isEnableSingleQoutes() {
			return enableSingleQoutes;
		}

		public void setEnableSingleQoutes(boolean enableSingleQoutes) {
			this.enableSingleQoutes = enableSingleQoutes;
		}

		public boolean isEnableRoundBracket() {
			return enableRoundBracket;
		}

		public void setEnableRoundBracket(boolean enableRoundBracket) {
			this.enableRoundBracket = enableRoundBracket;
		}

		public boolean isEnableCurlyBracket() {
			return enableCurlyBracket;
		}

		public void setEnableCurlyBracket(boolean enableCurlyBracket) {
			this.enableCurlyBracket = enableCurlyBracket;
		}

		public boolean isEnableSquareBracket() {
			return enableSquareBracket;
		}

		public void setEnableSquareBracket(boolean enableSquareBracket) {
			this.enableSquareBracket = enableSquareBracket;
		}

		public boolean isEnablePoundsign() {
			return enablePoundsign;
		}

		public void setEnablePoundsign(boolean enablePoundsign) {
			this.enablePoundsign = enablePoundsign;
		}

		public boolean isEnableAutoIndentCarriageReturn() {
			return this.enableAutoIndentCarriageReturn;
		}

		public void setEnableAutoIndentCarriageReturn(boolean enableAutoIndentCarriageReturn) {
			this.enableAutoIndentCarriageReturn = enableAutoIndentCarriageReturn;
		}

		public boolean isEnableAutoIndentTyping() {
			return this.enableAutoIndentTyping;
		}

		public void setEnableAutoIndentTyping(boolean enableAutoIndentTyping) {
			this.enableAutoIndentTyping = enableAutoIndentTyping;
		}

		public boolean isReplaceWhitespaceWithIndentationChar() {
			return replaceWhitespaceWithIndentationChar;
		}

		public void setReplaceWhitespaceWithIndentationChar(boolean replaceWhitespaceWithIndentationChar) {
			this.replaceWhitespaceWithIndentationChar = replaceWhitespaceWithIndentationChar;
		}
	}

	/**
	 * Syntax Checking Options Configuration
	 *
	 */
	public class SyntaxCheckingPreferenceValues implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * All three flags start false, because this class sets no defaults.
		 */
		private boolean enableSyntaxChecking;

		private boolean enableQuickFix;

		private boolean displayErrorsOnSaveOnly;

		public boolean isEnableSyntaxChecking() {
			return enableSyntaxChecking;
		}

		public void setEnableSyntaxChecking(boolean enableSyntaxChecking) {
			this.enableSyntaxChecking = enableSyntaxChecking;
		}

		public boolean isEnableQuickFix() {
			return enableQuickFix;
		}

		public void setEnableQuickFix(boolean enableQuickFix) {
			this.enableQuickFix = enableQuickFix;
		}

		public boolean isDisplayErrorsOnSaveOnly() {
			return this.displayErrorsOnSaveOnly;
		}

		public void setDisplayErrorsOnSaveOnly(boolean displayErrorsOnSaveOnly) {
			this.displayErrorsOnSaveOnly = displayErrorsOnSaveOnly;

		}
	}
}
