package com.adobe.editor.cfml.model;

import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.ide.coldfusion.dictionary.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings("rawtypes")
public class NodeInfo implements Comparable {
    public static final int NODE_UNKNOWN = 0;
    public static final int NODE_TAG = 1;
    public static final int NODE_TAG_ATTRIBUTE = 2;
    public static final int NODE_TAG_ATTRIBUTE_VALUE = 3;
    public static final int NODE_LHS_VARIABLE = 4;
    public static final int NODE_RHS_VARIABLE = 5;
    public static final int NODE_EXPR = 6;
    public static final int NODE_FUNCTION_CALL = 7;
    public static final int NODE_UDF = 8;
    public static final int NODE_TAG_END = 9;
    public static final int NODE_FILE_CHOOSER_PROPOSAL = 10;
    public static final int NODE_CFC_NAME = 11;
    public static final int NODE_SQL_COLUMN = 12;
    public static final int NODE_SCOPE_VARIABLES = 13;
    public static final int NODE_TAG_IN_SCRIPT = 14;
    public static final int TEMPLATE_IN_SCRIPT = 15;
    /**
     * Kept well apart from the 0 to 15 node kinds, so it cannot collide with them.
     */
    public static final int NODE_TRIGGER_NEXT_CA = 1000;

	public static final String TYPED_COLLECTION = "typedcollection";
	public static final String ARRAYNEW = "arraynew";
	public static final String ARRAYNEW_TYPED_COLLECTION_SYNTAX = "arrayNew [type] (size : Numeric)";
    
    private SimpleNode node = null;
    private String help = null;
    private int nodeType = NODE_UNKNOWN;
    private String name = null;
    private String tokenImage = null;
    private int shiftOffset = 0;
    private String contextInfo = null;
    private String whiteSpacesAtLineStart = null;
    private FunctionInfo functionInfo = null;
    /**
     * -1 marks a node that has no variable type set.
     */
    private int variableType = -1;
    private Object extraInfo = null;
    private boolean topCAProposal = false;
    private boolean requiresQuote = false;
    /**
     * Defaults to true, so the caret moves to the end of the inserted text unless a caller turns
     * this off.
     */
    private boolean positionCursorToEnd = true;
    private String appendSuffix = null;
    private int incrementCaretPosition = 0;
    private String dataType = null;
    private boolean seperatorNode = false;
    private boolean requiredAttribute = false;
    private boolean triggerNextCodeAssist = false;
    private String textToInsert = null;
    private String textToDisplay = null;
    private String textEdit = null;
	/**
	 * Starts at 1, matching the 1-based numbering of snippet placeholders.
	 */
	private short argSelectionIndex = 1;

    public NodeInfo() {
    }

    public NodeInfo(SimpleNode node, int nodeType, String name) {
        this.node = node;
        this.nodeType = nodeType;
        this.name = name;
    }

    public SimpleNode getNode() {
        return node;
    }

    public void setNode(SimpleNode node) {
        this.node = node;
    }

    public String getHelp() {
        String text = help;

        // Explicit help takes precedence, and the function description is used only when help was
        // never set.
        if ((text == null) && (functionInfo != null)) {
            text = functionInfo.getDescription();
        }

        // For built-in function calls the parameter list from the current editor's dictionary is
        // put in front of the help text. If text is still null at this point, the literal "null"
        // ends up after the blank line.
        if ((nodeType == NODE_FUNCTION_CALL) && (functionInfo != null)) {
            String funcName = functionInfo.getName();
            // Needs a current editor with a loaded dictionary, or this call fails.
            ProjectDictionaryManager dictionaryManager = CFMLEditorContext.getCurrentEditor().getDictionary().get();
            Function function = dictionaryManager.getBuiltInFunction(funcName);
            if ((function != null) && (function.getParameters() != null) && (function.getParameters().size() > 0)) {
                text = function.getParameters().toString() + "\n\n" + text;
            }
        }

        return text;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /*
     * Number of offset from the current caret offset. Whenever we identify node type like function call, we set
     * this value to help us in identifying where exactly the caret is in the context of function e.g. array new (|).
     * Here | refers to the caret and value of shiftOffset would be 1
     */
    public int getShiftOffset() {
        return shiftOffset;
    }

    public void setShiftOffset(int shiftOffset) {
        this.shiftOffset = shiftOffset;
    }

    /**
     * Represents the context info for the nodes like function call. For example: for arrayNew function call context 
     * info will represent the dataType that is used in arrayNew. e.g. arrayNew("string") contextInfo will represent
     * string
     * 
     * @return context info for the node
     */
    public String getContextInfo() {
        return contextInfo;
    }

    public void setContextInfo(String contextInfo) {
        this.contextInfo = contextInfo;
    }

    /**
     * Returns the function info associated with a node.
     * @return the function info associated with a node.
     */
    public FunctionInfo getFunctionInfo() {
        return functionInfo;
    }

    /**
     * Sets the function info of the node.
     * 
     * @param functionInfo details of the function
     */
    public void setFunctionInfo(FunctionInfo functionInfo, boolean setTextToDisplay, boolean setTextToInsert) {
        this.functionInfo = functionInfo;
        if (setTextToInsert) {
        	setTextToInsert(functionInfoToInsertString(functionInfo));
        }
        if (setTextToDisplay) {
            setTextToDisplay(functionInfoToDisplayString(functionInfo));
        }
        setTextEdit(functionTextEditInfo(functionInfo));
    }

    public String getWhiteSpacesAtLineStart() {
        return whiteSpacesAtLineStart;
    }

    public void setWhiteSpacesAtLineStart(String whiteSpacesAtLineStart) {
        this.whiteSpacesAtLineStart = whiteSpacesAtLineStart;
    }

    /**
     * Returns the variable type for the node. This value would be valid only for the variable nodes like variables declared in arguments 
     */
    public int getVariableType() {
        return variableType;
    }

    /**
     * Sets the variable type for the node. Variable could belong to one of the scopes like argument, local , assignment
     * @param variableType int representing the type of variable
     */
    public void setVariableType(int variableType) {
        this.variableType = variableType;
    }

    @Override
    public int compareTo(Object o) {
        // A top proposal sorts before a non-top one. Two top proposals are ordered by name like
        // any other pair. Both name branches below throw if getName() is null.
        if (isTopContentAssistProposal() != ((o instanceof NodeInfo) && ((NodeInfo) o).isTopContentAssistProposal())) {
            return isTopContentAssistProposal() ? -1 : 1;
        } else if (o instanceof NodeInfo) {
            return this.getName().compareToIgnoreCase(((NodeInfo) o).getName());
        } else {
            return this.getName().compareToIgnoreCase(o.toString());
        }
    }

    /**
     * Stores any additional info with a node
     * @return extra info
     */
    public Object getExtraInfo() {
        return extraInfo;
    }

    /**
     * Sets any additional info with a node
     * @param extraInfo extra info
     */
    public void setExtraInfo(Object extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isTopContentAssistProposal() {
        return topCAProposal;
    }

    public void setTopContentAssistProposal(boolean topCAProposal) {
        this.topCAProposal = topCAProposal;
    }

    /**
     * @return Returns the tokenImage.
     */
    public String getTokenImage() {
        return tokenImage;
    }

    /**
     * @param tokenImage The tokenImage to set.
     */
    public void setTokenImage(String tokenImage) {
        this.tokenImage = tokenImage;
    }

    public boolean isRequiresQuote() {
        return requiresQuote;
    }

    public void setRequiresQuote(boolean requiresQuote) {
        this.requiresQuote = requiresQuote;
    }

    public boolean isPositionCursorToEnd() {
        return positionCursorToEnd;
    }

    public void setPositionCursorToEnd(boolean positionCursorToEnd) {
        this.positionCursorToEnd = positionCursorToEnd;
    }

    public String getAppendSuffix() {
        return appendSuffix;
    }

    public void setAppendSuffix(String appendSuffix) {
        this.appendSuffix = appendSuffix;
    }

    public int getIncrementCaretPosition() {
        return incrementCaretPosition;
    }

    public void setIncrementCaretPosition(int incrementCaretPosition) {
        this.incrementCaretPosition = incrementCaretPosition;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean isSeperatorNode() {
        return seperatorNode;
    }

    public void setSeperatorNode(boolean seperatorNode) {
        this.seperatorNode = seperatorNode;
    }

    public boolean isRequiredAttribute() {
        return requiredAttribute;
    }

    public void setRequiredAttribute(boolean requiredAttribute) {
        this.requiredAttribute = requiredAttribute;
    }

    /**
     * Returns the text to insert. This will work only for UDFs and built in functions
     * @return text to insert
     */
    public String getTextToInsert() {
        return textToInsert;
    }

    /**
     * Sets the text to insert.

     * @param textToInsert String representing the text to insert
     */
    public void setTextToInsert(String textToInsert) {
        this.textToInsert = textToInsert;
    }

    public String getTextToDisplay() {
        return textToDisplay;
    }

    /**
     * Sets the text to display.

     * @param textToDisplay String representing the text to display
     */
    public void setTextToDisplay(String textToDisplay) {
        this.textToDisplay = textToDisplay;
    }

    public void setTextEdit(String textEdit) {
        this.textEdit = textEdit;
    }

    public String getTextEdit() {
        return textEdit;
    }
    
    /*
     * Round brackets and Curly bracket(template in script) are not a part of function name. Since we are not able to
     * store the open/close bracket, we are explicitly appending the open bracket here, so that it appears in the
     * inserted text when added proposal content assist. 
     */
    private String functionInfoToDisplayString(FunctionInfo functionInfo) {
    	// An arrayNew entry that has a typedcollection argument shows the fixed typed-collection
    	// syntax instead of the generated signature.
    	if (ARRAYNEW.equalsIgnoreCase(functionInfo.getName())) {
			List<ArgumentInfo> args = functionInfo.getArguments();
			if (args != null) {
				for (ArgumentInfo arg : args) {
					if (TYPED_COLLECTION.equalsIgnoreCase(arg.getName())) {
						return ARRAYNEW_TYPED_COLLECTION_SYNTAX;
					}
				}
			}
		}

        // Unlike the arrayNew check above, this assumes getArguments() is not null.
        ArrayList<ArgumentInfo> args = functionInfo.getArguments();
        String functionName = functionInfo.getName();
        
        // no arguments
        if (args.size() == 0) {
            StringBuffer buff = new StringBuffer(functionName + "()");
            if (functionInfo.getReturnType() != null) {
				buff.append(" : ");
				buff.append(functionInfo.getReturnType());
			}
            return buff.toString();
        }

        // arguments
        StringBuffer buf = new StringBuffer(functionName);
        buf.append("(");
        for (int i = 0; i < args.size(); ++i) {
            ArgumentInfo arg = args.get(i);
            if (i > 0) {
				buf.append(", ");
			}
            
            // appending type
            String type = arg.getTypeDesc();
            if ((type != null) && (!type.isEmpty())) {
                // Capitalises only the first letter of the type for display. For example, "string"
                // becomes "String".
                buf.append(Character.toUpperCase(type.charAt(0)) + type.substring(1));
                buf.append(" ");
            }
            
            // arg name
            buf.append(arg.getName());
        }
        
        // closing brackets
        buf.append(")");
        
        // return type
        if (functionInfo.getReturnType() != null) {
            buf.append(" : ");
            buf.append(functionInfo.getReturnType());
        }
        
        return buf.toString();
    }
    
    /**
     * Builds the snippet text edit for a function proposal. It throws if getArguments() returns
     * null, because size() is called on it without a check.
     */
    public static String functionTextEditInfo(FunctionInfo functionInfo) {
        ArrayList<ArgumentInfo> args = functionInfo.getArguments();
        
        // no arguments
        if (args.size() == 0) {
            StringBuffer buff = new StringBuffer(functionInfo.getName() + "($1)");
            return buff.toString();
        }

        // arguments
        StringBuffer buf = new StringBuffer();
        buf.append(functionInfo.getName() + "(");
        int j = 0;
        for (int i = 0; i < args.size(); ++i) {
            ArgumentInfo arg = args.get(i);
            // For a UDF every argument becomes a placeholder. For other functions only the
            // required ones do, and j numbers the placeholders densely from 1 whatever positions
            // the skipped arguments had.
            if (arg.isRequired() || functionInfo.isUDF()){
                if (j > 0) {
                    buf.append(",");
                }
                // Emits snippet tab stops. Given two required args x and y, the result is
                // "f(${1:x},${2:y})", or "${1|v1,v2|}" when values are listed.
                buf.append("${" + (j + 1));
                String name = ":" + arg.getName();
                List<String> values = arg.getValues();
                if(values != null){
                    // filter now statements, to avoid build up
                    values = values.stream().filter(t -> !t.contains("now(")).collect(Collectors.toList());
                    if(values.size() > 0)
                    name = "|" + String.join(",", values) + "|";
                }
                buf.append(name);
                buf.append("}");
                ++j;
            }
        }
        
        // When no argument qualified, a single "$1" stop is added so the caret still lands between
        // the brackets, the same as the no-argument case.
        if(j == 0)
        buf.append("$1");
        
        // closing brackets
        buf.append(")");
        
        return buf.toString();
    }

	/*
	 * Round brackets and Curly bracket(template in script) are not a part of
	 * function name. Since we are not able to store the open/close bracket, we are
	 * explicitly appending the open bracket here, so that it appears in the
	 * inserted text when added proposal content assist.
	 */
    private String functionInfoToInsertString(FunctionInfo functionInfo) {
		// The typed arrayNew case inserts the same fixed syntax string that is shown, not an
		// argument list.
		if (ARRAYNEW.equalsIgnoreCase(functionInfo.getName())) {
			List<ArgumentInfo> args = functionInfo.getArguments();
			if (args != null) {
				for (ArgumentInfo arg : args) {
					if (TYPED_COLLECTION.equalsIgnoreCase(arg.getName())) {
						return ARRAYNEW_TYPED_COLLECTION_SYNTAX;
					}
				}
			}
		}

        ArrayList<ArgumentInfo> args = functionInfo.getArguments();
        String functionName = functionInfo.getName();
        
        // no arguments
        if (args.size() == 0) {
            // The return type is never appended to the inserted text.
            StringBuffer buff = new StringBuffer(functionName + "()");
            return buff.toString();
        }

        // arguments
        StringBuffer buf = new StringBuffer(functionName);
        buf.append("(");
        
        /* 
         * used to append optional arguments till the last required argument
         */
        int lastRequiredIndex = -1;
        // Scans from the end down to index 1 only, so a required first argument leaves
        // lastRequiredIndex at -1. That costs nothing, because the loop below still keeps such an
        // argument through its own isRequired check.
        for (int i=args.size()-1; i > 0; i--){
            if(args.get(i).isRequired()){
                lastRequiredIndex = i;
                break;
            }
        }
        
        for (int i = 0; i < args.size(); ++i) {
            ArgumentInfo arg = args.get(i);
            
            // An optional argument is kept when some later argument is required, so positional
            // order is preserved. For example, with args (a required, b optional, c required),
            // lastRequiredIndex is 2 and the result is "f(a,b,c)".
            boolean isRequired = arg.isRequired() || i <= lastRequiredIndex;
            
            if (isRequired){
                if (i > 0) {
                    buf.append(",");
                }
                buf.append(arg.getName());
            }
        }
        
        // closing brackets
        buf.append(")");
        
        return buf.toString();
    }

	public short getArgSelectionIndex() {
		return argSelectionIndex;
	}

	public void setArgSelectionIndex(short argSelectionIndex) {
		this.argSelectionIndex = argSelectionIndex;
	}

	public boolean isTriggerNextCodeAssist() {
		return triggerNextCodeAssist;
	}

	/**
	 * ask the client to start auto completion automatically
	 */
	public void setTriggerNextCodeAssist(boolean triggerNextCodeAssist) {
		this.triggerNextCodeAssist = triggerNextCodeAssist;
	}
    
    
}
