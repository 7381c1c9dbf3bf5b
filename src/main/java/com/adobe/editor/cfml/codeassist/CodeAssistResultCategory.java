/*
 * Holds one group of code-assist results under an integer category id. The results are either
 * NodeInfo nodes or an array of completion proposals. The group also keeps a flag telling whether
 * the nodes should be sorted, and the filter text the results were built for.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.editor.cfml.model.NodeInfo;

import java.util.ArrayList;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class CodeAssistResultCategory {

	public static final int TAGS = 1;
	public static final int TAG_ATTRIBUTES = 2;
	public static final int ATTRIBUTE_VALUES = 3;

	public static final int CFC_NAMES = 11;
	public static final int ORM_ENTITIES = 12;
	public static final int ORM_SETTINGS = 13;
	
	public static final int VARIABLES = 21;
	public static final int SCOPE_VARIABLES = 22;
	public static final int MAPPED_VARIABLES = 23;
	
	public static final int UDFS = 31;
	public static final int BUILT_IN_FUNCTIONS = 32;

	/**
	 * TABLE_COLUMNS and TABLES reuse the values of CFC_NAMES and ORM_ENTITIES, so mergeCategory
	 * treats each such pair as one category.
	 */
	public static final int DATA_SOURCES = 10;
	public static final int TABLE_COLUMNS = 11;
	public static final int TABLES = 12;
	
	public static final int FILES = 81;
	
	public static final int OTHER = 99;
	
	public static final int TEMPLATES = 101;
	
	public int category = OTHER;
	
	public ArrayList<NodeInfo> proposalNodes = null;
	
	public ICompletionProposal[] proposals = null;
	
	public boolean sortNodes = true;
	
	public String filterText = null;
	
	public CodeAssistResultCategory() {
		
	}
	
	public CodeAssistResultCategory(int category, ArrayList<NodeInfo> nodes, boolean sortNodes, String filterText) {
		this.category = category;
		// The list is stored by reference, so addNodes grows the caller's list too.
		proposalNodes = nodes;
		this.sortNodes = sortNodes;
		this.filterText = filterText;
	}
	
	public void addNodes(ArrayList<NodeInfo> nodes) {
		// Creates the list on first use, for categories built without nodes. nodes itself must not
		// be null.
		if (proposalNodes == null) {
			proposalNodes = new ArrayList<NodeInfo>();
		}
		
		proposalNodes.addAll(nodes);
	}

	public boolean isSortNodes() {
		return sortNodes;
	}

	public void setSortNodes(boolean sortNodes) {
		this.sortNodes = sortNodes;
	}
	
	
}
