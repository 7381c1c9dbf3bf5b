/*
 * Keeps two caches of IDocument keyed by Resource: a small LRU for temporary documents and an
 * unbounded concurrent map for lasting ones. Both pass lookups through CFMLDOMCache.resource, and
 * both build a missing document with CommonEditorUtils.createDocument. The temporary cache evicts
 * its least recently used entry, while the permanent map creates and stores documents on demand.
 */
package com.adobe.coldfusion.util;

import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.common.utils.CommonEditorUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.text.IDocument;

public class DocCache
{
	/**
	 * Holds at most 10 documents. On a miss LruCache.get calls fetch and evicts the oldest entries
	 * before inserting.
	 */
	private static LruCache tempCache = new LruCache(10)
	{
		@Override
		protected Object fetch(Object key)
		{
			try
			{
				return CommonEditorUtils.createDocument(key);
			}
			catch (IOException e)
			{
				// Wrapped so the failure propagates unchecked out of getTemp; nothing is cached
				// for that key.
				throw new RuntimeException(e);
			}
			catch (URISyntaxException e)
			{
				throw new RuntimeException(e);
			}
		}
	};

	public static IDocument getTemp(Object filepath)
	{
		return (IDocument)tempCache.get(CFMLDOMCache.resource(filepath));
	}

	public static void removeTemp(Object filepath)
	{
		tempCache.remove(CFMLDOMCache.resource(filepath));
	}

	public static IDocument get(Object filepath)
	{
		// A miss creates and stores the document; null means creation failed, and nothing is
		// stored, so the next call tries again.
		return permDocCache.get(CFMLDOMCache.resource(filepath));
	}

	public static IDocument put(Resource res, IDocument doc)
	{
		// Returns the document previously stored for res, or null.
		return permDocCache.put(res, doc);
	}

	public static boolean exists(Object file)
	{
		// Only checks; unlike get, this never creates a document.
		return permDocCache.containsKey(CFMLDOMCache.resource(file));
	}

	private static Map<Resource, IDocument> permDocCache = new ConcurrentHashMap()
	{
		//So that key will be supported as String too
				@Override
				public Object get(Object key) {
					Resource res = null;
					if( key instanceof String) {
						// String keys are mapped to a Resource so both key kinds reach the same
						// entry.
						res = Resource.toResource((String) key);
					}else {
						res = (Resource)key;
					}
					
					if(super.get(res)!=null) {
						return super.get(res);
					}else {
						//try to create Document
						try {
							// Creation uses the original key, not res. Two threads that miss
							// together may both create a document, and the later put wins.
							IDocument doc = CommonEditorUtils.createDocument(key);
							super.put(res, doc);
							return  doc;		
						}catch(Exception e) {
							//Failed to create document
							return null;
						}						
					}				
				}
				
				//So that key will be supported as String too
				@Override
				public boolean containsKey(Object key) {
					
					if( key instanceof String) {
						Resource res = Resource.toResource((String) key);
						// Uses super.get so that the check does not trigger the creating get
						// above.
						return super.get(res) != null;					
					}else {						
						return super.get(key) != null;
					}
				}
				
				
				@Override
				public Object remove(Object key) {
					if( key instanceof String) {
						// String keys are converted the same way as in get, so either key form
						// removes the entry.
						Resource res = Resource.toResource((String) key);
						return super.remove(res);					
					}else {						
						return super.remove(key);
					}
				}
	};
}
