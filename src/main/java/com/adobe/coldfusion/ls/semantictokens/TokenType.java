/*
 * Lists the token categories for CFML, HTML, CSS and JavaScript, each carrying a lowercase name
 * that toString returns in place of the constant's identifier.
 */
package com.adobe.coldfusion.ls.semantictokens;

/**
 * Enum containing the token types for all the languages.
 */
public enum TokenType {

    COMMENT("comment"), 
    STRING("string"), 
    KEYWORD("keyword"), 
    NUMBER("number"), 
    OPERATOR("operator"), 
    TYPE("type"), 
    STRUCT("struct"), 
    CLASS("class"), 
    INTERFACE("interface"), 
    FUNCTION("function"), 
    VARIABLE("variable"), 
    TAG("tag"), 
    TAG_ATTRIBUTE_NAME("tag_attribute_name"), 
    TAG_ATTRIBUTE_VALUE("tag_attribute_value"),
    BOOLEAN("boolean"), 
    BRACKET("bracket"),
    HTML_TAG("html_tag"),
    HTML_TAG_ATTRIBUTE_NAME("html_tag_attribute_name"),
    HTML_TAG_ATTRIBUTE_VALUE("html_tag_attribute_value"),
    HTML_COMMENT("html_comment"),
    CSS_SELECTOR("css_selector"),
    CSS_PROPERTY("css_property"),
    CSS_PROPERTY_VALUE("css_property_value"),
    CSS_KEYWORD("css_keyword"),
    CSS_COMMENT("css_comment"),
    CSS_BRACKET("css_bracket"),
    CSS_STRING("css_string"),
    CSS_NUMBER("css_number"),
    CSS_IMPORTANT_PROPERTY("css_important_property"),
    JS_STRING("js_string"),
    JS_FUNCTION("js_function"),
    JS_COMMENT("js_comment"),
    JS_NUMBER("js_number"),
    JS_OPERATOR("js_operator"),
    JS_KEYWORD("js_keyword"), 
    JS_VARIABLE("js_variable"),
    JS_BRACKET("js_bracket"); 

    /**
     * Set once at construction and equal to the constant's name in lowercase, for example
     * "tag_attribute_name" for TAG_ATTRIBUTE_NAME.
     */
    private String genericName;

    private TokenType(String genericName) {
        this.genericName = genericName;
    }

    /**
     * String concatenation and String.valueOf therefore give the generic name, while name() still
     * returns the identifier.
     */
    @Override
    public String toString() {
        return this.genericName;
    }
}
