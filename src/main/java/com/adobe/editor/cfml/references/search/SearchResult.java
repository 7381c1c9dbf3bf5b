package com.adobe.editor.cfml.references.search;

import com.adobe.coldfusion.ls.workspace.Resource;

import java.util.List;

/**
 * This class represents file and the corresponding matching nodes.
 * 
 */
public class SearchResult {

    /**
     * Holds the file reference as given; setFile can replace it later, and nothing here checks for
     * null.
     */
    private Resource    file;
    /**
     * Kept by reference, not copied, so changes made by the caller to the list show up through
     * getNodeList.
     */
    private List<SearchMatch> nodeList;
    
    /**
     * Constructor taking into account the file and corresponding matching node list
     * @param file
     * @param nodeList
     */
    public SearchResult(Resource file, List<SearchMatch> nodeList) {
        this.file = file;
        this.nodeList = nodeList;
        
    }
    
    /**
     * Returns the file being searched.
     * @return file
     */
    public Resource getFile() {
        return file;
    }
    
    /**
     * Sets the file being searched.
     * @param file
     */
    public void setFile(Resource file) {
        this.file = file;
    }
    
    /**
     * Returns the associated matched node list
     * @return nodeList
     */
    public List<SearchMatch> getNodeList() {
        return nodeList;
    }
    
    /**
     * Sets the matching node list.
     * @param nodeList
     */
    public void setNodeList(List<SearchMatch> nodeList) {
        this.nodeList = nodeList;
    }
}
