package com.adobe.editor.cfml.hover;

public class TagHoverResult extends HoverResult {
    private String attributeName;

    /**
     * The documentation link is derived from tagName at construction, with the "cf" prefix
     * handling in DocLinkCache.getTagLink.
     */
    public TagHoverResult(String tagName, String attributeName, String help) {
        super(tagName, help);
        setAttributeName(attributeName);
        super.setDocumentationLink(DocLinkCache.getTagLink(tagName));
    }

    /**
     * Gets the name of the tag attribute the hover has been invoked on
     *
     * @return The name of the tag attribute
     */
    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }
}
