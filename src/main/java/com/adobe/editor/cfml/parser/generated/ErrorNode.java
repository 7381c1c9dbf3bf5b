/*
 * A syntax tree node that also carries the Throwable behind it, which is null until setError is
 * called.
 */
package com.adobe.editor.cfml.parser.generated;

public class ErrorNode extends SimpleNode
{
	private Throwable error = null;
	public ErrorNode(CFMLParser p, int id)
	{
		super(p, id);
	}

	public void setError(Throwable e) { error = e; }
	public Throwable getError() { return error; }
}
