/*
 * Collects, in the background, the dotted names of every component and interface file found under
 * the folders mapped by one Application CFC's parser. Before running, the job cancels any earlier
 * job still listed for the same file in the shared static CFCResolver.jobsForAppCFCs map, then
 * lists itself there while it works and removes itself when the walk ends. Every access to that
 * map is synchronized on the map itself. Two empty lists are handed to the parser first and then
 * filled by a recursive folder walk, one walk per mapping.
 */
package com.adobe.editor.cfml.model;

import com.adobe.editor.cfml.parser.generated.CFMLParserBase;
import com.adobe.editor.cfml.util.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class CFCSearchJob extends Job
{
	CFMLDOMManager appCFCDomManager = null;
	/**
	 * Set by run and read by execute, so execute only registers and unregisters the job when run
	 * has been called before it.
	 */
	String appCFCPath = null;

	public CFCSearchJob(CFMLDOMManager manager)
	{
		super(Messages.getString("CFCResolver.3")); //$NON-NLS-1$

		appCFCDomManager = manager;
	}

	/**
	 * Any Throwable from the path lookup, the cancel or the search is caught here and reported as
	 * a cancelled job instead of being thrown.
	 */
	protected IStatus run(IProgressMonitor  monitor)
	{
		try
		{
			appCFCPath = appCFCDomManager.getParser().getFilePath();

			if (appCFCPath != null)
			{
				synchronized (CFCResolver.jobsForAppCFCs)
				{
					// A newer search for the same Application CFC supersedes the older one, so the
					// job already listed is asked to cancel before this one replaces it.
					if (CFCResolver.jobsForAppCFCs.containsKey(appCFCPath) )
					{
						Job oldJob = CFCResolver.jobsForAppCFCs.get(appCFCPath);
						oldJob.cancel();
					}
				}
			}

			return execute(monitor);
		}
		catch (Throwable e)
		{
			return Status.CANCEL_STATUS;
		}
	} 

	protected IStatus execute(IProgressMonitor  monitor)
	{
		if (appCFCPath != null)
		{
			synchronized (CFCResolver.jobsForAppCFCs)
			{
				// Replaces any earlier entry for this path, so after this line only the newest job
				// is reachable through the map.
				CFCResolver.jobsForAppCFCs.put(appCFCPath, this);
			}
		}
		
		CFMLParserBase appCFCParser = appCFCDomManager.getParser();

		ArrayList<String> cfcResult = new ArrayList<>();
		ArrayList<String> interfaceResult = new ArrayList<>();

		// The parser receives the lists while they are still empty, and the mapping walk below
		// adds names to these same lists.
		appCFCParser.setCfcsFromAppCFCMapping(cfcResult);
		appCFCParser.setCfInterfacesFromAppCFCMapping(interfaceResult);

		Map<String, String> mappings = CFCResolver.getMappings(appCFCDomManager);

		// With no mappings the lists stay empty, and the job returns without removing its entry
		// from the shared map.
		if (mappings == null)
			return Status.OK_STATUS;

		Iterator<Map.Entry<String, String>> itr = mappings.entrySet().iterator();

		while (itr.hasNext() )
		{
			if (monitor.isCanceled() )
				return Status.CANCEL_STATUS;

			Map.Entry<String, String> entry = itr.next();
			String key = entry.getKey();
			String value= entry.getValue();

			key = CFCResolver.normalizeMappingKey(key);

			// The null current package marks the mapping root, so files directly in the mapped
			// folder get the bare key as their package.
			getCFCFromMapping(key, null, new File(value), cfcResult, interfaceResult, monitor);
		}

		if (appCFCPath != null)
		{
			synchronized (CFCResolver.jobsForAppCFCs)
			{
				CFCResolver.jobsForAppCFCs.remove(appCFCPath);
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * Package names grow with depth: for key "app" and a mapped folder holding sub/Foo.cfc, the
	 * root gives package "app", the sub folder gives "app.sub", and the file gives "app.sub.Foo".
	 * The name of the mapped folder itself is never added.
	 */
	private void getCFCFromMapping(String initialPackage, String currPackage, File currFolder, 
			ArrayList<String> cfcResult, ArrayList<String> interfaceResult, IProgressMonitor  monitor)
	{
		if ((monitor != null) && monitor.isCanceled() )
			return;

		if (! currFolder.isDirectory() )
			return;

		if (currPackage == null)
			currPackage = initialPackage;
		else
			currPackage = currPackage + "." + currFolder.getName(); //$NON-NLS-1$

		File[] children = currFolder.listFiles();

		for (int i = 0; i < children.length; i++)
		{
			if ((monitor != null) && monitor.isCanceled() )
				return;

			File childFile = children[i];

			if (childFile.isDirectory() )
			{
				getCFCFromMapping(initialPackage, currPackage, childFile, cfcResult, interfaceResult, monitor);
			}
			else
			{
				String path = childFile.getAbsolutePath();
				String lowerPath = path.toLowerCase();

				// The extension test is case-insensitive, so Foo.CFC is collected too.
				if (lowerPath.endsWith(".cfc") ) //$NON-NLS-1$
				{
					String cfcName = childFile.getName();
					
					cfcName = cfcName.substring(0, cfcName.lastIndexOf('.'));

					String fullName = currPackage + "." + cfcName; //$NON-NLS-1$

					// CFMLDOMManager.isInterface decides which of the two lists receives the name.
					if (CFMLDOMManager.isInterface(path) )
						interfaceResult.add(fullName);
					else
						cfcResult.add(fullName);
				}
			}
		}

		return;
	}

}
