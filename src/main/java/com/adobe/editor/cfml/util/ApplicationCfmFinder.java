package com.adobe.editor.cfml.util;

import com.adobe.editor.cfml.parser.generated.CFMLParser;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * This is to find Application.cfm,in perspective of currentpagepath;search
 * goes from current folder to parent folder
 * 
 * 
 */
public class ApplicationCfmFinder {

    /**
     * One pool is shared by every search, since the finder is a singleton, so all async searches
     * run on at most the default three threads.
     */
    private ThreadPoolExecutor poolExecutor;

    private ApplicationCfmFinder() {
        poolExecutor = GenericThreadPool.get(new CFThreadFactory("App-Finder-ThreadPool"));
    }

    private final static ApplicationCfmFinder appCfmFinder = new ApplicationCfmFinder();

    public static ApplicationCfmFinder getInstance() {
        return appCfmFinder;
    }

    /**
     * Asynchronously searches for Application Cfm in the pathHierarchy of
     * currentPagePath and updates AppCfmPath to the parser.
     */
    public void searchApplicationCFM(final String currentPagePath, final CFMLParser parser) {

        // Any exception the parser throws while taking the path is swallowed, so a failed update
        // never reaches the pool thread.
        ApplicationCfmSearchNotifier notifier = new ApplicationCfmSearchNotifier() {

            @Override
            public void applicationCfmFound(String appCfmPath) {
                if (parser != null) {
                    try {
                        parser.setApplicationCfmPath(appCfmPath);
                    } catch (Exception exception) {
                    }
                }
            }
        };
        // The task is submitted and the method returns at once; the notifier runs later on a pool
        // thread, not on the caller's thread.
        SearchTask task = new SearchTask(currentPagePath, notifier);
        poolExecutor.submit(task);
    }

    /**
     * Asynchronously searches for Application Cfm in the pathHierarchy of
     * currentPagePath and notifies the listener.
     */
    public void searchApplicationCFM(String currentPagePath, ApplicationCfmSearchNotifier notifier) {

        SearchTask task = new SearchTask(currentPagePath, notifier);
        poolExecutor.submit(task);
    }

    /**
     * Synchronously searches for Application Cfm in the pathHierarchy of
     * currentPagePath and returns it.
     */
    public String searchApplicationCFMSynchronous(String currentPagePath) {
        // This task object is never run; the search happens directly on the calling thread.
        SearchTask task = new SearchTask(currentPagePath, null);
        return SearchTask.searchApplicationCfm(currentPagePath);
    }

    /**
     * Synchronously searches for Application Cfm in the pathHierarchy of
     * currentPagePath and returns it.
     */
    public static String searchApplicationCFM(String currentPagePath) {
        // Runs on the calling thread and walks the directory tree, so it can block on slow file
        // systems.
        return SearchTask.searchApplicationCfm(currentPagePath);
    }

    public interface ApplicationCfmSearchNotifier {
        void applicationCfmFound(String appCfmPath);
    }

}
