package com.ericsson.cms.prepack.cache;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.workflow.service.DistributedService;

import java.util.Collection;

public interface IDistributedCache<T extends IDistributedObject> extends DistributedService { // NOSONAR

	/**
	 * Gets the object.
	 *
	 * @param key the key
	 * @return the object
	 */
	T get(IDistrbiutedObjectKey key);

	/**
	 * Adds the object.
	 *
	 * @param entity the entity
	 * @return true if the entity is added
	 */
	boolean add(T entity);

	/**
	 * Adds a new entity to cache.
	 * If the entity exists, it removes the old 
	 * then adds the new one.
	 * 
	 * @param entity The entity to add
	 * @return true if new entity is added, false if it is not added
	 */
	boolean addOrUpdate(T entity);

	/**
	 * Delete object from map
	 * 
	 * @param key
	 */
	public void delete(IDistrbiutedObjectKey key);

	/**
	 * Delete objects collection
	 * 
	 * @param objs the objs
	 */
	void delete(Collection<T> objs);

	/**
	 * Load all objects from map.
	 * @return the all
	 */
	Collection<T> getAll();

	/**
	 * Clears the map.
	 */
	void clear();

	/**
	 * Returns true if the key is present in the map, whether or not its value can be parsed.
	 */
	boolean exists(IDistrbiutedObjectKey key);

}
