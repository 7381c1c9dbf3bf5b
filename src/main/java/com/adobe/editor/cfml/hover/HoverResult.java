/*
 * Holds a hover's feature name, help text and documentation link, and renders them as Markdown.
 * Tag and function subclasses add an attribute or parameter name and set the link from
 * DocLinkCache in their constructors, while the base constructor leaves it unset.
 */
package com.adobe.editor.cfml.hover;

public class HoverResult {
    private String featureName;
    private String help;
    private String documentationLink;

    public HoverResult(String featureName, String help) {
        this.featureName = featureName;
        this.help = help;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    /**
     * Gets the documentation link of the tag/function
     *
     * @return tag/function documentation page link
     */
    public String getDocumentationLink() {
        return documentationLink;
    }

    public void setDocumentationLink(String documentationLink) {
        this.documentationLink = documentationLink;
    }

    /**
     * Returns the hover result formatted in markdown
     *
     * @return A string containing the hover result in markdown form
     */
    @Override
    public String toString() {
        // The subtitle comes from whichever of the two subclasses this object is.
        String subtext = "";
        if (this instanceof TagHoverResult)
            subtext = ((TagHoverResult) this).getAttributeName();
        if (this instanceof FunctionHoverResult)
            subtext = ((FunctionHoverResult) this).getParameterName();
        StringBuilder hoverMarkdownString = new StringBuilder();
        hoverMarkdownString.append("## ");
        hoverMarkdownString.append(featureName);
        hoverMarkdownString.append("\n\n");
        // A null sub-name drops the italic prefix. For example, tag "cfquery", attribute "name"
        // and help "Query name" give "## cfquery", a blank line, "*name*:  Query name", a blank
        // line, then the link.
        hoverMarkdownString.append((subtext != null) ? "*" + subtext + "*:  " : "");
        hoverMarkdownString.append(help);
        hoverMarkdownString.append("\n\n[ColdFusion Documentation](");
        hoverMarkdownString.append(documentationLink);
        hoverMarkdownString.append(")");
        return hoverMarkdownString.toString();
    }
}
