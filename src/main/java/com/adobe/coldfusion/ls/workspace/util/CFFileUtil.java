/*
 * Converts between file URIs and file-system paths, tests whether one path lies inside another,
 * and writes files and resource property files. The URI helpers normalise strings by passing them
 * through java.io.File and back, so two inputs that spell a path differently end up in the same
 * "file:/" form before they are compared. File creation runs on CompletableFuture's common pool,
 * so callers return before anything is written and see no errors.
 */
package com.adobe.coldfusion.ls.workspace.util;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.CFProjectProperties;
import com.adobe.coldfusion.ls.workspace.Resource;
import com.adobe.coldfusion.ls.workspace.resourceeditor.ResourcePropertyEditor;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;

public class CFFileUtil {

	public static String URI_SEPARATOR = "/";

	// create the resource properties file if it does not exist yet.
	public static void newResourceFile(String path) {

		// The caller returns at once, and any failure stays inside the future.
		CompletableFuture.runAsync(() -> {

			ResourcePropertyEditor propertyEditor = null;

			try {
				propertyEditor = new ResourcePropertyEditor(path);
			} catch (URISyntaxException e) {
				// An unparseable path creates nothing and reports nothing.
				return;
			}

			// Properties that already exist are kept rather than overwritten.
			if (!propertyEditor.resourceExists()) {

				propertyEditor.create(new CFProjectProperties(path, null, null));
			}
		});
	}

	/**
	 * Although IOException and URISyntaxException are declared, the async task catches and logs
	 * both, so neither reaches the caller.
	 */
	public static void newFile(String path, String content) throws URISyntaxException, IOException {
		CompletableFuture.runAsync(() -> {
			try {
				createFile(path, content);
			} catch (URISyntaxException e1) {
				CFLanguageServerGateway.logException(e1);
			} catch (IOException e1) {
				CFLanguageServerGateway.logException(e1);
			}
		});

	}

	private static void createFile(String path, String content) throws URISyntaxException, IOException {

		Path pathResultDirectory = Paths.get(new URI(path));
		// Missing parent folders are created first so the write can succeed.
		pathResultDirectory.toFile().getParentFile().mkdirs();
		Files.write(pathResultDirectory, content.getBytes("UTF-8"));

	}

	public static String decodeURI(String uri) {
		try {
			String val = uri;
			if (uri.startsWith("file:/")) {
				val = new File(new URI(uri)).toURI().toString();
			} else {
				val = new File(uri).toURI().toString();
			}
			return val;
		} catch (URISyntaxException e) {
		}
		// Reached only when the URI cannot be parsed; the input is returned as given.
		return uri;
	}

	// Returns the normalized URI, or the input unchanged if it is not a valid URI.
	public static String getPathOrURI(String path) {
		try {
			return new File(new URI(path)).toURI().toString();
		} catch (URISyntaxException e) {
		}

		return path;
	}

	/**
	 * Converter from LSP URIs to Standards URIs
	 */
	public static URI toURI(String uriString) {
		// A null or empty string yields null, not an exception.
		if (uriString == null || uriString.isEmpty()) {
			return null;
		}

		try {
			URI uri = new URI(uriString);

			// normalize file URIs on Windows platforms
			if ("win32".equals(Platform.getOS()) && URIUtil.isFileURI(uri)) {
				// On Windows the file URI is rewritten by a round trip through a File, so
				// spellings such as "c%3A" and "c:" compare equal.
				uri = URIUtil.toFile(uri).toURI();
			}
			return uri;
		} catch (URISyntaxException e) {
			// After logging, null is returned, the same result as for empty input.
			CFLanguageServerGateway.logException("Failed to resolve " + uriString, e);
		}
		return null;
	}

	/**
	 * Get the canonical path from a URI or a file path.
	 */
	public static String getCanonicalPath(String uriOrPath) {
		if (uriOrPath == null) {
			return null;
		}
		// Up to four attempts in turn: parse as a URI, retry with backslashes turned into slashes,
		// canonicalise as a plain path, and finally take the absolute path.
		try {
			// file:\// (windows)
			// file:/ (linux)
			if (uriOrPath.startsWith("file:")) {
				return new File(new URI(uriOrPath)).getCanonicalPath();
			}
		} catch (URISyntaxException | IOException e) {
			try {
				return new File(new URI(uriOrPath.replace("\\", "/"))).getCanonicalPath();
			} catch (URISyntaxException | IOException e1) {
				// The failure is printed, and control falls through to the plain-path attempts
				// below.
				e1.printStackTrace();
			}
		}

		try {
			// D:\\projects\\loadproject\\.project (non uri)
			return new File(uriOrPath).getCanonicalPath();
		} catch (IOException e) {
		}

		// This is the last resort when canonicalisation fails with I/O; the path is made absolute
		// without resolving "." or links.
		return new File(uriOrPath).getAbsolutePath();

	}

	/**
	 * Check if childUri is nested in parentUri
	 */
	public static boolean isChildUri(URI childUri, URI parentUri) {
		Path path1 = Paths.get(childUri);
		Path path2 = Paths.get(parentUri);

		// startsWith compares whole name elements, so "/a/bc" is not inside "/a/b", while equal
		// paths count as nested.
		return path1.startsWith(path2);
	}

	public static boolean isChildUri(String childUri, String parentUri) {
		try {
			Path path1 = Paths.get(new URI(decodeURI(childUri)));
			Path path2 = Paths.get(new URI(decodeURI(parentUri)));

			return path1.startsWith(path2);
		} catch (URISyntaxException e) {
			// Input that cannot be parsed is treated as not nested.
			return false;
		}
	}

	public static boolean isChild(String childUri, String parentUri) {
		// Plain paths, not URIs; relative ones are resolved against the working directory before
		// comparing.
		Path childPath = Paths.get(childUri).toAbsolutePath();
		Path parentPath = Paths.get(parentUri).toAbsolutePath();

		return childPath.startsWith(parentPath);
	}

	public static void main(String[] args) {

		// Prints a sample file checked against itself, then against its folder given in a
		// different URI spelling.
		System.out.println(isChild(new Resource(decodeURI("file:///c%3A/ColdFusion2018/cfusion/wwwroot/Meaning2/kou.cfm")).getAbsolutePath(),new Resource(decodeURI("file:///c%3A/ColdFusion2018/cfusion/wwwroot/Meaning2/kou.cfm")).getAbsolutePath()));

	
		System.out.println(isChildUri("file:///c%3A/ColdFusion2018/cfusion/wwwroot/Meaning2/kou.cfm","file:/c%3A/ColdFusion2018/cfusion/wwwroot/Meaning2"));

		
	}
}
