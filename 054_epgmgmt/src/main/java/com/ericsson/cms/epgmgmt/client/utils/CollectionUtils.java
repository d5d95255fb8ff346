package com.ericsson.cms.epgmgmt.client.utils;

import java.util.Collection;

public class CollectionUtils {
	/**
	 * A null collection is treated the same as an empty one, so callers need no separate null
	 * check.
	 */
	public static boolean isEmpty(Collection<?> coll){
		return coll == null || coll.isEmpty();
	}
}
