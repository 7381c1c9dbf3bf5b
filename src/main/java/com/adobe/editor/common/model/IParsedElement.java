package com.adobe.editor.common.model;

import java.util.List;

public interface IParsedElement {
	
	public int getStartLine();
	
	public int getEndLine();
	
	public int getStartCol();
	
	/**
	 * The start offset includes the opening tag or delimiter, while getContentStartOffset points
	 * past it; the same split holds for the end offsets.
	 */
	public int getStartOffset(); //Includes opening tag/start delimiter
	
	public int getEndCol();
	
	public int getEndOffset(); //Includes ending tag/end delimiter
	
	/**
	 * Only meaningful for container elements; the returned text excludes the opening and closing
	 * tags.
	 */
	public String getContent(); //Doesn't include opening and ending tag. This is only for CONTAINER type of ParsedElements
	
	public int getType();

	public IParsedElement getParent();
	
	public List<IParsedElement> getChildren();
	
	public Object getASTNode(); // AST Node that represents the parsed element
	
	public boolean isOffsetInElement(int offset);
	
	/* Container Specific APIs */
	
	public int getContentStartOffset(); //Offset position of beginning of content of container element
	
	public int getContentEndOffset(); //Offset position of end of content of container element
	
	public IParsedElement getStartTag();
	
	/**
	 * Container-specific; the attribute name and value accessors below apply to attribute
	 * elements.
	 */
	public List<IParsedElement> getAttributes();
	
	/* End of Container Specific APIs */
	
	/* Container and Attribute or tag Specific APIs */
	
	public IParsedElement getAttributeNameElement(); //Attribute specific APIs
	
	public IParsedElement getAttributeValueElement(); //Attribute specific APIs
	
	public String getAttributeName(); //Attribute specific APIs
	
	public String getAttributeValue(); //Attribute specific APIs
	
	/* End of Container and Attribute Specific APIs */

	
	/* Tag Specific APIs */
	
	public IParsedElement getEndTag();
	
	//Get name of tag elements. e.g. cfmodule/cftag
	public String getTagName();
	
	/* End of Tag Specific APIs */
	
	public String getScriptSourcePath();
}
