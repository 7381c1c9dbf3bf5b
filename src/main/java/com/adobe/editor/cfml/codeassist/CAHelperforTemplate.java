package com.adobe.editor.cfml.codeassist;

import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.model.NodeInfo;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.VariableAssignmentInfo;
import com.adobe.ide.coldfusion.dictionary.Template;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds code-assist proposals from dictionary templates, filling each template's placeholders
 * from the variables assigned on or before the caret line.
 */
public class CAHelperforTemplate {
	CFMLDOMManager domManager = null;
	ContentAssistHelper parent = null;

	public static final String INDEX = "index";
	public static final String DATA_TYPE_LENGTH = "dataTypeLength";
	public static final String DATA_TYPE = "dataType";

	public static final String DEFAULT_VAR_NAME = "x";
	public static final String CODE = "code";
	public static final String EMPTY_STRING = "";
	public static final String HASH = "#";
	public static final String LENGTH = "length";

	public CAHelperforTemplate(CFMLDOMManager domManager, ContentAssistHelper parentCAHelper) {
		this.domManager = domManager;
		parent = parentCAHelper;

	}

	public void dispose() {
		domManager = null;
		parent = null;
	}

	CodeAssistResult getTemplates(String prefix, SimpleNode node, CodeAssistContext codeAssistContext) {
		Collection<Template> templates = CFMLDictionaryManager.getDictionaryForCurrentEditor().getTemplates();

		ArrayList<NodeInfo> result = new ArrayList<>();
		int shiftOffset = 0;
		if (prefix != null) {
			shiftOffset = prefix.length();
			// Only templates allowed in script and matching the prefix become proposals; a null
			// prefix yields an empty result list.
			for (Template t : templates) {
				if (t.isAllowedInScript() && CodeAssistFilterUtil.isValidProposal(t.getName(), prefix)) {
					String[] resolvedValue = resolveVariables(node, t, codeAssistContext);
					NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.TEMPLATE_IN_SCRIPT, t.getName());
					// The shift offset is the prefix length, so inserting the proposal replaces
					// the already typed prefix.
					nodeInfo.setShiftOffset(shiftOffset);
					// Index 0 is the text with numbered text-edit placeholders, index 1 the plain
					// text shown as help.
					nodeInfo.setTextToInsert(resolvedValue[0]);
					nodeInfo.setTextEdit(resolvedValue[0]);
					nodeInfo.setTextToDisplay(t.getDescription());
					nodeInfo.setHelp(resolvedValue[1]);
					result.add(nodeInfo);

				}
			}
		}
		return new CodeAssistResult(CodeAssistResultCategory.TEMPLATES, result, false, prefix);
	}

	/**
	 * Gets variable info array from domManager
	 * Loops over all the variable info array
	 * and the gets list of all used variables,
	 * this is used in the next method to get index,
	 * also gets lastUsedVarNmae and lastUsedVarType
	 *
	 * @param node
	 * @param t
	 * @param codeAssistContext
	 * @return
	 */
	private String[] resolveVariables(SimpleNode node, Template t, CodeAssistContext codeAssistContext) {
		ArrayList<VariableAssignmentInfo> varInfoArray = domManager.getParser().getVariablesOnOrBeforeLine(codeAssistContext.lineNumber);
		Set<String> usedVariables = new HashSet<>();
Optional<List<String>> vartype = t.getPossibleVarType();
		String lastUsedVarName = null;
		String lastUsedVarType = null;
		// Variables come in order of assignment, so the last one whose type the template accepts
		// wins the name and type.
		for (int i = 0; i < varInfoArray.size(); i++) {
			VariableAssignmentInfo variableAssignmentInfo = varInfoArray.get(i);
			String[] tmpVarNames = CFMLDOMUtils.getVariableName(variableAssignmentInfo, false, domManager);
			String type = CFMLDOMUtils.getVariableType(variableAssignmentInfo, domManager);
			if(vartype.isPresent() && type!=null && vartype.get().contains(type)) {
				//if vartype is present and is not null and contains the type
				lastUsedVarName = tmpVarNames[0];
				lastUsedVarType= type;

			}
			// Every assigned name is recorded, matching or not, so generated index names never
			// collide with an existing variable.
			usedVariables.add(tmpVarNames[0]);
		}
		return resolveVariables(t.getText(), usedVariables, lastUsedVarType, lastUsedVarName);
	}


	/**
	 * Picks the first single letter from 'i' to 'z' not in use, then letter plus digit ("i1" ..
	 * "z9"); falls back to defaultVar when all 162 are taken.
	 */
	private String getNextIndexVariableName(Set<String> usedVariables, String defaultVar) {
		// iterates over the small characters from i to z
		for(int i = 'i' ; i<= 'z'; i++) {
			String possibleIndex = String.valueOf((char)i);
			//checks if the used variables contains possible index
			if(!usedVariables.contains(possibleIndex)) {
				return possibleIndex;
			}
		}

		//if the above does not succeed then
		//try the same characters followed by a digit from 1 to 9
		for(int i = 'i' ; i<= 'z'; i++) {
			for(int j = 1 ; j <= 9 ; j++) {
				String newIndex = String.valueOf((char)i)+ String.valueOf(j);
				if(!usedVariables.contains(newIndex)) {
					return newIndex;
				}
			}
		}
		return defaultVar;
	}

	/**
	 * Replaces the ${...} placeholders of a template text with numbered text edits
	 * and with plain values for the display text.
	 *
	 * @param text
	 * @param usedVariables
	 * @param lastUsedVarType
	 * @param lastUsedVarName
	 * @return the text to insert and the text to display
	 */
	public String[] resolveVariables(String text, Set<String> usedVariables, String lastUsedVarType, String lastUsedVarName) {
		//extracts all variables which start with $ sign in the string and put them in group 1
		Pattern p = Pattern.compile("\\$\\{([#A-Za-z]+)\\}");
		Matcher m = p.matcher(text);
		// Text-edit numbers start at 1 and grow only for recognised placeholders, so tab stops
		// follow placeholder order in the text.
		int i = 1;
		String displaytext = text;
		while(m.find()) {
			String replaceString = null;
			String replaceString2 = null;
			String textToReplace = m.group(1);
			switch(textToReplace){
			case INDEX:
				String index = getNextIndexVariableName(usedVariables, INDEX);
				replaceString = wrapTextEdit(index, i++);
				replaceString2 = index;
				break;
			case DATA_TYPE_LENGTH:
				String varname = Optional.ofNullable(lastUsedVarName).orElse(DEFAULT_VAR_NAME);
				String wrappedString = wrapTextEdit(varname, i++);
				// i was already incremented by the wrapTextEdit call above, so a null wrapLength
				// result gets the next number for "length", and that number is then consumed.
				String lengthString = Template.wrapLength(lastUsedVarType, wrappedString);
				replaceString = getLength(lengthString == null ? i++ : i, lengthString);
				replaceString2 = getLength(Template.wrapLength(lastUsedVarType, varname));
				break;
			case DATA_TYPE:
				String varName = Optional.ofNullable(lastUsedVarName).orElse(DEFAULT_VAR_NAME);
				replaceString = wrapTextEdit(varName, i++);
				replaceString2 = varName;
				break;
			case CODE:
				replaceString = wrapTextEdit(EMPTY_STRING, i++);
				replaceString2 = EMPTY_STRING;
				break;
			default :
				break;
			}

			// Unknown names starting with '#' become a text edit holding the name without '#',
			// e.g. "${#foo}" becomes "foo"; other unknown names stay untouched.
			if(replaceString == null && textToReplace.startsWith(HASH)) {
				// if # is there it is replaced with the name that follows it
				replaceString = wrapTextEdit(textToReplace.substring(1), i++);
				replaceString2 = textToReplace.substring(1);
			}
			if(replaceString != null) {
				// replaceAll replaces every occurrence of the same placeholder, so repeated
				// placeholders share one text-edit number and later find() calls no longer see
				// them.
				text = text.replaceAll("\\$\\{"+ textToReplace +"\\}",  replaceString);
				displaytext = displaytext.replaceAll("\\$\\{"+ textToReplace +"\\}",  replaceString2);
			}
		}
		return new String[] {text, displaytext};
	}


	/**
	 * Gets length
	 *
	 * @param i
	 * @param replaceString
	 * @return
	 */
	private static String getLength(int i,String replaceString) {
		return replaceString == null? wrapTextEdit(LENGTH, i) : replaceString;
	}

	/**
	 * Gets length
	 *
	 * @param replaceString
	 * @return
	 */
	private static String getLength(String replaceString) {
		return replaceString == null? LENGTH : replaceString;
	}


	/**
	 * Wraps the replaceString in \$\{i:replaceString\}
	 *
	 * @param replaceString String to replace
	 * @param i iterator in group
	 * @return
	 */
	public static String wrapTextEdit(String replaceString, int i) {
		// The result is a replaceAll replacement string, so "$" and "{" are backslash-escaped; for
		// ("i", 1) it inserts "${1:i}".
		return "\\$\\{"+ i + ":" + replaceString + "\\}" ;
	}

}
