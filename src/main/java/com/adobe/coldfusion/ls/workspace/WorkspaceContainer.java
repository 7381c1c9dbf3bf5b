/*
 * Keeps every loaded workspace in a concurrent map keyed by its root URI, so adding another
 * workspace with the same root replaces the earlier one.
 */
package com.adobe.coldfusion.ls.workspace;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WorkspaceContainer implements Container<Workspace> {

    private Map<String, Workspace> workspaces;

    public WorkspaceContainer(){
        workspaces  = new ConcurrentHashMap<>(4);
    }

    @Override
    public void addItem(Workspace a) {
        workspaces.put(a.getRoot(), a);
    }

}
