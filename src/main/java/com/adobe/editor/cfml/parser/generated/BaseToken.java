package com.adobe.editor.cfml.parser.generated;

import java.io.Serializable;

/**
 * Extra column data kept alongside a token's real position, used by code hints.
 */
public class BaseToken implements Serializable
{
    /**
     * used for oql tunnel during cfquery parsing
     *
     * Example:
     *
     * <cfquery name="query" dbtype="query">
     *     SELECT *
     *          FROM Something
     * </cfquery>
     *
     * The real start column would be 0, but I am setting the actual to 9
     * Also sometimes if you see a real START column for a token
     * it means we didn't skip characters, e.g. query hints for cfquery
     **/
    // used to display referenced types starting after double quotes or [
    int actualStartColumnOffset = 0;
    // used to display referenced types until before double quotes or ]
    int actualEndColumnOffset = 0;
    // nasty logic for codehint tokens for LineRecovery
    int actualLineBeginColumn = 0;
}
