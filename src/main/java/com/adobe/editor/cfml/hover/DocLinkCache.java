/*
 * Builds documentation page addresses for CFML functions and tags from their names and stores each
 * result. Both lookups share one static map keyed by the name exactly as passed, so a repeated
 * name returns the stored string without rebuilding it. Each method picks a section folder from
 * the name's first letter, then appends the lowercased name plus ".html" to a fixed base path.
 */
package com.adobe.editor.cfml.hover;

import java.util.HashMap;
import java.util.Map;

public class DocLinkCache {
    // HashMap to save required data from previous hover requests. With that, same hover requests won't do processing again
    private static Map<String, String> linkCache = new HashMap<>();

    /**
     * The name must be non-empty, because its first character is read to choose the section. The
     * name as passed, not lowercased, is the cache key.
     */
    public static String getFunctionLink(String functionName) {
        if (linkCache.containsKey(functionName)) {
            return linkCache.get(functionName);
        }

        String docLink = "https://helpx.adobe.com/coldfusion/cfml-reference/coldfusion-functions/";

        // This one function is routed before any letter check and gets a page outside the
        // alphabetical reference. The match ignores case, and the result is cached right away.
        if (functionName.equalsIgnoreCase("getCloudService")) {
            docLink = "https://helpx.adobe.com/coldfusion/using/multi-cloud-services.html";
            linkCache.put(functionName, docLink);
            return docLink;
        }

        // Only the first character decides the folder. The ranges below split the alphabet into
        // the reference's section pages.
        char index = functionName.toLowerCase().charAt(0);
        if (index >= 'a' && index <= 'b') {
            docLink += "functions-a-b/" + functionName.toLowerCase() + ".html";
        } else if (index >= 'c' && index <= 'd') {
            docLink += "functions-c-d/" + functionName.toLowerCase() + ".html";
        } else if (index >= 'e' && index <= 'g') {
            docLink += "functions-e-g/" + functionName.toLowerCase() + ".html";
        } else if (index == 'h' || functionName.toLowerCase().startsWith("im")) {
            docLink += "functions-h-im/" + functionName.toLowerCase() + ".html";
        } else if (index >= 'i' && index <= 'k') {
            docLink += "functions-in-k/" + functionName.toLowerCase() + ".html";
        } else if (index == 'l') {
            docLink += "functions-l/" + functionName.toLowerCase() + ".html";
        } else if (index >= 'm' && index <= 'r') {
            docLink += "functions-m-r/" + functionName.toLowerCase() + ".html";
        } else if (index == 's') {
            docLink += "functions-s/" + functionName.toLowerCase() + ".html";
        } else if (index >= 't') {
            docLink += "functions-t-z/" + functionName.toLowerCase() + ".html";
        }

        // Saving the data in the cache
        linkCache.put(functionName, docLink);

        return docLink;
    }

    /**
     * Works like getFunctionLink, but routes by the first letter after any leading "cf" and uses
     * the tag sections.
     */
    public static String getTagLink(String tagName) {
        if (linkCache.containsKey(tagName)) {
            return linkCache.get(tagName);
        }

        // The "cf" prefix is dropped only to pick the section, while the page file keeps the full
        // name. For example, "cfquery" is routed by 'q' to tags-p-q/cfquery.html.
        String tagNameSansSunffix = tagName.startsWith("cf") ? tagName.substring(2) : tagName;

        String docLink = "https://helpx.adobe.com/coldfusion/cfml-reference/coldfusion-tags/";

        char index = tagNameSansSunffix.toLowerCase().charAt(0);
        if (index >= 'a' && index <= 'b') {
            docLink += "tags-a-b/" + tagName.toLowerCase() + ".html";
        } else if (index == 'c') {
            docLink += "tags-c/" + tagName.toLowerCase() + ".html";
        } else if (index >= 'd' && index <= 'e') {
            docLink += "tags-d-e/" + tagName.toLowerCase() + ".html";
        } else if (index == 'f') {
            docLink += "tags-f/" + tagName.toLowerCase() + ".html";
        } else if (index >= 'g' && index <= 'h') {
            docLink += "tags-g-h/" + tagName.toLowerCase() + ".html";
        } else if (index == 'i') {
            docLink += "tags-i/" + tagName.toLowerCase() + ".html";
        } else if (index >= 'j' && index <= 'l') {
            docLink += "tags-j-l/" + tagName.toLowerCase() + ".html";
        } else if (index >= 'm' && index <= 'o') {
            docLink += "tags-m-o/" + tagName.toLowerCase() + ".html";
        } else if (index >= 'p' && index <= 'q') {
            docLink += "tags-p-q/" + tagName.toLowerCase() + ".html";
        } else if (index >= 'r' && index <= 's') {
            docLink += "tags-r-s/" + tagName.toLowerCase() + ".html";
        } else if (index == 't') {
            docLink += "tags-t/" + tagName.toLowerCase() + ".html";
        } else if (index >= 'u') {
            docLink += "tags-u-z/" + tagName.toLowerCase() + ".html";
        }

        // Saving the data in the cache
        linkCache.put(tagName, docLink);

        return docLink;
    }
}
