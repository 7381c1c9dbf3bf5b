/*
 * Builds and maintains tables that map dotted CFC names to file paths, for the project and, when
 * the project names a usable server, for that server too. A full rebuild runs through
 * getCFCsFromProject, which indexes the project folder. Then, holding the lock on the project
 * properties object, it resolves configured mappings and walks the project tree. Single files are
 * added or removed by the helper methods, which report each entry they change to ORMUtils.
 * Components and interfaces go into separate maps, chosen by CFMLDOMUtils.isInterface.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.indexer.FileIndexer;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.adobe.editor.cfml.model.CFMLDOMUtils;
import com.adobe.editor.cfml.util.orm.ORMUtils;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BuildCFCs {
	
	/**
	 * Drops every project and server component or interface entry whose stored path
	 * CFFileUtil.isChild matches against the removed folder's path. Project entries also have
	 * their document deleted through the document manager, while server entries are only taken out
	 * of their maps. Server maps count only when the server is found and has a non-empty doc root
	 * or admin mapping table.
	 */
	public static void removeCFCFolder(Project project, File resource)
	{
		
		// project must be non-null, since its properties are read before the null checks.
		CFProjectProperties properties = project.getProjectProperties();
		if(resource == null || properties ==  null)
			return;
		
		File file = resource;
		if(file == null)
			return;
		
		boolean lookInServer = false;
		CFServerInfo srv = null;
		if(properties.srvName != null) {	
			srv = CFServerManager.getInstance().getServerInfo(properties.srvName);
			if(srv == null)
				lookInServer = false;
			else
			{
				if(srv.getDocRoot() != null && !srv.getDocRoot().equals(""))
					lookInServer = true;
				if(srv.getAdminMapping() != null && srv.getAdminMapping().size() != 0)
					lookInServer = true;
			}
		}
		
		if(properties.getMappingCFCs() != null)
		{
			Iterator<Map.Entry<String, String>> it = properties.getMappingCFCs().entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry<String, String> entry = it.next();
				if(CFFileUtil.isChild(entry.getValue(), resource.getAbsolutePath()))
				{
					project.getDocumentManager().deleteFile(new Resource(entry.getValue()), false);
					// Removing through the iterator keeps the loop valid while the map shrinks.
					it.remove();
				}
			}
		}
			
		if(properties.getMappingCFIs() != null)
		{
			Iterator<Map.Entry<String, String>> it = properties.getMappingCFIs().entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry<String, String> entry = it.next();
				if(CFFileUtil.isChild(entry.getValue(), resource.getAbsolutePath()))
				{
					project.getDocumentManager().deleteFile(new Resource(entry.getValue()), false);
					it.remove();
				}
			}
		}
		
		// Server CFC and interface entries under the folder are both pruned.
		if(lookInServer && srv.getMappingCFCs() != null)
		{
			// lookInServer becomes true only after srv was found, so srv is non-null in these
			// blocks.
			Iterator<Map.Entry<String, String>> it = srv.getMappingCFCs().entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry<String, String> entry = it.next();
				if(CFFileUtil.isChild(entry.getValue(), resource.getAbsolutePath()))
					it.remove();
			}
		}
		if(lookInServer && srv.getMappingCFIs() != null)
		{
			Iterator<Map.Entry<String, String>> it = srv.getMappingCFIs().entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry<String, String> entry = it.next();
				if(CFFileUtil.isChild(entry.getValue(), resource.getAbsolutePath()))
					it.remove();
			}
		}
	}
	
	/**
	 * Replaces the mapping table and rebuilds the resolved names from it. The resolved maps are
	 * emptied first because the rebuild only adds entries, so names from dropped mappings would
	 * otherwise remain.
	 */
	public void resolveCFCMappings(Project project, HashMap<String, CFCMappingInfo> cfcMappings)
	{
		CFProjectProperties props = project.getProjectProperties();
		if(props==null)
			return;
		
		props.setCFCMappings(cfcMappings);
		props.setResolvedCFCMappings(new HashMap());
		props.setResolvedCFIMappings(new HashMap());
		getCFCsFromProjectMappings(project);
	}
	
	/**
	 * Installs linkedFolders as the source folder table, records each folder's resolve flag by
	 * name, then reruns the mapping rebuild, which reads getCFCMappings rather than srcDirMapping
	 * and does not clear earlier results.
	 */
	public void addAllMapping(Project project, Map<String, String> linkedFolders, Map<String, Boolean> resolveLinkedFolders) {
		CFProjectProperties projectProperties = project.getProjectProperties();
		projectProperties.setSrcDirMapping(linkedFolders);
		resolveLinkedFolders.forEach((k, v) -> projectProperties.setResolveCFC(k, v.booleanValue()));
		getCFCsFromProjectMappings(project);
	}	
	
	/**
	 * Adds or overwrites one source folder mapping, creating the table on first use, then stores
	 * its resolve flag and reruns the mapping rebuild.
	 */
	public void addMapping(Project project, String mapName, String mapLocation, boolean isResolve)
	{
		Map<String, String> addDirMapping = project.getProjectProperties().srcDirMapping;			
		if(addDirMapping == null)
		{
			addDirMapping = new HashMap<String, String>();
			project.getProjectProperties().setSrcDirMapping(addDirMapping);
		}
		

		addDirMapping.put(mapName, mapLocation);
		project.getProjectProperties().setResolveCFC(mapName, isResolve);
		getCFCsFromProjectMappings(project);
	}	
		
	/**
	 * Forgets a linked folder by the resource's name; component names tied to it are pruned only
	 * when some resolve flags are recorded.
	 */
	public void removeMapping(Project project, Resource resource)
	{
		String mapName = resource.getName();

		CFProjectProperties projectProperties = project.getProjectProperties();
		if(projectProperties.srcDirMapping != null)
		{
			if(projectProperties.srcDirMapping.containsKey(mapName))
				projectProperties.srcDirMapping.remove(mapName);
		}
		if(projectProperties.getResolveCFCForLinkFolder() != null && (projectProperties.getResolveCFCForLinkFolder().size() != 0))
		{
			cleanupMap(projectProperties, resource);
		}

	}

	/**
	 * Matching is by substring anywhere in the dotted name, so for folder lib both lib.Util and
	 * app.library.Cart are removed.
	 */
	private void cleanupMap(CFProjectProperties properties, Resource resource)
	{
		if(properties == null || resource == null)
			return;
		
		properties.getResolveCFCForLinkFolder().remove(resource.getName());
		if(properties.getMappingCFCs() != null && (properties.getMappingCFCs().size() != 0))
		{
			// Iterating a snapshot lets entries leave the live map inside the loop.
			Hashtable<String, String> temp = new Hashtable<>(properties.getMappingCFCs());
			if(properties.getMappingCFCs() != null)
			{
				Iterator<Map.Entry<String, String>> it = temp.entrySet().iterator();
				while(it.hasNext())
			    {
					Map.Entry<String, String> e = it.next();
					if((e.getKey()).contains(resource.getName()))
						properties.getMappingCFCs().remove(e.getKey());
			    }
			}
		}
	}

	/**
	 * Indexes the project's canonical folder with the project's FileIndexer, marking it done or
	 * errored, then fills the name tables. The table work holds the same lock as
	 * addCFCProjectHelper, so a single-file add cannot interleave with it.
	 */
	public static void getCFCsFromProject(Project project)
	{
		CFProjectProperties projectProps = project.getProjectProperties();
		FileIndexer indexer = null;
		try {
			System.currentTimeMillis();
			indexer = FileIndexer.getInstance(project.getName());
			
			indexer.indexDir(project.getCanonicalPath());
			indexer.markDone();

		} catch (Exception e) {
			indexer.hasErrored();
		}
		synchronized(projectProps)
		{
			getCFCsFromProjectMappings(project);
			getCFCsFromProjectHelper(project);
		}
	}

	/**
	 * Creates missing resolved maps so their getters return non-null even with no mappings, then
	 * walks each mapping's folder. Entries are only added or overwritten, and this method takes no
	 * lock itself.
	 */
	public static void getCFCsFromProjectMappings(Project project)
	{
		CFProjectProperties projectProps = project.getProjectProperties();
		
		HashMap<String,String> resolvedCFCMappings = projectProps.getResolvedCFCMappings();
		HashMap<String,String> resolvedCFIMappings = projectProps.getResolvedCFIMappings();
		
		if(resolvedCFCMappings==null)
		{
			resolvedCFCMappings = new HashMap();
			projectProps.setResolvedCFCMappings(resolvedCFCMappings);
		}
		
		if(resolvedCFIMappings==null)
		{
			resolvedCFIMappings = new HashMap();
			projectProps.setResolvedCFIMappings(resolvedCFIMappings);
		}

		HashMap<String,CFCMappingInfo> cfcMappings = projectProps.getCFCMappings();
		if(cfcMappings==null || cfcMappings.size()==0)
		{
			return;
		}
		
		Iterator<CFCMappingInfo> it = cfcMappings.values().iterator();
		while(it.hasNext())
		{
			CFCMappingInfo info = it.next();
			String mappingName = info.getMappingName();
			String path = info.getPath();
			mapCFCsInFolder(mappingName,path,resolvedCFCMappings,resolvedCFIMappings);
		}
	}
	
	/**
	 * Recursively names each .cfc as mappingName plus folder chain plus stem: mapping model at
	 * /app/model and /app/model/user/Account.cfc give model.user.Account. The extension test
	 * ignores case, Application.cfc is skipped, and the stem ends at the last dot, so a.b.cfc
	 * gives a.b.
	 */
	private static void mapCFCsInFolder(String mappingName,String path,HashMap<String,String> resolvedCFCMappings,HashMap<String,String> resolvedCFIMappings)
	{
		try
		{
			File file = new File(path);
			if(!file.isDirectory())
				return;
			
			// listFiles returns null for an unreadable folder, and the exception this causes ends
			// only this folder's scan, since each recursive call has its own catch.
			File[] members = file.listFiles();
			for(int i=0;i<members.length;i++)
			{
				File member = members[i];
				String memberPath = member.getAbsolutePath();			
				
				String memberName = member.getName();
				if(member.isDirectory())
				{
					mapCFCsInFolder(mappingName+"."+memberName,member.getAbsolutePath(),resolvedCFCMappings,resolvedCFIMappings);
				}
				else
				{				
					int index = memberName.lastIndexOf('.');
					if(index >= 0)
					{
						memberName = memberName.substring(0, index);
						if(member.isFile() && (memberPath.toLowerCase().endsWith(".cfc") && !memberName.equalsIgnoreCase("application")))
						{
							if(CFMLDOMUtils.isInterface(memberPath))
								resolvedCFIMappings.put(mappingName+"."+memberName, memberPath);
							else
								resolvedCFCMappings.put(mappingName+"."+memberName, memberPath);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Files one new or changed .cfc; if parsing fails isInterface stays false, so it is filed as a
	 * component. The project entry stores the path with forward slashes, while the server entry
	 * stores it as returned. ORMUtils hears added once for each map written, so up to twice per
	 * call.
	 */
	public static void addCFCProjectHelper(Project project, Resource resource)
	{
		if(project == null || resource == null || !resource.isCFC())
				return;
		
		boolean isInterface = false;
		String cfcName = null;

		boolean lookInServer = false;
		CFServerInfo srv = null;
		try
		{
			isInterface = CFMLDOMUtils.isInterface(resource.getAbsolutePath());
		}
		catch(Exception e)
		{
		}
		
		CFProjectProperties projectProps = project.getProjectProperties();
		

		if(projectProps.srvName != null) {	
			srv = CFServerManager.getInstance().getServerInfo(projectProps.srvName);
			if(srv == null)
				lookInServer = false;
			else if(srv.getDocRoot() != null && !srv.getDocRoot().equals(""))
				lookInServer = true;
			else if(srv.getAdminMapping() != null && (srv.getAdminMapping().size() != 0))
				lookInServer = true;
		}
		
		// Shares the properties lock with getCFCsFromProject so this update cannot interleave with
		// a full rebuild.
		synchronized(projectProps)
		{
			CFCNameResolver resolver = new CFCNameResolver();
			cfcName = resolver.getResolvedCFCName(project, resource, false);
			String location = resource.getAbsolutePath();
			
			if(location != null)
				location =  location.replace('\\', '/');
			
			if(isInterface && cfcName != null)
			{
				if(projectProps.getMappingCFIs() == null)
					projectProps.setMappingCFIs(new ConcurrentHashMap<String,String>());
				projectProps.getMappingCFIs().put(cfcName,location);
				ORMUtils.onFileChanged(resource, "added");
			}
			else if(!isInterface && cfcName != null)
			{
				if(projectProps.getMappingCFCs() == null)
					projectProps.setMappingCFCs(new ConcurrentHashMap<String,String>());
				projectProps.getMappingCFCs().put(cfcName,location);
				ORMUtils.onFileChanged(resource, "added");
			}
			
			// The server-side name is resolved separately, from admin mappings or the doc root,
			// and can differ from the project-side name.
			if(lookInServer && !isInterface)
			{
				cfcName = resolver.getResolvedCFCName(project, resource, true);
			
				if(cfcName != null)
				{
					if(srv.getMappingCFCs() == null)
						srv.setMappingCFCs(new Hashtable<String,String>());
					srv.getMappingCFCs().put(cfcName,resource.getAbsolutePath());
					ORMUtils.onFileChanged(resource, "added");
				}
			}
			else if(lookInServer && isInterface)
			{
				cfcName = resolver.getResolvedCFCName(project, resource, true);
				if(cfcName != null)
				{
					if(srv.getMappingCFIs() == null)
						srv.setMappingCFIs(new Hashtable<String,String>());
					srv.getMappingCFIs().put(cfcName,resource.getAbsolutePath());
					ORMUtils.onFileChanged(resource, "added");
				}
			}
		}
	}
	
	/**
	 * Removes a CFC by its resolved name from the project maps and, when server lookup applies,
	 * from the server maps. The ORM layer is told once for each entry removed.
	 */
	public static void removeCFCProjectHelper(Project project, Resource resource)
	{
		CFProjectProperties properties = project.getProjectProperties();
		if(resource == null || properties ==  null)
			return;
		
		// The resource is cast to File, so it must be a File instance or a ClassCastException is
		// thrown.
		File file = (File)resource;
		if(file == null)
			return;
		
		String cfcName = null;

		boolean lookInServer = false;
		CFServerInfo srv = null;
		if(properties.srvName != null) {	
			srv = CFServerManager.getInstance().getServerInfo(properties.srvName);
			if(srv == null)
				lookInServer = false;
			else
			{
				if(srv.getDocRoot() != null && !srv.getDocRoot().equals(""))
					lookInServer = true;
				if(srv.getAdminMapping() != null && (srv.getAdminMapping().size() != 0))
					lookInServer = true;
			}
		}
		
		CFCNameResolver resolver = new CFCNameResolver();
		// The same project-side name is tried in both maps because the file is not parsed here to
		// learn which kind it is.
		cfcName = resolver.getResolvedCFCName(project, resource, false);
		if(properties.getMappingCFCs() != null && cfcName != null && (properties.getMappingCFCs().get(cfcName) != null))
		{
			properties.getMappingCFCs().remove(cfcName);
			ORMUtils.onFileChanged(resource, "removed");
		}
		
		if(properties.getMappingCFIs() != null && cfcName != null && (properties.getMappingCFIs().get(cfcName) != null))
		{
			properties.getMappingCFIs().remove(cfcName);
			ORMUtils.onFileChanged(resource, "removed");
		}
		
		// As in removeCFCFolder, both the server CFC map and the server interface map are checked.
		if(lookInServer && srv.getMappingCFCs() != null)
		{
			cfcName = resolver.getResolvedCFCName(project, resource, true);
			
			if(cfcName != null && (srv.getMappingCFCs().get(cfcName) != null))
			{
				srv.getMappingCFCs().remove(cfcName);
				ORMUtils.onFileChanged(resource, "removed");
			}

		}
		if(lookInServer && srv.getMappingCFIs() != null)
		{
			cfcName = resolver.getResolvedCFCName(project, resource, true);
			
			if(cfcName != null && (srv.getMappingCFIs().get(cfcName) != null))
			{
				srv.getMappingCFIs().remove(cfcName);
				ORMUtils.onFileChanged(resource, "removed");
			}
		}
	}
					
	/**
	 * Creates missing project maps so the recursive walk can write without null checks. Top-level
	 * .cfc files are stored under their bare stem (Cart.cfc becomes Cart) with a case-sensitive
	 * suffix test, and top-level folders start with an empty prefix.
	 */
	private static void getCFCsFromProjectHelper(Project project)
	{
		try
		{
			CFProjectProperties projectProps = project.getProjectProperties();
			List<Resource> resources = project.members();
			
			if(resources == null || resources.size() == 0)
				return;

			if(projectProps.getMappingCFIs() == null)
				projectProps.setMappingCFIs(new ConcurrentHashMap<String,String>());
			if(projectProps.getMappingCFCs() == null)
				projectProps.setMappingCFCs(new ConcurrentHashMap<String,String>());
			
			for(int i=0;i<resources.size();i++)
			{
				Resource resource = resources.get(i);
				if(resource.getType() == Resource.FOLDER)
				{
					getCFCsInFolder(resource, "", projectProps);
				}
				else if(resource.getType() == Resource.FILE)
				{
					String name = resource.getName();
					if(name.endsWith(".cfc"))
					{
						String loc = resource.getAbsolutePath();
						name = name.substring(0,name.length()-4);
						try
						{
							if(CFMLDOMUtils.isInterface(loc))
								projectProps.getMappingCFIs().put(name,loc);
							else
								projectProps.getMappingCFCs().put(name,loc);
						}
						catch(Exception e)
						{
						}
					}
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * An ordinary folder appends its name, so top-level model then orm gives model.orm, and
	 * User.cfc inside becomes model.orm.User. A linked folder with its resolve flag restarts the
	 * prefix at its own name, and one without the flag keeps the incoming prefix.
	 */
	private static void getCFCsInFolder(Resource folder,String prefix,CFProjectProperties projectProps)
	{
		try
		{
			List<Resource> resources = folder.members();
			String folderName = folder.getName();
			String newPrefix = prefix;
			if(!projectProps.isLinkedFolder(folder))
			{
				if(prefix.length()>0)
					newPrefix = prefix+"."+folderName;
				else
					newPrefix = folderName;
			}
			else
			{
				boolean isResolve = projectProps.getResolveCFC(folder.getName());
				if(isResolve)
					newPrefix = folder.getName();
			}

			for(int i=0;i<resources.size();i++)
			{
				if(resources.get(i).getType() == Resource.FILE && resources.get(i).getName().endsWith(".cfc"))
				{
					String fileName = resources.get(i).getName();

					// The stem ends at the first dot here, so User.v2.cfc is filed as User.
					int index = fileName.indexOf(".");
					if(index>0)
						fileName = fileName.substring(0,index);

					String path = fileName;
					if(newPrefix!=null && newPrefix.length()>0)
						path = newPrefix+"."+fileName;

					// A per-file catch lets one unparsable file leave the rest of the folder
					// scanned.
					try
					{
						String loc = resources.get(i).getAbsolutePath();
						if(CFMLDOMUtils.isInterface(loc))
							projectProps.getMappingCFIs().put(path,loc);
						else
							projectProps.getMappingCFCs().put(path,loc);
					}
					catch(Exception e)
					{
					}
				}
				else if(resources.get(i).getType()==Resource.FOLDER)
				{
					getCFCsInFolder(resources.get(i),newPrefix,projectProps);
				}
			}
		}
		catch(Exception e)
		{
		}
	}
}
