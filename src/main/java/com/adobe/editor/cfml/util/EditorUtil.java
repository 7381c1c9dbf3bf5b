/*
 * Static helpers for the CFML editor. The two mapping lookups that take no project start from the
 * project of the editor CFMLEditorContext reports as current, and return null when there is no
 * project or properties object or when any exception is thrown. The remaining methods print a
 * stack trace, strip two context-menu actions and trim trailing whitespace.
 */
package com.adobe.editor.cfml.util;

import com.adobe.coldfusion.ls.workspace.CFProjectProperties;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.ide.coldfusion.common.VariableMappingInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;

/**
 * This class contains static methods
 * 
 * 
 */
public class EditorUtil {
    public static String getProjectVariableMapping(String aliasName) {
        try {
            Project project = CFMLEditorContext.getCurrentEditor().getProject();
            if (project == null) {
                return null;
            }
            // The overload below dereferences the project without a check, so this call is made
            // only after the null test above.
            return getProjectVariableMapping(aliasName, project);
        } catch (Exception e) {
            return null;
        }
    }

    public static HashMap<String, VariableMappingInfo> getProjectVariableMappings() {
        try {
            Project project = CFMLEditorContext.getCurrentEditor().getProject();
            if (project == null) {
                return null;
            }
            CFProjectProperties projProperties = project.getProjectProperties();
            if (projProperties == null) {
                return null;
            }
            return projProperties.getVariableMappings();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The project must be non-null. A missing properties object or an unknown alias yields null
     * rather than an exception.
     */
    public static String getProjectVariableMapping(String aliasName, Project project) {
        CFProjectProperties projProperties = project.getProjectProperties();
        if (projProperties == null) {
            return null;
        }
        VariableMappingInfo mInfo = projProperties.getVariableMapping(aliasName);
        if (mInfo == null) {
            return null;
        }
        return mInfo.getMappedName();
    }

    public static void printStackTrace(int maxMethodCount) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        System.out.println("Begin Printing Stack Trace - " + Thread.currentThread().getName() + " ........");
        for (int i = 0; i < st.length; i++) {
            StackTraceElement el = st[i];
            System.out.println("\t" + el.toString());
            // A maxMethodCount of zero or less prints every frame. Otherwise the break comes after
            // index maxMethodCount is printed, so maxMethodCount + 1 frames appear; for example, 2
            // prints indexes 0, 1 and 2.
            if (maxMethodCount > 0 && i >= maxMethodCount) {
                break;
            }
        }
        System.out.println("End Printing Stack Trace - " + Thread.currentThread().getName() + " ........");
    }

    public static void removeUnwantedMenuItems(IMenuManager menu) {
        IContributionItem[] menuItems = menu.getItems();
        ArrayList<IContributionItem> removableMenuItemList = new ArrayList<IContributionItem>();
        // Collect the "run html tidy" and "open declaration" actions
        for (int count = 0; count < menuItems.length; count++) {
            IContributionItem menuItem = menuItems[count];
            if (menuItem instanceof ActionContributionItem) {
                String menuItemName = ((ActionContributionItem) menuItem).getAction().getText();
                // Actions are matched by their display text, ignoring case.
                if (menuItemName.equalsIgnoreCase("run html tidy") || menuItemName.equalsIgnoreCase("open declaration")) {
                    removableMenuItemList.add(menuItem);
                }
            }
        }
        // Removal runs as a second pass, so the menu is not changed while its items are still
        // being matched.
        for (int i = 0; i < removableMenuItemList.size(); i++) {
            menu.remove(removableMenuItemList.get(i));
        }
    }

    /**
     * Method to remove white spaces from right side of a given string
     * 
     * @param s
     * @return String
     */
    public static String trimRight(String s) {
        // The loop below would also give "" for empty input. s must be non-null.
        if (s.length() == 0) {
            return "";
        }

        int i = s.length() - 1;
        for (; i >= 0; i--) {
            char ch = s.charAt(i);
            // Only space, tab, CR and LF count as whitespace. For "ab \t\n", i walks down from 4
            // and stops at 1 ('b'), so substring(0, 2) returns "ab". An all-whitespace string ends
            // with i = -1 and gives "".
            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                break;
            }
        }

        return s.substring(0, i + 1);
    }
}
