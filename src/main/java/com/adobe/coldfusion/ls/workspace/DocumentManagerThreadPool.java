package com.adobe.coldfusion.ls.workspace;

import com.adobe.editor.cfml.util.CFThreadFactory;
import com.adobe.editor.cfml.util.GenericThreadPool;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

/**
 * @brief Pool on which the CFML document tasks of DocumentManager are run.
 */
class DocumentManagerThreadPool {
    /**
     * DocumentManager thread pool initialization via ThreadPoolExecutor.
     */
	ThreadPoolExecutor pool = GenericThreadPool.get(1,1,new CFThreadFactory("Document-ThreadPool",1));
    /**
     * Method for submit tasks to processing queue.
     * @param task Task to submit.
     * @return Result of submitted task provide via CompletableFuture
     */
    public <T> CompletableFuture submit(Supplier<T> task) {
        return CompletableFuture
                .supplyAsync(task,pool);
    }
    /**
     * Used for submitting documents that are added or updated.
     * @param uri : document uri that need to process.
     * @param reload : drop the cached document before indexing if reload=true
     * @return : CompletableFuture of the submitted task.
     */
    public CompletableFuture add(String uri,boolean reload) {
        DocumentTask documentTask = new DocumentTask(DocumentTask.ADD, uri,reload);
        return submit(documentTask);
    }

    /**
     * Used for removing Document from processing.
     */
    public CompletableFuture remove(String uri) {
        DocumentTask documentTask = new DocumentTask(DocumentTask.DELETE, uri);
        return submit(documentTask);
    }

     
}
