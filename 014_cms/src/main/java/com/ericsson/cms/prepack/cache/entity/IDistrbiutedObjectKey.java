/*
 * Serializable cache key contract whose implementations must supply value, equals and hashCode.
 */
package com.ericsson.cms.prepack.cache.entity;

import java.io.Serializable;

public interface IDistrbiutedObjectKey extends Serializable {

	public Object value();
	
	@Override
	public boolean equals(Object other);
	
	@Override
	public int hashCode();
	

}
