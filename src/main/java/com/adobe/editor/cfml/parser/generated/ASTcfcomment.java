/*
 * Comment node that can carry task text and a task priority; both start null and are filled in
 * only through their setters by whatever builds the node.
 */
package com.adobe.editor.cfml.parser.generated;

public class ASTcfcomment extends SimpleNode {
	String taskText = null;

	String taskPriority = null;

	public String getTaskPriority() {
		return taskPriority;
	}

	public void setTaskPriority(String taskPriority) {
		this.taskPriority = taskPriority;
	}

	public String getTaskText() {
		return taskText;
	}

	public void setTaskText(String taskText) {
		this.taskText = taskText;
	}

	public ASTcfcomment(int id) {
		super(id);
	}

	public ASTcfcomment(CFMLParser p, int id) {
		super(p, id);
	}
}
