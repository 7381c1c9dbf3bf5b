/*
 * Keeps one project's CF documents in step with disk. loadAll walks the project tree and queues
 * every .cfm and .cfc file on the shared document pool for indexing in the CFML DOM cache. The
 * add, sync and delete methods handle single files. Besides queuing the cache task, additions and
 * removals update the project's own records and its FileIndexer. The pool and cache are static and
 * shared by every DocumentManager.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.indexer.FileIndexer;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.util.orm.ORMUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DocumentManager implements IDocumentManager {
    // thread pool that processes CF document tasks
    private static DocumentManagerThreadPool documentManagerThreadPool = new DocumentManagerThreadPool();
    // shared CFMLDOMCache
    private static CFMLDOMCache domCache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();
    // project whose documents are managed
    private Project project;

    /**
     * Constructor : set the project whose documents are managed
     * @param project
     */
    DocumentManager(Project project) {
        this.project = project;
    }

    @Override
    public void loadAll() throws Exception {
        
        // The indexing flag is set before the walk and cleared only when every queued task has
        // finished, in the handle callback below; loadAll itself returns without waiting.
        project.setIndexingFiles(true);
        project.clearAll();
        List<CompletableFuture> tasks = new ArrayList<>();
        System.currentTimeMillis();
        try {
            walk(project.getRootURI(), tasks);
        } catch (Exception e) {
            CFLanguageServerGateway.logException(e);
        }
        CFLanguageServerGateway.logInfo("Indexing " + tasks.size() + " files");
        // The total and the per-task count incremented as each file completes let progress be
        // tracked; for example, 40 queued files give a total of 40.
        project.setTotalNumIndex(tasks.size());
        CompletableFuture<Void> allOf = CompletableFuture
                .allOf(tasks.toArray(new CompletableFuture[tasks.size()]));
        allOf.handle((o,throwable) -> {
        	project.setIndexingFiles(false);
            if (throwable !=null) 
            {
            	CFLanguageServerGateway.logException(throwable);
            }
            return o;
        });
    }

    @Override
    public void syncFile(String uri) throws Exception {
        // reload=true makes the task drop the cached document before indexing it again.
        loadDocs(uri, true);
    }

    @Override
    public void addFile(String uri) throws Exception {
        addDocument(uri,true);
    }

    @Override
    public void updateFile(String uri) throws Exception {
        syncFile(uri);
    }

    @Override
    public void deleteFile(String uri) {
        removeDocument(uri);
    }

    public void deleteFile(Resource file, boolean buildCFC)
	{
		removeDocument(file.toURI().toString(), buildCFC);
		ORMUtils.onFileChanged(file, "removed");
	}

	public void deleteFolder(File folder)
	{
		ORMUtils.deleteORMfolder(folder.getAbsolutePath());
		BuildCFCs.removeCFCFolder(project, folder);

	}

    /*
     * To check if the current file is cfm/cfc file
     */
    private boolean isValidCFFile(String s) {
        // One trailing slash is removed before the extension test, so "a/b.cfc/" is accepted like
        // "a/b.cfc".
        if (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        if (!(s.endsWith(".cfm") || s.endsWith(".cfc"))) {
            return false;
        }
        return true;
    }

    private void walk(String uri, List<CompletableFuture> tasks) throws Exception {
    	String path = (new URI(uri)).getPath();
        File root = new File(path);
        File[] list = root.listFiles();
        // listFiles returns null for a path that is not a directory or cannot be read, and that
        // subtree is skipped.
        if (list == null)
            return;
        for (File f : list) {
            if (f.isDirectory()) {
                walk(f.toURI().toString(), tasks);
            } else {
                if (isCFFile(f)) {
                    CompletableFuture cf = documentManagerThreadPool.add(f.toURI().toString(),false);
                    cf.thenApply(val -> {
                        project.incrementIndexCount();
                        return null;
                    });
                    tasks.add(cf);
                }
                else if(isExtendedValidFile(f)) {
                        // Data files such as .xml or .json are only registered with the project,
                        // not parsed into the cache.
                        project.addExtendedDocument(f.toURI().toString());
                }
            }
        }
    }
    
    void addDocument(String uri,boolean addMapping) throws Exception {
        if (!isValidCFFile(uri))
            return;
        // The cache load is queued but not awaited, so the project and FileIndexer updates below
        // may run before parsing finishes.
        loadDocs(uri,false);
        project.addCFDocument(uri,addMapping);
        FileIndexer.getInstance(project.getName()).indexDoc(CFFileUtil.getCanonicalPath(uri));
    }

    private void removeDocument(String uri) {
        if (!isValidCFFile(uri))
            return;
        documentManagerThreadPool.remove(uri);
        project.removeDoc(uri);
        FileIndexer.getInstance(project.getName()).removeDoc(CFFileUtil.getCanonicalPath(uri));
    }

    /**
     * Same as the single-argument removal, but passes buildCFC on to the project.
     */
    void removeDocument(String uri, boolean buildCFC) {
        if (!isValidCFFile(uri))
            return;
        documentManagerThreadPool.remove(uri);
        project.removeDoc(uri, buildCFC);
        FileIndexer.getInstance(project.getName()).removeDoc(CFFileUtil.getCanonicalPath(uri));
    }

    private boolean isCFFile(File f) {
        return f.getName().endsWith(".cfm") || f.getName().endsWith(".cfc");
    }
    
    private boolean isExtendedValidFile(File f) {
    	String name = f.getName();
    	List<String> validType = Arrays.asList(".xml",".txt",".properties",".json");
    	return validType.stream().anyMatch(name::endsWith);
    }

    private CompletableFuture loadDocs(String uri, boolean reload) throws Exception {
        return documentManagerThreadPool.add(uri, reload);
    }
}
