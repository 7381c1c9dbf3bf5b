/*
 * Holds one compiled function's name, its attribute table and the attribute tables of its named
 * arguments, as CFMLClassReader fills them. isPrivate and isDefault compare the access and default
 * attributes while ignoring case, and both return false when attributes is null.
 */
package com.adobe.editor.cfml.parser;

import com.adobe.ide.coldfusion.common.util.CaseInsensitiveHashtable;

import java.util.ArrayList;

public class CompiledFunctionInfo {
    public String functionName;
    public String parentName;
    public CaseInsensitiveHashtable attributes = null;
    public ArrayList<CaseInsensitiveHashtable> arguments = null;

    public boolean isPrivate() {
        if (attributes == null)
            return (false);
        Object obj = attributes.get("access");
        if (obj != null && obj.toString().equalsIgnoreCase("private"))
            return (true);
        return (false);
    }

    public boolean isDefault() {
        if (attributes == null)
            return (false);
        Object obj = attributes.get("default");
        if (obj != null && obj.toString().equalsIgnoreCase("true"))
            return (true);
        return (false);
    }
}
