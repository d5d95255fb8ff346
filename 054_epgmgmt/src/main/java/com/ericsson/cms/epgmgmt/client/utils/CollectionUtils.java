/*
 * Null-tolerant emptiness checks for collections and maps, where a null argument counts as empty,
 * so each isNotEmpty returns false for null.
 */
package com.ericsson.cms.epgmgmt.client.utils;

import java.util.Collection;

public class CollectionUtils {
	public static boolean isEmpty(Collection<?> coll){
		return coll == null || coll.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> coll){
		return !isEmpty(coll);
	}

	public static boolean isEmpty(java.util.Map<?, ?> map){
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmpty(java.util.Map<?, ?> map){
		// Gives the same result as negating isEmpty(map).
		return map != null && !map.isEmpty();
	}
}
