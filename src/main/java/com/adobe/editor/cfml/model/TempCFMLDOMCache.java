/*
 * Provides a CFMLDOMCache backed by one static LRU cache shared by every instance, holding
 * DocumentInfo entries keyed by resource. A miss first asks the language server's main DOM cache,
 * then DocCache, and finally builds a DOM from the temporary document copy. get fetches an entry
 * again when it is older than the resource's last modification.
 */
package com.adobe.editor.cfml.model;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.util.DocCache;
import com.adobe.coldfusion.util.LruCache;

import org.eclipse.jface.text.IDocument;

public class TempCFMLDOMCache extends CFMLDOMCache
{
	
	private static DocumentInfoCache tempDocCache = new DocumentInfoCache(100);
	
	public TempCFMLDOMCache(){
		super(tempDocCache);
	}
	
	
	public IDocument getDoc(String uri){
		return DocCache.getTemp(uri);
	}
	
	static class DocumentInfoCache implements CFMLCache
	{
		private int size = 50;
		
		DocumentInfoCache(int size){
			this.size = size;
		}
		
		private LruCache cache = new LruCache(size)
		{
			// Errors from the main DOM cache are ignored so the lookup falls through to the other
			// sources; a failed build returns null, which get passes on.
			@Override
			protected Object fetch(Object key)
			{
				Resource res = (Resource)key;
				DocumentInfo info = null;
				try{
					if (CFLanguageServerGateway.getInstance().getCFMLDOMCache().exists(res)){
						info = CFLanguageServerGateway.getInstance().getCFMLDOMCache().getDocumentInfo(res);
					}
				}
				catch(Exception e){}
				if (info != null){
					return info;
				}else{
					// A document already held by DocCache is returned before anything is built.
					if(DocCache.exists(res))
						return DocCache.get(res);
					IDocument d = DocCache.getTemp(res.getRootURI());
					try{
						DocumentInfo built = buildDOMNew(res.getRootURI(), d, false);
						// also stamps a DOM read from the index, which has no build time of its own
						built.absoluteTimeCompiled = System.currentTimeMillis();
						return built;
					}
					catch(Exception e){
						return null;
					}
				}
			}
			
			@Override
			public DocumentInfo get(Object key)
			{
				Resource res = resource(key);
				DocumentInfo info = (DocumentInfo) super.get(res);
				// An entry built before its resource last changed is dropped, with the document it
				// was read from, and fetched again; a null entry from fetch is returned as null.
				if (info != null && info.absoluteTimeCompiled < res.lastModified()){
					super.remove(res);
					DocCache.removeTemp(res);
					info = (DocumentInfo) super.get(res);
				}
				return info;
			}
		};
		
		public DocumentInfo get(Object key){
			return (DocumentInfo) cache.get(resource(key));
		}
		
		/**
		 * Stores nothing and returns null; entries enter the cache only through fetch.
		 */
		public DocumentInfo put(Object key, Object value){
			return null;
		}
		
		public boolean exists(Object key){
			return cache.exists(resource(key));
		}
		
		public boolean containsKey(Object key){
			return cache.containsKey(resource(key));
		}
		
		public DocumentInfo remove(String key){
			return (DocumentInfo) cache.remove(resource(key));
		}
	}

}
