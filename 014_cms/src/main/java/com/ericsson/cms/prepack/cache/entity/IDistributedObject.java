/*
 * Serializable object that exposes its distributed-cache key through getKey.
 */
package com.ericsson.cms.prepack.cache.entity;

import java.io.Serializable;

public interface IDistributedObject extends Serializable {

	public IDistrbiutedObjectKey getKey();
}
