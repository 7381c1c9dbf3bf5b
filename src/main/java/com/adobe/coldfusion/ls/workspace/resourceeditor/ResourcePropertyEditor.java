/*
 * Holds one project's settings file as a File and a set of maps and strings that read() fills from
 * it. The getters hand those maps out directly. create() builds a new XML document from a
 * CFProjectProperties rather than from these fields, so reading and writing share only the file.
 * Entries read from the file are added to the maps, and a later element with the same key replaces
 * an earlier one.
 */
package com.adobe.coldfusion.ls.workspace.resourceeditor;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.CFCMappingInfo;
import com.adobe.coldfusion.ls.workspace.CFProjectProperties;
import com.adobe.coldfusion.ls.workspace.ProjectDescription;
import com.adobe.ide.coldfusion.common.VariableMappingInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads and writes a project's settings.xml: server name, dictionary version, CFC mappings,
 * variable mappings and source folders (the format is described in the README). A missing or
 * empty file, and any element left out, read as empty settings.
 */
public class ResourcePropertyEditor {

	/**
	 * Resolved once in the constructor; resourceExists, read and create all act on this same path.
	 */
	private File file;

	/**
	 * Source folder name to its absolute path.
	 */
	public HashMap<String, String> srcDirMapping = new HashMap<>();

	/**
	 * Source folder name to true, for the folders whose CFCs are named from the folder.
	 */
	public HashMap<String, Boolean> resolveCFCMapping = new HashMap<>();

	/**
	 * Keyed by the lower-cased name so lookups ignore case, while the value keeps the spelling
	 * from the file; "Util" and "util" end up as one entry, the later one.
	 */
	private HashMap<String, VariableMappingInfo> variableMappings = new HashMap<>();

	/**
	 * Lower-cased keys as for variableMappings, so of two mappings differing only in case the last
	 * in the file wins.
	 */
	private HashMap<String, CFCMappingInfo> cfcMappings = new HashMap<>();

	/**
	 * Stays null until read() finds a non-blank dictionaryVersion element.
	 */
	private String dictionaryVersion = null;

	private String serverName = null;

	/**
	 * Needs a URI the default file system can open, such as a file: URI; a malformed string fails
	 * here with URISyntaxException.
	 */
	public ResourcePropertyEditor(String uri) throws URISyntaxException {
		file = Paths.get(new URI(uri)).toFile();
	}

	public boolean resourceExists() {
		return file.exists();
	}

	public void read() throws ParserConfigurationException, SAXException, IOException, URISyntaxException {
		// Returning early leaves every map and string as it was, so an empty file reads the same
		// as no file.
		if (!file.exists() || file.length() == 0) {
			return;
		}
		Element root = ProjectDescription.load(file.toURI().toString());
		serverName = getText(root, "serverName");
		dictionaryVersion = getText(root, "dictionaryVersion");
		// getElementsByTagName searches all descendants in document order, so a mapping element
		// counts wherever it sits under the root, not only inside mappings.
		NodeList list = root.getElementsByTagName("mapping");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			// DOM getAttribute returns "" for a missing attribute, so a mapping with no name is
			// stored under the key "".
			String name = e.getAttribute("name");
			cfcMappings.put(name.toLowerCase(), new CFCMappingInfo(name, e.getAttribute("path")));
		}
		list = root.getElementsByTagName("variableMapping");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			String name = e.getAttribute("name");
			variableMappings.put(name.toLowerCase(), new VariableMappingInfo(name, e.getAttribute("mappedName")));
		}
		list = root.getElementsByTagName("folder");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			String name = e.getAttribute("name");
			// Folder names keep their case, unlike the mapping keys above; a repeated name keeps
			// the last path.
			srcDirMapping.put(name, e.getAttribute("path"));
			// Only a set flag is kept: CFProjectProperties counts a missing key as false.
			if (Boolean.parseBoolean(e.getAttribute("resolveCFC"))) {
				resolveCFCMapping.put(name, Boolean.TRUE);
			}
		}
	}

	/**
	 * The trimmed text of the first element of that name, or null when it is absent or empty.
	 */
	private static String getText(Element root, String tagName) {
		Node node = root.getElementsByTagName(tagName).item(0);
		// A whitespace-only element counts as absent, and " cf2021 " comes back as "cf2021".
		if (node == null || node.getTextContent().trim().isEmpty()) {
			return null;
		}
		return node.getTextContent().trim();
	}

	/**
	 * Writes the settings file from the properties; parts that are null are written empty.
	 */
	public void create(CFProjectProperties properties) {
		try {
			// A brand-new document each time: nothing from the existing file survives, only what
			// the properties hold.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = addElement(doc, doc, "settings");
			// The element is written even when the value is null; getText reads an empty element
			// back as null, so null round-trips.
			addElement(doc, root, "serverName").setTextContent(properties.srvName);
			addElement(doc, root, "dictionaryVersion").setTextContent(properties.getDictionaryVersion());
			Element parent = addElement(doc, root, "mappings");
			if (properties.getCFCMappings() != null) {
				for (CFCMappingInfo info : properties.getCFCMappings().values()) {
					Element e = addElement(doc, parent, "mapping");
					e.setAttribute("name", info.getMappingName());
					e.setAttribute("path", info.getPath());
				}
			}
			parent = addElement(doc, root, "variableMappings");
			if (properties.getVariableMappings() != null) {
				for (VariableMappingInfo info : properties.getVariableMappings().values()) {
					Element e = addElement(doc, parent, "variableMapping");
					e.setAttribute("name", info.getName());
					e.setAttribute("mappedName", info.getMappedName());
				}
			}
			parent = addElement(doc, root, "sourceFolders");
			if (properties.srcDirMapping != null) {
				for (Map.Entry<String, String> entry : properties.srcDirMapping.entrySet()) {
					Element e = addElement(doc, parent, "folder");
					e.setAttribute("name", entry.getKey());
					e.setAttribute("path", entry.getValue());
					// Every folder gets "true" or "false" here, while read() keeps only the true
					// ones.
					e.setAttribute("resolveCFC", String.valueOf(properties.getResolveCFC(entry.getKey())));
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Files.newOutputStream with no options creates the file or truncates it.
			// Try-with-resources closes the stream even when transform throws, though a failed
			// transform can leave a partial file.
			try (OutputStream out = Files.newOutputStream(file.toPath())) {
				transformer.transform(new DOMSource(doc), new StreamResult(out));
			}
		} catch (ParserConfigurationException | TransformerException | IOException e) {
			// Errors are logged and not thrown, so callers of create cannot tell whether the file
			// was written.
			CFLanguageServerGateway.logException(e);
		}
	}

	/**
	 * The document is the factory for every element; parent may be the document itself, which is
	 * how the root settings element is attached.
	 */
	private static Element addElement(Document doc, Node parent, String tagName) {
		Element e = doc.createElement(tagName);
		parent.appendChild(e);
		return e;
	}

	/**
	 * The live map: changes made by the caller are seen by later getVariableMappings calls on this
	 * instance.
	 */
	public HashMap<String, VariableMappingInfo> getVariableMappings() {
		return variableMappings;
	}

	public HashMap<String, CFCMappingInfo> getCFCMappings() {
		return cfcMappings;
	}

	public String getDictionaryVersion() {
		return dictionaryVersion;
	}

	public String getServerName() {
		return serverName;
	}
}
