/*
 * Builds content-assist proposals for database names in CFML. Datasource names come from the
 * server configured on the current project, and table and column names come through ORMUtils and
 * the RDS database contributor. processORMProperty is the entry point for ORM property attributes.
 * It chooses a path by attribute name, works out a table name and a datasource, and then calls
 * getTables or getTableColumnHelper. Each path turns the fetched names into NodeInfo proposals
 * whose shift offset is the length of the typed text. A path returns null when a lookup yields
 * nothing, or when the only remaining proposal equals what was typed.
 */
package com.adobe.editor.cfml.codeassist;

import com.adobe.coldfusion.ls.workspace.CFProjectProperties;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.model.CFMLDOMManager;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.model.NodeInfo;
import com.adobe.editor.cfml.parser.generated.ASTcfcomponent;
import com.adobe.editor.cfml.parser.generated.ASTcfproperty;
import com.adobe.editor.cfml.parser.generated.ASTcomponent;
import com.adobe.editor.cfml.parser.generated.ASTtagAttribute;
import com.adobe.editor.cfml.parser.generated.SimpleNode;
import com.adobe.editor.cfml.parser.generated.TagNode;
import com.adobe.editor.cfml.util.orm.ORMUtils;
import com.adobe.editor.common.utils.CommonEditorUtils;
import com.adobe.editor.contribution.CFBContributionUtils;
import com.adobe.editor.contribution.IDatabaseContributor;
import com.adobe.editor.contribution.IServerInfo;

import java.io.File;
import java.util.ArrayList;

public class CAHelperForDB {

	CFMLDOMManager domManager = null;
	/**
	 * Read only by the cfc branch of processORMProperty, which hands ORM component proposals off
	 * to this helper.
	 */
	ContentAssistHelper parent = null;

	public CAHelperForDB(CFMLDOMManager domManager, ContentAssistHelper parentCAHelper) {
		this.domManager = domManager;
		this.parent = parentCAHelper;
	}

	/**
	 * Walks from the current editor to its project, the project's server name and then the
	 * server's information; a null at any step, or an empty datasource list, returns null.
	 */
	protected CodeAssistResult getDataSources(ASTtagAttribute node, SimpleNode parentNode, String startingText) {

		CFMLEditorContext currentEditor = CFMLEditorContext.getCurrentEditor();
		if (currentEditor == null)
			return null;

		Project project = currentEditor.getProject();
		if (project == null)
			return null;

		CFProjectProperties projectProperties = project.getProjectProperties();
		// A project with no server name configured gets no datasource proposals.
		String serverName = projectProperties.srvName;

		if (serverName == null)
			return null;

		IServerInfo server = CFBContributionUtils.getServer(serverName);

		if (server == null)
			return null;

		ArrayList<String> dataSources = server.getDataSources();
		if (dataSources == null || dataSources.size() == 0)
			return null;

		// The shift offset is the typed length, for example 2 for "ca". With null text it is 0,
		// filtering is skipped, and every datasource becomes a proposal.
		int shiftOffset = (startingText == null) ? 0 : startingText.length();
		// Lowercased so that comparing it with the lowercased datasource names ignores case; the
		// lowered text is also what goes into the result.
		startingText = (startingText == null) ? startingText : startingText.toLowerCase();
		ArrayList<NodeInfo> nodeInfoArray = new ArrayList<NodeInfo>();
		for (int i = 0; i < dataSources.size(); i++) {				
			if (shiftOffset > 0)
			{
				if (CodeAssistFilterUtil.isValidProposal((dataSources.get(i)).toLowerCase(), startingText))
				{
					// Names are trimmed before becoming proposals, while the filter above tests
					// the untrimmed lowercased name.
					NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_TAG_ATTRIBUTE_VALUE, (dataSources.get(i)).trim());
					nodeInfoArray.add(nodeInfo);
					nodeInfo.setShiftOffset(shiftOffset);
				}
			}
			else
			{
				NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_TAG_ATTRIBUTE_VALUE, (dataSources.get(i)).trim());
				nodeInfoArray.add(nodeInfo);
				nodeInfo.setShiftOffset(shiftOffset);
			}
		}
		
		// If only one proposal is filtered out and that one matches what has been typed, return null
		if (nodeInfoArray.size() == 1) {
			NodeInfo info = nodeInfoArray.get(0);
			// With null startingText, equalsIgnoreCase returns false, so a lone proposal is still
			// returned.
			if (info.getName().equalsIgnoreCase(startingText))
				return null;
		}

		return new CodeAssistResult(CodeAssistResultCategory.DATA_SOURCES, nodeInfoArray, true, startingText);
	}

	/**
	 * The typed text goes to ORMUtils.getTables as the name to look up, and no filtering is done
	 * here: every returned table becomes a proposal.
	 */
	CodeAssistResult getTables(SimpleNode node, String startingText, String dsName) {
		String tableName = startingText;
		ArrayList<String> tables = ORMUtils.getTables(node.getParser(), tableName, dsName);

		if (tables == null || tables.size() == 0)
			return null;

		int shiftOffset = (startingText == null) ? 0 : startingText.length();
		ArrayList<NodeInfo> nodeInfoArray = new ArrayList<NodeInfo>();
		for (int i = 0; i < tables.size(); i++) {
			NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_TAG_ATTRIBUTE_VALUE, (tables.get(i)).trim());
			nodeInfoArray.add(nodeInfo);
			nodeInfo.setShiftOffset(shiftOffset);
		}

		// If only one proposal is filtered out and that one matches what has been typed, return null
		if (nodeInfoArray.size() == 1) {
			NodeInfo info = nodeInfoArray.get(0);
			if (info.getName().equalsIgnoreCase(tableName))
				return null;
		}

		// The result carries the untouched typed text rather than a lowercased copy.
		return new CodeAssistResult(CodeAssistResultCategory.TABLES, nodeInfoArray, true, tableName);
	}

	
	/**
	 * Finds the nearest enclosing cfcomponent tag or, failing that, the enclosing script
	 * component. Outside either one there is no table name and null is returned.
	 */
	String getTableName(ASTtagAttribute node) {

		String tableName = null;

		// If the table attribute is not specified then the entity name or the file name is used as table name.
		SimpleNode componentNode = CFMLDOMUtils.getParentNodeOfType(node, ASTcfcomponent.class);
		if (componentNode == null) {
			componentNode = CFMLDOMUtils.getParentNodeOfType(node, ASTcomponent.class);
		}
		if (componentNode == null) {
			return null;
		}

		TagNode cfcTagNode = (TagNode) componentNode;
		// The path of the file the parser read serves as the last fallback in getTableNameHelper.
		tableName = getTableNameHelper(cfcTagNode, cfcTagNode.getParser().getFilePath());

		return tableName;
	}
	
	/**
	 * Columns of the enclosing component's own table. Surrounding quotes are stripped from the
	 * table name first, and a name that is empty after stripping returns null.
	 */
	CodeAssistResult getTableColumns(ASTtagAttribute node, String startingText, int shiftOffset)
	{
		String tableName = getTableName(node);				
		if (tableName == null)
			return null;
		
		tableName = CommonEditorUtils.trimQuotes(tableName, true);				
		
		if(tableName.length() == 0) {
			return null;
		}
		String dataSource = ORMUtils.getDatasourceName(node.getParser());
		return getTableColumnHelper(node, startingText, shiftOffset, tableName, dataSource);
	}
	
	/**
	 * Shared column lookup. It needs a CF server name, a datasource and an RDS contributor, and
	 * returns null if any is missing or the table has no fields. The caller's shiftOffset, not
	 * startingText, decides whether filtering happens.
	 */
	CodeAssistResult getTableColumnHelper(SimpleNode node, String startingText, int shiftOffset, String tableName, String dataSource) {
		String serverName = ORMUtils.getCFServerName();
		if (serverName == null)
			return null;

		if (dataSource == null)
			return null;
				
		IDatabaseContributor dbContributor = CFBContributionUtils.getRDSDBContributor();
		if (dbContributor == null)
			return null;
		
		// Fields are fetched by server name, datasource and table name together.
		ArrayList<String> fields = dbContributor.getFields(serverName, dataSource, tableName);
		if(fields == null || fields.size() == 0) 
			return null;		
				        
        ArrayList<NodeInfo> nodeInfoArray = new ArrayList<NodeInfo>();
        for(int i=0; i < fields.size(); i++) {
		// Only the field name is lowercased before the filter; startingText is passed as given.
		if (shiftOffset > 0)
		{
        	if (CodeAssistFilterUtil.isValidProposal((fields.get(i)).toLowerCase(), startingText))
        	{
        		NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_TAG_ATTRIBUTE_VALUE, (fields.get(i)).trim());
	            // Column proposals are marked as needing quotes, unlike the datasource and table
	            // proposals.
	            nodeInfo.setRequiresQuote(true);
	            nodeInfoArray.add(nodeInfo);
	            nodeInfo.setShiftOffset(shiftOffset);
        	}
		}
		else
		{
	            NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_TAG_ATTRIBUTE_VALUE, (fields.get(i)).trim());
	            nodeInfo.setRequiresQuote(true);
	            nodeInfoArray.add(nodeInfo);
	            nodeInfo.setShiftOffset(shiftOffset);
		}
        }
		
		// If only one proposal is filtered out and that one matches what has been typed, return null
		if (nodeInfoArray.size() == 1) {
			NodeInfo info = nodeInfoArray.get(0);
			// A null startingText never matches, so a single column is kept.
			if (info.getName().equalsIgnoreCase(startingText))
				return null;
		}
        
        return new CodeAssistResult(CodeAssistResultCategory.TABLE_COLUMNS, nodeInfoArray, true, startingText);       
	}
	
	/**
	 * Resolution order is the table attribute, then entityname, then the file name without its
	 * extension. For example, "/app/model/Car.cfc" with a '/' separator gives "Car".
	 */
	private String getTableNameHelper(TagNode cfcNode, String cfcPath) {
		String tableName = cfcNode.getAttributeValue("table");
		if (tableName == null) {
			tableName = cfcNode.getAttributeValue("entityname");
			if (tableName == null) {
				int index = cfcPath.lastIndexOf(File.separatorChar);
				int index1 = cfcPath.lastIndexOf('.');
				// Without a separator, or with no dot after the first character, the name stays
				// null.
				if (index >= 0 && index1 > 0)
					tableName = cfcPath.substring(index + 1, index1);
			}
		}
		return tableName;
	}
	
	/**
	 * Resolves a component name to a file path and loads that component's node, then applies the
	 * same table, entityname and file-name rule to it. A failure at any step returns null.
	 */
	String getTableNameFromCFCName(String cfcName) {
		if (cfcName == null)
			return null;
		
		String cfcPath = CFMLDOMUtils.resolveComponentName(cfcName, 1,
				null, null);
		if (cfcPath == null)
			return null;

		TagNode cfcNode = CAHelperForCFC.getComponentNode(cfcPath);
		if (cfcNode == null)
			return null;

		return getTableNameHelper(cfcNode, cfcPath);
	}
	
	/**
	 * Uses the enclosing component's table, and takes the typed length as the shift offset so that
	 * any typed text filters the columns.
	 */
	CodeAssistResult getORMTableColumns(ASTtagAttribute node, String startingText) {
		String tableName = getTableName(node);		
		if (tableName == null)
			return null;

		String dataSource = ORMUtils.getDatasourceName(node.getParser());
		// directly proceed to getColumns case; filter by the typed text
		return getTableColumnHelper(node, startingText, startingText.length(), tableName, dataSource);
	}	
	
	/**
	 * Handles nine attribute names and returns null for every other one. Each branch ends either
	 * in getTables, in getTableColumnHelper (directly or through a wrapper), or in the parent
	 * helper's component list.
	 */
	CodeAssistResult processORMProperty(ASTtagAttribute node, String attributeName, String startingText) {
				
		if ((attributeName.equalsIgnoreCase("name")) || 
			(attributeName.equalsIgnoreCase("column")) ||
			(attributeName.equalsIgnoreCase("cfc")) ||
			(attributeName.equalsIgnoreCase("linktable"))||
			(attributeName.equalsIgnoreCase("inversejoincolumn")) ||
			(attributeName.equalsIgnoreCase("fkcolumn")) ||
			(attributeName.equalsIgnoreCase("table")) ||
			(attributeName.equalsIgnoreCase("structkeycolumn")) ||
			(attributeName.equalsIgnoreCase("elementcolumn"))) {
        	int shiftOffset = (startingText == null) ? 0 : startingText.length();
        	
            // just refer the parent cfproperty attribute's column
            if (attributeName.equalsIgnoreCase("name")) {
                SimpleNode propNode = CFMLDOMUtils.getParentNodeOfType(node, ASTcfproperty.class);
                if (propNode != null) {
                    TagNode propTagNode = (TagNode)propNode;                    
                    String columnValue = propTagNode.getAttributeValue("column");
                    if (columnValue != null) {
                    	columnValue = CommonEditorUtils.trimQuotes(columnValue, true);
						if(columnValue.length() == 0) {
							return null;
						}

                    	// When typed text exists and the column value fails the filter, the return
                    	// null below is reached.
                    	if (shiftOffset > 0)
						{
                    		if (CodeAssistFilterUtil.isValidProposal(columnValue.toLowerCase(), startingText))
                    		{
					            NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_TAG_ATTRIBUTE_VALUE, columnValue.trim());
					            nodeInfo.setRequiresQuote(true);
					            ArrayList<NodeInfo> nodeInfoArray = new ArrayList<NodeInfo>();
					            nodeInfoArray.add(nodeInfo);
					            
          					    nodeInfo.setShiftOffset(shiftOffset);

					            return new CodeAssistResult(CodeAssistResultCategory.TABLE_COLUMNS, nodeInfoArray, true, startingText);   
                    		}
                    	}
                        else
                        {
					            NodeInfo nodeInfo = new NodeInfo(node, NodeInfo.NODE_TAG_ATTRIBUTE_VALUE, columnValue.trim());
					            nodeInfo.setRequiresQuote(true);
					            ArrayList<NodeInfo> nodeInfoArray = new ArrayList<NodeInfo>();
					            nodeInfoArray.add(nodeInfo);
					            
          					    nodeInfo.setShiftOffset(shiftOffset);

					            return new CodeAssistResult(CodeAssistResultCategory.TABLE_COLUMNS, nodeInfoArray, true, startingText);                        	
                        }
                    	return null;
                    }
                }
            }

			// Both column and the fall-through from name skip this chain and go to the else
			// branch, which lists the component's table columns.
			if (!(attributeName.equalsIgnoreCase("column")) && 
				!(attributeName.equalsIgnoreCase("name"))) {
            if (attributeName.equalsIgnoreCase("cfc")) {
                // fetch list of cfcs but filter out those who don't have ORM stuff in it.
                return parent.getORMCFCs(node, startingText, shiftOffset);
            }
            else if (attributeName.equalsIgnoreCase("linktable")) {
                String dsName = ORMUtils.getDatasourceName(node.getParser());                
                return getTables(node, startingText, dsName);
            }
            else if (attributeName.equalsIgnoreCase("inversejoincolumn")) {
                // get link table value and then fetch list of columns from that table
                SimpleNode propNode = CFMLDOMUtils.getParentNodeOfType(node, ASTcfproperty.class);
                if (propNode != null) {
                    TagNode propTagNode = (TagNode)propNode;
                    String columnValue = propTagNode.getAttributeValue("linktable");                    
                    String dataSource = ORMUtils.getDatasourceName(node.getParser());
                    return getTableColumnHelper(node, startingText, shiftOffset, columnValue, dataSource);
                }
            }
            else if (attributeName.equalsIgnoreCase("fkcolumn")) {
                return processFK(node, startingText, shiftOffset);
            }
            else if (attributeName.equalsIgnoreCase("table")) {
                String dsName = ORMUtils.getDatasourceName(node.getParser());                
                return getTables(node, startingText, dsName);
            }
            else if(attributeName.equalsIgnoreCase("structkeycolumn") || 
                    attributeName.equalsIgnoreCase("elementcolumn")) {
                return getCodeAssistForStructkeyColumnPropertyAttribute(node, attributeName, startingText);
            }
			
			return null;
		} else {
            return getTableColumns(node, startingText, shiftOffset);
		}
      }

		return null;
	}

    /**
     * A collection fieldtype yields columns of the component's own table. The four relationship
     * fieldtypes yield columns only when type is struct and a cfc is given, and then from the
     * table of that target component. All other cases return null.
     */
    private CodeAssistResult getCodeAssistForStructkeyColumnPropertyAttribute(ASTtagAttribute node, String attributeName, String startingText) {
        
        int shiftOffset = (startingText == null) ? 0 : startingText.length();
        SimpleNode propNode = CFMLDOMUtils.getParentNodeOfType(node, ASTcfproperty.class);
        if (propNode != null) {
            TagNode propTagNode = (TagNode) propNode;                    
            String fieldTypeValue = propTagNode.getAttributeValue("fieldtype");
            
            if ("collection".equalsIgnoreCase(fieldTypeValue)) {
                return getORMTableColumns(node, startingText);
            } else if ("many-to-many".equalsIgnoreCase(fieldTypeValue) ||
                       "many-to-one".equalsIgnoreCase(fieldTypeValue) ||
                       "one-to-many".equalsIgnoreCase(fieldTypeValue) ||
                       "one-to-one".equalsIgnoreCase(fieldTypeValue)) {
                String type = propTagNode.getAttributeValue("type");
                if ("struct".equalsIgnoreCase(type)) {
                    String cfcValue = propTagNode.getAttributeValue("cfc");
                    if (cfcValue != null) {
                        String cfcTable = getTableNameFromCFCName(cfcValue);
                        if (cfcTable != null) {
                            String dataSource = ORMUtils.getDatasourceName(node.getParser());
                            return getTableColumnHelper(node, startingText, shiftOffset, cfcTable, dataSource);
                        }
                    }
                }
            }
        }
        
        return null;
    }

	/**
	 * Picks the table whose columns suit a foreign key, based on fieldtype and linktable. A
	 * property with no enclosing cfproperty, or with an unrecognised fieldtype, gets null.
	 */
	private CodeAssistResult processFK(ASTtagAttribute node, String startingText, int shiftOffset) {
		// if fieldtype is: many-to-one, one-to-many, many-to-many, one-to-one
		SimpleNode propNode = CFMLDOMUtils.getParentNodeOfType(node, ASTcfproperty.class);
		if (propNode == null)
			return null;
		
		TagNode propTagNode = (TagNode) propNode;
		
		String fieldType = propTagNode.getAttributeValue("fieldtype");
		String cfc = propTagNode.getAttributeValue("cfc");
		// Resolved up front even though only the many-to-one and one-to-one branches use the
		// current table.
		String tableName = getTableName(node);
		String linkTable = propTagNode.getAttributeValue("linktable");
		String dataSource = ORMUtils.getDatasourceName(node.getParser());
		
		// if one-to-one, add columns from both the tables (current table and cfc table)
		
		if (("many-to-many".equalsIgnoreCase(fieldType)) ||	//get link table columns
			((("one-to-many".equalsIgnoreCase(fieldType)) || ("many-to-one".equalsIgnoreCase(fieldType))) && linkTable != null )) {
			if (linkTable == null)
				return null;

			return getTableColumnHelper(node, startingText, shiftOffset, linkTable, dataSource);
		} else if("one-to-many".equalsIgnoreCase(fieldType)) {			
	           // get the table name from the cfc and then fetch list of columns from that table				
			String tableName1 = getTableNameFromCFCName(cfc);
			if (tableName1 == null)
				return null;

			return getTableColumnHelper(node, startingText, shiftOffset, tableName1, dataSource);
						
		} else if("many-to-one".equalsIgnoreCase(fieldType)) {
			return getTableColumnHelper(node, startingText, shiftOffset, tableName, dataSource);
		} else if("one-to-one".equalsIgnoreCase(fieldType)) { //[columns in foreign table] OR [columns in current table]

			// one-to-one offers the columns of the target table and of the current table. A
			// missing target table still lets the current table's columns through.
			String tableName1 = getTableNameFromCFCName(cfc);								
			CodeAssistResult caResult = null;
			ArrayList<NodeInfo> allNodes = null;
			if(tableName1 != null) {
				caResult = getTableColumnHelper(node, startingText, shiftOffset, tableName1, dataSource);
				if(caResult != null) {
					allNodes = caResult.getAllNodeInfos();
					// An empty proposal list counts the same as no result, so the merge below only
					// runs when both lists have entries.
					if(allNodes != null && allNodes.size() == 0)
						allNodes = null;
				}				
			}
            
			// get columns in the current table (both cases)
			CodeAssistResult caResult1 = null;
			ArrayList<NodeInfo> allNodes1 = null;
			caResult1 = getTableColumnHelper(node, startingText, shiftOffset, tableName, dataSource);
			if(caResult1 != null) {
				allNodes1 = caResult1.getAllNodeInfos();
				if(allNodes1 != null && allNodes1.size() == 0)
					allNodes1 = null;				
			}				
			
			// A table whose lookup returned null, including one whose single match equalled the
			// typed text, contributes nothing here.
			if(allNodes == null && allNodes1 == null)
				return null;
			
			if(allNodes != null && allNodes1 == null)
				return caResult;
			
			if(allNodes == null && allNodes1 != null)
				return caResult1;
			
			// insert allnodes1 nodes in allNodes if they already don't exist
			for(int i=0; i < allNodes1.size(); i++) {
				NodeInfo nodeInfo = allNodes1.get(i);
				String nodeName = nodeInfo.getName();
				boolean nodeFound = false;
				for(int j=0; j < allNodes.size(); j++) {
					NodeInfo nodeInfo1 = allNodes.get(j);
					String nodeName1 = nodeInfo1.getName();
					if(nodeName1.equalsIgnoreCase(nodeName)) {
						nodeFound = true;
						break;
					}
				}
				
				if(!nodeFound)
					allNodes.add(nodeInfo);
			}
			
			// The merged list is wrapped in a new TABLE_COLUMNS result carrying the original typed
			// text.
			return new CodeAssistResult(CodeAssistResultCategory.TABLE_COLUMNS, allNodes, true, startingText);
		}
		
		return null;
	}	
}
