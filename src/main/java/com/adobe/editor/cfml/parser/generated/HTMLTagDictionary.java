/*
 * Two sets of lowercase element names back two lookups: isHtmlTagName checks the full set and
 * canHaveEndTag checks only the void elements, which the static block also copies into the full
 * set. Each lookup lowercases its argument, and both return false for null.
 */
package com.adobe.editor.cfml.parser.generated;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The HTML element names, for telling HTML tags from other tags and for knowing which HTML
 * elements never take an end tag. Names are compared ignoring case.
 */
public class HTMLTagDictionary
{
    /** Elements that never have an end tag. */
    private static final Set<String> voidElements = new HashSet<String>(Arrays.asList(
            "area", "base", "basefont", "bgsound", "br", "col", "command", "embed", "frame", "hr", "image", "img",
            "input", "isindex", "keygen", "link", "menuitem", "meta", "nextid", "param", "source", "track", "wbr"));

    /**
     * The void elements are left out of this list, because the static block below adds them.
     */
    private static final Set<String> htmlElements = new HashSet<String>(Arrays.asList(
            "a", "abbr", "acronym", "address", "applet", "article", "aside", "audio", "b", "bdi", "bdo", "big",
            "blink", "blockquote", "body", "button", "canvas", "caption", "center", "cite", "code", "colgroup",
            "data", "datalist", "dd", "del", "details", "dfn", "dialog", "dir", "div", "dl", "dt", "em", "fieldset",
            "figcaption", "figure", "font", "footer", "form", "frameset", "h1", "h2", "h3", "h4", "h5", "h6", "head",
            "header", "hgroup", "html", "i", "iframe", "ins", "kbd", "label", "legend", "li", "listing", "main",
            "map", "mark", "marquee", "math", "menu", "meter", "nav", "nobr", "noembed", "noframes", "noscript",
            "object", "ol", "optgroup", "option", "output", "p", "picture", "plaintext", "pre", "progress", "q",
            "rb", "rp", "rt", "rtc", "ruby", "s", "samp", "script", "search", "section", "select", "slot", "small",
            "spacer", "span", "strike", "strong", "style", "sub", "summary", "sup", "svg", "table", "tbody", "td",
            "template", "textarea", "tfoot", "th", "thead", "time", "title", "tr", "tt", "u", "ul", "var", "video",
            "xmp"));

    static {
        // This runs after both field initializers, because static initializers run in textual
        // order; without it a name such as "br" would fail isHtmlTagName.
        htmlElements.addAll(voidElements);
    }

    public static boolean isHtmlTagName(String tagName)
    {
        // For example, "BR" becomes "br", which the static block added, so the result is true.
        return tagName != null && htmlElements.contains(tagName.toLowerCase());
    }

    public static boolean canHaveEndTag(String tagName)
    {
        // Any name outside the void set gives true, so "cfset" gives true and "IMG" gives false.
        return tagName != null && !voidElements.contains(tagName.toLowerCase());
    }
}
