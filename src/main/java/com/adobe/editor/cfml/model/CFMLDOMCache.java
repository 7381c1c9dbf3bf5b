/*
 * Builds and caches parsed CFML document models on top of a pluggable CFMLCache store, keyed
 * mostly by decoded source URI. A model is either restored from a gzip-serialized index file, when
 * that file is newer than the source, or parsed from text through the DocumentInfo's
 * CFMLDOMManager. Before indexing or parsing a file that exists, its first 50 bytes are checked to
 * reject compiled classes. The answer is remembered in a static map shared by all instances.
 * Timestamps on DocumentInfo record whether the last parse succeeded, so later callers can tell
 * when to recompile.
 */
package com.adobe.editor.cfml.model;

import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.adobe.editor.cfml.core.CDocument;
import com.adobe.editor.cfml.parser.ClassReader;
import com.adobe.editor.cfml.parser.generated.CFIndex;
import com.adobe.editor.cfml.parser.generated.ParserOptimizer;
import com.adobe.editor.cfml.partition.scanner.CFMLPartitionScanner;
import com.adobe.editor.common.CFBFastPartitioner;
import com.adobe.editor.common.utils.CommonEditorUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IDocumentPartitionerExtension3;

public abstract class CFMLDOMCache
{
	/**
	 * Every instance method reads, writes or removes entries through this store.
	 */
	CFMLCache cache;

	public CFMLDOMCache(CFMLCache cache)
	{
		this.cache = cache;
	}

	public abstract IDocument getDoc(String uri);

	/**
	 * Keys are typed as Object so both URI strings and DocumentInfo objects, as in
	 * addUntitledDocToCache, can be used.
	 */
	static interface CFMLCache {
		public DocumentInfo get(Object o);
		public DocumentInfo put(Object key, Object value);
		public boolean exists(Object o);
		public boolean containsKey(Object o);
		public DocumentInfo remove(String srcURI);
	}

	/**
	 * Memo of the compiled-class check, keyed by File. buildDOMV2 keys it by the Resource built
	 * from the decoded URI. It is a concurrent map so static callers can share it without one
	 * global lock.
	 */
	static Map<File, Boolean> compiledClassesPath = new ConcurrentHashMap<File, Boolean>();

	public DocumentInfo getDocumentInfo(Object uri) throws Exception
	{
		return cache.get(uri);
	}

	public boolean exists(Object key)
	{
		return cache.exists(key);
	}

	/**
	 * When a fresh index exists, it is attached to the new parser and the AST is re-pointed at
	 * that parser, with no parsing. Otherwise the full text of doc is parsed, so doc must be
	 * non-null on this path.
	 */
	static DocumentInfo buildDOMNew(String filePath, IDocument doc, boolean saveIndex) throws Exception
	{
		DocumentInfo info = new DocumentInfo(filePath);

		CFIndex index = getIndex(filePath);

		if (index != null) {
			info.domManager.parser.setIndex(index);
			ParserOptimizer.updateParserInAST(index.getStartNode(), info.domManager.parser);
			return info;
		}

		return buildDOMV2(filePath, doc, doc.get(), info, saveIndex);
	}

	/**
	 * The index file name is the optimizer's hash of the file plus ".ser". It counts as fresh only
	 * when its modification time is strictly later than the source's, so equal times give null.
	 */
	public static CFIndex getIndex(String filePath) throws Exception
	{
		File f = new Resource(filePath);

		String hash = ParserOptimizer.getHash(f);

		File extract = new File(ParserOptimizer.INDEX_PATH + '/' + hash + ".ser");

		if (extract.exists() && extract.lastModified() > f.lastModified()) {
			CFIndex index;
			// The same interned path that ParserOptimizer.saveIndex locks while it writes.
			synchronized (extract.getPath().intern()) {
				// Use try-resources to handle the streams.
				try (InputStream gzipStream = new GZIPInputStream(new FileInputStream(extract));
					ObjectInputStream ois = new ObjectInputStream(gzipStream);) {

					index = (CFIndex)ois.readObject();
				}
			}

			return index;
		}
		return null;
	}

	public static void indexDom(String filePath) throws Exception
	{
		File f = new Resource(filePath);

		// Re-index only when the stored index is missing or older than the source file.
		if (isIndexStale(f)) _indexDom(f);
	}

	/**
	 * Example: an index written at time 100 for a source modified at 120 is stale, and so is one
	 * with no file at all; an index written at 130 is not.
	 */
	private static boolean isIndexStale(File f)
	{
		String hash = ParserOptimizer.getHash(f);

		File extract = new File(ParserOptimizer.INDEX_PATH + '/' + hash + ".ser");

		if (extract.exists() && extract.lastModified() > f.lastModified()) return false;

		return true;
	}

	private static void _indexDom(File f) throws Exception
	{
		synchronized (f) {
			boolean isCompiledClass = false;

			if (compiledClassesPath.containsKey(f)) {
				if (compiledClassesPath.get(f) == Boolean.TRUE) { isCompiledClass = true; }
			}
			else {
				FileInputStream fileStream = new FileInputStream(f);
				try {
					// If the read throws, the exception is swallowed, isCompiledClass stays false
					// and nothing is memoized, so the check runs again on the next call.
					byte[] firstFewBytes = new byte[50];
					fileStream.read(firstFewBytes);
					fileStream.close();

					isCompiledClass = ClassReader.isCompiledClass(firstFewBytes);
					compiledClassesPath.put(f, isCompiledClass?Boolean.TRUE:Boolean.FALSE);
				} catch (Exception e) {
				} finally {
					fileStream.close();
				}
			}

			// The check runs before indexCFMLDOM, so a file recognised as compiled is never handed
			// to the parser.
			if (isCompiledClass) {
				throw new Exception("Cannot parse compiled CFML classes.");
			}
		}

		try {
			CFMLDOMManager.indexCFMLDOM(f, true);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * With a null doc, sourceText is parsed with a line count of 0. Otherwise the text of doc is
	 * parsed with its real line count via partialParseDocument, which reports failure as false
	 * rather than throwing.
	 */
	public static DocumentInfo buildDOMV2(String sourceURI, IDocument doc, String sourceText, DocumentInfo docInfo, boolean saveIndex) throws Exception
	{
		sourceURI = CFFileUtil.decodeURI(sourceURI);

		boolean buildDom = true;
		long fileModifiedTime = 0;
		boolean isCompiledClass = false;

		Resource resource = resource(sourceURI);
		String docKey = sourceURI;
		synchronized (docKey) {
			if (compiledClassesPath.containsKey(resource)) {
				if (compiledClassesPath.get(resource) == Boolean.TRUE) {
					isCompiledClass = true;
				}
			}
			else if (resource.exists()) {
				byte[] firstFewBytes = new byte[50];
				FileInputStream fileStream = new FileInputStream(resource);
				try {
					fileStream.read(firstFewBytes);
					fileStream.close();

					isCompiledClass = ClassReader.isCompiledClass(firstFewBytes);
					compiledClassesPath.put(resource,isCompiledClass?Boolean.TRUE:Boolean.FALSE);
				} catch (Exception e) {
				} finally {
					fileStream.close();
				}

			}

			if (isCompiledClass) {
				throw new Exception("Cannot parse compiled CFML classes.");
			}
		}

		boolean retValue = true;

		if (buildDom) {
			CFMLDOMManager domManager = docInfo.domManager;
			
			domManager.setSourceFilePath(sourceURI);
			try {
				domManager.setSourceFilePath(sourceURI);
				if(doc == null) {
					domManager.buildCFMLDOM(sourceText, 0, saveIndex);
				} else {
					retValue = partialParseDocument(doc, domManager, saveIndex);
				}
				if (domManager.getParser() != null) {
					domManager.getParser().setFilePath(sourceURI);
				}
			} catch (Exception e) {
				// we need this for next compile to process
				docInfo.timeCompiled = 0;
				throw e;
			}
			// On success with an open document, the compile time catches up to the last recorded
			// edit time. Without a document, both times are set from fileModifiedTime.
			synchronized (docInfo)
			{
				if (retValue) {
					if (doc != null)  docInfo.timeCompiled = docInfo.timeModified;
					else {
						docInfo.timeModified = fileModifiedTime;
						docInfo.timeCompiled = fileModifiedTime;
					}
					docInfo.documentProcessedOnce = true;
					docInfo.absoluteTimeCompiled = System.currentTimeMillis();
					domManager.setDomBuiltTime(docInfo.timeModified);
				} else {
					docInfo.timeCompiled = 0; // for new compile
				}
			}
		}

		return docInfo;
	}

	/**
	 * String keys are decoded and wrapped in a new Resource. Any other key is cast, so it must
	 * already be a Resource or a ClassCastException follows.
	 */
	public static Resource resource(Object key) {
			Resource res;
			if (key instanceof String) {
				res = new Resource(CFFileUtil.decodeURI((String)key));
			}
			else {
				res= (Resource) key;
			}
			return res;
	}

	/**
	 * Returns 0 when the document has no source URI or nothing is cached for it.
	 */
	public long getLastDocumentChangedTime(IDocument doc) {
		String srcURI = getSourceURI(doc);
		if(srcURI == null) return 0;
		DocumentInfo docInfo = cache.get(srcURI);
		if(docInfo == null) return 0;
		return docInfo.timeModified;

	}

	/**
	 * The info object itself is the key, so this entry is reached through that object rather than
	 * a URI.
	 */
	public void addUntitledDocToCache(DocumentInfo info) {
		cache.put(info, info);
	}

	/**
	 * Indexes the given CFML file. Any failure is ignored.
	 *
	 * @param uri
	 *            URI of the source file
	 * @return always null
	 */
	public DocumentInfo index(String uri)
	{
		// Because Throwable is caught below, even errors raised while parsing never reach the
		// caller.
		uri = CFFileUtil.decodeURI(uri);
		try {
			CFMLDOMCache.indexDom(uri);
		} catch(Throwable t) {
		}
		return null;
	}

	/**
	 * Any exception is printed and turned into false, which leads buildDOMV2 to reset timeCompiled
	 * instead of propagating the error.
	 */
	private static boolean partialParseDocument( IDocument doc, CFMLDOMManager domManager, boolean saveIndex) throws Exception
	{
		boolean retValue;
		try {
			retValue = domManager.buildCFMLDOM(doc.get(), getTotalNumLines(doc), saveIndex);
		}
		catch (Exception ex) {
			retValue = false;
			ex.printStackTrace();
		}
		return retValue;
	}

	static int getTotalNumLines(IDocument doc) throws Exception {
		int docLength = doc.getLength();
		if (docLength == 0) return 0;
		return doc.getLineOfOffset(docLength - 1) + 1;
	}

	public DocumentInfo removeDocument(String srcURI) {
		// The URI is decoded first, matching the decoded form that index and reload use.
		srcURI = CFFileUtil.decodeURI(srcURI);
		if (srcURI == null) return null;
		return cache.remove(srcURI);
	}

	public CFMLDOMManager getDOMManager(String cfcPath)
	{
		// TODO: handle cache miss.
		return cache.get(cfcPath).domManager;

	}
	/**
	 * The entry is dropped before the lookup, so the result comes from how the store handles a
	 * missing key rather than from the old entry.
	 */
	public DocumentInfo reload (String uri) throws Exception {
		uri = CFFileUtil.decodeURI(uri);
		cache.remove(uri);
		return cache.get(uri); 
	}

	private static String decodeSourceURI(String uri)
	{
		// TODO Encapsulate encoding of source URI to a common method so it can be used everywhere
		String srcURI = URLDecoder.decode(uri);
		srcURI = srcURI.replaceAll("%20", " ");
		return srcURI;
	}

	private static String getSourceURI(IDocument doc)
	{
		String uri = CommonEditorUtils.getSourceURI(doc);
		if (uri == null) return null;
		return uri;
	}

	/**
	 * Returns the CFMLDOMManager cached for the source URI of the given document.
	 *
	 * @param document
	 *            IDocument source document
	 * @return CFMLDOMManager
	 */
	public CFMLDOMManager getDOMManager(IDocument document)
	{
		String srcURI = getSourceURI(document);
		return getDOMManager(srcURI);
	}

	/**
	 * Builds an in-memory CDocument marked temporary with the given offset range; it is not put
	 * into the cache here.
	 */
	public static IDocument createNewTempDoc(String uri, String text, int version,
		int startOffset, int endOffset) {

		CDocument tempDoc = new CDocument(uri, text, version);
		tempDoc.markTemporary();
		tempDoc.setTempRange(startOffset,endOffset);
		return tempDoc;
	}

	/**
	 * Connects one fast partitioner covering every CFML partition type, then installs it both
	 * under "_CFML_PARTITIONER_" and as the default partitioner. The cast means doc must implement
	 * IDocumentExtension3.
	 */
	public static void registerPartitionerForDocument(IDocument doc) {
		IDocumentExtension3 doc3 = (IDocumentExtension3) (doc);
		ArrayList<String> contentTypes = new ArrayList<String>();
		for(String type : CFMLPartitionScanner.PARTITION_TYPES)  {
			contentTypes.add(type);
		}
		IDocumentPartitioner partitioner = new CFBFastPartitioner(new CFMLPartitionScanner(),contentTypes.toArray(new String[0]));
		((IDocumentPartitionerExtension3)partitioner).connect(doc,false);
		doc3.setDocumentPartitioner("_CFML_PARTITIONER_",partitioner);
		doc.setDocumentPartitioner(partitioner);
	}

}
