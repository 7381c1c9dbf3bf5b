/*
 * Rebuilds the component index of a local server after a server event: two tables mapping dotted
 * component names to file paths, one for interfaces and one for other components, are emptied and
 * refilled. Folders are scanned in a fixed order: custom tag paths first, then admin mappings
 * under their mapping names, then the document root. The document root is skipped when a mapping
 * already points at it. Later puts overwrite earlier ones, so a name found in two places keeps the
 * path seen last. The document root walk keeps its current directory in the selectedFolder field,
 * which each recursion step overwrites.
 */
package com.adobe.ide.coldfusion.server.core;

import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.ide.coldfusion.common.util.PlatformUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class CFServerListener implements ICFServerListener {

    public void serverChanged(CFServerInfo server, int serverEvent) {
        // event 3: nothing to index
        if (serverEvent == SERVER_EDITED) {
            return;
        }
        
        // Only local servers are scanned; a null server or a remote one returns without touching
        // the tables.
        if ((server == null) || !server.isLocal()) {
            return;
        }

        Hashtable<String, String> adminMapping = server.getAdminMapping();
        // Tables are created when absent or cleared otherwise, so components deleted since the
        // last scan disappear and the put calls below always have a target.
        if (server.getMappingCFCs() == null)
            server.setMappingCFCs(new Hashtable<String, String>());
        else
            server.getMappingCFCs().clear();

        if (server.getMappingCFIs() == null)
            server.setMappingCFIs(new Hashtable<String, String>());
        else
            server.getMappingCFIs().clear();
        // fetch cfcs and interfaces in custom path
        if ((server.getCustomeTagPaths() != null) && (server.getCustomeTagPaths().length != 0)) {
            // The array is used only for its length; each custom path that is a directory is
            // scanned with no prefix, so its top-level files get bare names.
            File[] folders = new File[server.getCustomeTagPaths().length];
            for (int j = 0; j < folders.length; j++) {
                File customFolder = new File(server.getCustomeTagPaths()[j]);
                if (customFolder.isDirectory())
                    getCFCsInFolder(customFolder, null, server, true);
            }
        }
        // fetch cfc's and interfaces in mapping
        if (adminMapping != null) {
            int i = 0;
            for (Iterator<Map.Entry<String, String>> it = adminMapping.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> e = it.next();
                String mapName = e.getKey();
                // A leading slash is dropped, e.g. /myapp becomes myapp, so util/Str.cfc under
                // that mapping is indexed as myapp.util.Str.
                if (mapName.startsWith("/")) {
                    mapName = mapName.substring(1);
                }
                String mapLocation = e.getValue();
                File f = new File(mapLocation);
                // Mappings whose target is missing or not a directory are skipped.
                if (f.exists() && f.isDirectory()) {
                    getCFCsInFolder(f, mapName, server, false);
                    i++;
                }

            }
        }
        // fetch cfc's from doc root
        if (server.getDocRoot() != null && !server.getDocRoot().equals("")) {
            // If a mapping already targets the doc root, its components were indexed under the
            // mapping name above, and the whole web-root walk is skipped.
            if (isMappingForDocRoot(server)) {
                return;
            }
            File f = new File(server.getDocRoot());
            if (f != null && f.exists()) {
                // selectedFolder must be set before getCFCsFromWebRoot, which lists this field
                // rather than a parameter.
                selectedFolder = f;
                int i = 0;
                File[] folders = selectedFolder.listFiles(new FileFilter() {
                    public boolean accept(File file) {
                        if (file.isDirectory()) {
                            return true;
                        }
                        return false;
                    }
                });
                // Starts with a null prefix, so files directly in the doc root get bare names such
                // as User for User.cfc.
                getCFCsFromWebRoot(null, server, folders, 0);
            }
        }
    }

    /**
     * Paths are compared after backslashes become slashes and, on Windows, after lowercasing, e.g.
     * C:\Web\Root matches c:/web/root there; the match is exact, so a trailing slash on one side
     * prevents it.
     */
    private boolean isMappingForDocRoot(CFServerInfo server) {
        if ((server.getAdminMapping() == null) || (server.getAdminMapping().size() == 0)) {
            return false;
        }
        String docRoot = server.getDocRoot();
        docRoot = docRoot.replace('\\', '/');
        if (PlatformUtil.isWindowsOS()) {
            docRoot = docRoot.toLowerCase();
        }
        for (Iterator<Map.Entry<String, String>> it = server.getAdminMapping().entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> e = it.next();
            String mapLoc = e.getValue();
            mapLoc = mapLoc.replace('\\', '/');
            if (PlatformUtil.isWindowsOS()) {
                mapLoc = mapLoc.toLowerCase();
            }
            if (mapLoc.equals(docRoot)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Current directory of the web-root walk, shared across recursive calls and left pointing at
     * the last folder visited.
     */
    public File selectedFolder = null;

    private void getCFCsFromWebRoot(String prefix, final CFServerInfo server, File[] folders, int i) {
        if (folders.length != 0) {
            for (int j = 0; j < folders.length; j++) {
                if (selectedFolder.getAbsoluteFile().equals(folders[j].getAbsoluteFile())) {
                    i++;
                    break;
                }
            }
        }
        // Subdirectories are skipped when their normalised absolute path contains any mapping
        // location as a substring, which also excludes folders below a mapped one; files are kept
        // when the name contains .cfc anywhere.
        File[] filesInLocation = selectedFolder.listFiles(new FileFilter() {
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    if ((server.getAdminMapping() == null) || (server.getAdminMapping().size() == 0)) {
                        return true;
                    }
                    for (Iterator<Map.Entry<String, String>> it = server.getAdminMapping().entrySet().iterator(); it
                            .hasNext();) {
                        Map.Entry<String, String> e = it.next();
                        String mapLocation = e.getValue();
                        String folderLocation = file.getAbsolutePath();
                        mapLocation = mapLocation.replace('\\', '/');
                        folderLocation = folderLocation.replace('\\', '/');
                        if (PlatformUtil.isWindowsOS()) {
                            mapLocation = mapLocation.toLowerCase();
                            folderLocation = folderLocation.toLowerCase();
                        }
                        if (folderLocation.contains(mapLocation)) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    if (file.getName().contains(".cfc")) {
                        return true;
                    }
                }
                return false;
            }
        });
        String newPrefix = prefix;
        for (int k = 0; k < filesInLocation.length; k++) {
            if (!filesInLocation[k].isDirectory()) {
                String fileName = filesInLocation[k].getName();
                // The name is cut at the first dot, so Foo.cfc gives Foo and a.b.cfc gives a; a
                // name starting with a dot is kept whole.
                int index = fileName.indexOf(".");
                if (index > 0) {
                    fileName = fileName.substring(0, index);
                }
                String path = fileName;
                if ((newPrefix != null) && (newPrefix.length() > 0)) {
                    path = newPrefix + "." + fileName;
                }
                // isInterface decides which table receives the entry; any exception from it drops
                // the file without an entry.
                try {
                    if (CFMLDOMUtils.isInterface(filesInLocation[k].getAbsolutePath()))
                        server.getMappingCFIs().put(path, filesInLocation[k].getAbsolutePath());
                    else
                        server.getMappingCFCs().put(path, filesInLocation[k].getAbsolutePath());
                } catch (Exception e) {
                    // File is not valid. Do not perform any ops on it.
                }
            } else {
                // The field is reassigned before recursing so the nested call lists this
                // subfolder; the prefix grows by folder name, e.g. api then api.v1, giving
                // api.v1.User.
                selectedFolder = filesInLocation[k];
                if ((newPrefix == null) || (newPrefix.equals(""))) {
                    getCFCsFromWebRoot(filesInLocation[k].getName(), server, folders, i);
                } else {
                    getCFCsFromWebRoot(newPrefix + "." + filesInLocation[k].getName(), server, folders, i);
                }
            }
        }

    }

    /**
     * Recursively indexes one folder with a dotted prefix built from folder names; unlike the
     * web-root walk it applies no mapping exclusion and works only from its parameters.
     */
    public static void getCFCsInFolder(File selectedFolder, String prefix, final CFServerInfo server,
            boolean isCustomTagPath) {
        File[] filesInLocation = selectedFolder.listFiles(new FileFilter() {
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return true;
                } else {
                    if (file.getName().contains(".cfc")) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Inside a custom tag path the prefix com.adobe.coldfusion is dropped, compared
        // case-insensitively on Windows and exactly elsewhere, e.g. com/adobe/coldfusion/Foo.cfc
        // is indexed as Foo rather than com.adobe.coldfusion.Foo.
        if (isCustomTagPath && (prefix != null)) {
            if (PlatformUtil.isWindowsOS() && prefix.toLowerCase().equals("com.adobe.coldfusion")) {
                prefix = null;
            }

            if (!PlatformUtil.isWindowsOS() && prefix.equals("com.adobe.coldfusion")) {
                prefix = null;
            }
        }
        String newPrefix = prefix;
        for (int i = 0; i < filesInLocation.length; i++) {
            if (!filesInLocation[i].isDirectory()) {
                String fileName = filesInLocation[i].getName();
                int index = fileName.indexOf(".");
                if (index > 0) {
                    fileName = fileName.substring(0, index);
                }
                String path = fileName;
                if ((prefix != null) && (prefix.length() > 0)) {
                    path = prefix + "." + fileName;
                }
                try {
                    if (CFMLDOMUtils.isInterface(filesInLocation[i].getAbsolutePath()))
                        server.getMappingCFIs().put(path, filesInLocation[i].getAbsolutePath());
                    else
                        server.getMappingCFCs().put(path, filesInLocation[i].getAbsolutePath());
                } catch (Exception e) {
                    // File is not valid. Do not perform any ops on it.
                }
            } else {
                // Subfolders extend the prefix with their own name, or start it when there is
                // none.
                if ((newPrefix != null) && (newPrefix.length() > 0)) {
                    getCFCsInFolder(filesInLocation[i], newPrefix + "." + (filesInLocation[i].getName()), server,
                            isCustomTagPath);
                } else {
                    getCFCsInFolder(filesInLocation[i], (filesInLocation[i].getName()), server, isCustomTagPath);
                }
            }
        }
    }
}
