/*
 * Reads an expression node's source text, trims surrounding whitespace and returns it after
 * CommonEditorUtils.trimQuotes; when getNodeText gives null, so does this.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.common.utils.CommonEditorUtils;

public class EvaluateEngine
{
    public static String _String(ExprNode node)
    {
        String value = CFMLDOMUtils.getNodeText(node);
        if (value == null)
            return null;
        value = value.trim();
        return CommonEditorUtils.trimQuotes(value, true);
    }
}
