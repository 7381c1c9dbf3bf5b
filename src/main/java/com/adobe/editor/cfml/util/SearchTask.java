package com.adobe.editor.cfml.util;

import com.adobe.coldfusion.ls.workspace.DummyResource;

import java.io.File;

/**
 * This is a task that will be executed by ApplicationCfmFinder. This searches
 * for Application.cfm in pathHierarchy of currentPagePath and delivers it to
 * notifier
 * 
 */
class SearchTask implements Runnable {

    private final String pagePath;

    ApplicationCfmFinder.ApplicationCfmSearchNotifier notifier = null;

    public SearchTask(String currentPagePath, ApplicationCfmFinder.ApplicationCfmSearchNotifier notifier) {
        this.pagePath = currentPagePath;
        this.notifier = notifier;
    }

    @Override
    public void run() {
        String appCfmPath = searchApplicationCfm(pagePath);
        if (notifier != null) {
            notifier.applicationCfmFound(appCfmPath);
        }
    }

    static String searchApplicationCfm(String currentPath) {
        try {
            // A missing path or one that is neither file nor folder gives null. So does any
            // exception.
            File currfile = new DummyResource(currentPath);
            if (!currfile.exists()) {
                return null;
            }
            File parentDir = null;
            if (currfile.isDirectory())
                parentDir = currfile;
            else if (currfile.isFile()) {
                // When the page itself is Application.cfm or .cfc, no search is done and the
                // result is null.
                if (isApplicationCfm(currfile))
                    return null;
                parentDir = currfile.getParentFile();
            } else {
                return (null);
            }
            return searchInFolder(parentDir);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Method to recursively search for Application.cfm/cfc file in match of PathHierarchy.
     * 
     * @param folder
     * @return path of Application.cfm/cfc else null
     */
    static String searchInFolder(File folder) {
        if (folder == null || !folder.isDirectory()) {
            return null;
        }
        // listFiles gives null on an I/O error, which throws here and is caught by
        // searchApplicationCfm as null.
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {

            // The file found first in each folder wins, and listFiles has no set order. A folder
            // with both .cfc and .cfm may return either.
            if (!files[i].isDirectory() && isApplicationCfm(files[i])) {
                return files[i].getAbsolutePath();
            }
        }
        // Recursion climbs to the root, where getParentFile gives null and ends the search.
        return searchInFolder(folder.getParentFile());
    }

    private static boolean isApplicationCfm(File file) {
        String fileName = file.getName();
        // On Windows any letter case matches. Elsewhere only the exact capitalised names do.
        if (isWindowsOS()) {
            if (fileName.equalsIgnoreCase("application.cfc") //$NON-NLS-1$
                    || fileName.equalsIgnoreCase("application.cfm")) { //$NON-NLS-1$
                return true;
            }
        } else {
            if (fileName.equals("Application.cfc") //$NON-NLS-1$
                    || fileName.equals("Application.cfm")) { //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }

    /**
     * check if OS is Windows.
     * 
     * @return True = yes if it is Windows OS
     */
    static boolean isWindowsOS() {
        if (File.separator.equals("\\")) {
            return true;
        }
        return false;
    }
}
