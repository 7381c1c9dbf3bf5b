/*
 * Entity record holding a CFC path and an entity name, which counts as unknown until it is set.
 */
package com.adobe.editor.cfml.util.orm;

public class ORMEntityInfo {
	private String entityName, cfcPath;

	private boolean nameResolved = false;

	/**
	 * Returns null until setEntityName has been called, even if the field was set to a value.
	 */
	public String getEntityName() {
		if (nameResolved) {
			return entityName;
		} else {
			return null;
		}
	}

	/**
	 * Marks the name resolved even when the value passed is null.
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
		this.nameResolved = true;
	}

	public String getCfcPath() {
		return cfcPath;
	}

	public void setCfcPath(String cfcPath) {
		this.cfcPath = cfcPath;
	}

	/**
	 * Compares entity names only, ignoring letter case and path, and is false when the other
	 * entry's name is unresolved.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ORMEntityInfo == false) {
			return false;
		}
		String name = ((ORMEntityInfo) obj).getEntityName();
		if (name == null) {
			return false;
		}
		return name.equalsIgnoreCase(this.entityName);
	}

	public boolean isNameResolved() {
		return nameResolved;
	}

}
