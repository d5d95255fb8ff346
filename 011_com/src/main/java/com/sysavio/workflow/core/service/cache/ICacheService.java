package com.sysavio.workflow.core.service.cache;

import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.Collection;

/**
 * A named cache of items by key, registered as a workflow service.
 */
public interface ICacheService<T> extends Service {

	/**
	 * Puts the item under the key, replacing any earlier one.
	 */
	void add(Serializable key, T item);

	/**
	 * @return the item under the key, or null
	 */
	T get(Serializable key);

	void remove(Serializable key);

	/**
	 * @return the keys of the cached items
	 */
	Collection<Serializable> getKeys();
}
