/*
 * Represents a general CFML tag in the parse tree. When its attribute list is set, it looks the
 * tag up in the editor's built-in dictionary to find the attribute that names a variable the tag
 * creates, and registers that variable with the parser under the tag's start line. In the same
 * step it records cfinclude template paths and flags cfobject, cfinvoke and include attributes as
 * quick-fix candidates. Two static name tables, sorted once at class load, answer whether a tag
 * creates a query variable or can be written as a function.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.parser.QuickFixNode;
import com.adobe.editor.cfml.parser.Utils;
import com.adobe.ide.coldfusion.dictionary.Parameter;
import com.adobe.ide.coldfusion.dictionary.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ASTcftag extends TagNode {

    private String varName = null;
    private String varAttributeName = null;
    private SimpleNode varNode = null;
    String calledName = null;

    public Token lBraceToken = null;
    public Token rBraceToken = null;

    /**
     * Names are upper case because the lookups upper-case their input before searching.
     */
    public final static String tagsAsFunctions[] = {"TRACE", "LOCATION", "WRITELOG", "THROW", "WRITEDUMP"};

    public final static String tagsCreatingQueryVar[] = {"CFQUERY", "CFEXCHANGECALENDAR", "CFEXCHANGETASK", "CFEXCHANGECONTACT", "CFEXCHANGEMAIL",
            "CFDIRECTORY", "CFCOLLECTION", "CFHTTP", "CFSPREADSHEET"};

    // sorted for binary search
    static {
        // Arrays.binarySearch needs sorted arrays; without this sort, lookups could miss names
        // that are in the tables.
        Arrays.sort(tagsCreatingQueryVar);
        Arrays.sort(tagsAsFunctions);
    }

    public ASTcftag(int id) {
        super(id);
    }

    public ASTcftag(CFMLParser p, int id) {
        super(p, id);
    }

    /**
     * The superclass stores the list first, so getTagName and the attribute lookups below can see
     * the new attributes.
     */
    void setAttrList(ASTexprlist e) {
        super.setAttrList(e);

        // special attributes need to be stored for variable name completion
        String tagName = this.getTagName();

        // Runs for every tag whatever its name; tags missing from the dictionary return early
        // inside.
        processVariableDeclarationInTag();

        if ("cfinclude".equalsIgnoreCase(tagName)) {
            registerIncludedPath();
        } else if ("cfobject".equalsIgnoreCase(tagName)) {
            parser.addQuickFixableNode(this, QuickFixNode.MISSING_CFC_IN_CREATE_OBJ_TAG);
        } else if ("cfinvoke".equalsIgnoreCase(tagName)) {
            parser.addQuickFixableNode(this, QuickFixNode.MISSING_CFC_IN_CFINVOKE);
        }

        // A null enumeration skips the loop. It stops at the first attribute that
        // Utils.isCFMIncludeTag accepts, so this loop adds at most one MISSING_CFM_IN_CFINCLUDE
        // entry.
        for (Enumeration<String> enm = getAttrNames(); enm != null && enm.hasMoreElements(); ) {
            String attrName = enm.nextElement();
            if (Utils.isCFMIncludeTag(tagName, attrName)) {
                parser.addQuickFixableNode(this, QuickFixNode.MISSING_CFM_IN_CFINCLUDE);
                break;
            }
        }
    }

    private void registerIncludedPath() {
        // When there is no template attribute, nothing is registered.
        String template = this.getAttributeValue("template");
        if (template == null) {
            return;
        }

        parser.registerIncludedFile(template, this);
    }

    /**
     * Registers the variable declared through an attribute of this tag, if any.
     * Only checks built-in tags.
     */
    public void processVariableDeclarationInTag() {

        if (getTagName() == null) {
            return;
        }

        try {
            // Any Throwable thrown while the dictionary is read is caught at the end and ignored,
            // and the fields keep whatever values they had by then.
            Tag tagInfo = CFMLDictionaryManager.getDictionaryForCurrentEditor().getBuiltInTag(getTagName());

            if (tagInfo == null) {
                return; // Not a built in tag
            }

            // Return attribute names are lower-cased so the membership test below ignores case.
            List<Parameter> returnList = tagInfo.getReturnAttributeList();
            List<String> returnNameList = null;

            if (returnList != null) {
                returnNameList = new ArrayList<String>();
                for (int i = 0; i < returnList.size(); i++) {
                    returnNameList.add(returnList.get(i).getName().toLowerCase());
                }
            }

            Set params = tagInfo.getParameters();
            if (params == null || (params.size() <= 0)) {
                return;
            }
            // A parameter qualifies if the dictionary marks it as a variable or if its name is one
            // of the return attributes; every other parameter is skipped.
            for (Iterator it = params.iterator(); it.hasNext(); ) {
                Parameter param = (Parameter) it.next();
                if (!param.isVariable()) {
                    if (returnNameList == null || returnNameList.indexOf(param.getName().toLowerCase()) < 0) {
                        continue;
                    }
                }
                String name = param.getName();
                // These fields are overwritten for each qualifying parameter, even one with an
                // empty value; if none has a value, they end up holding the last candidate
                // checked.
                varNode = getAttrNode(name);
                varName = getAttributeValue(name.toLowerCase()); // Look up
                // using the
                // lower case
                // name, but
                // use the one
                // from the
                // dictionary.
                varAttributeName = name;

                // The first qualifying parameter with a non-empty value wins. Its value goes
                // through CFMLDOMUtils.trimHashes, and the tag itself is registered as the
                // variable node with a null value.
                if (varName != null && varName.length() > 0) {
                    varName = CFMLDOMUtils.trimHashes(varName, true);
                    parser.addVariableOnLine(this.getStartToken().beginLine, this, null);
                    break;
                }
            }

        } catch (Throwable e) {
            // ignored
        }

    }

    public SimpleNode getVariableNode() {
        return this.varNode;
    }

    public String getVariableName() {
        return this.varName;
    }

    public void registerName(String name) {
        calledName = name;
    }

    public String getCalledName() {
        return calledName;
    }

    /**
     * Expects a non-null name. Matching ignores case: "cfquery" becomes "CFQUERY", which the
     * sorted table contains.
     */
    public static boolean isTagCreatingQueryVar(String tagName) {
        tagName = tagName.toUpperCase();
        if (Arrays.binarySearch(tagsCreatingQueryVar, tagName) >= 0)
            return true;
        else
            return false;
    }

    /**
     * A null name gives false; otherwise the name is matched without regard to case.
     */
    public static boolean isTagAsFunction(String tagName) {
        if (tagName == null)
            return false;
        tagName = tagName.toUpperCase();
        if (Arrays.binarySearch(tagsAsFunctions, tagName) >= 0)
            return true;
        else
            return false;
    }

    public String getVariableAttributeName() {
        return varAttributeName;
    }
}
