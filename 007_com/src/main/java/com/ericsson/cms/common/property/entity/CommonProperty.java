package com.ericsson.cms.common.property.entity;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.entity.StringKey;

/**
 * A name/value property of a title, shared by the workflows through the common property cache.
 * Its key is "TITLE_<titleId>_<name>", the key the property is read and removed by.
 */
public class CommonProperty implements IDistributedObject {

	private static final long serialVersionUID = 1L;

	private StringKey key;

	private String name;

	private String value;

	private String titleId;

	/** For the JSON form the cache keeps. */
	CommonProperty() {
	}

	public CommonProperty(String name, String value, String titleId) {
		this.name = name;
		this.value = value;
		this.titleId = titleId;
		this.key = new StringKey("TITLE_" + titleId + "_" + name);
	}

	@Override
	public IDistrbiutedObjectKey getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getTitleId() {
		return titleId;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
