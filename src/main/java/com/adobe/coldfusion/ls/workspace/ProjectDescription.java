/*
 * Reads a project's XML description file into its name, referenced project names, nature IDs and
 * linked-resource name-to-location pairs. Successful reads are cached in a static map keyed by the
 * upper-cased project name. Project takes a description from this cache or a fresh read when it is
 * built, replaces it on reload, and evicts it on release.
 */
package com.adobe.coldfusion.ls.workspace;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ProjectDescription {

	File file;

	List<String> referencedProjects;

	String name;

	List<String> projectNature;

	Map<String, String> linkedResources;

	/**
	 * Shared by all projects and threads; read() adds entries and remove() drops them.
	 */
	static Map<String, ProjectDescription> desc = new ConcurrentHashMap<>();

	public ProjectDescription(String uri) {
		referencedProjects = new ArrayList<>(1);
		projectNature = new ArrayList<>(1);
		linkedResources = new HashMap<>();
		try {
			// On a malformed URI the error is logged and file stays null, which getRootURI reports
			// as null.
			file = Paths.get(new URI(uri)).toFile();
		} catch (URISyntaxException e) {
			CFLanguageServerGateway.logException(e);
		}
	}

	public static void remove(Project project) {
		if(project == null) {
			return;
		}
		desc.remove(project.getName());
	}

	/**
	 * Fetch Project description from the Cache
	 * @param project
	 */
	public static void getProjectDescription(Project project) {
		// On a cache miss a new description is read; even when the file is missing or reading
		// fails, that instance is still handed to the project.
		ProjectDescription projectDescription = desc.get(project.getName());
		if (projectDescription == null) {
			projectDescription = new ProjectDescription(project.getProjectPropertyFileURI());
			try {
				projectDescription.read();
			} catch (Exception e) {
				CFLanguageServerGateway.logException("Project Description read error", e);
			}
		}
		project.setProjectDescription(projectDescription);
	}

	public boolean read()
			throws URISyntaxException, ParserConfigurationException, SAXException, IOException {
		// A missing file returns false before anything is parsed or cached.
		if (!file.exists()) {
			return false;
		}
		Element root = load(file.toURI().toString());
		// getElementsByTagName searches all descendants, so this is the first name element in
		// document order.
		name = root.getElementsByTagName("name").item(0).getTextContent();
		/*projects*/
		NodeList list = root.getElementsByTagName("projects");
		Node node;
		// getElementsByTagName returns an empty list rather than null when nothing matches, so
		// without a projects element the loop below runs zero times; the natures and links
		// sections work the same way.
		if (list != null && (node = list.item(0)) != null) {
			list = node.getChildNodes();
		}

		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeName().equals("project")) {
				// Each project child contributes the text of its first child node.
				referencedProjects.add(list.item(i).getFirstChild().getTextContent());
			}
		}

		/*natures*/
		list = root.getElementsByTagName("natures");

		if (list != null && (node = list.item(0)) != null) {
			list = node.getChildNodes();
		}

		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeName().equals("nature")) {
				projectNature.add(list.item(i).getFirstChild().getNodeValue());
			}
		}

		/*linked resources*/

		list = root.getElementsByTagName("linkedResources");
		if (list != null && (node = list.item(0)) != null) {
			list = node.getChildNodes();
		}

		// A link is stored only when it has both name and location children, and a repeated name
		// keeps the last location; name lib with location C:/lib maps lib to C:/lib.
		for (int i = 0; i < list.getLength(); i++) {
			//get linked link for project
			if (list.item(i).getNodeName().equals("link")) {
				NodeList nodelist = list.item(i).getChildNodes();
				String name = null;
				String location = null;
				for (int j = 0; j < nodelist.getLength(); j++) {
					if (nodelist.item(j).getNodeName().equals("name")) {
						name = nodelist.item(j).getTextContent();
					} else if (nodelist.item(j).getNodeName().equals("location")) {
						location = nodelist.item(j).getTextContent();
					}
				}
				if (name != null && location != null) {
					linkedResources.put(name, location);
				}
			}
		}
		// Caching happens only after a full parse, under the upper-cased name, so Demo and DEMO
		// share one entry.
		desc.put(this.name.toUpperCase(), this);
		return true;
	}

	public static Element load(String uri)
			throws ParserConfigurationException, IOException, SAXException, URISyntaxException, SAXException {
		File file = new File(new URI(uri).getPath());
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// disable external entity resolution
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		org.w3c.dom.Document doc = db.parse(file);
		// normalize() merges adjacent text nodes so each element's first child holds its whole
		// text, which the project and nature loops read.
		doc.getDocumentElement().normalize();
		return doc.getDocumentElement();
	}

	public static void main(String[] args)
			throws ParserConfigurationException, IOException, SAXException, URISyntaxException {
		String s = "file:///c%3A/Users/Administrator/Perforce/sample_workspace/depot/ColdFusion/cf_main/cfusion/wwwroot/cfproj/.project";
		new ProjectDescription(s).read();
	}

	public List<String> getProjectNature() {
		return projectNature;
	}

	public String getRootURI(){
		// The parent folder of the description file, that is the project root.
		return file == null ? null : file.getParentFile().toURI().toString();
	}

	public String getName() {
		return name;
	}

}
