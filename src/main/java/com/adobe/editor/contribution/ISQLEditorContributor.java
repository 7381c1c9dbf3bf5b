/*
 * Interface with one callback that performs an SQL editor action.
 */
package com.adobe.editor.contribution;

public interface ISQLEditorContributor
{
	public void handleSQLEditorAction();
}
