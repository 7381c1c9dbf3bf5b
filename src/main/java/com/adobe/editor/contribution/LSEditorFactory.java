/*
 * Eagerly created singleton with no state; the private constructor leaves getInstance as the only
 * way to reach it.
 */
package com.adobe.editor.contribution;

public class LSEditorFactory
{

	private static LSEditorFactory factory = new LSEditorFactory();

	private LSEditorFactory()
	{

	}

	public static LSEditorFactory getInstance()
	{
		return factory;
	}

}
