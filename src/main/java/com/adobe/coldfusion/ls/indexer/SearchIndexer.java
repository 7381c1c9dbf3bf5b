/*
 * Runs exact phrase searches over a per-project Lucene index kept under the global storage path,
 * and returns the matching file paths or Lucene documents. One instance per lower-cased project
 * name is kept in a static map. Each query opens a fresh reader through getSearcher, which first
 * waits while the index is missing or the project's FileIndexer is still running, and the query
 * closes that reader once its results are collected. exists answers from an LRU cache of 50 search
 * results keyed by the search text, and inValidateCachedSearch empties that cache.
 */
package com.adobe.coldfusion.ls.indexer;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class SearchIndexer {

    public static final String CONTENTS = "contents";
    public static final String PATH = "path";
    private String INDEX_DIR;
    private final String projectName;

    /**
     * On a cache miss, runs the plain search for the key text and converts each stored path string
     * to a Path; returns null if the search throws.
     */
    private LruCache cachedSearch = new LruCache(50) {

        @Override
        protected Object fetch(Object key) {
            try {
                Set<String> sPaths = search((String) key);
                return sPaths.stream().map(x -> Paths.get(x)).collect(Collectors.toSet());
            }
            catch (Exception ee) {
                return null;
            }

        }
    };

    /**
     * Creates the luceneindex/<project> folder under the global storage path. If resolving the
     * canonical path fails, the error is logged and INDEX_DIR stays null.
     */
    private SearchIndexer(String projectName) {
        this.projectName = projectName;
        try {
            File f = new Resource(CFLanguageServerGateway.getGlobalStoragePathUri() + "/" + "luceneindex" + '/'
                + projectName);
            f.mkdirs();
            INDEX_DIR = f.getCanonicalPath();
        }
        catch (IOException e) {
            CFLanguageServerGateway
                .logException("Unable to initialize search indexer for project " + projectName, e);
        }
    }

    /**
     * Synchronized so that two threads asking for the same new project cannot each build and store
     * their own instance. Lower-casing means "Proj" and "proj" share one instance.
     */
    public synchronized static SearchIndexer getInstance(String project) {
        if (project == null) {
            throw new IllegalArgumentException("Unable to index null project");
        }
        project = project.toLowerCase();
        if (searcherMap.containsKey(project)) {
            return searcherMap.get(project);
        }
        SearchIndexer searcher = new SearchIndexer(project);
        searcherMap.put(project, searcher);
        return searcher;

    }

    /**
     * Keys are lower-cased project names.
     */
    private static Map<String, SearchIndexer> searcherMap = new ConcurrentHashMap<>();

    /**
     * Returns the stored path of every hit, or an empty set when no index is available. The
     * try-with-resources closes the reader that getSearcher opened.
     */
    public Set<String> search(String text) throws Exception {

        Set<String> paths = new HashSet<>();
        IndexSearcher searcher = getSearcher();
        if (searcher != null) {
            try (IndexReader reader = searcher.getIndexReader()) {
                TopDocs foundDocs = searchInContent(text, searcher);
                for (ScoreDoc sd : foundDocs.scoreDocs) {
                    Document d = searcher.doc(sd.doc);
                    paths.add(d.get(PATH));
                }
            }
        }
        return paths;
    }

    /**
     * Same search, but keeps only documents whose path lies under container. Path.startsWith
     * compares whole name elements, so /a/bc is not inside /a/b.
     */
    public Set<Document> search(String text, Path container) throws Exception {

        Set<Document> paths = new HashSet<>();
        IndexSearcher searcher = getSearcher();
        if (searcher != null) {
            try (IndexReader reader = searcher.getIndexReader()) {
                TopDocs foundDocs = searchInContent(text, searcher);
                for (ScoreDoc sd : foundDocs.scoreDocs) {
                    Document d = searcher.doc(sd.doc);
                    Path p = Paths.get(d.get(PATH));
                    if (p.startsWith(container)) {
                        paths.add(d);
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Looks the path up in the cached result set for text, so repeated checks for the same text
     * reuse one search until the cache is cleared.
     */
    public boolean exists(String text, String path) throws Exception {
        Set<Path> paths = (Set<Path>) cachedSearch.get(text);
        return paths.contains(Paths.get(path));
    }

    private TopDocs searchInContent(String textToFind, IndexSearcher searcher)
        throws Exception {
        Query query = createQuery(textToFind);
        // Search the Lucene documents, widening the result window until all hits fit
        int numberOfDoc = 100;
        TopDocs hits = searcher.search(query, numberOfDoc);
        // For example, with 2,500 hits the window grows from 100 to 1,000 to 10,000, and the third
        // search returns them all.
        while (hits.totalHits.value > numberOfDoc) {
            numberOfDoc *= 10;
            hits = searcher.search(query, numberOfDoc);
        }
        return hits;
    }

    /**
     * Builds a phrase query on the contents field with StandardAnalyzer tokenizing the text, and
     * slop 0 requires the terms to be adjacent and in order.
     */
    private Query createQuery(String text) {
        StandardAnalyzer analyzer = new StandardAnalyzer();
        QueryParser parser = new QueryParser(CONTENTS, analyzer);
        parser.setDefaultOperator(QueryParser.Operator.AND);
        parser.setPhraseSlop(0);

        // Create a phrase query for the content field
        return parser.createPhraseQuery(CONTENTS, text);
    }

    /**
     * Finds the document whose path field exactly equals the given path, using a term query that
     * is not analyzed. Returns null when there is no index or no match.
     */
    public Document getIndex(Path path) throws Exception {
        IndexSearcher searcher = getSearcher();
        if (searcher == null) {
            return null;
        }
        try (IndexReader reader = searcher.getIndexReader()) {
            TopDocs results = searcher.search(new TermQuery(new Term("path", path.toString())), 1);
            if (results.totalHits.value == 0) {
                return null;
            }
            return searcher.doc(results.scoreDocs[0].doc);
        }
    }

    /**
     * Opens a new reader on every call; the caller closes it.
     */
    private IndexSearcher getSearcher() throws IOException {

        IndexSearcher searcher = null;
        IndexReader reader = null;
        Directory dir = FSDirectory.open(Paths.get(INDEX_DIR));

        {
            // Waits on this instance's monitor for at most three 20-second periods while the index
            // is not ready, and a notify on this instance ends a wait early. An interrupt is
            // logged and the flag restored, and the loop keeps checking.
            synchronized (this) {
                int counter = 0;
                while (isNotIndexed(dir) && counter++ < 3) {
                    try {
                        this.wait(20000);
                    }
                    catch (InterruptedException e) {
                        CFLanguageServerGateway.logException(e);
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
        // Checked again after waiting: if the index is still not ready, callers get null and treat
        // it as no results.
        if (isNotIndexed(dir)) {
            return null;
        }
        reader = DirectoryReader.open(dir);
        searcher = new IndexSearcher(reader);
        return searcher;
    }

    /**
     * True when the directory holds no index, or when the project's FileIndexer has neither
     * finished nor errored. An errored indexer counts as ready, so searches go ahead against
     * whatever index exists.
     */
    private boolean isNotIndexed(Directory dir) throws IOException {
        FileIndexer indexer;
        return !DirectoryReader.indexExists(dir)
            || (!(indexer = FileIndexer.getInstance(projectName)).isDone() && !indexer
                .isErrored());
    }

    /**
     * Call this when the index changes, so that exists runs fresh searches.
     */
    public void inValidateCachedSearch() {
        this.cachedSearch.clear();
    }
}
