/*
 * Keeps typed entities in a Hazelcast IMap as JSON strings, keyed by the value of each entity's
 * key. start must succeed before the other methods, because the map field stays null until then;
 * DistributedCacheAspect calls start before each cache method, and start returns at once after the
 * first success. Writes serialize through a Jackson mapper limited to fields. Reads turn stored
 * text back into the class given at construction and yield null rather than throwing when the text
 * is empty or unreadable.
 */
package com.ericsson.cms.prepack.cache;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.workflow.service.HazelCastService;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.apache.log4j.Logger;

public class DistributedCache<T extends IDistributedObject> implements IDistributedCache<T> { // NOSONAR
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DistributedCache.class));
	/**
	 * Null until start obtains the map; initialized is written after it, so a thread that reads
	 * initialized as true also sees this map.
	 */
	private volatile IMap<Object, String> map;
	private ObjectMapper jsonObjectMapper;
	private Class<? extends IDistributedObject> classtype;
	private String cacheName;
	protected volatile Boolean initialized = false;
	private final Object initLock = new Object();

	public DistributedCache(Class<? extends IDistributedObject> classType) {
		this(classType, classType.getSimpleName());
	}

	/**
	 * Instantiates a new distributed cache.
	 *
	 * @param classType the class type
	 * @param name      the name
	 */
	public DistributedCache(Class<? extends IDistributedObject> classType, String name) {
		this.classtype = classType;
		this.cacheName = name;
		jsonObjectMapper = new ObjectMapper();
		// Order matters: the first call hides getters, setters and fields, and the second turns
		// fields of any visibility back on, so the JSON mirrors the fields, private ones included.
		jsonObjectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		jsonObjectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
	}

	@Override
	public void start() {
		try {
			if (this.isInitialized()) {
				logger.debug("Hazelcast client has connected to cluster...");
				return;
			}

			// The lock is a dedicated object that is never reassigned, so all callers share one monitor.
			synchronized (this.initLock) {
				// Checked again under the lock so that a thread which waited while another one
				// connected does not fetch the map a second time.
				if (this.isInitialized()) {
					return;
				}
				HazelcastInstance hzClient = HazelCastService.getService().getHazelCastManager().getHzcastClient();
				this.map = hzClient.getMap(this.cacheName); // NOSONAR
				logger.info(this.getClass().getName() + " connected to hazelcast cluster successfully!!!");
				this.setInitialized();
			}
		} catch (Exception e) {
			// A failure leaves initialized false, so the next call tries again; the exception is
			// not rethrown, and map may still be null.
			logger.warn("Hazelcast client does not connect to cluster yet, retry later... " + e.getMessage());
		}
	}

	public Boolean isInitialized() {
		return this.initialized;
	}

	public void setInitialized() {
		this.initialized = true;
	}

	@Override
	public T get(IDistrbiutedObjectKey key) {// NOSONAR
		// An absent key returns null before the map is read; the cast at return is unchecked, so
		// classtype must match T.
		if (!exists(key)) {
			return null;
		}
		IDistributedObject entity = null;
		String objStr = this.map.get(key.value());
		if (objStr != null && !objStr.isEmpty()) {
			try {
				entity = jsonObjectMapper.readValue(objStr, classtype);
			} catch (Exception e) {
				logger.error(
						"Unable to convert " + objStr + " to object " + classtype.getName() + ", error: " + e.getMessage());
			}
		}
		return (T) entity;
	}

	@Override
	public boolean add(T entity) {
		try {
			Object key = entity.getKey().value();
			String value = jsonObjectMapper.writeValueAsString(entity);
			if (logger.isDebugEnabled()) {
				logger.debug("adding " + value);
			}
			// putIfAbsent returns the previous value, so the result is true only when no entry
			// existed under this key; an existing entry is left unchanged.
			return this.map.putIfAbsent(key, value) == null;
		} catch (JsonProcessingException e) {
			logger.error("Unable to add entity " + entity.getKey().value() + " to map!, error: " + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean addOrUpdate(T entity) {
		try {
			Object key = entity.getKey().value();
			String value = jsonObjectMapper.writeValueAsString(entity);
			if (logger.isDebugEnabled()) {
				logger.debug("adding " + value);
			}

			// Removing first lets putIfAbsent store the new value, so an existing entry is
			// replaced; the call returns true when the store succeeded.
			if (this.map.containsKey(key)) {
				this.map.remove(key);
			}

			return this.map.putIfAbsent(key, value) == null;
		} catch (JsonProcessingException e) {
			logger.error(
					"Unable to add/update entity " + entity.getKey().value() + " to map!, error: " + e.getMessage());
			return false;
		}
	}

	@Override
	public void delete(IDistrbiutedObjectKey key) {
		this.map.remove(key.value());
	}

	@Override
	public void delete(Collection<T> entities) { // NOSONAR
		// A null or empty collection does nothing; otherwise each entity is removed by its key
		// value.
		if (entities != null && !entities.isEmpty()) {
			for (IDistributedObject entity : entities) {
				this.map.remove(entity.getKey().value());
			}
		}
	}

	@Override
	public Collection<T> getAll() { // NOSONAR
		Collection<T> objects = new ArrayList<T>();
		// Entries whose text is empty or fails to parse are skipped, so the result can be smaller
		// than the map.
		for (String entity : this.map.values()) {
			T object = convertToObject(entity);
			if (object != null) {
				objects.add(object);
			}
		}

		return objects;
	}

	@Override
	public boolean exists(IDistrbiutedObjectKey key) {
		return this.map.containsKey(key.value());
	}

	@Override
	public void clear() {
		Set<Object> keys = this.map.keySet();
		for (Object obj : keys) {
			this.map.remove(obj);
		}
	}

	private T convertToObject(String jsonString) {
		if (jsonString == null || jsonString.isEmpty()) {
			return null;
		}
		T entity = null;
		try {
			entity = jsonObjectMapper.readValue(jsonString, (Class<T>) classtype);
		} catch (Exception e) {
			logger.error(
					"Unable to convert " + jsonString + " to object " + classtype.getName() + ", error: " + e.getMessage());
		}
		return entity;
	}
}
