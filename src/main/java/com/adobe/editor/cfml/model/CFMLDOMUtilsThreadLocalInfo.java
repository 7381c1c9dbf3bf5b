/*
 * Per-thread state: additional map null until set, ORM flag true.
 */
package com.adobe.editor.cfml.model;

import java.util.Map;

class CFMLDOMUtilsThreadLocalInfo
{
	Map additionalInfo = null;
	boolean processORM=true;
}
