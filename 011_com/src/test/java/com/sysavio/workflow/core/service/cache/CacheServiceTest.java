/*
 * Creates a cache of size two under a name and adds three entries, expecting two keys with the
 * newest present. It then checks that remove makes get return null and that stop removes the named
 * cache from ehcache's singleton CacheManager.
 */
package com.sysavio.workflow.core.service.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.sf.ehcache.CacheManager;

import org.junit.Test;

public class CacheServiceTest {

	/** The driver's process cache: bounded, removable, and gone from the cache manager on stop. */
	@Test
	public void cacheKeepsAtMostItsSizeAndIsRemovedOnStop() {
		CacheService<String> cache = new CacheService<String>("test process cache", 2);
		cache.start();
		try {
			cache.add(1L, "one");
			cache.add(2L, "two");
			cache.add(3L, "three");
			assertEquals(2, cache.getKeys().size());
			assertEquals("three", cache.get(3L));
			cache.remove(3L);
			assertNull(cache.get(3L));
			assertTrue(CacheManager.getInstance().cacheExists("test process cache"));
		} finally {
			cache.stop();
		}
		assertTrue(!CacheManager.getInstance().cacheExists("test process cache"));
	}
}
