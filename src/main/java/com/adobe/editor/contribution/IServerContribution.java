/*
 * Interface that looks up server information by server name.
 */
package com.adobe.editor.contribution;

public interface IServerContribution
{
	public IServerInfo getServer(String name);
}
