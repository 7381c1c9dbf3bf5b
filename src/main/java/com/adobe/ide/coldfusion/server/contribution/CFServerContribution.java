/*
 * Exposes a server lookup by name, delegating to the CFServerManager singleton.
 */
package com.adobe.ide.coldfusion.server.contribution;

import com.adobe.editor.contribution.IServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;

public class CFServerContribution {

    public IServerInfo getServer(String name) {
        return CFServerManager.getInstance().getServerInfo(name);
    }
}
