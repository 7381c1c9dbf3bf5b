/*
 * A workspace root directory owning one ProjectManager and a concurrent map of projects keyed by
 * name. The constructor marks the resource as WORKSPACE and runs init, which creates the manager
 * with a back-reference to this workspace and the empty map. addItem fills the map, removeProject
 * takes an entry out and releases it, and release releases every project without clearing the map.
 * selectedProjectPath breaks ties when several projects contain a URI.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

public class Workspace extends ReleasableResource implements Container<Project>{

	/**
	 * Shadows Resource.name, and getName returns only this field, so it stays null until setName
	 * with no fallback to the file name.
	 */
	private String              					name;
	private CFWorkspaceSetting                      settings;
	private ProjectManager                          projectManager;
    /**
     * ConcurrentHashMap rejects null keys, so a project whose name is null cannot be added.
     */
    private Map<String, Project> projects;
    private String selectedProjectPath = null;

    public Workspace(String rootURI) {
        super(rootURI);
        this.setType(Resource.WORKSPACE);
        init();
    }

    /**
     * Releases the resources associated with every project of this workspace.
     */
    public void release() {
        projects.forEach((k,v)->{
            v.release();
        });
    }

    /**
     *
     * @return Project Manger
     */
    public ProjectManager getProjectManager() {
        return projectManager;
    }

	private void init(){
        projectManager = new ProjectManager(this);
        projects    = new ConcurrentHashMap<>();
        initSettings(rootURI);
	}

	private void initSettings(String root){
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getRoot(){
		return rootURI;
	}

	public void setRoot(String root) {
		// Changes only the stored URI string; the underlying File path stays the one given to the
		// constructor.
		this.rootURI = root;
	}

	public CFWorkspaceSetting getSettings() {
		return settings;
	}

	public void setSettings(CFWorkspaceSetting settings) {
		this.settings = settings;
	}

      public Map<String, Project> getProjects() {
          return projects;
      }

      public void removeProject(String name) {
          Project project = projects.remove(name);
          if(project != null) {
              project.release();
          }
      }

	public void addItem(Project a) {
        // Keys by the name exactly as given, as getProjectByName and removeProject look it up.
        projects.put(a.getName(), a);
	}

	@Override
	public String toString() {
        ToStringBuilder b = new ToStringBuilder(this);
        b.add("uri", rootURI);
        b.add("projects",projects.values());
        return b.toString();
    }

    public String getSettingsFileURI() {
        return rootURI + CFFileUtil.URI_SEPARATOR + ProjectConstant.WORKSPACE_SETTING_FILE;
    }

    public void setSelectedProjectPath(String path) {
        this.selectedProjectPath = path;
	}
	
	public String getSelectedProjectPath() {
		return selectedProjectPath;
    }

}
