/*
 * Server type contract giving id, category, name and description, plus Eclipse adaptability.
 */
package com.adobe.ide.coldfusion.server.bridge;

import org.eclipse.core.runtime.IAdaptable;

public interface ICFServerType extends IAdaptable
{
	public String getId();

	public String getCategory();

	public String getName();

	public String getDescription();
}
