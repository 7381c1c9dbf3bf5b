package com.adobe.ide.coldfusion.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class PlatformUtil
{
	/**
	 * This function checks if the underlying platform is Windows based
	 * 
	 * @return true if a Windows based OS else false
	 */
	public static boolean isWindowsOS()
	{
		// The platform is detected from the path separator rather than os.name, so any platform
		// that uses a backslash separator counts as Windows.
		if (File.separator.equals("\\")) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}

	/**
	 * This function checks if the underlying platform is Mac OSX
	 * 
	 * @return true if OS is Mac OSX
	 */
	public static boolean isMacOSX()
	{
		String osName = System.getProperty("os.name");//$NON-NLS-1$
		if (osName == null)
		{
			return false;
		}
		// This is an exact, case-sensitive match, so other spellings of the OS name return false.
		if (osName.equals("Mac OS X"))//$NON-NLS-1$
		{
			return true;
		}
		return false;
	}
	
	/**
	 * This function checks if the given file is in the root directory
	 *
	 * @param filePath
	 * @param docRoot
	 * @return boolean true if filePath is in docRoot directory else false
	 * @throws IllegalArgumentException
	 */
	public static boolean isFileInDirectory(String filePath, String docRoot)
	throws IllegalArgumentException
	{
		//Sanity test
		if(filePath == null || docRoot == null)
		{
			// Null for either argument is rejected instead of being treated as not contained.
			throw new IllegalArgumentException();
		}
		
		//Normalize the separators
		filePath = filePath.replace('\\', '/');
		// Backslashes become forward slashes so mixed-separator paths compare equal. For example,
		// "C:\a\b.cfm" becomes "C:/a/b.cfm".
		docRoot = docRoot.replace('\\', '/');
		
		//convert to lowercase on Windows
		if(PlatformUtil.isWindowsOS())
		{
			// Comparison ignores case on Windows only, because file names there are
			// case-insensitive.
			filePath = filePath.toLowerCase();
			docRoot = docRoot.toLowerCase();
		}
		
		return isPathInFolder(filePath, docRoot);
	}

	/**
	 * A prefix test that must end at a path separator, so "/docs2/x" does not count as inside
	 * "/docs": sibling directories that share the prefix are not matched. Both paths are compared
	 * as given, with forward slashes.
	 */
	public static boolean isPathInFolder(String path, String folder)
	{
		return path.startsWith(folder) && (path.length() == folder.length()
			|| folder.endsWith("/") || path.charAt(folder.length()) == '/'); //$NON-NLS-1$
	}

	/**
	 * This function checks if the file is a compiled file
	 *
	 * @param file
	 * @return boolean
	 */
	public static boolean isCompliedCFFile(File file)
	{
	    String path = file.getAbsolutePath();
		// The ".cfc" and ".cfml" checks have no dot, so any path ending in those letters passes
		// this check.
		if(!(path.endsWith(".cfm") || path.endsWith("cfc") || path.endsWith("cfml"))) //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		
		FileInputStream fip = null;
		try
		{
			fip = new FileInputStream(file);
			// read() returns -1 at end of file, and its hex form "ffffffff" matches no pattern.
			// Files shorter than four bytes therefore return false.
			String firstPart = Integer.toHexString(fip.read());
			String secondPart = Integer.toHexString(fip.read());
			String thirdPart = Integer.toHexString(fip.read());
			String forthPart = Integer.toHexString(fip.read());

			// Each byte position accepts one of two values, so all 16 combinations of the listed
			// bytes match, not just two fixed signatures.
			if ((firstPart.equals("ca") || firstPart.equals("ef")) //$NON-NLS-1$ //$NON-NLS-2$
				&& (secondPart.equals("fe") || secondPart.equals("bf")) //$NON-NLS-1$ //$NON-NLS-2$
				&& (thirdPart.equals("ba") || thirdPart.equals("bd")) //$NON-NLS-1$ //$NON-NLS-2$
				&& (forthPart.equals("be") || forthPart.equals("ef"))) //$NON-NLS-1$ //$NON-NLS-2$
				return true;
		}
		catch (FileNotFoundException e)
		{
			return false;
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			if (fip != null)
			{
				try
				{
					fip.close();
				}
				catch (IOException e)
				{
					// Ignore
				}
			}
		}
		
		return false;
	}
	
	/**
	 * This function filters the list of file by filtering binary file
	 *
	 * @param files
	 * @return the non-binary files, or null if there are none
	 */
	public static File[] filterBinaryFile(File[] files)
	{
		if(files == null)
		{
			return null;
		}
		
		ArrayList<File> tmpFile = new ArrayList<File>();
		
		// Extensions are matched ignoring case. Any file whose extension is in this list is
		// dropped from the result.
		String[] extensions = {"0", "00", "1", "264", "aab", "ab1", "acu", "akm", "aks", "ami", "aot", 
				"axf", "base64", "bc", "bc!", "bdf", "bgf", "bi", "bi?", "bif", "bim", "bin", "blg", "bny", 
				"bpp", "bpk", "bpl", "bqy", "bufr", "bxa", "bxy", "cbin", "com", "ctx", "daa", "dcp", 
				"dcpil", "dcu", "dcuil", "dde", "dmg", "dmt", "dpl", "dp~", "dsm", "ems", "ess", "exe", 
				"exp", "fcm", "flx", "gbf", "gpl", "grb", "grib", "gtf", "hdr", "hp-", "log", "log2", 
				"lsb", "lw", "lzd", "m", "mat", "mb", "mdf", "mdx", "mm", "mnl", "msi", "mo", "neta", "nif", 
				"nnd", "nvram", "oca", "oct", "odb", "p", "p10", "pbi", "pbo", "pbt", "pd3", "pib", "pl", 
				"pld", "ppo", "qq", "rbf", "rct", "res", "rock", "sbn", "schdoc", "sea", "shk", "suo", "tct", 
				"tpa", "tpd", "uhs", "upg", "val", "vdb", "vmem", "vmsn", "vmss", "wps", "x3db", "xpp", "zbf", "zip",
				"jar",
				// image files
				"jpg", "jpeg", "jfif", "jfl", "gif", "bmp", "dib", "rle", "tif", "png", "wmf", 
				"pcx",
				// media files
				"3gp", "avi", "dat", "divx", "dvx", "flv", "mjpg", "mod", "mov", "movie", 
				"mp4", "mpeg", "mpeg4", "mpg", "rm", "rmd", "rts", "swf", "wm", "wmv"};
		
		for (int i = 0; i < files.length; i++)
		{
			// The last dot is searched in the full path, so a dot in a directory name with an
			// extensionless file yields a bogus "extension" that contains slashes.
			int extIndex = files[i].getAbsolutePath().lastIndexOf("."); //$NON-NLS-1$
			
			//skip files whose name starts with ~ and files without extension
			if (files[i].getName().startsWith("~") || extIndex == -1)
			{
				continue;
			}		
			
			String ext = files[i].getAbsolutePath().substring(extIndex + 1);
			
			boolean found=false;
			for (int j = 0; j < extensions.length; j++)
			{
				if(ext.equalsIgnoreCase(extensions[j]))
				{
					found = true;
					break;
				}				
			}
			if(found == false)
			{
				tmpFile.add(files[i]);
			}
		}
		
		if(tmpFile.size() == 0)
		{
			// An empty result returns null rather than an empty array, so callers must null-check
			// in both cases.
			return null;
		}
		
		File[] filteredFiles = new File[tmpFile.size()];
		return tmpFile.toArray(filteredFiles);
	}
	
	public static boolean isWindows() 
	{
		return isWindowsOS();
	}
}
