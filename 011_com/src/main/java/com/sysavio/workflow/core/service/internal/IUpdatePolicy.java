package com.sysavio.workflow.core.service.internal;

import java.io.Serializable;

/**
 * How a {@link ReplicatedSimpleCache} gets an item that it does not hold (a cache miss).
 */
public interface IUpdatePolicy<T> {

	/**
	 * @param key the key that was missed
	 * @return the item for the key, or null if there is none
	 */
	T update(Serializable key);
}
