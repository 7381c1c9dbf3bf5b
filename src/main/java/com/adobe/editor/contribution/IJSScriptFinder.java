/*
 * Interface that lists the JavaScript blocks it finds, each given as an EmbeddedScriptInfo.
 */
package com.adobe.editor.contribution;

import java.util.List;

public interface IJSScriptFinder
{

	public List<EmbeddedScriptInfo> getJavaScriptBlocks();
}
