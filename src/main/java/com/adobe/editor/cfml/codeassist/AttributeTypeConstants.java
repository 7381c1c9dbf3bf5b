/*
 * Holds the lowercase type names that attributes and parameters may use, and groups most of them
 * into two arrays that answer case-insensitive membership checks by binary search. The static
 * block sorts both arrays when the class loads, before either check can run. scope and
 * variable_name are defined here but are in neither array, so both checks return false for them.
 */
package com.adobe.editor.cfml.codeassist;

import java.util.Arrays;

/**
 * Class to hold Type constants to be used by attribute and parameters in cfscript
 *  
 */
public class AttributeTypeConstants {

	public static final String array       = "array"; //$NON-NLS-1$
	public static final String struct      = "struct"; //$NON-NLS-1$
	public static final String binary      = "binary"; //$NON-NLS-1$
	public static final String booleanType = "boolean"; //$NON-NLS-1$
	public static final String date        = "date"; //$NON-NLS-1$
	public static final String guid        = "guid"; //$NON-NLS-1$
	public static final String stringType  = "string"; //$NON-NLS-1$
	public static final String uuid        = "uuid"; //$NON-NLS-1$
	public static final String voidType    = "void"; //$NON-NLS-1$
	public static final String xml         = "xml"; //$NON-NLS-1$
	public static final String numericType = "numeric"; //$NON-NLS-1$
	public static final String query       = "query"; //$NON-NLS-1$
	/**
	 * Not in builtIntypeArray, so isBuiltInType("scope") is false.
	 */
	public static final String scope       = "scope";// no additional information for this type //$NON-NLS-1$
	public static final String any         = "any"; //$NON-NLS-1$
	public static final String component   = "component"; //$NON-NLS-1$
	public static final String variable_name = "variablename"; //$NON-NLS-1$
	
	//following are connection type
	public static final String exchange_connection = "cfexchange_connection";	 //$NON-NLS-1$
	public static final String http_connection = "http_connection";	 //$NON-NLS-1$
	public static final String ftp_connection = "ftp_connection";	 //$NON-NLS-1$
	public static final String ldap_connection = "ldap_connection";	 //$NON-NLS-1$
	public static final String sharepoint_connection = "sharepoint_connection"; //$NON-NLS-1$
	
	/**
	 * The listed order does not matter, because the static block sorts this array before any
	 * lookup.
	 */
	public static String[] builtIntypeArray = 
		{
		array,struct,binary,booleanType,date,guid,stringType,uuid,voidType,
		xml,numericType,query,any,component,
		//connection types
		exchange_connection, http_connection, ftp_connection,ldap_connection, sharepoint_connection};

	public static String[] connectionTypeArray = 
		{exchange_connection, http_connection, ftp_connection,ldap_connection, sharepoint_connection};
	
	static{
		// Arrays.binarySearch needs a sorted array, and unsorted input can make it miss entries.
		// Every entry is lowercase, so natural String order matches the lowercased keys.
		Arrays.sort(builtIntypeArray);
		Arrays.sort(connectionTypeArray);
	}

	
	public static boolean isBuiltInType(String type){
		// Lowercasing lets "Query" match "query". A null type throws NullPointerException here.
		type = type.toLowerCase();
		// binarySearch returns a negative insertion point when the key is absent, so any index of
		// 0 or more means a match.
		if(Arrays.binarySearch(builtIntypeArray, type) >=0 ){
			return true;
		}
		return false;
	}
	
	public static boolean isConnectionType(String type){
		// Only the five connection names match. For example, "HTTP_Connection" becomes
		// "http_connection" and is found.
		type = type.toLowerCase();
		if(Arrays.binarySearch(connectionTypeArray, type) >=0 ){
			return true;
		}
		return false;
		
	}
	
}
