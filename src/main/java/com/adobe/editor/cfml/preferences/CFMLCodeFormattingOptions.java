/*
 * Holds the settings of a CFML code formatter as public fields with built-in defaults, and moves
 * them to and from a map of string values keyed by preference IDs. Callers load a profile by
 * passing each stored ID and value to setFormattingOption and then calling initializeFromMap,
 * which parses the values into the fields. getSettingsMap writes the fields back into that same
 * map for saving. Tag-name lists travel through the map as comma-separated strings. canIndent,
 * canFormat and canAddSplashAtTagEnd check the current lists while formatting runs.
 */
package com.adobe.editor.cfml.preferences;

import com.adobe.editor.cfml.parser.generated.ASTcfcatch;
import com.adobe.editor.cfml.parser.generated.ASTcffinally;
import com.adobe.editor.cfml.parser.generated.ASTcffunction;
import com.adobe.editor.cfml.parser.generated.ASTcfscriptStatement;
import com.adobe.editor.cfml.parser.generated.ASTcftry;
import com.adobe.editor.cfml.parser.generated.SimpleNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CFMLCodeFormattingOptions implements Cloneable{

	/**
	 * Each constant below is a key in settingsMap. Its value is always a string: a decimal number
	 * for int fields, "true"/"false" for boolean fields, or a comma-separated tag list.
	 */
	private static final String TAG_CASE = "com.adobe.ide.editor.cfml.formatting.tagcase";
	private static final String ARRIBUTE_CASE = "com.adobe.ide.editor.cfml.formatting.attributecase";
	private static final String XML_STYLE_TAGLIST = "com.adobe.ide.editor.cfml.formatting.xmlstyletaglist";
	private static final String PUT_CFOUTPUT_ON_NEW_LINE = "com.adobe.ide.editor.cfml.formatting.putcfoutputonnewline";
	private static final String TAB_SIZE = "com.adobe.ide.editor.cfml.formatting.tabsize";
	private static final String TAB_COUNT = "com.adobe.ide.editor.cfml.formatting.tabcount";
	private static final String TAB_POLICY = "com.adobe.ide.editor.cfml.formatting.tabpolicy";
	/**
	 * Key under which dontIndentTagList is saved and loaded as a comma-separated string.
	 */
	private static final String DO_NOT_INDENT_TAGLIST = "com.adobe.ide.editor.cfml.formatting.endtagonnewline";
	
	private static final String SPACE_AROUND_ASSIGNMENT_OPERATOR = "com.adobe.ide.editor.cfml.formatting.spacebetweenasignments";
	private static final String SPACE_AROUND_OPERATORS = "com.adobe.ide.editor.cfml.formatting.spacebetweenoperators";
	private static final String SPACE_BETWEEN_FUNCTION_PARAMS = "com.adobe.ide.editor.cfml.formatting.spacebetweenfunctionparams";
	private static final String SPACE_BETWEEN_ARGUMENTS = "com.adobe.ide.editor.cfml.formatting.spacebetweenarguments";
	private static final String SPACE_BETWEEN_STATEMENTS_IN_FOR_LOOP = "com.adobe.ide.editor.cfml.formatting.spacebetweenstatementsinforloop";
	private static final String SPACE_BETWEEN_ARRAY_INITIALIZERS = "com.adobe.ide.editor.cfml.formatting.spacebetweenarrayinitializers";
	private static final String SPACE_BETWEEN_STRUCT_INITIALIZERS = "com.adobe.ide.editor.cfml.formatting.spacebetweenstructinitializers";
	private static final String SPACE_BEFORE_TAG_END = "com.adobe.ide.editor.cfml.formatting.spacebeforeendtag";
	private static final String SPACE_BEFORE_OPENING_CURLY_BRACE = "com.adobe.ide.editor.cfml.formatting.spacebeforeopeningcurlybrace";
	private static final String SPACE_BEFORE_OPENING_ROUND_BRACE = "com.adobe.ide.editor.cfml.formatting.spacebeforeopeningroundbrace";
	private static final String SPACE_AROUND_ARRAY_AND_STRUCT_INITIALIZERS = "com.adobe.ide.editor.cfml.formatting.spacearoundarrayandstructinitializers";
	private static final String SPACE_AROUND_FUNCTION_ARGUMENTS = "com.adobe.ide.editor.cfml.formatting.spacearoundfunctionarguments";
	private static final String SPACE_AROUND_FUNCTION_PARAMS = "com.adobe.ide.editor.cfml.formatting.spacearoundfunctionparams";
	
	private static final String BLANK_LINE_BEFORE_FUNCTION_DECLARATION = "com.adobe.ide.editor.cfml.formatting.blanklinebeforefunctiondeclaration";
	private static final String BLANK_LINE_BEFORE_SWITCH_BLOCK = "com.adobe.ide.editor.cfml.formatting.blanklinebeforeswitchblock";
	private static final String BLANK_LINE_AFTER_SWITCH_BLOCK = "com.adobe.ide.editor.cfml.formatting.blanklineafterswitchblock";
	private static final String BLANK_LINE_BEFORE_SCRIPT_BLOCK = "com.adobe.ide.editor.cfml.formatting.blanklinebeforescriptblock";
	private static final String BLANK_LINE_AFTER_SCRIPT_BLOCK = "com.adobe.ide.editor.cfml.formatting.blanklineafterscriptblock";
	private static final String BLANK_LINE_AFTER_FUNCTION_DECLARATION = "com.adobe.ide.editor.cfml.formatting.blanklineafterfunctiondeclaration";
	private static final String BLANK_LINE_AFTER_FUNCTION_ARGUMENT_DECLARATION = "com.adobe.ide.editor.cfml.formatting.blanklineafterfunctionarguments";
	private static final String BLANK_LINE_AFTER_PROPERTIES_DECLARATION = "com.adobe.ide.editor.cfml.formatting.blanklineafterpropertiesdeclaration";
	private static final String REMOVE_EXTRA_BLANK_LINES = "com.adobe.ide.editor.cfml.formatting.removeextrablanklines";
	private static final String NUMBER_OF_EXTRA_BLANK_LINES_TO_RETAIN = "com.adobe.ide.editor.cfml.formatting.numberofextrablanklinestoretain";
	private static final String BLANK_LINE_BEFORE_ELSE_AND_ELSEIF = "com.adobe.ide.editor.cfml.formatting.blanklinebeforeelseandelseif";
	private static final String MAX_COLUMN_WIDTH = "com.adobe.ide.editor.cfml.formatting.maxcolumnwidth";
	private static final String MAX_ATTRIBUTES_PER_LINE = "com.adobe.ide.editor.cfml.formatting.maxatributesperline";
	private static final String WRAP_ENABLED = "com.adobe.ide.editor.cfml.formatting.wrapenabled";
	private static final String WRAP_COMMENTS = "com.adobe.ide.editor.cfml.formatting.wrapcomments";
	private static final String WRAP_ATTRIBUTES = "com.adobe.ide.editor.cfml.formatting.wrapattributes";
	private static final String WRAP_FUNCTION_PARAMS = "com.adobe.ide.editor.cfml.formatting.wrapfunctionparams";
	private static final String WRAP_ARRAY_INITIALIZERS = "com.adobe.ide.editor.cfml.formatting.wraparrayinitializers";
	private static final String WRAP_STRUCT_INITIALIZERS = "com.adobe.ide.editor.cfml.formatting.wrapstructinitializers";
	private static final String WRAP_IF_CONDITIONS = "com.adobe.ide.editor.cfml.formatting.wrapifconditions";
	private static final String WRAP_TEXT = "com.adobe.ide.editor.cfml.formatting.wraptext";
	private static final String WRAP_FUNCTION_ARGUMENTS = "com.adobe.ide.editor.cfml.formatting.wrapfunctionarguments";
	
	private static final String BRACES_POSITION_COMPONENT_DECLARATION = "com.adobe.ide.editor.cfml.formatting.bracespositioncomponentdeclaration";
	private static final String BRACES_POSITION_FUNCTION_DECLARATION = "com.adobe.ide.editor.cfml.formatting.bracespositionfunctiondeclaration";
	private static final String BRACES_POSITION_SWITCH_BLOCK = "com.adobe.ide.editor.cfml.formatting.bracespositionswitchblock";
	private static final String BRACES_POSITION_IF_BLOCK = "com.adobe.ide.editor.cfml.formatting.bracespositionifblock";
	private static final String BRACES_POSITION_ELSE_BLOCK = "com.adobe.ide.editor.cfml.formatting.bracespositionelseblock";
	private static final String BRACES_POSITION_TRY_BLOCK = "com.adobe.ide.editor.cfml.formatting.bracespositiontryblock";
	private static final String BRACES_POSITION_OTHER_CONTROLS_BLOCK = "com.adobe.ide.editor.cfml.formatting.bracespositionothercontrolsblock";

	
	/**
	 * Only reachable through getProfileName/setProfileName. It is not part of the settings map, so
	 * saving and loading that map does not carry it.
	 */
	private String profileName;
	
	/**
	 * Codes for tagCasing and attributeCasing. They are stored in the map as "0", "1" or "2", so
	 * changing these numbers would change how saved profiles are read.
	 */
	public static final int LOWER_CASE = 0;
	public static final int UPPER_CASE = 2;
	public static final int NO_CASE_CHANGE = 1;
	
	/**
	 * Codes for tabPolicy. They reuse the same small numbers as the other code groups, so only the
	 * field a value sits in tells which meaning applies.
	 */
	public static final int SPACES = 2;
	public static final int TABS = 1;
	
	/**
	 * Codes for the bracePosition fields below, saved as "1" or "2".
	 */
	public static final int NEXT_LINE = 1;
	public static final int SAME_LINE = 2;
	
	/**
	 * Codes for profileType. Like profileName, profileType is kept outside the settings map.
	 */
	public static final int DEFAULT = 1;
	public static final int USER = 2;
	
	public static final String TAB_CHAR = "\t";
	public static final String SPACE_CHAR = " ";
	
	
	private int profileType = DEFAULT;
	public int tagCasing = LOWER_CASE;
	public int attributeCasing = LOWER_CASE;
	
	/**
	 * Lower-case tag names that canAddSplashAtTagEnd accepts. initializeFromMap replaces this list
	 * with a new one parsed from XML_STYLE_TAGLIST.
	 */
	private List<String> xmlStyleTagList = new ArrayList<String>();
	public boolean putCfoutputOnNewLine=true;
	public int indentSize=4;
	public int tabCount = 1;
	public int tabPolicy=SPACES;

	/**
	 * Lower-case tag names that canIndent(String) rejects. It is saved and loaded under
	 * DO_NOT_INDENT_TAGLIST.
	 */
	private List<String> dontIndentTagList = new ArrayList<String>();
	/**
	 * Lower-case tag names that canFormat rejects. Only the constructor seeds it, and the map
	 * methods neither save nor load it.
	 */
	private List<String> dontFormatTagList = new ArrayList<String>();
	
	
	public boolean addSpaceForTagEnd=false;
	public boolean haveSpaceAroundAssignmentOperator=true; 
	public boolean haveSpaceAroundOperator=true;
	public boolean haveSpaceBetweenFunctionParams=true;
	public boolean haveSpaceBetweenArguments=true;
	public boolean haveSpaceBetweenStatementsInForLoop=true;
	public boolean haveSpaceBetweenArrayInitializers=true;
	public boolean haveSpaceBetweenStructInitializers=true;
	public boolean haveSpaceBeforeOpeningCurlyBrace=true;
	public boolean haveSpaceBeforeOpeningRoundBrace=false;
	public boolean haveSpaceAroundArrayAndStructInitializers=false;
	public boolean haveSpaceAroundFunctionArguments=false;
	public boolean haveSpaceAroundFunctionParams=false;
	public boolean haveBlankLineBeforeFunctionDeclaration=true;
	public boolean haveBlankLineAfterFunctionDeclaration=true;
	public boolean haveBlankLineBeforeSwitchBlock=true;
	public boolean haveBlankLineAfterSwitchBlock=true;
	public boolean haveBlankLineBeforeScriptBlock=true;
	public boolean haveBlankLineBeforeElseAndElseif=true;
	public boolean haveBlankLineAfterScriptBlock=true;
	public boolean haveBlankLineAfterFunctionArguments = true;
	public boolean haveBlankLineAfterProperties = true;
	public boolean removeExtraBlankLines = true;
	/**
	 * Parsed inside a guarded block in initializeFromMap, so a missing or non-numeric value there
	 * leaves the current number unchanged.
	 */
	public int numberOfExtraBlankLinesToRetain =1;
	
	public int maxAttributesOnOneLine=4;
	public int maxLineWidth=100;
	public boolean wrapEnabled=true;
	public boolean wrapComments=true; 
	public boolean wrapAttributes=true;
	public boolean wrapFunctionParams = true;
	public boolean wrapArrayInitializers = true;
	public boolean wrapStructInitializers = true;
	public boolean wrapIfConditions = true;
	public boolean wrapText = true;
	public boolean wrapFunctionArguments = true;

	public int bracePositionComponentDeclaration=NEXT_LINE;
	public int bracePositionFunctionDeclaration=NEXT_LINE;
	public int bracePositionSwitchBlock=NEXT_LINE;
	public int bracePositionIfBlock=NEXT_LINE;
	public int bracePositionElseBlock=NEXT_LINE;
	public int bracePositionTryBlock=NEXT_LINE;
	public int bracePositionOtherControlBlocks = NEXT_LINE;
	
	/**
	 * Neither initializeFromMap nor getSettingsMap touches these three fields or the six at the
	 * end of the field list, so only code that sets them directly can change them from these
	 * defaults.
	 */
	public boolean endTagOnNewLine=true;
	public boolean nextTagOnNewLine=true;
	public boolean childTagOnNewLine=true;
	
	/**
	 * Shared staging area for the map round trip. setFormattingOption fills it, initializeFromMap
	 * reads it, and getSettingsMap overwrites known keys and returns this same instance. Keys
	 * other than the constants above stay in it unchanged.
	 */
	private Map<String,String> settingsMap =new HashMap<String, String>();

	
	public boolean modifyTagEnd=true;
	public boolean wrapWhiteSpace=true;
	public boolean commentOnNewLine=true;
	public boolean removeWhiteSpaceFromComments =false;
	public boolean removeExtraSpacesFromComments=true;
	public boolean preserveWhiteSpace=false;
	

	

	
/**
 * Field initializers run before this body, so the three lists already exist when initialize adds
 * the default tag names to them.
 */
public CFMLCodeFormattingOptions() {
		initialize();
	}

	private void initialize() {
	    initializeXMlStyleTagList();
	    
	}

	/**
	 * Seeds the defaults: two XML-style tags, four tags that are not indented, and two tags that
	 * are not formatted. All are lower case because every lookup lower-cases the tag name before
	 * calling contains.
	 */
	private void initializeXMlStyleTagList()
	{
		xmlStyleTagList.add("cfargument");
		xmlStyleTagList.add("cfproperty");

        dontIndentTagList.add("cfcatch");
        dontIndentTagList.add("cfelse");
        dontIndentTagList.add("cfelseif");
        dontIndentTagList.add("cffinally");
        
        dontFormatTagList.add("cfsavecontent");
        dontFormatTagList.add("pre");
    }

	/**
	 * True when the tag name, lower-cased, is in xmlStyleTagList. With the defaults, "CFArgument"
	 * gives true and "cfset" gives false. tagName must not be null.
	 */
	public boolean canAddSplashAtTagEnd(String tagName)
	{
		return xmlStyleTagList.contains(tagName.toLowerCase());
	}
	
	/**
	 * Returns false only when the lower-cased name is in dontIndentTagList. With the defaults,
	 * "cfelse" gives false and "cfif" gives true.
	 */
	public boolean canIndent(String tagName)
	{
		return !dontIndentTagList.contains(tagName.toLowerCase());
	}
	
	/**
	 * Decides indentation for a parsed node. Some node types give a fixed answer,
	 * try/catch/finally/function nodes defer to the tag list, and every other node returns the
	 * caller's indent flag unchanged.
	 */
	public boolean canIndent(SimpleNode simpleNode, boolean indent)
	{		
		if(simpleNode instanceof ASTcfscriptStatement)
		{
			ASTcfscriptStatement statement = (ASTcfscriptStatement)simpleNode;
			// An IF statement returns true only when its direct parent is also an IF script
			// statement. Any other IF reaches the final return and gets the caller's flag.
			if(statement.getStatementType() == ASTcfscriptStatement.IF)
			{
				if(statement.getParentNode() != null && statement.getParentNode() instanceof ASTcfscriptStatement)
				{
					ASTcfscriptStatement stmt = (ASTcfscriptStatement) statement.getParentNode();
					if(stmt.getStatementType() == ASTcfscriptStatement.IF)
					{
						return true;
					}
				}
			}
			else if(statement.getStatementType() == ASTcfscriptStatement.ASSIGNMENT)
			{
				// Assignment statements are always indented, whatever the caller passed.
				return true;
			}			
		}
		else if(simpleNode instanceof ASTcftry)
		{			
			// Script and tag forms of try, catch, finally and function share the tag list check.
			// With the defaults, catch and finally give false and try and function give true.
			return canIndent("cftry");			
		}
		else if(simpleNode instanceof ASTcfcatch)
		{
			return canIndent("cfcatch");
		}
		else if(simpleNode instanceof ASTcffinally)
		{
			return canIndent("cffinally");
		}
		else if(simpleNode instanceof ASTcffunction)
		{
			return canIndent("cffunction");
		}
		
		// Reached by non-IF, non-assignment script statements, IF statements whose parent is not
		// an IF, and all other node types.
		return indent;
	}
	
	 public String getProfileName() {
		 return profileName;
	 }
	  	 
	  public void setProfileName(String profileName) {
		this.profileName = profileName;
	}
	  
	  
	/**
	 * Only stages the value. The fields do not change until initializeFromMap runs, and a later
	 * call with the same id replaces the earlier value.
	 */
	public void setFormattingOption(String id, String value){
		
		  settingsMap.put(id,value);
	  }
	  
	  /**
	   * Parses every known key into its field. Boolean.parseBoolean gives false for an absent key,
	   * so a missing boolean turns that option off instead of keeping its default.
	   * Integer.parseInt throws NumberFormatException on an absent or non-numeric value. Outside
	   * the try blocks, that stops the method with earlier fields already updated and later ones
	   * untouched.
	   */
	  public void initializeFromMap() {
		  
		  if(settingsMap != null){
			  
			  // These int keys are not guarded, so each of them must be present in the map for
			  // loading to get past this point.
			  tagCasing =Integer.parseInt(settingsMap.get(TAG_CASE));
			  attributeCasing =Integer.parseInt(settingsMap.get(ARRIBUTE_CASE));
			  // Replaces the list object itself. A list obtained earlier from getXmlStyleTagList
			  // no longer reflects this object's state.
			  xmlStyleTagList =getListFromString(settingsMap.get(XML_STYLE_TAGLIST));
			  putCfoutputOnNewLine =Boolean.parseBoolean(settingsMap.get(PUT_CFOUTPUT_ON_NEW_LINE));
			  indentSize =Integer.parseInt(settingsMap.get(TAB_SIZE));
			  // Guarded so a missing TAB_COUNT value leaves tabCount at its current value and
			  // loading goes on.
			  try{
			  tabCount =Integer.parseInt(settingsMap.get(TAB_COUNT));
			  }catch(Throwable e){}
			  
			  tabPolicy =Integer.parseInt(settingsMap.get(TAB_POLICY));
			  dontIndentTagList =getListFromString(settingsMap.get(DO_NOT_INDENT_TAGLIST));
			  addSpaceForTagEnd =Boolean.parseBoolean(settingsMap.get(SPACE_BEFORE_TAG_END));
			  haveSpaceAroundAssignmentOperator =Boolean.parseBoolean(settingsMap.get(SPACE_AROUND_ASSIGNMENT_OPERATOR));
			  haveSpaceAroundOperator =Boolean.parseBoolean(settingsMap.get(SPACE_AROUND_OPERATORS));
			  haveSpaceBetweenFunctionParams =Boolean.parseBoolean(settingsMap.get(SPACE_BETWEEN_FUNCTION_PARAMS));
			  haveSpaceBetweenArguments =Boolean.parseBoolean(settingsMap.get(SPACE_BETWEEN_ARGUMENTS));
			  haveSpaceBetweenStatementsInForLoop =Boolean.parseBoolean(settingsMap.get(SPACE_BETWEEN_STATEMENTS_IN_FOR_LOOP));
			  haveSpaceBetweenArrayInitializers =Boolean.parseBoolean(settingsMap.get(SPACE_BETWEEN_ARRAY_INITIALIZERS));
			  haveSpaceBetweenStructInitializers =Boolean.parseBoolean(settingsMap.get(SPACE_BETWEEN_STRUCT_INITIALIZERS));
			  
			 // Wraps the five spacing options in one block. Their parse calls read missing keys as
			 // false rather than failing.
			 try{ 
				 haveSpaceBeforeOpeningCurlyBrace =Boolean.parseBoolean(settingsMap.get(SPACE_BEFORE_OPENING_CURLY_BRACE));
				 haveSpaceBeforeOpeningRoundBrace =Boolean.parseBoolean(settingsMap.get(SPACE_BEFORE_OPENING_ROUND_BRACE));
				 haveSpaceAroundArrayAndStructInitializers =Boolean.parseBoolean(settingsMap.get(SPACE_AROUND_ARRAY_AND_STRUCT_INITIALIZERS));
				 haveSpaceAroundFunctionArguments =Boolean.parseBoolean(settingsMap.get(SPACE_AROUND_FUNCTION_ARGUMENTS));
				 haveSpaceAroundFunctionParams =Boolean.parseBoolean(settingsMap.get(SPACE_AROUND_FUNCTION_PARAMS));
			 }catch(Throwable e){}	 
			 
			  haveBlankLineBeforeFunctionDeclaration =Boolean.parseBoolean(settingsMap.get(BLANK_LINE_BEFORE_FUNCTION_DECLARATION));
			  haveBlankLineAfterFunctionDeclaration =Boolean.parseBoolean(settingsMap.get(BLANK_LINE_AFTER_FUNCTION_DECLARATION));
			  haveBlankLineBeforeSwitchBlock =Boolean.parseBoolean(settingsMap.get(BLANK_LINE_BEFORE_SWITCH_BLOCK));
			  haveBlankLineAfterSwitchBlock =Boolean.parseBoolean(settingsMap.get(BLANK_LINE_AFTER_SWITCH_BLOCK));
			  haveBlankLineBeforeScriptBlock =Boolean.parseBoolean(settingsMap.get(BLANK_LINE_BEFORE_SCRIPT_BLOCK));
			  haveBlankLineAfterScriptBlock =Boolean.parseBoolean(settingsMap.get(BLANK_LINE_AFTER_SCRIPT_BLOCK));
			  haveBlankLineAfterFunctionArguments =Boolean.parseBoolean(settingsMap.get(BLANK_LINE_AFTER_FUNCTION_ARGUMENT_DECLARATION));
			  haveBlankLineAfterProperties = Boolean.parseBoolean(settingsMap.get(BLANK_LINE_AFTER_PROPERTIES_DECLARATION));
			  removeExtraBlankLines = Boolean.parseBoolean(settingsMap.get(REMOVE_EXTRA_BLANK_LINES));
			  // Both assignments share one guard. If the retained-line count fails to parse, the
			  // else/elseif flag is skipped and keeps its current value.
			  try{
			  numberOfExtraBlankLinesToRetain = Integer.parseInt(settingsMap.get(NUMBER_OF_EXTRA_BLANK_LINES_TO_RETAIN));
			  haveBlankLineBeforeElseAndElseif =Boolean.parseBoolean(settingsMap.get(BLANK_LINE_BEFORE_ELSE_AND_ELSEIF));
			  }catch(Throwable e){}

			  // Unguarded like the first int keys, so a profile without these widths or brace
			  // positions stops loading here.
			  maxAttributesOnOneLine =Integer.parseInt(settingsMap.get(MAX_ATTRIBUTES_PER_LINE));
			  maxLineWidth =Integer.parseInt(settingsMap.get(MAX_COLUMN_WIDTH));
			  wrapEnabled =Boolean.parseBoolean(settingsMap.get(WRAP_ENABLED));
			  wrapArrayInitializers =Boolean.parseBoolean(settingsMap.get(WRAP_ARRAY_INITIALIZERS));
			  wrapAttributes =Boolean.parseBoolean(settingsMap.get(WRAP_ATTRIBUTES));
			  wrapComments =Boolean.parseBoolean(settingsMap.get(WRAP_COMMENTS));
			  wrapFunctionParams =Boolean.parseBoolean(settingsMap.get(WRAP_FUNCTION_PARAMS));
			  wrapFunctionArguments =Boolean.parseBoolean(settingsMap.get(WRAP_FUNCTION_ARGUMENTS));
			  wrapIfConditions =Boolean.parseBoolean(settingsMap.get(WRAP_IF_CONDITIONS));
			  wrapStructInitializers =Boolean.parseBoolean(settingsMap.get(WRAP_STRUCT_INITIALIZERS));
			  wrapText =Boolean.parseBoolean(settingsMap.get(WRAP_TEXT));
			 
			  bracePositionComponentDeclaration =Integer.parseInt(settingsMap.get(BRACES_POSITION_COMPONENT_DECLARATION));
			  bracePositionElseBlock =Integer.parseInt(settingsMap.get(BRACES_POSITION_ELSE_BLOCK));
			  bracePositionFunctionDeclaration =Integer.parseInt(settingsMap.get(BRACES_POSITION_FUNCTION_DECLARATION));
			  bracePositionIfBlock =Integer.parseInt(settingsMap.get(BRACES_POSITION_IF_BLOCK));
			  bracePositionSwitchBlock =Integer.parseInt(settingsMap.get(BRACES_POSITION_SWITCH_BLOCK));
			  bracePositionTryBlock =Integer.parseInt(settingsMap.get(BRACES_POSITION_TRY_BLOCK));
			  
			  // Guarded so a missing BRACES_POSITION_OTHER_CONTROLS_BLOCK value keeps the current
			  // brace setting for other control blocks.
			  try{
				  bracePositionOtherControlBlocks =Integer.parseInt(settingsMap.get(BRACES_POSITION_OTHER_CONTROLS_BLOCK));
				  }catch(Throwable e){}
			  
		  }
	  }
	  
	/**
	 * Splits a comma-separated value into a new mutable list. Null, empty or all-blank input gives
	 * an empty list rather than null.
	 */
	private List<String> getListFromString(String str) {
	  	List<String> list =new ArrayList<String>();
	    	 
	      if(str != null && !str.trim().equals(""))
	      {
	    		// StringTokenizer skips empty tokens and does not trim, so "cfif,,cfset" gives
	    		// [cfif, cfset] but "cfif, cfset" gives [cfif, " cfset"]. The padded entry would
	    		// then never match a lower-cased tag name.
	    		StringTokenizer tokenizer = new StringTokenizer(str,",");
	    		 
	    		while(tokenizer.hasMoreTokens()){
	    
	    			list.add(tokenizer.nextToken());
	    		}
	      }
	    		  		 
	    	 return list;
	  }

	  
	  /**
	   * Copies every persisted field into settingsMap and returns the live map, not a copy. A
	   * caller that changes it is changing the staging data a later initializeFromMap will read.
	   */
	  public Map<String,String> getSettingsMap(){
		  
		  // Appending to the empty string turns the int into its decimal text, e.g. tagCasing
		  // UPPER_CASE is stored as "2".
		  settingsMap.put(TAG_CASE,tagCasing+"");
		  settingsMap.put(ARRIBUTE_CASE,attributeCasing+"");
		  // Lists go out through getCommaSeperatedList, so an empty list is stored as "".
		  // getListFromString reads that back as an empty list.
		  settingsMap.put(XML_STYLE_TAGLIST,getCommaSeperatedList(xmlStyleTagList));
		  settingsMap.put(PUT_CFOUTPUT_ON_NEW_LINE,putCfoutputOnNewLine?"true":"false");
		  settingsMap.put(TAB_SIZE,indentSize+"");
		  settingsMap.put(TAB_COUNT,tabCount+"");
		  settingsMap.put(TAB_POLICY,tabPolicy+"");
		  settingsMap.put(DO_NOT_INDENT_TAGLIST,getCommaSeperatedList(dontIndentTagList));
		  
		  settingsMap.put(SPACE_AROUND_ASSIGNMENT_OPERATOR,haveSpaceAroundAssignmentOperator?"true":"false");
		  settingsMap.put(SPACE_AROUND_OPERATORS,haveSpaceAroundOperator?"true":"false");

		  settingsMap.put(SPACE_BEFORE_TAG_END,addSpaceForTagEnd?"true":"false");
		  settingsMap.put(SPACE_BETWEEN_ARGUMENTS,haveSpaceBetweenArguments?"true":"false");
		  settingsMap.put(SPACE_BETWEEN_ARRAY_INITIALIZERS,haveSpaceBetweenArrayInitializers?"true":"false");
		  settingsMap.put(SPACE_BETWEEN_FUNCTION_PARAMS,haveSpaceBetweenFunctionParams?"true":"false");
		  settingsMap.put(SPACE_BETWEEN_STATEMENTS_IN_FOR_LOOP,haveSpaceBetweenStatementsInForLoop?"true":"false");
		  settingsMap.put(SPACE_BETWEEN_STRUCT_INITIALIZERS,haveSpaceBetweenStructInitializers?"true":"false");

		  settingsMap.put(SPACE_BEFORE_OPENING_CURLY_BRACE,haveSpaceBeforeOpeningCurlyBrace?"true":"false");
		  settingsMap.put(SPACE_BEFORE_OPENING_ROUND_BRACE,haveSpaceBeforeOpeningRoundBrace?"true":"false");
		  settingsMap.put(SPACE_AROUND_ARRAY_AND_STRUCT_INITIALIZERS,haveSpaceAroundArrayAndStructInitializers?"true":"false");
		  settingsMap.put(SPACE_AROUND_FUNCTION_PARAMS,haveSpaceAroundFunctionParams?"true":"false");
		  settingsMap.put(SPACE_AROUND_FUNCTION_ARGUMENTS,haveSpaceAroundFunctionArguments?"true":"false");
		  
		  settingsMap.put(BLANK_LINE_AFTER_FUNCTION_ARGUMENT_DECLARATION,haveBlankLineAfterFunctionArguments?"true":"false");
		  settingsMap.put(BLANK_LINE_AFTER_FUNCTION_DECLARATION,haveBlankLineAfterFunctionDeclaration?"true":"false");
		  settingsMap.put(BLANK_LINE_AFTER_PROPERTIES_DECLARATION,haveBlankLineAfterProperties?"true":"false");
		  settingsMap.put(BLANK_LINE_AFTER_SCRIPT_BLOCK,haveBlankLineAfterScriptBlock?"true":"false");
		  settingsMap.put(BLANK_LINE_AFTER_SWITCH_BLOCK,haveBlankLineAfterSwitchBlock?"true":"false");
		  settingsMap.put(BLANK_LINE_BEFORE_FUNCTION_DECLARATION,haveBlankLineBeforeFunctionDeclaration?"true":"false");
		  settingsMap.put(BLANK_LINE_BEFORE_SCRIPT_BLOCK,haveBlankLineBeforeScriptBlock?"true":"false");
		  settingsMap.put(BLANK_LINE_BEFORE_SWITCH_BLOCK,haveBlankLineBeforeSwitchBlock?"true":"false");
		  settingsMap.put(REMOVE_EXTRA_BLANK_LINES,removeExtraBlankLines?"true":"false");
		  settingsMap.put(NUMBER_OF_EXTRA_BLANK_LINES_TO_RETAIN,numberOfExtraBlankLinesToRetain+"");
		  settingsMap.put(BLANK_LINE_BEFORE_ELSE_AND_ELSEIF,haveBlankLineBeforeElseAndElseif?"true":"false");

		  settingsMap.put(MAX_COLUMN_WIDTH,maxLineWidth+"");
		  settingsMap.put(MAX_ATTRIBUTES_PER_LINE,maxAttributesOnOneLine+"");
		  settingsMap.put(WRAP_ENABLED,wrapEnabled?"true":"false");
		  settingsMap.put(WRAP_ARRAY_INITIALIZERS,wrapArrayInitializers?"true":"false");
		  settingsMap.put(WRAP_ATTRIBUTES,wrapAttributes?"true":"false");
		  settingsMap.put(WRAP_COMMENTS,wrapComments?"true":"false");
		  settingsMap.put(WRAP_FUNCTION_PARAMS,wrapFunctionParams?"true":"false");
		  settingsMap.put(WRAP_FUNCTION_ARGUMENTS,wrapFunctionArguments?"true":"false");
		  settingsMap.put(WRAP_IF_CONDITIONS,wrapIfConditions?"true":"false");
		  settingsMap.put(WRAP_STRUCT_INITIALIZERS,wrapStructInitializers?"true":"false");
		  settingsMap.put(WRAP_TEXT,wrapText?"true":"false");

		  settingsMap.put(BRACES_POSITION_COMPONENT_DECLARATION,bracePositionComponentDeclaration+"");
		  settingsMap.put(BRACES_POSITION_ELSE_BLOCK,bracePositionElseBlock+"");
		  settingsMap.put(BRACES_POSITION_FUNCTION_DECLARATION,bracePositionFunctionDeclaration+"");
		  settingsMap.put(BRACES_POSITION_IF_BLOCK,bracePositionIfBlock+"");
		  settingsMap.put(BRACES_POSITION_SWITCH_BLOCK,bracePositionSwitchBlock+"");
		  settingsMap.put(BRACES_POSITION_TRY_BLOCK,bracePositionTryBlock+"");
		  settingsMap.put(BRACES_POSITION_OTHER_CONTROLS_BLOCK,bracePositionOtherControlBlocks+"");
		  
		  return settingsMap;
	  }
 
	 /**
	  * Joins the elements with commas and no spaces. For example, [cfargument, cfproperty] becomes
	  * "cfargument,cfproperty", which getListFromString splits back into the same two names.
	  */
	 private static String getCommaSeperatedList(List list) {
	    	
	    	// Null and empty lists both produce "", so the saved form cannot tell them apart.
	    	if(list!=null && list.size()>0)
	    	{
	    		StringBuffer str =new StringBuffer("");
	    		
	    		for(int i=0;i<list.size();i++)
	    		{
	    			str.append(list.get(i));
	    			
	    			// Adds a comma after each element except the last, so no trailing separator is
	    			// written.
	    			if(i<list.size()-1)
	    			{
	    				str.append(",");
	    			}
	    		}

	    		return str.toString();
	    	}
	    	else
	    	{
	    		return "";
	    	}

	    }

	/**
	 * Object.clone copies fields by reference. The clone therefore shares the three tag lists and
	 * settingsMap with this instance, and an in-place change to one of them shows in both.
	 * Primitive and String fields are independent.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();	
	}
	
	public int getProfileType() {
		return profileType;
	}

	public void setProfileType(int profileType) {
		this.profileType = profileType;
	}
	
	/**
	 * Returns the live list, so callers that add to or remove from it change what
	 * canAddSplashAtTagEnd checks.
	 */
	public List<String> getXmlStyleTagList() {
		return xmlStyleTagList;
	}
	
	/**
	 * Stores the caller's list itself. Entries must be lower case to ever match, and a null list
	 * makes canAddSplashAtTagEnd throw.
	 */
	public void setXmlStyleTagList(List<String> xmlStyleTagList) {
		this.xmlStyleTagList = xmlStyleTagList;
	}
	
	/**
	 * Returns the live list used by both canIndent overloads.
	 */
	public List<String> getDontIndentTagList() {
		return dontIndentTagList;
	}

	/**
	 * Stores the caller's list itself, with the same lower-case and non-null needs as
	 * setXmlStyleTagList.
	 */
	public void setDontIndentTagList(List<String> dontIndentTagList) {
		this.dontIndentTagList = dontIndentTagList;
	}

	/**
	 * False only for tags in dontFormatTagList, by default cfsavecontent and pre, matched after
	 * lower-casing, so "PRE" also gives false.
	 */
	public boolean canFormat(String tagName) {
		
		if(dontFormatTagList.contains(tagName.toLowerCase()))
               {
                       return false;
               }
         
               return true;
	}
}
