/*
 * Maps document URIs to the projects of one workspace and turns client and file-system events into
 * project loads, closes and document updates. project first takes the project a resolved document
 * already carries, then findProject scans the workspace's projects whose contains(uri) is true,
 * narrowing several matches to the innermost nested one through filterParentProjects and otherwise
 * retrying with the workspace's selected project path; if nothing matches, the default project is
 * used. Loads go through the Loader singleton and return futures without waiting, while closing
 * removes a project from the workspace map and releases it.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.loader.Loader;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.model.DocumentInfo;
import com.adobe.editor.cfml.util.orm.ORMUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.WorkspaceFolder;

public class ProjectManager extends BaseProjectManager {

    /**
     * Workspace whose project map every lookup, close and load here works on; set once by the
     * constructor.
     */
    private Workspace myWorkspace;

    /**
     * Protected, so instances come from the package or subclasses; Workspace.init creates one per
     * workspace with itself as argument.
     */
    protected ProjectManager(Workspace workspace) {
        this.myWorkspace = workspace;
    }

    @Override
    public String projectRoot(String uri) {
        Project project;
        return (project = project(uri)) == null ? null : project.getRootURI();
    }

    /**
     * One match wins outright, several are narrowed to a nested chain's innermost member, and
     * side-by-side matches fall back to resolving the selected project path instead.
     */
    private Project findProject(String uri) {

        List<Map.Entry<String, Project>> project = myWorkspace.getProjects().entrySet().parallelStream()
                .filter(stringProjectEntry -> stringProjectEntry.getValue().contains(uri)).collect(Collectors.toList());

        // Example: projects rooted at /ws/app and /ws/app/admin both return true from contains for
        // /ws/app/admin/x.cfm, so size is 2 and filterParentProjects picks the /ws/app/admin
        // project.
        if (project.size() == 1) {
            return project.get(0).getValue();
        } else if (project.size() > 1) {
            Project mostSpecificProject = filterParentProjects(project);
            if (mostSpecificProject != null) {
                return mostSpecificProject;
            }
        }
        // Reached with several matches only when filterParentProjects found unrelated projects;
        // with no matches this block is skipped.
        if (project.size() > 1) {
            String selectedProjectPath = myWorkspace.getSelectedProjectPath();
            if (selectedProjectPath != null) {
                String selectedUri = new Resource(selectedProjectPath).toURI().toString();
                // Recursion ends once the selected path falls within exactly one project or a
                // nested chain; if it too is ambiguous null is returned.
                if (!selectedUri.equals(uri)) {
                    return findProject(selectedUri);
                }
            }
        }

        // No match or an unresolved tie; project() then falls back to the default project.
        return null;
    }

    /**
     * Keeps the innermost project: a candidate that isChildUri puts under the current pick
     * replaces it, one the pick lies under is skipped, and any unrelated pair ends the walk with
     * null. Example: picks /a, then /a/b replaces it, then /a/b/c replaces that, giving /a/b/c.
     */
    private Project filterParentProjects(List<Map.Entry<String, Project>> projects) {
        Project mostSpProject = null;
        try {
            Iterator<Map.Entry<String, Project>> it = projects.iterator();
            // The caller passes the list only when it holds more than one entry, so next() has a
            // first element.
            mostSpProject = it.next().getValue();
            while (it.hasNext()) {
                Project currProj = it.next().getValue();
                if (CFFileUtil.isChildUri(currProj.toURI(), mostSpProject.toURI())) {
                    mostSpProject = currProj;
                } else if (CFFileUtil.isChildUri(mostSpProject.toURI(), currProj.toURI())) {
                    continue;
                } else {
                    return null; // multiple non-relative projects. Requires project selection.
                }
            }
        }
        catch(Exception e) {
            // Any exception during the walk is logged and the pick reached so far is returned.
            CFLanguageServerGateway.logException(e);
            return mostSpProject;
        }
        return mostSpProject;
    }

    @Override
    public Project project(String uri) {
        // A document DocumentResolver already knows keeps the project it carries; the workspace is
        // scanned only when there is none.
        DocumentInfo doc = DocumentResolver.resolve(uri);
        Project project;
        if(doc != null && (project = doc.getProject())!= null) {
            return project;
        }
        Project project1 = findProject(uri);
        if(project1 != null) {
            return project1;
        }
        return Project.getDefaultProject();
    }

    public Project getProjectByName(String name) {
        // Keys are the project names as the workspace stores them.
        return myWorkspace.getProjects().get(name);
    }

    public CompletableFuture<Project> importProject(String uri) {
        // Returns the Loader's future at once; callers needing the project must chain on it.
        return Loader.getInstance().loadProject(uri, myWorkspace);
    }
    

    public void closeProject(String name) {
        // Null names are ignored; for an unknown name the message is still logged but
        // removeProject finds nothing to release.
        if (name == null)
            return;
        CFLanguageServerGateway.logInfo("Closing Project : " + name);
        myWorkspace.removeProject(name);
    }

    public void removeFolders(List<WorkspaceFolder> folders) {
        CFLanguageServerGateway.logInfo("Removing Workspace Folders : " + folders.toString());
        // Names are collected first and closed after the scan, so the projects map is not changed
        // while forEach walks it.
        Set<String> folderUris = folders.stream().map(folder -> folder.getUri()).collect(Collectors.toSet());
        List<String> projectToBeClosed = new ArrayList<String>();
        WorkspaceManager.getInstance().getActiveWorkSpace().getProjects().forEach((name,p)->folderUris.forEach(f->{
            // A project is closed when isChildUri puts its root under any removed folder URI; a
            // project under two removed folders is listed twice and the second close finds
            // nothing.
            if(CFFileUtil.isChildUri(p.rootURI, f)){
                projectToBeClosed.add(name);
            }
        }));
        projectToBeClosed.forEach(this::closeProject);
    }

    public List<CompletableFuture<Project>> addFolders(List<WorkspaceFolder> folders) {
        CFLanguageServerGateway.logInfo("Adding Workspace Folders : " + folders.toString());
        // Returns the Loader's futures without waiting on them.
        return Loader.getInstance().loadProjects(folders, myWorkspace);
    }

    public void deleteProject(String name) {
        closeProject(name);
    }

    public void createProject(String name, String rootURI, String dictionary) {
        CompletableFuture<Project> project = Loader.getInstance().loadProject(rootURI, myWorkspace);
        // Name and dictionary version are applied only when the asynchronous load completes; a
        // load that fails skips this callback.
        project.thenAccept(project1->{
            project1.setProjectName(name);
            project1.setDictionaryVersion(dictionary);
        });
    }

    public void refreshProject(String name) {
        CFLanguageServerGateway.logInfo("Refreshing project  : " + name);
        // An unknown name yields null and the next line throws.
        Project project = getProjectByName(name);
        // Settings are reapplied and the description reloaded before documents are reloaded; a
        // loadAll failure is logged and the ORM refresh still runs.
        project.reApplySettings();
        project.reloadProjectDescription();
        try {
            project.getDocumentManager().loadAll();
        } catch (Exception e) {
            CFLanguageServerGateway.logException(e);
        }
        ORMUtils.refreshProject(project);
    }

    /**
     * @param folder Folder whose any of the file have been changed.
     */
    public void folderChanged(File folder, FileChangeType changeType) {
        // A deleted folder is handed whole to its project's DocumentManager; for other change
        // types the folder is walked recursively.
        if (changeType == FileChangeType.Deleted) {
            Project project = project(folder.toURI().toString());
            if (project != null) {
                DocumentManager documentManager = project.getDocumentManager();
                documentManager.deleteFolder(folder);
            }
            return;
        }
        // Subfolders recurse with the same change type, and names ending in cfc or cfm go to
        // fileChanged, which applies its own extension check.
        for (File file : folder.listFiles()) {
            if (file.isFile()) {
                if (file.getName().endsWith("cfc") || file.getName().endsWith("cfm")) {
                    fileChanged(file.toURI().toString(), changeType);
                }
            } else {
                folderChanged(file, changeType);
            }

        }
    }

    public void fileChanged(String uriString, FileChangeType changeType) {
        Resource f = new Resource(uriString);
        if (!watchFiles.contains(f.getFileExtension())) { // only watched file types are tracked
            return;
        }
        Project project = project(uriString);
        // Files resolving to the default project are not tracked.
        if (project == null || project.isDefault()) {
            return;
        }

        if (changeType == FileChangeType.Deleted) {
            DocumentManager documentManager = project.getDocumentManager();
            documentManager.deleteFile(f, true);
        } else {
            // The editor context is set to this URI for the update and destroyed in finally, so an
            // exception in any branch still clears it.
            CFMLEditorContext.set(uriString);
            try {
                if (changeType == FileChangeType.Created) {
                    project.getDocumentManager().addFile(uriString);
                } else {
                    // Changed files are dispatched by name: the project settings file reapplies
                    // settings, the project property file reloads the description, and any other
                    // file goes to ORMUtils as updated.
                    if (f.getName().equals(ProjectConstant.PROJECT_SETTING_FILE)) {
                        project.reApplySettings();
                    } else if (f.getName().equals(ProjectConstant.PROJECT_PROP)) {
                        project.reloadProjectDescription();
                    } else {
                        ORMUtils.onFileChanged(f, "updated");
                    }
                }
            } catch (Exception e) {
                CFLanguageServerGateway.logException(e);
            }
            finally {
                CFMLEditorContext.destroy();
            }
            
        }
    }

	/**
	 * Reads the global project config from the storage path and starts one unawaited Loader load
	 * per entry; the code expects a top-level "projects" array whose entries each hold a "path"
	 * string, and a missing file is only logged.
	 */
	public void loadFromConfig(){
		Path p = Paths.get(CFLanguageServerGateway.getGlobalStoragePathUri(), CFLanguageServerGateway.getGlobalProjectConfigFile());	
		try {
			JsonObject jsonObject = JsonParser.parseReader(new FileReader(p.toFile())).getAsJsonObject();
			JsonArray projectArray = jsonObject.getAsJsonArray("projects");
			for(int i=0; i<projectArray.size(); i++) {
				JsonObject project = projectArray.get(i).getAsJsonObject();
				String path = project.get("path").getAsString();
				Loader.getInstance().loadProject(path, myWorkspace);
			}
		} catch (FileNotFoundException e) {
			CFLanguageServerGateway.logError("Unable to find project config file at " + p.toUri().toString());
		}
	}
}
