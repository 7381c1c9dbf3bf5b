package com.adobe.editor.cfml.parser.generated;

import java.util.Comparator;

/**
 * Orders nodes by start line, then start column, so the earliest node comes first; both start
 * tokens must be non-null.
 */
class NodeComparator implements Comparator<SimpleNode> {
    @Override
    public int compare(SimpleNode arg0, SimpleNode arg1) {
        Token tk1 = arg0.getStartToken();
        Token tk2 = arg1.getStartToken();
        if(tk1.getBeginLine() < tk2.getBeginLine()) { return -1; }
        if(tk1.getBeginLine() > tk2.getBeginLine()) { return 1; }
        if(tk1.getBeginColumn() < tk2.getBeginColumn()) { return -1; }
        if(tk1.getBeginColumn() > tk2.getBeginColumn()) { return 1; }
        return 0;
    }
}
