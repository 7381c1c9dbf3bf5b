package com.adobe.coldfusion.ls;

import java.util.concurrent.CancellationException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * A progress monitor that reports the client's cancellation of the request it serves.
 */
public class CancellableProgressMonitor extends NullProgressMonitor {

	private final CancelChecker cancelChecker;

	public CancellableProgressMonitor(CancelChecker cancelChecker) {
		this.cancelChecker = cancelChecker;
	}

	@Override
	public boolean isCanceled() {
		// A cancel set through setCanceled counts first; the CancelChecker reports the client's
		// cancel by throwing CancellationException.
		if (super.isCanceled()) {
			return true;
		}
		try {
			cancelChecker.checkCanceled();
			return false;
		} catch (CancellationException e) {
			return true;
		}
	}
}
