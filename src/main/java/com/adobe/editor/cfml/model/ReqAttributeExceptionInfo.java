/*
 * Plain holder for two attribute-name arrays and a dictionary version string, with no behavior of
 * its own.
 */
package com.adobe.editor.cfml.model;

class ReqAttributeExceptionInfo
{ 

	String[] attributesPresent;
		
	String[] attributesNotRequired;
	
	String dictionaryVersion = null;
			
	public ReqAttributeExceptionInfo() 
	{

	}
	
	public ReqAttributeExceptionInfo(String[] attribsPresent,String[] attribsNotRequired) 
	{
		attributesPresent = attribsPresent;
		
		attributesNotRequired = attribsNotRequired;
	}	
}
