/*
 * Models one project in a workspace: a root folder plus its description read from the .project
 * file, its settings, the sets of CF and non-CF document URIs, and a dictionary. The constructor
 * wires these in order: document manager, cached or freshly read description, the CFProjectSetting
 * lookup, then the dictionary. One default project is built when the class loads, with its folder
 * and starter files copied from classpath resources if absent, and it is added to the default
 * workspace. Callers add and remove document URIs and flip the indexing flag as files are found;
 * release() empties the URI set and evicts the cached description and settings.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;

/**
 * Representation of a Project pojo
 */
public class Project extends ReleasableResource {

	private String projectID;

	private String projectName;

	private CFProjectProperties projectSetting;

	private List<String> projectNatures;

	private List<String> referencedProject;

	private String startPage = ProjectConstant.INDEX_FILE;

	private ProjectDescription projectDescription;

	private DocumentManager documentManager;

	/**
	 * URIs added as CF documents; the synchronized wrapper from the constructor makes each single
	 * call lock the set, and getDocURIs hands out this live set.
	 */
	private Set<String> docURIs;

	/**
	 * URIs added through addExtendedDocument; in this class they are only read by toString.
	 */
	private Set<String> nonCFdocs;

	private Map<String, String> linkedFolders;

	private String rootApplicationFile;

	private ProjectDictionary dictionary;

	private boolean indexingFiles = false;

	/**
	 * Counter advanced by incrementIndexCount, starting at 0.
	 */
	private AtomicInteger indexCount = new AtomicInteger(0);

	/**
	 * Shared instance built once by getDefaultProject; isDefault compares paths against it.
	 */
	private static Project defaultProject = null;

	private static String defaultProjectName = "CF_DEFAULT_PROJECT";

	private int maxIndexCount;

    /**
     * init default proejct when class is loaded
     */
	static
    {
        // Builds the default project as soon as the class loads, which also creates its folder and
        // starter files on disk.
        getDefaultProject();
    }

	/**
	 * The description lookup calls getName() before any description is set, so the cache is probed
	 * with the upper-cased folder name from extractName; the dictionary is loaded last.
	 */
	public Project(String rootURI) {
		super(rootURI);
		setType(Resource.PROJECT);
		docURIs = Collections.synchronizedSet(new HashSet<>());
		nonCFdocs = Collections.synchronizedSet(new HashSet<>());
		documentManager = new DocumentManager(this);
		ProjectDescription.getProjectDescription(this);
		CFProjectSetting.getInstance(this);
		loadDictionary();
	}

	public static String getDefaultProjectPath() {
		return WorkspaceManager.defaultWorkspacePath + File.separator + defaultProjectName;
	}

	/**
	 * Creates the default project on first call, in a folder named CF_DEFAULT_PROJECT under the
	 * default workspace root joined with File.separator; later calls return the same instance.
	 */
	public static Project getDefaultProject() {
		Workspace defaultWorkspace = WorkspaceManager.getInstance().getDefaultWorkspace();
		if (defaultProject == null) {
			File project = new Resource(defaultWorkspace.rootURI + File.separator + defaultProjectName);
			if (!project.exists()) {
				project.mkdirs();
			}
			Path projectPath = Paths.get(project.toPath().toString(), ProjectConstant.PROJECT_PROP);
			// Starter .project and settings.xml are copied from the classpath only when missing,
			// so files already on disk are kept.
			createDefaultFile(projectPath, "project/" + ProjectConstant.PROJECT_PROP);
			Path settings = Paths.get(project.toPath().toString(), ProjectConstant.PROJECT_SETTING_FILE);
			createDefaultFile(settings, "project/" + ProjectConstant.PROJECT_SETTING_FILE);

			defaultProject = new Project(project.toURI().toString());
			defaultWorkspace.addItem(defaultProject);
		}
		return defaultProject;
	}

	/**
	 * @return checks if the project represents the default project
	 */
	public boolean isDefault() {
		if(defaultProject == null) {
			return false;
		}
		try {
			// Files.isSameFile treats equal paths as the same without touching disk and otherwise
			// checks the file system; an IOException is logged and counts as not default.
			return Files.isSameFile(defaultProject.toPath(), this.toPath());
		} catch (IOException e) {
			CFLanguageServerGateway.logException(e);
		}
		return false;
	}

	/**
	 * Writes the classpath resource to path only if nothing exists there; REPLACE_EXISTING lets
	 * the copy still succeed if a file appears between the check and the copy, and the stream is
	 * closed in every case.
	 */
	private static void createDefaultFile(Path path, String resourcePath) {
		if (Files.notExists(path)) {
			InputStream projectStream = Project.class.getClassLoader()
					.getResourceAsStream(resourcePath);
			try {
				Files.copy(projectStream, path, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				CFLanguageServerGateway.logException(e);
			} finally {
				IOUtils.closeQuietly(projectStream);
			}
		}
	}

	private void loadDictionary() {
		dictionary = new ProjectDictionary(this);
	}

	public void forceUpdateDictionary(String version) {
		// A version equal to the stored one ignoring case, such as 2021 against 2021, skips the
		// rebuild; otherwise it is stored and a new dictionary is built.
		if (version.equalsIgnoreCase(projectSetting.getDictionaryVersion()))
			return;
		projectSetting.setDictionaryVersion(version);
		loadDictionary();
	}

	public void reApplySettings() {
		CFLanguageServerGateway.logInfo("ReApplying Project Settings for  : " + this.getName());
		// Replaces the settings object with the one CFProjectSetting rebuilds for this project.
		projectSetting = CFProjectSetting.updateProjectSettingMap(this);
	}

	public void reloadProjectDescription() {
		CFLanguageServerGateway.logInfo("ReLoading Project Description for  : " + this.getName());
		ProjectDescription description = new ProjectDescription(getProjectPropertyFileURI());
		try {
			// On a missing file or a read failure, the earlier description, name, natures, links
			// and references stay as they were; getName() reads the description, so it is replaced
			// only once read.
			if (!description.read())
				return;
		} catch (Exception e) {
			CFLanguageServerGateway.logException("Project Description read error", e);
			return;
		}
		// Fields are copied only after a successful read; projectName is upper-cased here, but
		// getName() later returns the description's name as written.
		projectDescription = description;
		linkedFolders = projectDescription.linkedResources;
		projectName = projectDescription.name.toUpperCase();
		projectNatures = projectDescription.projectNature;
		referencedProject = projectDescription.referencedProjects;
	}

	public ProjectDictionary getDictionary() {
        // The project's own dictionary is used only for a non-default project that has one, and
        // only when settings are absent or carry a dictionary version; every other case falls back
        // to the shared default dictionary.
        if (!isDefault() && dictionary != null &&( projectSetting == null  ||
				projectSetting.getDictionaryVersion() != null )) {
			return dictionary;
		}
		return ProjectDictionary.getDefaultDictionary();

	}

	@Override
	public void release() {
		// Each tracked URI is evicted from the DOM cache before clearAll(), since clearing first
		// would leave nothing to evict; the cached description and settings are dropped last.
		docURIs.parallelStream().forEach(CFLanguageServerGateway.getInstance().getCFMLDOMCache()::removeDocument);
		clearAll();
		ProjectDescription.remove(this);
		CFProjectSetting.remove(this);
	}

	public DocumentManager getDocumentManager() {
		return documentManager;
	}

	/**
	 *
	 * adds valid docs
     *
	 * @param uri   uri of the document
	 * @param addMapping sets to build/update cfc mapping of this file
	 */
	void addCFDocument(String uri, boolean addMapping) {
		docURIs.add(uri);
		if(addMapping) {
			// With addMapping, the file is also passed to BuildCFCs to build or update its CFC
			// mapping.
			BuildCFCs.addCFCProjectHelper(this, new Resource(uri));
		}
	}

	/**
	 * adds non valid docs
	 */
	public void addExtendedDocument(String uri) {
		nonCFdocs.add(uri);
	}

	public void clearAll() {
		docURIs.clear();
	}

	public void removeDoc(String doc) {
		// The one-argument form always updates CFC mappings as well.
		removeDoc(doc, true);
	}

	public void removeDoc(String docURI, boolean buildCFC) {
		if (docURI == null)
			return;
		docURIs.remove(docURI);
		if(buildCFC){
			BuildCFCs.removeCFCProjectHelper(this, new Resource(docURI));
		}
	}

	@Override
	public String toString() {
		ToStringBuilder b = new ToStringBuilder(this);
		b.add("uri", rootURI);
		b.add("CFDocuments", docURIs);
		b.add("NON CFDocuments", nonCFdocs);
		return b.toString();
	}

	public String getSettingsFileURI() {
		return rootURI + CFFileUtil.URI_SEPARATOR + ProjectConstant.PROJECT_SETTING_FILE;
	}

	public String getProjectPropertyFileURI() {
		return rootURI + CFFileUtil.URI_SEPARATOR + ProjectConstant.PROJECT_PROP;
	}

	/**
	 * gets name of the Project
	 *
	 * @return Name of the PROJECT
	 */
	@Override
	public String getName() {
		// Returns the description's name and also stores it in projectName; before a description
		// is set, the name comes from the root URI.
		if(projectDescription != null){
        	return projectName = projectDescription.getName();
		}
		return extractName(rootURI);
	}

	public static String extractName(String rootURI) {
		if(rootURI.endsWith(CFFileUtil.URI_SEPARATOR)) {
			rootURI = rootURI.substring(0, rootURI.length() -1);
		}
		return rootURI.substring(rootURI.lastIndexOf(CFFileUtil.URI_SEPARATOR) + 1).toUpperCase();
	}

	public void addProjectNature(String projectNature) {
		// The list is created on first use, since only reloadProjectDescription otherwise assigns
		// it.
		if(projectNatures == null) {
			projectNatures = new ArrayList<>();
		}
		projectNatures.add(projectNature);
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public CFProjectProperties getProjectProperties() {
		return projectSetting;
	}

	public void setDictionaryVersion(String dictionaryVersion) {
		// A null version leaves the stored version unchanged, but the dictionary is still rebuilt.
		if (dictionaryVersion != null) {
			projectSetting.setDictionaryVersion(dictionaryVersion);
		}
		loadDictionary();
	}

	public boolean contains(String uri) {
		try {
			// Path.startsWith compares whole name elements, so a root of /ws/demo does not contain
			// /ws/demo2/a.cfm.
			if (Paths.get(new URI(uri)).startsWith(Paths.get(new URI(rootURI)))) {
				return true;//inside the project
			}
			//check if the resource belongs to one of the src dir mapping from si file
			if (getProjectProperties().srcDirMapping == null)
				return false;
			// Otherwise the URI counts as inside if it is a child of any source-directory mapping
			// resolved through Resource.toResource; any exception, such as a malformed URI, yields
			// false.
			return getProjectProperties().srcDirMapping.entrySet()
					.stream()
					.anyMatch(e -> CFFileUtil.isChildUri(uri, Resource.toResource(e.getKey(),e.getValue()).toURI().toString()));
		} catch (Exception e) {
			return false;
		}
	}

	public void setProjectDescription(ProjectDescription projectDescription) {
		this.projectDescription = projectDescription;
	}

	public void setProjectProperties(CFProjectProperties projectProperties) {
		this.projectSetting = projectProperties;
	}

	@Override
	public List<Resource> members() {
		// Adds one resource per source-directory mapping to the members found by the superclass.
		List<Resource> res = super.members();
		if(getProjectProperties().srcDirMapping != null) {
			List<Resource> values = getProjectProperties().srcDirMapping.entrySet()
					.stream()
					.map(e -> Resource.toResource(e.getKey(),e.getValue()))
					.collect(Collectors.toList());
			res.addAll(values);
		}
		return res;
	}

	public boolean isIndexingFiles() {
		return indexingFiles;
	}

	/**
	 *
	 * @param indexingFiles set to true when starting indexing, false when completed
	 */
	public void setIndexingFiles(boolean indexingFiles) {
		if(indexingFiles){
			CFLanguageServerGateway.logInfo( "Indexing files for Project " + this.getName());
		}
		else{
			CFLanguageServerGateway.logInfo( "Completed indexing files for Project " + this.getName());
		}
		this.indexingFiles = indexingFiles;
	}

	public Set<String> getDocURIs() {
		return docURIs;
	}

	public Object incrementIndexCount() {
		// Returns the value before incrementing, so the first call gives 0.
		return indexCount.getAndIncrement();
	}

	public void setTotalNumIndex(int size) {
		maxIndexCount = size;
	}
}
