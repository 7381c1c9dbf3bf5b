/*
 * Turns a .cfc file path into the dotted component name used by the name tables.
 * getResolvedCFCName picks a base folder and optional name prefix. For the server view these come
 * from admin mappings or the doc root, and otherwise from the nearest linked folder or the project
 * folder. getCFCName then turns the path below that base into dots, falling back to the bare stem
 * when the file is not under the base.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.ide.coldfusion.common.util.PlatformUtil;
import com.adobe.ide.coldfusion.server.core.CFServerInfo;
import com.adobe.ide.coldfusion.server.core.CFServerManager;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class CFCNameResolver {

	public CFCNameResolver()
	{

	}

	/**
	 * In the server view, the first admin mapping, in table order, whose location occurs in the
	 * project path supplies name and base. With no match the doc root is the base, and null is
	 * returned if it is empty or the file lies outside it. A null admin table falls through to the
	 * project folder. In the project view, a resolvable source mapping supplies name and base
	 * inside a linked folder, and otherwise the linked folder is the base.
	 */
	public String getResolvedCFCName(Project project,Resource resource,boolean lookInServer)
	{
		boolean isInMapping = false;
		String mapName = null;
		String mapLoc = null;
		File file = (File)resource;
		CFProjectProperties projectProperties = project.getProjectProperties();
		String projectLocation = (project.getAbsolutePath());
		Hashtable<String, String> mapping = null;
		if(lookInServer)
		{
				CFServerInfo srv = CFServerManager.getInstance().getServerInfo(projectProperties.srvName);
				mapping = srv.getAdminMapping();
				if(mapping != null && mapping.size() != 0)
				{
					Map.Entry<String, String> e;
					Iterator<Map.Entry<String, String>> it = mapping.entrySet().iterator();
					while(it.hasNext())
					{
						e = it.next();
						mapLoc = e.getValue();
						if(projectLocation.contains(mapLoc))
						{
							isInMapping = true;
							mapName = e.getKey();
							break;
						}
					}
					if(isInMapping && mapName != null)
					{
						return getCFCName(file, projectLocation, mapName, mapLoc);
					}								
				}
					
				if(mapping != null && !isInMapping)
				{
					if(srv.getDocRoot() == null || srv.getDocRoot().equals(""))
						return null;
					else
					{
						if(!file.getAbsolutePath().contains(srv.getDocRoot()))
							return null;
						else 
							return getCFCName(file,srv.getDocRoot(), null, null);
					}
				}
		}
		else
		{
			Resource linkedFolder = isLinkFolder(projectProperties, resource);

			if(linkedFolder != null)
			{
				String[] maps = isResolve(projectProperties, resource);
				if(maps != null)
				{
					return getCFCName(file, linkedFolder.getAbsolutePath(), maps[0], maps[1]);
				}
				return getCFCName(file, linkedFolder.getAbsolutePath(), null, null);
			}
		}
		return getCFCName(file, projectLocation, null, null);
	}

	/**
	 * Checks the resource itself, then each parent in turn, and returns the nearest linked folder,
	 * or null.
	 */
	private Resource isLinkFolder(CFProjectProperties projectProperties, Resource resource)
	{
		Resource temp = resource;
		while(temp != null)
		{
			if(projectProperties.isLinkedFolder(temp))
				return temp;
			temp = temp.getParentResource();
		}
		return null;
	}

	/**
	 * Returns the first source mapping containing the file, as name and normalised location, only
	 * if its resolve flag is set. The added trailing slash keeps /src/lib from matching
	 * /src/library/X.cfc, and on Windows both paths are lowercased.
	 */
	private String[] isResolve(CFProjectProperties projectProperties, Resource resource)
	{
		if(projectProperties.srcDirMapping == null || projectProperties.srcDirMapping.size() == 0)
			return null;
		
		if(resource.getType() != Resource.FILE)
			return null;

		String mapName = null;
		String mapLoc = null;
		String loc = resource.getAbsolutePath();
		if(PlatformUtil.isWindows())
			loc = loc.toLowerCase();

		loc = loc.replace('\\', '/');

		Iterator<Map.Entry<String, String>> it = projectProperties.srcDirMapping.entrySet().iterator();
		while(it.hasNext())
	    {
			Map.Entry<String, String> e = it.next();
			mapLoc = (e.getValue());
			
			if(PlatformUtil.isWindows())
				mapLoc = mapLoc.toLowerCase();
			
			if(mapLoc == null)
				continue;
			mapLoc = mapLoc.replace('\\', '/');
			String tmpLoc = mapLoc;
			
			if(!mapLoc.endsWith("/"))
			{
				tmpLoc = mapLoc+"/";
			}
			if(loc.contains(tmpLoc))
			{
				mapName = e.getKey();
				break;
			}

	    }
		if(mapName == null || mapLoc == null || mapName.equals(""))
			return null;
		if(projectProperties.getResolveCFC(mapName))
		{
			return new String[] {mapName, mapLoc};
		}
		return null;
	}
	/**
	 * Example: mapName lib, mapLoc /opt/shared and /opt/shared/util/Str.cfc give lib.util.Str,
	 * while with no map, base C:\ws\app and C:\ws\app\model\User.cfc give model.User. When mapLoc
	 * is given, projectLocation is not consulted.
	 */
	public String getCFCName(File file,String projectLocation,String mapName,String mapLoc)
	{
		StringBuffer cfcName = new StringBuffer();
		String fileLoc = (file).getAbsolutePath();
		String tempLoc = fileLoc;
		tempLoc = tempLoc.replace('\\', '/');
		if(PlatformUtil.isWindows())
			tempLoc = tempLoc.toLowerCase();
		
		if(mapName!=null)
		{
			cfcName.append(mapName);
			cfcName.append('.');
		}
			
		
		fileLoc = fileLoc.replace('\\', '/');
		if(mapLoc!=null)
		{
			String tmpMapLoc = mapLoc;
			if(PlatformUtil.isWindows())
				tmpMapLoc = mapLoc.toLowerCase();
			tmpMapLoc = tmpMapLoc.replace('\\', '/');
			if(tempLoc.contains(tmpMapLoc))
			{
				// The substring is taken from the original-case path using the map location's
				// length, plus one for the separator unless mapLoc already ends with one.
				String remaining = fileLoc.substring(tmpMapLoc.endsWith("/") ? tmpMapLoc.length() : tmpMapLoc.length()+1);
				if(remaining!=null && !remaining.equals(""))
				{
					if(remaining.indexOf(".cfc")!=-1)
					remaining = remaining.substring(0,remaining.indexOf(".cfc"));
				
					remaining = remaining.replace('/','.');
					cfcName.append(remaining);
					return cfcName.toString();
				}
			}
		}
		else if(projectLocation!=null)
		{
			projectLocation = projectLocation.replace('\\', '/');

			if(fileLoc.contains(projectLocation))
			{
				String remaining = fileLoc.substring(projectLocation.endsWith("/") ? projectLocation.length() : projectLocation.length()+1);
				if(remaining!=null && !remaining.equals(""))
				{
					if(remaining.indexOf(".cfc")!=-1)
						remaining = remaining.substring(0,remaining.indexOf(".cfc"));

					remaining = remaining.replace('/','.');
					cfcName.append(remaining);
					return cfcName.toString();
				}
			}
		}	
		// The fallback drops any prefix, and a file named just .cfc yields null.
		String name = file.getName();
		if(name.indexOf(".cfc")!=-1)
		name = name.substring(0,name.indexOf(".cfc"));
		if(name != null && !name.equals(""))
			return name;
		return null;
	}
}
