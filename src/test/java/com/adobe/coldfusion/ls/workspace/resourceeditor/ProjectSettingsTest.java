/*
 * Checks that a project's settings.xml is read into its properties when coldfusion.project.import
 * loads the project, and that writing those properties with ResourcePropertyEditor gives a file
 * that loads the same. load builds a project folder with a minimal descriptor, runs the import,
 * and waits until the workspace manager knows the project by name. assertSettings then reads the
 * server name, dictionary version, CFC mapping and variable mapping through static lookups in the
 * server's JVM.
 */
package com.adobe.coldfusion.ls.workspace.resourceeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.coldfusion.ls.TestServer;
import com.adobe.coldfusion.ls.workspace.CFProjectProperties;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.editor.cfml.model.CFCResolver;
import com.adobe.editor.cfml.util.EditorUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A project folder's settings.xml, read when coldfusion.project.import loads the project, reaches
 * the project's callers.
 */
class ProjectSettingsTest {

	/**
	 * The server runs in this JVM, so the workspace manager reached through its static getInstance
	 * holds the projects that the import created.
	 */
	private final TestServer ts;

	ProjectSettingsTest() throws Exception {
		ts = TestServer.get();
	}

	/** A project folder under settings/ of the workspace, loaded as the client's import does. */
	private Project load(String name, String settings) throws Exception {
		// Each name gets its own folder under settings/, so the tests do not share projects.
		Path p = Files.createDirectories(ts.workspace.resolve("settings/" + name));
		// A minimal descriptor: the name that the loop below looks up, and one nature.
		Files.writeString(p.resolve(".project"), "<projectDescription><name>" + name
				+ "</name><natures><nature>com.adobe.ide.coldfusion.projectNature</nature></natures></projectDescription>");
		// With null, no settings.xml is written; missingSettingsReadAsEmpty relies on that.
		if (settings != null) {
			Files.writeString(p.resolve("settings.xml"), settings);
		}
		ts.command("coldfusion.project.import", Map.of("path", p.toUri().toString()));
		// The project may be registered after the command has returned, so the loop checks every
		// 100 ms for up to 30 seconds. On timeout it returns null, and the caller's first use
		// throws NullPointerException.
		long deadline = System.currentTimeMillis() + 30000;
		Project project;
		while ((project = WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().getProjectByName(name)) == null
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		return project;
	}

	private static void assertSettings(Project project, Path lib) {
		CFProjectProperties props = project.getProjectProperties();
		assertEquals("local", props.srvName);
		assertEquals("ColdFusion2021", props.getDictionaryVersion());
		// The mapping is named Lib and the variable mapping application.Util, yet the upper-case
		// names LIB.Util and APPLICATION.UTIL still resolve, so both lookups match regardless of
		// case.
		assertEquals(lib.resolve("Util.cfc").toFile().toURI().toString(), CFCResolver.resolveCFCFromProjectCFCMapping("LIB.Util", project, 0));
		assertEquals("Lib.Util", EditorUtil.getProjectVariableMapping("APPLICATION.UTIL", project));
	}

	@Test
	void settingsReachTheProjectAndWriteBackTheSame() throws Exception {
		Path lib = Files.createDirectories(ts.workspace.resolve("settings/lib"));
		Files.writeString(lib.resolve("Util.cfc"), "component {}");
		Project project = load("settingsRead", "<settings><serverName>local</serverName><dictionaryVersion>ColdFusion2021</dictionaryVersion>"
				+ "<mappings><mapping name=\"Lib\" path=\"" + lib + "\"/></mappings>"
				+ "<variableMappings><variableMapping name=\"application.Util\" mappedName=\"Lib.Util\"/></variableMappings></settings>");
		assertSettings(project, lib);

		Path written = Files.createDirectories(ts.workspace.resolve("settings/settingsWritten")).resolve("settings.xml");
		// Writes the first project's properties into a new folder. That folder is then loaded with
		// null settings, so the second assertSettings reads only what the editor wrote.
		new ResourcePropertyEditor(written.toUri().toString()).create(project.getProjectProperties());
		assertSettings(load("settingsWritten", null), lib);
	}

	@Test
	void missingSettingsReadAsEmpty() throws Exception {
		// Without settings.xml, a mapping lookup gives null rather than throwing.
		assertEquals(null, load("settingsMissing", null).getProjectProperties().getCFCMapping("lib"));
	}
}
