/*
 * Holds a name/value pair for a title, optionally narrowed by asset list and context ids, plus an
 * expected value that makes the set conditional on the stored value. Every field is mutable; the
 * convenience constructors fill only title, name, value and expected value, leaving id, asset list
 * and context null until set.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A name/value property of a title, optionally scoped to an asset list and a context.
 */
public class TitleProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long titleId;
	private Long assetListId;
	private Long contextId;
	private String name;
	private String value;
	/**
	 * Null unless the four-argument constructor or the setter fills it.
	 */
	private String expectedValue;

	public TitleProperty() {
	}

	public TitleProperty(Long titleId, String name, String value) {
		this.titleId = titleId;
		this.name = name;
		this.value = value;
	}

	/** A property to be set only while its stored value is expectedValue. */
	public TitleProperty(Long titleId, String name, String expectedValue, String value) {
		// Chains to the three-argument constructor; note the argument order differs, with
		// expectedValue third here and value last, so swapping them silently inverts the
		// condition.
		this(titleId, name, value);
		this.expectedValue = expectedValue;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	public Long getAssetListId() {
		return assetListId;
	}

	public void setAssetListId(Long assetListId) {
		this.assetListId = assetListId;
	}

	public Long getContextId() {
		return contextId;
	}

	public void setContextId(Long contextId) {
		this.contextId = contextId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getExpectedValue() {
		return expectedValue;
	}

	public void setExpectedValue(String expectedValue) {
		this.expectedValue = expectedValue;
	}

}
