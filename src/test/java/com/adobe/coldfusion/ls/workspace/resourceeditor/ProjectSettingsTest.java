package com.adobe.coldfusion.ls.workspace.resourceeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.CFProjectProperties;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.editor.cfml.model.CFCResolver;
import com.adobe.editor.cfml.util.EditorUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A project folder's settings.xml, read when the project loads, reaches the project's callers.
 */
class ProjectSettingsTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void storage() {
		CFLanguageServerGateway.setGlobalStoragePathUri(dir.resolve("storage").toString());
	}

	private static Path projectFolder(String name, String settings) throws Exception {
		Path p = Files.createDirectories(dir.resolve(name));
		Files.writeString(p.resolve(".project"), "<projectDescription><name>" + name
				+ "</name><natures><nature>com.adobe.ide.coldfusion.projectNature</nature></natures></projectDescription>");
		if (settings != null) {
			Files.writeString(p.resolve("settings.xml"), settings);
		}
		return p;
	}

	private static void assertSettings(Project project, Path lib) {
		CFProjectProperties props = project.getProjectProperties();
		assertEquals("local", props.srvName);
		assertEquals("ColdFusion2021", props.getDictionaryVersion());
		assertEquals(lib.resolve("util.cfc").toFile().toURI().toString(), CFCResolver.resolveCFCFromProjectCFCMapping("Lib.util", project, 0));
		assertEquals("Lib.Util", EditorUtil.getProjectVariableMapping("APPLICATION.UTIL", project));
	}

	@Test
	void settingsReachTheProjectAndWriteBackTheSame() throws Exception {
		Path lib = Files.createDirectories(dir.resolve("lib"));
		Files.writeString(lib.resolve("util.cfc"), "component {}");
		Path p = projectFolder("P1", "<settings><serverName>local</serverName><dictionaryVersion>ColdFusion2021</dictionaryVersion>"
				+ "<mappings><mapping name=\"Lib\" path=\"" + lib + "\"/></mappings>"
				+ "<variableMappings><variableMapping name=\"application.Util\" mappedName=\"Lib.Util\"/></variableMappings></settings>");
		Project project = new Project(p.toUri().toString());
		assertSettings(project, lib);

		Path copy = projectFolder("P2", null);
		new ResourcePropertyEditor(copy.resolve("settings.xml").toUri().toString()).create(project.getProjectProperties());
		assertSettings(new Project(copy.toUri().toString()), lib);
	}

	@Test
	void missingSettingsReadAsEmpty() throws Exception {
		Project project = new Project(projectFolder("P3", null).toUri().toString());
		assertEquals(null, project.getProjectProperties().getCFCMapping("lib"));
	}
}
