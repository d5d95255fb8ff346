package com.sysavio.workflow.core.service.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.log4j.Logger;

/**
 * A cache service kept in an Ehcache memory cache named after the service, holding at most
 * <code>maxElements</code> items (the least recently used go first) with no expiry. The cache is
 * added to the shared {@link CacheManager} on start, so it shows in the Ehcache MBeans, and
 * removed on stop.
 */
public class CacheService<T> implements ICacheService<T> {

	private static final Logger logger = Logger.getLogger(CacheService.class);

	private final String name;
	private final int maxElements;
	private Cache cache;

	public CacheService(String name, int maxElements) {
		this.name = name;
		this.maxElements = maxElements;
	}

	public String getServiceName() {
		return name;
	}

	public void start() {
		CacheManager manager = CacheManager.getInstance();
		if (!manager.cacheExists(name)) {
			manager.addCache(new Cache(name, maxElements, false, true, 0, 0));
		}
		cache = manager.getCache(name);
		logger.info("Cache " + name + " started, maximum " + maxElements + " items");
	}

	public void stop() {
		CacheManager manager = CacheManager.getInstance();
		if (manager.cacheExists(name)) {
			manager.removeCache(name);
		}
		cache = null;
		logger.info("Cache " + name + " stopped");
	}

	public void add(Serializable key, T item) {
		cache.put(new Element(key, item));
	}

	@SuppressWarnings("unchecked")
	public T get(Serializable key) {
		Element element = cache.get(key);
		return element == null ? null : (T) element.getObjectValue();
	}

	public void remove(Serializable key) {
		cache.remove(key);
	}

	@SuppressWarnings("unchecked")
	public Collection<Serializable> getKeys() {
		return new ArrayList<Serializable>(cache.getKeys());
	}
}
