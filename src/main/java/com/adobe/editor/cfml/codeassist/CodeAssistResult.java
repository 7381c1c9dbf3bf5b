/*
 * Collects code-assist output as a list of categories. Each category holds NodeInfo nodes or
 * ready-made completion proposals. addCategory and addAll append categories as they are.
 * mergeCategory and mergeAll fold new nodes into any category that has the same id. Results are
 * read back flattened through getAllNodeInfos or checked with isEmpty.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.editor.cfml.model.NodeInfo;

import java.util.ArrayList;

public class CodeAssistResult {

	public ArrayList<CodeAssistResultCategory> resultCategories;

	public boolean isAutoInsertable = true;
	
	public boolean isDummy = false;
	
	public Object dummyObject = null;
	
	public CodeAssistResult() {
		resultCategories = new ArrayList<CodeAssistResultCategory>();
	}
	
	public CodeAssistResult(int category, ArrayList<NodeInfo> nodes, boolean sortNodes, String filterText) {
		resultCategories = new ArrayList<CodeAssistResultCategory>();
		addCategory(category, nodes, sortNodes, filterText);
	}
	
	public void addCategory(int category, ArrayList<NodeInfo> nodes, boolean sortNodes, String filterText) {
		// Null nodes add no category at all, so the list never holds a category whose nodes were
		// null from the start.
		if (nodes != null) {
			resultCategories.add(new CodeAssistResultCategory(category, nodes, sortNodes, filterText));
		}
	}
	
	/**
	 * Appends the nodes to every category with this id; after addAll there can be more than one.
	 * Sorting stays on only if both sides allow it. The existing filterText is kept, and the new
	 * one is used only when a fresh category has to be created.
	 */
	public void mergeCategory(int category, ArrayList<NodeInfo> nodes, boolean sortNodes, String filterText) {
		
		if (nodes == null)
			return;
		
		boolean nodesAdded = false;
		for (int i = 0; i < resultCategories.size(); i++) {
			CodeAssistResultCategory cat = resultCategories.get(i);
			
			if (cat.category == category) {
				cat.addNodes(nodes);
				nodesAdded = true;

				// If the sort order of any of the category contains false, then the combined
				// sort order becomes false
				if (!sortNodes && cat.sortNodes) {
					cat.sortNodes = false;
				}
			}
		}
		
		if (!nodesAdded) {
			addCategory(category, nodes, sortNodes, filterText);
		}
	}

	/**
	 * The CodeAssistResultCategory objects are passed by reference and should not be used after
	 * calling the method addALL.
	 * @param anotherResult
	 */
	public void addAll(CodeAssistResult anotherResult) {
		if (anotherResult != null) {
			// The categories are shared, not copied, so later merges into this result also change
			// them inside anotherResult.
			resultCategories.addAll(anotherResult.resultCategories);
		}
	}
	
	public void mergeAll(CodeAssistResult anotherResult) {
		// Unlike addAll, this method needs anotherResult to be non-null.
		if (anotherResult.resultCategories == null)
			return;
		
		for (int i = 0; i < anotherResult.resultCategories.size(); i++) {
			// Ready-made proposals have no nodes to merge, so their category joins as it is.
			if (anotherResult.resultCategories.get(i).proposals != null) {
				resultCategories.add(anotherResult.resultCategories.get(i));
				continue;
			}
			mergeCategory(anotherResult.resultCategories.get(i).category, anotherResult.resultCategories.get(i).proposalNodes,
						anotherResult.resultCategories.get(i).sortNodes, anotherResult.resultCategories.get(i).filterText);
		}
	}
	
	/**
	 * Nodes come out in category order. Categories that hold only proposals add nothing.
	 */
	public ArrayList<NodeInfo> getAllNodeInfos() {
		ArrayList<NodeInfo> allNodes = new ArrayList<NodeInfo>();
		
		for (int i = 0; i < resultCategories.size(); i++) {
			if (resultCategories.get(i).proposalNodes != null) {
				allNodes.addAll(resultCategories.get(i).proposalNodes);
			}
		}
		
		return allNodes;
	}
	
	public boolean isEmpty() {
		if (resultCategories == null || resultCategories.size() == 0)
			return true;

		// A result counts as empty when no category has any nodes or proposals. For example, a
		// single category with an empty node list and null proposals is empty.
		boolean empty = true;
		
		for (int i = 0; i < resultCategories.size(); i++) {
			if ((resultCategories.get(i).proposalNodes != null && resultCategories.get(i).proposalNodes.size() > 0)
					|| (resultCategories.get(i).proposals != null && resultCategories.get(i).proposals.length > 0)) {
				empty = false;
				break;
			}
		}
		
		return empty;
	}
}
