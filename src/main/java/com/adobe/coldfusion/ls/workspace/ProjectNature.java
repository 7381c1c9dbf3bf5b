/*
 * Holds project nature identifiers and applyCFNature, which tags a project with the CF nature,
 * writes its project property file with ProjectDefaults' initial content for the project name and
 * creates its settings file.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.util.CFFileUtil;

import java.io.IOException;
import java.net.URISyntaxException;

public class ProjectNature {

    public static String UNKNOWN = "unknown";

    /**
     * CF Server nature
     */
    public static final String CF_NATURE = "com.adobe.ide.coldfusion.projectNature";

    /**
     * CFmobile nature
     */
    public static final String CF_MOBILE_NATURE_ID = "com.adobe.ide.coldfusion.mobileprojectNature";

    /**
     * Java nature
     */
    public static String JAVA_NATURE = "java";

    /**
     * nature of the project
     */
    private String nature = UNKNOWN;

    /**
     * @return nature of the project if determined otherwise returns UNKNOWN.
     */
    public String getNature() {
        return nature;
    }

    /**
     * The nature is added before any file is written, so a URI or I/O failure is only logged and
     * leaves the project tagged without its files.
     */
    public static void applyCFNature(Project project){
    	project.addProjectNature(CF_NATURE);
		try {
			CFFileUtil.newFile(project.getProjectPropertyFileURI(), ProjectDefaults.getInitialContentOfProjectFile(project.getName()));
			CFFileUtil.newResourceFile(project.getSettingsFileURI());
		} catch (URISyntaxException e) {
			CFLanguageServerGateway.logException(e);
		} catch (IOException e) {
			CFLanguageServerGateway.logException(e);
		}
    }
}
