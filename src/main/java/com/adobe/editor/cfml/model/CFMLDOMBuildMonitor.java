/*
 * Ties a CFML compilation run to a GenericLock. The compiler's stop check reads the lock's abort
 * state, and setting abort on this monitor also aborts the lock's task.
 */
package com.adobe.editor.cfml.model;

import com.adobe.editor.cfml.parser.CFMLCompilationController;
import com.adobe.editor.cfml.util.GenericLock;
import com.adobe.editor.cfml.util.ThreadMonitorStatus;

public class CFMLDOMBuildMonitor
     extends ThreadMonitorStatus 
  implements CFMLCompilationController
{
	private GenericLock domLock = null;
	int timeout;
	
	public CFMLDOMBuildMonitor(GenericLock domLock, int timeout)
	{
		this.domLock = domLock;
		this.timeout = timeout;
	}
	
	public boolean isStopCompilation()
	{
		return domLock.isTaskToBeAborted();
	}

	public synchronized void setAbortProcess(boolean abortProcess)
	{
		super.setAbortProcess(abortProcess);

		// Only a true value reaches the lock, so clearing the abort flag leaves the lock's task
		// state unchanged.
		if (abortProcess)
			domLock.abortTask(false);
	}
}
