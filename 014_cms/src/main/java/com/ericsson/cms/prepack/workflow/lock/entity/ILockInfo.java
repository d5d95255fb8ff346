/*
 * Named lock record, shared as a distributed object, that reports whether it has expired.
 */
package com.ericsson.cms.prepack.workflow.lock.entity;

import com.ericsson.cms.prepack.cache.entity.IDistributedObject;

/**
 * Lock Information object.
 *
 */
public interface ILockInfo extends IDistributedObject {
	String getName();
	
	boolean isExpired();
}
