package com.adobe.editor.cfml.hover;

public class FunctionHoverResult extends HoverResult {
    private String parameterName;

    /**
     * The link is looked up from the function name when the object is built; a later
     * setFeatureName does not update it.
     */
    public FunctionHoverResult(String functionName, String parameterName, String help) {
        super(functionName, help);
        setParameterName(parameterName);
        super.setDocumentationLink(DocLinkCache.getFunctionLink(functionName));
    }

    /**
     * Get the name of the function parameter
     *
     * @return Name of the function parameter the hover has been invoked on
     */
    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
}
