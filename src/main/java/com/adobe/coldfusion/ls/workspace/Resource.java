package com.adobe.coldfusion.ls.workspace;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * A File that also keeps its URI string, an optional display name and a cached type made of FILE,
 * FOLDER, PROJECT or WORKSPACE.
 */
public class Resource extends File{

  public static final int FILE     = 1;
  public static final int FOLDER   = 2;
  public static final int PROJECT  = 4;
  public static final int WORKSPACE= 8;

  public String  rootURI;
  /**
   * -1 means not set; getType then works the type out from the class and the disk.
   */
  protected int type = -1;
  public String name;

  void setType(int type){
    this.type = type;
  }

	public Resource(String rootURI) {
    super(getURI(rootURI));
    // rootURI is always normalized through File.toURI, so two spellings of one path compare equal.
    this.rootURI = this.toURI().toString();
	}

  public Resource(File f) {
	  super(f.toURI());
    this.rootURI = this.toURI().toString();
  }
  
  /**
   * Strings starting with "file:" are parsed as URIs, retrying with backslashes turned into
   * slashes; anything else is treated as a plain path.
   */
  private static URI getURI(String rootURI){
    try{
      if(rootURI.startsWith("file:")){
        return new URI(rootURI);
      }
    }
    catch(URISyntaxException ex){
      try {
        return new URI(rootURI.replace("\\","/"));
      } catch (URISyntaxException e) {
        e.printStackTrace();
      }
    }
    return new File(rootURI).toURI();
  }


  public String getRootURI() {
    return rootURI;
  }

  /**
   * Untitled buffers have no file path, so their name acts as the identifier.
   */
  public String getActualRootURI() {
    if (isUntitled())
      return getName();
    return rootURI;
  }

  public boolean isUntitled() {
    return getName().startsWith("untitled:");
  }

  public List<Resource> members(){
    List<Resource> resources = new ArrayList<Resource>();
    if (this.isDirectory()) {
        File[] files = this.listFiles();
        for(int i=0; i<files.length; i++) {
          // Children get an explicit type because they are plain Resources, not Projects or
          // Workspaces.
          Resource res = new Resource(files[i]) {};
          if (res.isDirectory()) {
            res.setType(Resource.FOLDER);
          } else {
            res.setType(Resource.FILE);
          }
          resources.add(res);
        }
    } else if (this.isFile()) {
        resources.add(this);
    }
    return resources;
  }


  public int getType() {
    if (type != -1) {
        return type;
    }
    if (this instanceof Project) {
        return Resource.PROJECT;
    } else if (this instanceof Workspace) {
        return Resource.WORKSPACE;
    } else if (this.isDirectory()) {
        return Resource.FOLDER;
    } else {
        return Resource.FILE;
    }
  }

  public Resource getParentResource() {
    File f = this.getParentFile();
    if (f == null)
        return null;
    return new Resource(f) {
    };
  }

  /**
   * Creates a Resource object from the given URI.
   * If a name is provided, it sets the name of the resource to the given name.
   * If no name is provided, the resulting Resource object will use the filename portion of the URI.
   *
   * @param name The name to set for the resource. If null or empty, the filename portion of the URI is used.
   * @param uri The URI from which the Resource will be created.
   * @return A new Resource object corresponding to the given URI and optional name.
   */
  public static Resource toResource(String name, String uri) {
    Resource res = Resource.toResource(uri);
    if (name != null && !name.isEmpty()) {
        res.setName(name);
    }
    return res;
  }

  /**
   * Creates a Resource object from the given URI.
   * The resulting Resource object will use the filename portion of the URI.
   *
   * @param uri The URI from which the Resource will be created.
   * @return A new Resource object corresponding to the given URI.
   */
  public static Resource toResource(String uri) {
    Resource res = new Resource(uri) {
    };
    if (res.isDirectory()) {
        res.setType(Resource.FOLDER);
    } else {
        res.setType(Resource.FILE);
    }
    return res;
  }

  /**
   * Sets the name of the resource.
   *
   * @param name The name to set for the resource.
   */
  public void setName(String name) {
    this.name = name;
  }
  
  @Override
  public String getName() {
      if (this.name == null)
          return super.getName();
      return this.name;
  }

  /**
   * Checks if a given file is contained within or is the same as a directory.
   *
   * @param dir  The directory to check against.
   * @param file The file to check.
   * @return true if the file is contained within or is the same as the directory, false otherwise.
   */
  public static boolean contains(File dir, File file) {
    // Walks up the parent chain; reaching the root without a match returns false.
    if (file == null) {
      return false;
    }
    if (file.equals(dir)) {
      return true;
    }
    return contains(dir, file.getParentFile());
  }

  /**
   * Checks if the resource is a CFC file.
   *
   * @return true if the resource is a file and ends with ".cfc", false otherwise.
   */
  public boolean isCFC(){
    if(this.isFile() && this.getName().endsWith(".cfc")){
      return true;
    }
    return false;
  }

  /**
   * Retrieves the project associated with the current resource.
   *
   * @return The Project object associated with the resource.
   */
  public Project getProject(){
    return WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().project(this.rootURI);
  }

  /**
   * Checks if a member with the given name exists in the current resource.
   *
   * @param newName The name of the member to search for.
   * @return true if a member with the given name exists, false otherwise.
   */
  public boolean findMember(String newName) {
      // The comparison ignores case, so "A.cfm" matches "a.cfm".
      return Arrays.asList(listFiles())
              .stream().filter(f -> f.getName().equalsIgnoreCase(newName))
              .findAny()
              .isPresent();
  }

  public String getFileExtension() {
      return FilenameUtils.getExtension(this.getName());
  }

  @Override
  public boolean isFile() {
      // Untitled buffers count as files even though nothing exists on disk.
      if (this.isUntitled()) {
          return true;
      }
      return super.isFile();
  }
}
