/*
 * Gives each thread its own CFMLDOMUtilsThreadLocalInfo, created on first access by initialValue.
 * The static accessors read or replace its two fields for the calling thread only, so a value set
 * on one thread is never seen by another.
 */
package com.adobe.editor.cfml.model;

import java.util.Map;

public class CFMLDOMUtilsThreadLocal extends ThreadLocal<CFMLDOMUtilsThreadLocalInfo>
{
	public static CFMLDOMUtilsThreadLocal domUtilsThreadLocal = new CFMLDOMUtilsThreadLocal();
	protected CFMLDOMUtilsThreadLocalInfo initialValue()
	{
		return new CFMLDOMUtilsThreadLocalInfo();
	}
	
	public static Map getAdditionalInfo()
	{
		CFMLDOMUtilsThreadLocalInfo info =domUtilsThreadLocal.get();
		return info.additionalInfo;
	}
	
	public static void setAdditionalInfo(Map additionalInfo)
	{
		CFMLDOMUtilsThreadLocalInfo info =domUtilsThreadLocal.get();
		info.additionalInfo = additionalInfo;
	}
	
	public static boolean isProcessORM()
	{
		CFMLDOMUtilsThreadLocalInfo info =domUtilsThreadLocal.get();
		return info.processORM;		
	}
	
	public static void setProcessORM(boolean processORM)
	{
		CFMLDOMUtilsThreadLocalInfo info =domUtilsThreadLocal.get();
		info.processORM = processORM;		
	}	
}
