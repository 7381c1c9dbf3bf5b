/*
 * Maps CFML scope prefixes such as VARIABLES or ARGUMENTS to integer codes and classifies names by
 * those codes. resolveScope matches the container name case-insensitively and falls back to
 * UNKNOWN_SCOPE. The predicate methods call it with both flags false and test the code against
 * numeric ranges, so the constant values and their order matter.
 */
package com.adobe.editor.cfml.references.search;

public class Scopes {
    public static final int NO_SCOPE = -1;
    public static final int UNKNOWN_SCOPE = 0;
    /**
     * Codes 10 to 16 and 30 to 40 form the ranges that isExplicitScope and isImplicitScope test;
     * adding a constant inside a range changes their answers.
     */
    public static final int APPLICATION_SCOPE = 10;
    public static final int SESSION_SCOPE = 11;
    public static final int SERVER_SCOPE = 12;
    public static final int REQUEST_SCOPE = 13;
    public static final int HTTP_SCOPE = 14;
    public static final int THIS_SCOPE = 15;
    public static final int CALLER_SCOPE = 16;
    /**
     * resolveScope never returns CFFILE_SCOPE: both FILE and CFFILE resolve to FILE_SCOPE.
     */
    public static final int FILE_SCOPE = 30;
    public static final int CFFILE_SCOPE = 31;
    public static final int URL_SCOPE = 32;
    public static final int FORM_SCOPE = 33;
    public static final int COOKIE_SCOPE = 34;
    public static final int CLIENT_SCOPE = 35;
    public static final int THREAD_SCOPE = 36;
    public static final int CFTHREAD_SCOPE = 37;
    public static final int LOCAL_SCOPE = 38;
    public static final int ARGUMENTS_SCOPE = 39;
    public static final int QUERY_SCOPE = 40;
    public static final int VARIABLES_SCOPE = 100;
    /**
     * Returned by resolveScope only for an unrecognized name when both flags are true, marking an
     * unprefixed variable that is being declared.
     */
    public static final int IMPLICIT_VARIABLES_SCOPE = 200;

    public Scopes() {
    }

    /**
     * A null container matches no literal and so yields UNKNOWN_SCOPE; for example
     * resolveScope("Local", false, false) gives 38.
     */
    public static int resolveScope(String container, boolean originalVarBeingRename, boolean isVariableDeclaration) {
        int scope = UNKNOWN_SCOPE;
        if("VARIABLES".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = VARIABLES_SCOPE;
        } else if("APPLICATION".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = APPLICATION_SCOPE;
        } else if("SESSION".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = SESSION_SCOPE;
        } else if("SERVER".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = SERVER_SCOPE;
        } else if("REQUEST".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = REQUEST_SCOPE;
        } else if("HTTP".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = HTTP_SCOPE;
        } else if("THIS".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = THIS_SCOPE;
        } else if("CALLER".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = CALLER_SCOPE;
        } else if("FILE".equalsIgnoreCase(container) || "CFFILE".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = FILE_SCOPE;
        } else if("URL".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = URL_SCOPE;
        } else if("FORM".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = FORM_SCOPE;
        } else if("COOKIE".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = COOKIE_SCOPE;
        } else if("CLIENT".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = CLIENT_SCOPE;
        } else if("LOCAL".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = LOCAL_SCOPE;
        } else if("ARGUMENTS".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = ARGUMENTS_SCOPE;
        } else if("THREAD".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = THREAD_SCOPE;
        } else if("CFTHREAD".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = CFTHREAD_SCOPE;
        } else if("QUERY".equalsIgnoreCase(container)) { //$NON-NLS-1$
            scope = QUERY_SCOPE;
        } else if("VARIABLES".equalsIgnoreCase(container)) {
            scope = VARIABLES_SCOPE;
        } else {
            scope = UNKNOWN_SCOPE;
        }

        // Example: resolveScope("myVar", true, true) gives 200, while resolveScope("myVar", false,
        // true) stays 0.
        if(isVariableDeclaration && scope == UNKNOWN_SCOPE && originalVarBeingRename) {
            scope = IMPLICIT_VARIABLES_SCOPE;
        }
        return scope;
    }

    /**
     * With both flags false, resolveScope never yields NO_SCOPE or IMPLICIT_VARIABLES_SCOPE, so
     * this is true only for the recognized scope names.
     */
    public static boolean isScope(String varName) {
        int scope = resolveScope(varName, false, false);
        if(scope == NO_SCOPE || scope == UNKNOWN_SCOPE || scope == IMPLICIT_VARIABLES_SCOPE) {
            return false;
        }
        return true;
    }

    public static boolean isExplicitScope(String varName) {
        int scope = resolveScope(varName, false, false);
        // True for codes 10 through 37. That covers APPLICATION to CALLER and also FILE, URL,
        // FORM, COOKIE, CLIENT, THREAD and CFTHREAD, but excludes LOCAL, ARGUMENTS, QUERY and
        // VARIABLES.
        if(scope >= APPLICATION_SCOPE && scope <= CFTHREAD_SCOPE) {
            return true;
        }
        return false;
    }

    public static boolean isImplicitScope(String varName) {
        int scope = resolveScope(varName, false, false);
        // True for FILE, URL, FORM, COOKIE, CLIENT, VARIABLES, ARGUMENTS and LOCAL, so names like
        // URL count as both explicit and implicit; THREAD, CFTHREAD and QUERY do not count as
        // implicit.
        if((scope >= FILE_SCOPE && scope <= CLIENT_SCOPE) || scope == VARIABLES_SCOPE || scope == ARGUMENTS_SCOPE || scope == LOCAL_SCOPE) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same 10 to 37 range to a code that is already resolved, so unlike the String
     * overload it can also accept 31.
     */
    public static boolean isExplicitScope(int scope) {
        if(scope >= APPLICATION_SCOPE && scope <= CFTHREAD_SCOPE) {
            return true;
        }
        return false;
    }
}
