package com.adobe.coldfusion.ls.workspace;

/**
 * Container interface 
 * @param <T> type of individual data added or maintained by implementing class
 * 
 */
public interface Container<T> {
	
	/**
	 * add item to the container
	 */
	public void addItem(T item);
	
}
