/*
 * Maps the script function names writedump, writelog, trace, location and throw to tables that
 * turn a 1-based positional argument number into the tag attribute name it stands for. Both
 * lookups are static and read tables built once in the static initializer.
 */
package com.adobe.editor.cfml.parser.generated;

import com.adobe.ide.coldfusion.common.util.CaseInsensitiveHashtable;

import java.util.HashMap;
import java.util.Map;

public class TagsAsFunctions
{
	/**
	 * Keys start at 1 and match the position of the argument in the call.
	 */
	private static Map<Integer, String> cfdump = new HashMap<Integer, String>(11);
	private static Map<Integer, String> cflog = new HashMap<Integer, String>(11);
	private static Map<Integer, String> cfthrow = new HashMap<Integer, String>(11);
	private static Map<Integer, String> cftrace = new HashMap<Integer, String>(11);
	private static Map<Integer, String> cflocation = new HashMap<Integer, String>(11);
	/**
	 * Keyed by lowercase function name; each value is one of the position tables above.
	 */
	private static Map<String, Map> tagsMap = new CaseInsensitiveHashtable<String, Map>();
	
	static{
		cfdump.put(new Integer(1), "var"); //$NON-NLS-1$
		cfdump.put(new Integer(2), "expand"); //$NON-NLS-1$
		cfdump.put(new Integer(3), "format"); //$NON-NLS-1$
		cfdump.put(new Integer(4), "hide"); //$NON-NLS-1$
		cfdump.put(new Integer(5), "keys"); //$NON-NLS-1$
		cfdump.put(new Integer(6), "label"); //$NON-NLS-1$
		cfdump.put(new Integer(7), "metainfo"); //$NON-NLS-1$
		cfdump.put(new Integer(8), "output"); //$NON-NLS-1$
		cfdump.put(new Integer(9), "show"); //$NON-NLS-1$
		cfdump.put(new Integer(10), "showUDFs"); //$NON-NLS-1$
		cfdump.put(new Integer(11), "top"); //$NON-NLS-1$
		cfdump.put(new Integer(12), "abort"); //$NON-NLS-1$

		cflog.put(new Integer(1), "text"); //$NON-NLS-1$
		cflog.put(new Integer(2), "application"); //$NON-NLS-1$
		cflog.put(new Integer(3), "file"); //$NON-NLS-1$
		cflog.put(new Integer(4), "log"); //$NON-NLS-1$
		cflog.put(new Integer(5), "type");
		
		cfthrow.put(new Integer(1), "detail"); //$NON-NLS-1$
		cfthrow.put(new Integer(2), "errorCode"); //$NON-NLS-1$
		cfthrow.put(new Integer(3), "extendedInfo"); //$NON-NLS-1$
		cfthrow.put(new Integer(4), "message"); //$NON-NLS-1$
		cfthrow.put(new Integer(5), "object"); //$NON-NLS-1$
		cfthrow.put(new Integer(6), "type"); //$NON-NLS-1$
		
		cflocation.put(new Integer(1), "url"); //$NON-NLS-1$
		cflocation.put(new Integer(2), "addToken"); //$NON-NLS-1$
		cflocation.put(new Integer(3), "statusCode"); //$NON-NLS-1$
		
		cftrace.put(new Integer(1), "abort"); //$NON-NLS-1$
		cftrace.put(new Integer(2), "category"); //$NON-NLS-1$
		cftrace.put(new Integer(3), "inline");
		cftrace.put(new Integer(4), "text");
		cftrace.put(new Integer(5), "type");
		cftrace.put(new Integer(6), "var");
		
		tagsMap.put("writedump", cfdump); //$NON-NLS-1$
		tagsMap.put("writelog", cflog); //$NON-NLS-1$
		tagsMap.put("trace", cftrace); //$NON-NLS-1$
		tagsMap.put("location", cflocation); //$NON-NLS-1$		
		tagsMap.put("throw", cfthrow); //$NON-NLS-1$
	}
	
	/**
	 * The function must be one of the registered names, or the table lookup yields null and the
	 * get call throws. A position outside the table gives null; for example, ("writedump", 1)
	 * gives "var".
	 */
	public static String getAttrName(String function, int position){
		Map<Integer, String> attributeMap = (Map<Integer, String>)tagsMap.get(function);
		return attributeMap.get(new Integer(position));
	}	
	
	public static boolean isTagAsFunction(String functionName){
		 // The name is lowercased to match the lowercase keys stored above.
		 if(tagsMap.containsKey(functionName.toLowerCase())){
			 return true;
		 }
		 return false;
	}
}
