package com.adobe.ide.coldfusion.server.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies the jars that the remote server commands load into the temporary folder, where
 * RunRemoteServerCommand looks for them.
 */
public class CopyFile
{
	/**
	 * @param jarName the jar, a resource at the root of the class path
	 * @return false when the program holds no such jar
	 */
	public static boolean copyServerConfigFile(String jarName) throws IOException
	{
		// The class loader resolves the name from the class path root, so it takes no leading
		// slash.
		try (InputStream in = CopyFile.class.getClassLoader().getResourceAsStream(jarName))
		{
			if (in == null)
			{
				return false;
			}
			// REPLACE_EXISTING overwrites a copy left by an earlier run. The file keeps the jar's
			// own name.
			Files.copy(in, new File(System.getProperty("java.io.tmpdir"), jarName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
	}
}
