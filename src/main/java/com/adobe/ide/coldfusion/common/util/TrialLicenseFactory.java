package com.adobe.ide.coldfusion.common.util;

/**
 * The store of the trial's install record. No record is ever installed, so there is none to read.
 */
public class TrialLicenseFactory
{
	/** @return the encoded install date, or null when the trial is not installed: always null */
	public static String getInstalledDate()
	{
		// Callers that take null as "not installed" always take that branch.
		return null;
	}
}
