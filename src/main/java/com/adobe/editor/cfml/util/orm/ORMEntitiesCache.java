/*
 * Caches, per Application.cfc, the list of CFC entities found under that file's directory and its
 * subdirectories, keyed by canonical path. getEntities builds a list on first request by a
 * recursive directory scan. addEntity queues work on a thread pool, and that work later calls
 * addEntityHelper to append one CFC. The currentlyProcessingAppCFCMap marker is set by addEntity
 * and cleared in addEntityHelper's finally block, so only one add per app path is pending at a
 * time. The mutating methods lock on this cache, so cache updates and list changes are serialized.
 */
package com.adobe.editor.cfml.util.orm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ORMEntitiesCache extends HashMap<String, ArrayList<ORMEntityInfo>> {
	private final ORMEntitiesCacheThreadPool ormEntitiesCacheThreadPool = new ORMEntitiesCacheThreadPool(this);
	/**
	 * Holds app paths exactly as the caller passed them, not canonicalized, for which an add task
	 * is queued but not yet finished.
	 */
	private Map<String, String> currentlyProcessingAppCFCMap = new HashMap<String, String>();

	/**
	 * Returns the live cached list, so callers that change it change the cache. Two spellings of
	 * the same file, such as "a/../app/Application.cfc" and "app/Application.cfc", share one
	 * entry. It returns null only when an exception occurs, for example when the canonical path
	 * cannot be resolved.
	 */
	public synchronized ArrayList<ORMEntityInfo> getEntities(String appCFCPath) {
		try {
			String canonicalPath = null;
			File cfcFile = new File(appCFCPath);
			canonicalPath = cfcFile.getCanonicalPath();

			ArrayList<ORMEntityInfo> entities = get(canonicalPath);
			if (entities == null) {
				entities = buildEntityList(appCFCPath);
				put(canonicalPath, entities);
			}

			return entities;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Scans the parent directory of the given file, so every CFC beside it or below it becomes a
	 * candidate entity.
	 */
	private ArrayList<ORMEntityInfo> buildEntityList(String appCFCPath) {
		ArrayList<ORMEntityInfo> result = new ArrayList<ORMEntityInfo>();
		try {
			File cfcFile = new File(appCFCPath);
			File cfcDir = cfcFile.getParentFile();

			processFolderForBuildingEntityList(cfcDir, result);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Adds an entry for every file whose path ends in "cfc" in any letter case, named or not. Any
	 * exception, including a null listing for a directory that cannot be read, silently ends the
	 * scan of that directory and keeps the entries already added.
	 */
	private void processFolderForBuildingEntityList(File dir, ArrayList<ORMEntityInfo> result) {
		try {
			File[] children = dir.listFiles();
			for (int i = 0; i < children.length; i++) {
				File childFile = children[i];
				if (childFile.isFile() && childFile.getAbsolutePath().toLowerCase().endsWith("cfc")) {
					ORMEntityInfo entityInfo = getCFC(childFile);
					entityInfo.setCfcPath(childFile.getAbsolutePath());
					if (entityInfo != null)
						result.add(entityInfo);
				} else if (childFile.isDirectory()) {
					processFolderForBuildingEntityList(childFile, result);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when no ORM entity name is found, unlike getCFC.
	 */
	public static ORMEntityInfo isORMCFC(File ormCFCFile) {
		String entityName = ORMUtils.getORMEntityName(ormCFCFile.getAbsolutePath());
		if (entityName != null) {
			ORMEntityInfo entityInfo = new ORMEntityInfo();
			entityInfo.setCfcPath(ormCFCFile.getAbsolutePath());
			entityInfo.setEntityName(entityName);
			return entityInfo;
		}
		return null;
	}

	/**
	 * Always returns an entry; its name is marked resolved only when ORMUtils finds an entity
	 * name.
	 */
	public static ORMEntityInfo getCFC(File ormCFCFile) {
		String entityName = ORMUtils.getORMEntityName(ormCFCFile.getAbsolutePath());
		ORMEntityInfo entityInfo = new ORMEntityInfo();
		entityInfo.setCfcPath(ormCFCFile.getAbsolutePath());
		if (entityName != null)
			entityInfo.setEntityName(entityName);
		return entityInfo;
	}

	public boolean addEntity(String appCFCPath, String ormCfcPath) {
		if (appCFCPath == null) {
			return false;
		}
		// The check and the mark happen under one lock so two callers cannot both queue work for
		// the same path; the queueing itself stays outside the lock.
		synchronized (this) {
			if (currentlyProcessingAppCFCMap.containsKey(appCFCPath)) {
				return false;
			}

			currentlyProcessingAppCFCMap.put(appCFCPath, appCFCPath);
		}
		ormEntitiesCacheThreadPool.addCFC(appCFCPath, ormCfcPath);
		return true;
	}

	/**
	 * Skips a CFC whose exact path is already listed, and adds it only when its entity name is
	 * non-blank. If getEntities fails, it tries to register an empty list before adding.
	 */
	public synchronized void addEntityHelper(String appCFCPath, String ormCfcPath) {
		try {
			ArrayList<ORMEntityInfo> entities = getEntities(appCFCPath);
			if (entities != null) {
				for (int i = 0; i < entities.size(); i++) {
					ORMEntityInfo entityInfo = entities.get(i);
					if (entityInfo.getCfcPath().equals(ormCfcPath)) {
						return;
					}
				}
			} else {
				entities = createNewEntityArray(appCFCPath);
			}

			if (entities == null) {
				return;
			}

			ORMEntityInfo entityInfo = new ORMEntityInfo();
			entityInfo.setCfcPath(ormCfcPath);
			String entityName = ORMUtils.getORMEntityName(ormCfcPath);
			if (entityName != null && entityName.trim().length() > 0) {
				entityInfo.setEntityName(entityName);
				entities.add(entityInfo);
			}
		} finally {
			synchronized (this) {
				currentlyProcessingAppCFCMap.remove(appCFCPath);
			}
		}
	}

	private ArrayList<ORMEntityInfo> createNewEntityArray(String appCFCPaString) {
		try {
			File cfcFile = new File(appCFCPaString);
			String canonicalPath = cfcFile.getCanonicalPath();
			ArrayList<ORMEntityInfo> result = new ArrayList<ORMEntityInfo>();
			put(canonicalPath, result);
			return result;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Walks from the end so that removing an index leaves the indices still to visit unchanged.
	 * Entries whose names are unresolved are dropped along the way, and the scan stops after the
	 * first case-insensitive name match.
	 */
	public synchronized void removeEtity(String appCFCPath, String entityToRemove) {
		ArrayList<ORMEntityInfo> entities = getEntities(appCFCPath);
		if (entities != null) {
			int size = entities.size();
			for (int i = size - 1; i >= 0; i--) {
				ORMEntityInfo info = entities.get(i);
				String entityName = info.getEntityName();
				if (entityName == null) {
					entities.remove(i);
				} else {
					if (entityToRemove.equalsIgnoreCase(info.getEntityName())) {
						entities.remove(i);
						return;
					}
				}
			}
		}
	}

}
