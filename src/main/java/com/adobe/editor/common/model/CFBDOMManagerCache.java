/*
 * Keeps per-document timestamps in a synchronized map keyed by string; a document counts as
 * changed while its modified time is later than its compiled time. createCacheKey turns a URI into
 * a decoded file path for use as a key, while the other methods take the key as given. Each
 * entry's times are read and written under a lock on that entry, and createDocumentCacheInfo locks
 * the whole map so the lookup and the insert act as one step.
 */
package com.adobe.editor.common.model;

import com.adobe.editor.common.utils.CommonEditorUtils;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CFBDOMManagerCache {
	Map<String,CFBDocumentCacheInfo> docCache = Collections.synchronizedMap(new HashMap<String,CFBDocumentCacheInfo>());
	
	public static String createCacheKey(String uri) {
		// Decodes the URI and converts it to a file path used as the cache key.
		String srcURI =  decodeSourceURI(uri);
		return CommonEditorUtils.uriToFilePath(srcURI);
	}
	
	public static String decodeSourceURI(String uri) {
		String srcURI;
		// URLDecoder.decode also turns '+' into a space.
		srcURI = URLDecoder.decode(uri);
		// A %20 left after one decode pass becomes a space, e.g. "%2520" decodes to "%20" and then
		// to " ".
		srcURI = srcURI.replaceAll("%20", " ");
		return srcURI;
	}
	
	/**
	 * An unknown key counts as changed, and so does a fresh entry, since it starts with modified 1
	 * and compiled 0.
	 */
	public boolean isDocumentChanged(String uri) {
		CFBDocumentCacheInfo docInfo = docCache.get(uri);
		if(docInfo == null) {
			return true;
		}
		synchronized(docInfo) {
			if(docInfo.getTimeModified() > docInfo.getTimeCompiled()) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * createKey says whether srcURI is a raw URI to convert with createCacheKey or is already a
	 * key.
	 */
	public void removeDocument(String srcURI, boolean createKey) {
		if(srcURI == null)
			return;
		if(createKey)
			srcURI = createCacheKey(srcURI);
		docCache.remove(srcURI);
	}
	
	public void removeEditor(String srcURI) {
		if(srcURI != null) {
			docCache.remove(srcURI);
		}
	}
	
	public void setTimeCompiled(String uri, long timeCompiled) {
		CFBDocumentCacheInfo docInfo = docCache.get(uri);
		if(docInfo == null) return;
		synchronized(docInfo) {
			docInfo.setTimeCompiled(timeCompiled);
		}
	}
	
	public long getLastModifiedTime(String uri) {
		CFBDocumentCacheInfo docInfo = docCache.get(uri);
		// An unknown key gives 0.
		if(docInfo == null) return 0;
		synchronized(docInfo) {
			return docInfo.getTimeModified();
		}
	}
	
	public CFBDocumentCacheInfo getDocumentChangeInfo(String uri) {
		return docCache.get(uri);
	}
	
	public CFBDocumentCacheInfo createDocumentCacheInfo(String uri) {
		// Locking the synchronized map, which uses itself as its lock, keeps two callers from
		// creating two entries for one key.
		synchronized(docCache) {
			CFBDocumentCacheInfo docInfo = docCache.get(uri);
			if(docInfo == null) {
				docInfo = new CFBDocumentCacheInfo();
				docCache.put(uri, docInfo);
			}
			return docInfo;
		}
	}
	
}
