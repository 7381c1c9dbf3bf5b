/*
 * Ties a project to its dictionary: each get() asks CFMLDictionaryManager for it rather than
 * keeping one. A shared default with a null project is created lazily under a class lock, and
 * resetDefault() clears it so the next call builds a new one.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.editor.cfml.model.CFMLDictionaryManager;
import com.adobe.editor.cfml.model.ProjectDictionaryManager;

public class ProjectDictionary {

	private ProjectDictionaryManager dictionaryManager;

	private static ProjectDictionary defaultDictionary;

	Project project;

	ProjectDictionary(Project project) {
		this.project = project;
	}

	public ProjectDictionaryManager get() {
		return CFMLDictionaryManager.getDictionary(project);
	}

	public static void resetDefault() {
		defaultDictionary = null;
	}

	public static ProjectDictionary getDefaultDictionary(){
		if (defaultDictionary == null) {
			synchronized(ProjectDictionary.class) {
				if (defaultDictionary == null) {
					defaultDictionary = new ProjectDictionary(null);
				}
			}
		}
		return defaultDictionary;
	}
}
