/*
 * Turns file-system command bytes into BROWSEDIR or FILEIO RDS requests and returns the server's
 * raw byte reply. ExecuteRDSCommand picks a private builder for each command, and each builder
 * fills a Vector of positional arguments and hands it, with the command string, to
 * executeRDSCommandForByteArray. Most FILEIO requests share one layout: the path from NAME, an
 * action word, an empty string, then an action-specific fourth value. Unknown command bytes throw
 * RDSException.
 */
package com.adobe.rds.cf.services;

import com.adobe.rds.core.RDSException;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.services.AbstractRDSService;

import java.util.Map;
import java.util.Vector;

public class FileIOService extends AbstractRDSService {

	private static final String RDS_COMMAND_STRING_BROWSEDIR = "BROWSEDIR"; //$NON-NLS-1$
	private static final String RDS_COMMAND_STRING_FILEIO = "FILEIO"; //$NON-NLS-1$
	
	public static final byte COMMAND_BROWSE_DIR = 0; 
	public static final byte COMMAND_FILE_READ = 1;
	public static final byte COMMAND_FILE_WRITE = 2;
	public static final byte COMMAND_RENAME_FILE = 3;
	/**
	 * Because this equals COMMAND_RENAME_FILE, the switch sends directory renames through
	 * FileRename unchanged.
	 */
	public static final byte COMMAND_RENAME_DIRECTORY = 3; // Same RDS command is used to rename file or directory
	public static final byte COMMAND_REMOVE_FILE = 4;
	/**
	 * Unlike the rename pair, this has its own value, 5, so the switch can tell file removal from
	 * directory removal.
	 */
	public static final byte COMMAND_REMOVE_DIRECTORY = 5; //Same RDS command is used to delete file or directory
	public static final byte COMMAND_EXISTENCE = 6;
	public static final byte COMMAND_CREATE_DIR = 7;
	public static final byte COMMAND_GET_CF_ROOT_DIRECTORY = 8;

	public static final String PARAM_NAME = "NAME"; //$NON-NLS-1$
	public static final String PARAM_NEW_NAME = "NEW_NAME"; //$NON-NLS-1$
	public static final String PARAM_FILE_CONTENTS = "FILE_CONTENTS"; //$NON-NLS-1$
	public static final String PARAM_MASK = "MASK"; //$NON-NLS-1$
	
	@Override
	public byte[] ExecuteRDSCommand(RDSServer server, byte command, Map parameters)
	{
		switch(command)
		{
			case COMMAND_BROWSE_DIR: return BrowseDir(server, parameters);
			case COMMAND_FILE_READ: return FileRead(server, parameters);
			case COMMAND_FILE_WRITE: return FileWrite(server, parameters);
			case COMMAND_RENAME_FILE: return FileRename(server, parameters);
			case COMMAND_REMOVE_FILE:
			// Both removal bytes share one handler; the flag is true only for 4, which sends F,
			// while 5 sends D.
			case COMMAND_REMOVE_DIRECTORY: return FileRemove(server, parameters, (command == COMMAND_REMOVE_FILE));
			case COMMAND_EXISTENCE: return Existence(server, parameters);
			case COMMAND_CREATE_DIR: return CreateDir(server, parameters);
			case COMMAND_GET_CF_ROOT_DIRECTORY: return GetRootDir(server);
			default: throw new RDSException(Messages.getString("FileIOService.InvalidCommand", Byte.toString(command))); //$NON-NLS-1$
		}		
	}

	/**
	 * Browsing accepts a null map, and without a name it sends one empty string. A mask is
	 * appended only for a non-empty name: NAME /web with MASK *.cfm sends [/web, *.cfm], while an
	 * empty NAME sends only the empty string.
	 */
	private byte[] BrowseDir(RDSServer server, Map params)
	{
		Vector orderedParameters = new Vector(1);
		Object name = null;
		if(params != null)
			name = params.get(PARAM_NAME);
		if(name != null)
		{
			// The cast throws ClassCastException if NAME holds a non-String value.
			orderedParameters.add((String) name);
			if(!"".equals(name) && params.get(PARAM_MASK) != null)
				orderedParameters.add(params.get(PARAM_MASK));
		}
		else
			orderedParameters.add(""); //$NON-NLS-1$
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_BROWSEDIR, server, orderedParameters);
	}

	/**
	 * Unlike BrowseDir, this method reads the map directly, so a null map throws
	 * NullPointerException here and in the builders below that take one.
	 */
	private byte[] FileRead(RDSServer server, Map params)
	{
		Vector orderedParameters = new Vector(5);
		orderedParameters.add(params.get(PARAM_NAME));
		orderedParameters.add("READ"); //$NON-NLS-1$
		// The empty third slot keeps the shared FILEIO layout; reads send no fourth value.
		orderedParameters.add("");
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_FILEIO, server, orderedParameters);
	}

	private byte[] FileWrite(RDSServer server, Map params)
	{
		Vector orderedParameters = new Vector(4);
		orderedParameters.add(params.get(PARAM_NAME));
		orderedParameters.add("WRITE"); //$NON-NLS-1$
		orderedParameters.add(""); //$NON-NLS-1$
		
		orderedParameters.add(params.get(PARAM_FILE_CONTENTS));
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_FILEIO, server, orderedParameters);
	}

	private byte[] FileRename(RDSServer server, Map params)
	{
		Vector orderedParameters = new Vector(4);
		orderedParameters.add(params.get(PARAM_NAME));
		orderedParameters.add("RENAME"); //$NON-NLS-1$
		orderedParameters.add("");
		
		orderedParameters.add(params.get(PARAM_NEW_NAME));
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_FILEIO, server, orderedParameters);
	}

	private byte[] FileRemove(RDSServer server, Map params, boolean isFile)
	{
		Vector orderedParameters = new Vector(4);
		orderedParameters.add(params.get(PARAM_NAME));
		orderedParameters.add("REMOVE");
		orderedParameters.add("");
		
		if(isFile)
			orderedParameters.add("F");
		else
			orderedParameters.add("D");			
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_FILEIO, server, orderedParameters);
	}

	private byte[] Existence(RDSServer server, Map params)
	{
		Vector orderedParameters = new Vector(4);
		orderedParameters.add(params.get(PARAM_NAME));
		orderedParameters.add("EXISTENCE"); 
		orderedParameters.add("");
		// The fourth slot gets an empty string, keeping four arguments even though existence
		// checks need no extra value.
		orderedParameters.add("");		
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_FILEIO, server, orderedParameters);
	}

	private byte[] CreateDir(RDSServer server, Map params)
	{
		Vector orderedParameters = new Vector(4);
		orderedParameters.add(params.get(PARAM_NAME));
		orderedParameters.add("CREATE"); 
		orderedParameters.add("");
		orderedParameters.add("");		
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_FILEIO, server, orderedParameters);

	}

	/**
	 * Needs no map: it sends an empty name and the CF_DIRECTORY action, two arguments only, with
	 * no placeholder slot.
	 */
	private byte[] GetRootDir(RDSServer server)
	{
		Vector orderedParameters = new Vector(2);
		orderedParameters.add("");
		orderedParameters.add("CF_DIRECTORY");
		
		return executeRDSCommandForByteArray(RDS_COMMAND_STRING_FILEIO, server, orderedParameters);
	}
}
