/*
 * Serializable per-line record of the nodes, tokens and variable assignments found; each list
 * starts null.
 */
package com.adobe.editor.cfml.parser.generated;

import java.io.Serializable;
import java.util.ArrayList;

public class LineNumberParserInfo implements Serializable
{
    ArrayList<SimpleNode> nodesOnLine = null;
    ArrayList<Token> tokensOnLine = null;
    ArrayList<VariableAssignmentInfo> varsOnLine = null;
}
