/*
 * Keeps one on-disk Lucene full-text index per project under the server's global storage folder,
 * covering .cfc and .cfm files. getInstance hands out one indexer per lower-cased project name.
 * indexDir walks a whole folder once, while indexDoc and removeDoc add, replace or delete single
 * files; each call opens its own IndexWriter on the project's index folder. Documents are keyed by
 * their exact path string, so re-indexing a file replaces its entry. The end of a full build is
 * signalled to the project's SearchIndexer by notifyAll and through the isDone and isErrored
 * flags. Single-file indexing invalidates that searcher's cached results.
 */
package com.adobe.coldfusion.ls.indexer;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Resource;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class FileIndexer {

	/**
	 * PATH is stored untokenized so that it can serve as the document key for updates and deletes.
	 */
	public static final String PATH = "path";
	public static final String TIME_STAMP = "ts";
	public static final String CONTENTS = "contents";

	/**
	 * Each run of characters other than ASCII letters, digits and underscore is replaced by a
	 * single space before indexing.
	 */
	public static final String REGEX_INDEXING = "[^a-zA-Z0-9_]+";

	private boolean isErrored;
	private long startTime;
	private long endTime;

	private String projectName;


	/**
	 * Creates the project's index folder if needed and records its canonical path both here and in
	 * INDEX_DIRS. If resolving the path fails, the error is logged and INDEX_DIR stays null.
	 */
	private FileIndexer(String projectName) {
		this.projectName = projectName;
		try {
			File f = new Resource(
					CFLanguageServerGateway.getGlobalStoragePathUri() + '/' + "luceneindex" + '/' + projectName);
			f.mkdirs();
			INDEX_DIR = f.getCanonicalPath(); //<-directory where the index is stored
			INDEX_DIRS.put(projectName, INDEX_DIR);
			
		} catch (IOException e) {
			CFLanguageServerGateway.logException("Indexing Failed for project " + projectName, e);
		}
	}

	private static Map<String, FileIndexer> indexerMap = new ConcurrentHashMap<>();

	public static Map<String, String> INDEX_DIRS = new ConcurrentHashMap<>(); // <- index directory per project

	private String INDEX_DIR;


	private Analyzer analyzer = new StandardAnalyzer(); // <- analyzer for tokenizing text; the same analyzer
														// should be used for indexing and searching
	private boolean isDone = false;

	public static FileIndexer getInstance(String project) {
		if (project == null) {
			throw new IllegalArgumentException("Unable to index null project");
		}
		// Because of the lower-casing, names that differ only in case share one indexer and one
		// index folder.
		project = project.toLowerCase();
		if (indexerMap.containsKey(project)) {
			return indexerMap.get(project);
		}
		
		FileIndexer indexer = new FileIndexer(project);
		indexerMap.put(project, indexer);
		return indexer;
	}

	/**
	 * CREATE_OR_APPEND keeps existing entries and replaces those whose paths are seen again. The
	 * finally block runs on success or failure and wakes any thread waiting on the SearchIndexer's
	 * monitor. Only an IOException marks the indexer as errored; other exceptions propagate with
	 * isDone unchanged.
	 */
	public void indexDir(String inputDir) throws Exception {
		startTime = System.currentTimeMillis();

		String docsPath = inputDir;
		String indexPath = INDEX_DIR;

		final Path docDir = Paths.get(docsPath);

		IndexWriter writer = null;
		try {

			Directory dir = FSDirectory.open(Paths.get(indexPath)); // <- Create index in this directory
			IndexWriterConfig iwc = new IndexWriterConfig(analyzer); // <- Use the analyzer for tokenizing the
																							// documents
			iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
			writer = new IndexWriter(dir, iwc);

			indexDocs(writer, docDir); // <- Index documents in this directory

			writer.close();
			isDone = true;
		} catch (IOException e) {
			e.printStackTrace();
			isErrored=true;
			isDone = false;
		} finally {
			endTime = System.currentTimeMillis();
			if (writer != null) {
				writer.close();
			}
			SearchIndexer searchIndexer = SearchIndexer.getInstance(projectName);
			synchronized(searchIndexer) {
				searchIndexer.notifyAll();
			}			
		}
	}
	
	/**
	 * Reads the file's current contents from disk and replaces its entry.
	 */
	public void indexDoc(String path) throws Exception {

		IndexWriter writer = null;
		try {

			Directory dir = FSDirectory.open(Paths.get(INDEX_DIR)); // <- Create index in this directory
			IndexWriterConfig iwc = new IndexWriterConfig(analyzer); // <- Use the analyzer for tokenizing the
																							// documents
			iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
			writer = new IndexWriter(dir, iwc);
			
			Path p = Paths.get(path);
			indexDoc(writer, p, p.toFile().lastModified(), null);

			writer.close();
		} catch (IOException e) {
			CFLanguageServerGateway.logException(e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
	
	// delete operation on file
	public void removeDoc(String path) {

			// The path string must exactly equal the one stored at indexing time, because the path
			// field is not tokenized. If no entry matches, nothing is deleted.
			IndexWriter writer = null;
			try {
	
				Directory dir = FSDirectory.open(Paths.get(INDEX_DIR)); // <- Create index in this directory
				IndexWriterConfig iwc = new IndexWriterConfig(analyzer); // <- Use the analyzer for tokenizing the
																								// documents
				iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
				writer = new IndexWriter(dir, iwc);
				
				Path p = Paths.get(path);
				writer.deleteDocuments(new TermQuery(new Term(PATH, p.toString())));
	
				writer.close();
			} catch (IOException e) {
				CFLanguageServerGateway.logException(e);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						CFLanguageServerGateway.logException(e);
					}
				}
			}
	}

	/**
	 * Indexes the given text instead of reading the file, then clears the searcher's cached
	 * results even if indexing failed.
	 */
	public void indexDoc(String path, String content) throws Exception {

		IndexWriter writer = null;
		try {

			Directory dir = FSDirectory.open(Paths.get(INDEX_DIR)); // <- Create index in this directory
			IndexWriterConfig iwc = new IndexWriterConfig(analyzer); // <- Use the analyzer for tokenizing the
																							// documents
			iwc.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
			writer = new IndexWriter(dir, iwc);
			
			Path p = Paths.get(path);
			synchronized (p) {
				indexDoc(writer, p, p.toFile().lastModified(), content);				
			}

		} catch (IOException e) {
			CFLanguageServerGateway.logException(e);
		} finally {
			if (writer != null) {
				writer.close();
			}
			SearchIndexer.getInstance(projectName).inValidateCachedSearch();
		}
	}

	private void indexDocs(final IndexWriter writer, Path path) throws Exception {
		if (Files.isDirectory(path)) {
			// A file that fails to index is logged, and the walk continues with the next file.
			Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					try {
						indexDoc(writer, file, attrs.lastModifiedTime().toMillis(), null);
					} catch (Exception ioe) {
						CFLanguageServerGateway.logException(ioe);
					}
					return FileVisitResult.CONTINUE;
				}
			});
		} else {
			indexDoc(writer, path, Files.getLastModifiedTime(path).toMillis(), null);
		}
	}

	private void indexDoc(IndexWriter writer, Path file, long lastModified, String content) throws Exception {
		Document doc = null;
		// The suffix test is case-sensitive, so a file ending in .CFM is skipped.
		if (file.toString().endsWith(".cfc") || file.toString().endsWith(".cfm")) { // indexing only cfm and cfc files
			try {
				
				doc = new Document();

				Field pathField = new StringField(PATH, file.toString(), Field.Store.YES);
				doc.add(pathField);

				// Records the time of indexing, not the file's modification time.
				doc.add(new LongPoint(TIME_STAMP, System.currentTimeMillis()));

				if (content == null) {
					byte[] encoded = Files.readAllBytes(file);
					// Decodes the bytes with the platform's default charset.
					content = new String(encoded);
				}
				// For example, "obj.getName();" is stored as "obj getName ", so punctuation never
				// reaches the analyzer.
				doc.add(new TextField(CONTENTS, content.replaceAll(REGEX_INDEXING, " "), Field.Store.YES));
				// updateDocument deletes any document whose path term matches and adds this one,
				// so each path has at most one entry. A read error is swallowed by the empty catch
				// below and leaves the file unindexed.
				writer.updateDocument(new Term("path", file.toString()), doc);
			} catch (IOException e) {
			}
		}

	}
	
	public boolean isDone() {
		return isDone;
	}
	
	/**
	 * Lets other code mark the build as complete without running indexDir.
	 */
	public void markDone() {
		isDone = true;
	}

	public boolean isErrored() {
		return isErrored;
	}

	public void hasErrored() {
		this.isErrored = true;
	}

}
