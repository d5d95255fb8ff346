/*
 * Holds a label key and a field name as a GWT RPC value: equality and hash use both fields, but
 * sorting uses the field name alone, so two entries with one name and different keys compare as 0
 * yet stay unequal.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UiMEField extends UIUserDatas implements IsSerializable, Comparable<UiMEField> {
	private String fieldLabelKey;

	private String fieldName;

	/**
	 * GWT RPC serialization needs this no-argument constructor to rebuild instances.
	 */
	public UiMEField() {
	}

	public UiMEField(final String fieldLabelKey, final String fieldName) {
		this.fieldLabelKey = fieldLabelKey;
		this.fieldName = fieldName;
	}

	public String getFieldLabelKey() {
		return this.fieldLabelKey;
	}

	public void setFieldLabelKey(final String fieldLabelKey) {
		this.fieldLabelKey = fieldLabelKey;
	}

	public String getFieldName() {
		return this.fieldName;
	}

	public void setFieldName(final String fieldName) {
		this.fieldName = fieldName;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final UiMEField uiMEField = (UiMEField) o;

		if (fieldLabelKey != null ? !fieldLabelKey.equals(uiMEField.fieldLabelKey) : uiMEField.fieldLabelKey != null) {
			return false;
		}
		return fieldName != null ? fieldName.equals(uiMEField.fieldName) : uiMEField.fieldName == null;
	}

	@Override
	public int hashCode() {
		// Null fields hash as 0, matching the null-safe checks in equals, so equal objects share a
		// hash.
		int result = fieldLabelKey != null ? fieldLabelKey.hashCode() : 0;
		result = 31 * result + (fieldName != null ? fieldName.hashCode() : 0);
		return result;
	}

	@Override
	public int compareTo(final UiMEField o) {
		// Both field names must be non-null here, since a null name on either side throws.
		return this.fieldName.compareTo(o.fieldName);
	}
}
