package com.adobe.ide.coldfusion.server.util;

import com.adobe.ide.coldfusion.common.util.PlatformUtil;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFVirtualHostProperties;
import com.adobe.ide.coldfusion.server.core.CFVirtualHostServer;
import com.adobe.rds.core.RDSServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * checks for the positive and negative case of debugging/running accross
 * servers and with file locations vs. document root of the servers
 * 
 * 
 */
public class CFValidateDocRoot {

    /**
     * 
     * @param filePath
     * @param srv
     * @return true if the path is in the url prefix
     */
    private boolean isFileInURLPrefix(String filePath, CFServerInfo srv) {
        // Without a server or any URL mapping there is nothing to match, so the caller falls
        // through to the doc root and debug mapping checks.
        if (srv == null || srv.getUrlMapping() == null
                || srv.getUrlMapping().size() == 0) {
            return false;
        }

        // if there is a direct mapping to that file, the everything is fine
        if (srv.getUrlMapping().get(filePath) != null) {
            return true;
        }

        // now we have to check if the file is in a mapping resource i.e a
        // file in a folder of the urlMapping, then also everything is fine
        Iterator it = srv.getUrlMapping().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            try {
                if (PlatformUtil.isFileInDirectory(filePath,
                        (String) e.getKey())) {
                    return true;
                }
            } catch (Exception cause) {
                // A failing directory test ends the whole scan with false, so later mappings are
                // not tried.
                return false;
            }
        }
        return false;

    }

    /**
     * 
     * @param filePath
     * @param srv
     * @return true if the file at filePath is in the document root of server
     *         "srv" or if a mapping is configured for it.
     */
    public boolean validateRemoteSrvDocRoot(String filePath, final CFServerInfo srv) {

        if (filePath == null || srv == null) {
            return false;
        }

        // A URL mapping wins before the doc root is even looked at, so mapped files validate on
        // servers without a doc root.
        if (isFileInURLPrefix(filePath, srv)) {
            return true;
        }
        else {
            // The dialog is queued with asyncExec, so this method can return false from any thread
            // without waiting for the user.
            if (srv != null
                    && (srv.getDocRoot() == null || srv.getDocRoot().equals(""))) {
                Display.getDefault().asyncExec(new Runnable() {

                    public void run() {
                        MessageDialog
                                .openInformation(
                                        Display.getDefault().getActiveShell(),
                                        "Error Launching Debugger",
                                        com.adobe.ide.coldfusion.server.core.Messages.CFValidateDocRoot_1);
                    }
                });
                return false;
            }
        }

        // Without debug mappings a remote file path cannot be related to the server, so the launch
        // is refused.
        if (srv.getDebugMappings() == null
                || srv.getDebugMappings().size() == 0) {
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    MessageDialog
                            .openInformation(
                                    Display.getDefault().getActiveShell(),
                                    com.adobe.ide.coldfusion.server.core.Messages.CFValidateDocRoot_2,
                                    com.adobe.ide.coldfusion.server.core.Messages.CFValidateDocRoot_5);
                }
            });
            return false;
        }

        // Both sides are brought to forward slashes so that Windows and Unix style paths compare
        // as plain strings.
        filePath = filePath.replace('\\', '/');

        // Lower casing only on Windows mirrors its case-insensitive file system; elsewhere case
        // must match exactly.
        if (PlatformUtil.isWindowsOS()) {
            filePath = filePath.toLowerCase();
        }

        for (int i = 0; i < srv.getDebugMappings().size(); i++) {
            HashMap map = srv.getDebugMappings().get(i);
            // Mappings without a client side directory are skipped rather than treated as a
            // failure.
            String mapLoc = (String) map.get(RDSServer.CLIENT_DIR_VIEW);
            if (mapLoc == null) {
                continue;
            }

            mapLoc = mapLoc.replace('\\', '/');

            if (PlatformUtil.isWindowsOS()) {
                mapLoc = mapLoc.toLowerCase();
            }

            // This is a plain string prefix test, so "c:/site" also matches "c:/site2/a.cfm".
            if (filePath.startsWith(mapLoc)) {
                return true;
            }

        }

        // Reached only when no mapping covered the file; the user sees the same message as for
        // missing mappings.
        Display.getDefault().asyncExec(new Runnable() {

            public void run() {
                MessageDialog.openInformation(Display.getDefault()
                        .getActiveShell(), com.adobe.ide.coldfusion.server.core.Messages.CFValidateDocRoot_2,
                        com.adobe.ide.coldfusion.server.core.Messages.CFValidateDocRoot_5);
            }
        });
        return false;
    }

    /**
     * 
     * @param filePath
     * @param srv
     * @return true if the resource located @ filePath is in the default doc
     *         root or virtual dir
     */
    public boolean validateLocalSrvDocRoot(String filePath, final CFServerInfo srv) {

        if (filePath == null || srv == null) {
            return false;
        }

        if (isFileInURLPrefix(filePath, srv)) {
            return true;
        }
        else {

            if (srv != null
                    && (srv.getDocRoot() == null || srv.getDocRoot().equals(""))) {
                Display.getDefault().asyncExec(new Runnable() {

                    public void run() {
                        MessageDialog
                                .openInformation(
                                        Display.getDefault().getActiveShell(),
                                        com.adobe.ide.coldfusion.server.core.Messages.CFValidateDocRoot_2,
                                        com.adobe.ide.coldfusion.server.core.Messages.CFValidateDocRoot_0);
                    }
                });
                return false;
            }
        }

        // check for virtual directories for virtual hosts
        try {
            // Only virtual host servers have virtual directories; an exception there rejects the
            // file without showing a dialog.
            if (srv instanceof CFVirtualHostServer) {
                if (isInVirtualHost((CFVirtualHostServer) srv, filePath)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        // lastly check the doc root
        if (!PlatformUtil.isFileInDirectory(filePath, srv.getDocRoot())) {
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    MessageDialog.openInformation(Display.getDefault()
                            .getActiveShell(), com.adobe.ide.coldfusion.server.core.Messages.CFValidateDocRoot_2,
                            com.adobe.ide.coldfusion.server.core.Messages.CFValidateDocRoot_1);
                }
            });
            return false;
        }

        return true;
    }

    /**
     * 
     * @param srv
     * @param filePath
     * @return true if filePath is in the doc root or in one of the virtual
     *         directories of srv
     */
    private boolean isInVirtualHost(CFVirtualHostServer srv, String filePath) {

        // The virtual host's own doc root is tried before its virtual directories.
        if (PlatformUtil.isFileInDirectory(filePath, srv.getDocRoot())) {
            return true;
        }

        ArrayList<CFVirtualHostProperties.VirtualDirectory> vds = srv
                .getProperties().getVirtualDirectories();
        if (vds != null && vds.size() != 0) {
            for (int i = 0; i < vds.size(); i++) {
                CFVirtualHostProperties.VirtualDirectory vd = vds.get(i);

                if (PlatformUtil.isFileInDirectory(filePath,
                        vd.getVDLocation())) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

}
