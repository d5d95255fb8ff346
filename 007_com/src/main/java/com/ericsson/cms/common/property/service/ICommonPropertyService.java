/*
 * Contract for storing, reading and deleting CommonProperty entries by StringKey; each operation
 * may throw, and the dispatchers shown turn failures into nacks.
 */
package com.ericsson.cms.common.property.service;

import com.ericsson.cms.common.property.entity.CommonProperty;
import com.ericsson.cms.prepack.cache.entity.StringKey;

public interface ICommonPropertyService {

	public void addOrUpdateContent(CommonProperty commonProperty) throws Exception;

	public CommonProperty getContent(StringKey key) throws Exception;

	public void removeContent(StringKey key) throws Exception;

}
