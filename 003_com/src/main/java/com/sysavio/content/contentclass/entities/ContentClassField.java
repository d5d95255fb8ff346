/*
 * Holds the rules of one field of a content class asset, keyed by its path, which is final. The
 * Boolean setters map null to false through flag, so every flag reads false until it is set to
 * true. Options and disabled option keys stay null until the first add. The copy constructor
 * duplicates both collections, so a copy can be changed apart from its source.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The rules of a content class for one metadata field (by its path): default value, whether it
 * is hidden, locked, required, its range, options and autofill.
 */
public class ContentClassField implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * How the field is entered.
	 */
	public enum FieldType {
		TEXT, TEXTAREA, DROPDOWN, DATE, CHECKBOX
	}

	/**
	 * ContentClassAsset uses this as the key of its field map, so a field is found, and replaced,
	 * by this path.
	 */
	private final String path;
	private String defaultValue;
	private FieldType fieldType;
	private boolean disabled;
	private boolean hideInUIOnly;
	private boolean locked;
	private boolean required;
	private boolean attribute;
	private boolean includeInBatch;
	/**
	 * Null until set; nothing here checks that min is at most max.
	 */
	private Integer min;
	private Integer max;
	private boolean autofillable;
	private String autofillProvider;
	private String displayPattern;
	private List<ContentClassOption> options;
	private Set<String> disabledOptionKeys;

	public ContentClassField(String path) {
		this.path = path;
	}

	/**
	 * A copy of the given field.
	 */
	public ContentClassField(ContentClassField other) {
		this.path = other.path;
		this.defaultValue = other.defaultValue;
		this.fieldType = other.fieldType;
		this.disabled = other.disabled;
		this.hideInUIOnly = other.hideInUIOnly;
		this.locked = other.locked;
		this.required = other.required;
		this.attribute = other.attribute;
		this.includeInBatch = other.includeInBatch;
		this.min = other.min;
		this.max = other.max;
		this.autofillable = other.autofillable;
		this.autofillProvider = other.autofillProvider;
		this.displayPattern = other.displayPattern;
		// The new list holds the same option objects; sharing them is harmless, since an option's
		// value and display name are final.
		this.options = (other.options != null) ? new ArrayList<ContentClassOption>(other.options) : null;
		// Copied into a new LinkedHashSet in the source's order, so adding keys to the copy leaves
		// the source's set unchanged.
		this.disabledOptionKeys = (other.disabledOptionKeys != null)
				? new LinkedHashSet<String>(other.disabledOptionKeys) : null;
	}

	/**
	 * Null and false both give false; only true gives true.
	 */
	private static boolean flag(Boolean b) {
		return b != null && b;
	}

	public String getPath() {
		return path;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * @return whether the field is hidden
	 */
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = flag(disabled);
	}

	/**
	 * @return whether the field is only hidden in the user interface
	 */
	public boolean hideInUIOnly() {
		return hideInUIOnly;
	}

	public void setHideInUIOnly(Boolean hideInUIOnly) {
		this.hideInUIOnly = flag(hideInUIOnly);
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = flag(locked);
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = flag(required);
	}

	public boolean isAttribute() {
		return attribute;
	}

	public void setAttribute(Boolean attribute) {
		this.attribute = flag(attribute);
	}

	public boolean getIncludeInBatch() {
		return includeInBatch;
	}

	public void setIncludeInBatch(Boolean includeInBatch) {
		this.includeInBatch = flag(includeInBatch);
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public boolean isAutofillable() {
		return autofillable;
	}

	public void setAutofillable(Boolean autofillable) {
		this.autofillable = flag(autofillable);
	}

	public String getAutofillProvider() {
		return autofillProvider;
	}

	public void setAutofillProvider(String autofillProvider) {
		this.autofillProvider = autofillProvider;
	}

	public String getDisplayPattern() {
		return displayPattern;
	}

	public void setDisplayPattern(String displayPattern) {
		this.displayPattern = displayPattern;
	}

	/**
	 * @return the options, or null when the field has none
	 */
	public List<ContentClassOption> getOptions() {
		// Returns the live list, so a caller's changes alter this field's options.
		return options;
	}

	public void addOption(ContentClassOption option) {
		// Created lazily, so a field that never had addOption called keeps null rather than an
		// empty list.
		if (options == null) {
			options = new ArrayList<ContentClassOption>();
		}
		options.add(option);
	}

	/**
	 * @return the keys of the options that are disabled, or null when none were given
	 */
	public Set<String> getDisabledOptionKeys() {
		return disabledOptionKeys;
	}

	public void addDisabledOptionKeys(java.util.Collection<String> keys) {
		// A null collection is ignored and leaves the set as it was, which may still be null.
		if (keys == null) {
			return;
		}
		// An empty collection still creates the set, so afterwards getDisabledOptionKeys returns
		// an empty set instead of null.
		if (disabledOptionKeys == null) {
			disabledOptionKeys = new LinkedHashSet<String>();
		}
		// Duplicates are dropped and first insertion order is kept: adding [a, b] and then [b, c]
		// gives [a, b, c].
		disabledOptionKeys.addAll(keys);
	}
}
