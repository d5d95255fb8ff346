/*
 * Keeps one lazily created loader per file path, built by the subclass's createObjectLoader, and
 * delegates each getObject call to that path's loader.
 */
package com.ericsson.cms.prepack.common.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class ModificationDetectableFileSet<T> {

	private ConcurrentMap<String, ModificationDetectableFileLoader<T>> fileMap = 
		new ConcurrentHashMap<String, ModificationDetectableFileLoader<T>>();
	
	public T getObject(String filePath) throws ObjectLoadingException{
		if(!(fileMap.containsKey(filePath))) {
			fileMap.put(filePath, createObjectLoader(filePath));
		}
		// Reload checks happen inside the loader, so repeated calls reuse the cached object.
		return fileMap.get(filePath).getObject();
	}
	
	protected abstract ModificationDetectableFileLoader<T> createObjectLoader(String filePath);
}
