/*
 * JAXB binding of one field rule within an asset. The path, kind, flags, bounds, autofill settings
 * and display settings are attributes. The default value, the option list and the disabled option
 * keys are child elements. Every member is nullable, so a missing attribute or element reads back
 * as null.
 */
package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The rules for one field in XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldType")
public class FieldType {

	@XmlAttribute(name = "path")
	protected String path;
	/**
	 * A plain String, and this class places no restriction on its values.
	 */
	@XmlAttribute(name = "fieldType")
	protected String fieldType;
	/**
	 * The Boolean wrappers tell a missing flag (null) apart from an explicit false. Unboxing one
	 * without a null check throws NullPointerException.
	 */
	@XmlAttribute(name = "isHidden")
	protected Boolean isHidden;
	@XmlAttribute(name = "hideInUI")
	protected Boolean hideInUI;
	@XmlAttribute(name = "isLocked")
	protected Boolean isLocked;
	@XmlAttribute(name = "isRequired")
	protected Boolean isRequired;
	@XmlAttribute(name = "isAttribute")
	protected Boolean isAttribute;
	@XmlAttribute(name = "includeInBatch")
	protected Boolean includeInBatch;
	/**
	 * The bounds are nullable Integers, and this class does not check that min is at most max.
	 */
	@XmlAttribute(name = "min")
	protected Integer min;
	@XmlAttribute(name = "max")
	protected Integer max;
	@XmlAttribute(name = "isAutofillable")
	protected Boolean isAutofillable;
	/**
	 * Read independently of isAutofillable; nothing in this class requires the flag to be true
	 * when a provider is set.
	 */
	@XmlAttribute(name = "autofillProvider")
	protected String autofillProvider;
	@XmlAttribute(name = "displayPattern")
	protected String displayPattern;
	/**
	 * A child element, not an attribute, unlike every other scalar member of this class.
	 */
	@XmlElement(name = "value")
	protected String value;
	/**
	 * Null when the options element is missing, unlike the list containers, whose getters create
	 * an empty list. Check for null before calling getOption.
	 */
	@XmlElement(name = "options")
	protected OptionsType options;
	/**
	 * Follows the same null rule as options. The keys themselves are read through
	 * DisabledOptionsType.getKey.
	 */
	@XmlElement(name = "disabledOptions")
	protected DisabledOptionsType disabledOptions;

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		this.path = value;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String value) {
		this.fieldType = value;
	}

	public Boolean isIsHidden() {
		return isHidden;
	}

	public void setIsHidden(Boolean value) {
		this.isHidden = value;
	}

	public Boolean isHideInUI() {
		return hideInUI;
	}

	public void setHideInUI(Boolean value) {
		this.hideInUI = value;
	}

	public Boolean isIsLocked() {
		return isLocked;
	}

	public void setIsLocked(Boolean value) {
		this.isLocked = value;
	}

	public Boolean isIsRequired() {
		return isRequired;
	}

	public void setIsRequired(Boolean value) {
		this.isRequired = value;
	}

	public Boolean isIsAttribute() {
		return isAttribute;
	}

	public void setIsAttribute(Boolean value) {
		this.isAttribute = value;
	}

	public Boolean isIncludeInBatch() {
		return includeInBatch;
	}

	public void setIncludeInBatch(Boolean value) {
		this.includeInBatch = value;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer value) {
		this.min = value;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer value) {
		this.max = value;
	}

	public Boolean isIsAutofillable() {
		return isAutofillable;
	}

	public void setIsAutofillable(Boolean value) {
		this.isAutofillable = value;
	}

	public String getAutofillProvider() {
		return autofillProvider;
	}

	public void setAutofillProvider(String value) {
		this.autofillProvider = value;
	}

	public String getDisplayPattern() {
		return displayPattern;
	}

	public void setDisplayPattern(String value) {
		this.displayPattern = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public OptionsType getOptions() {
		return options;
	}

	public void setOptions(OptionsType value) {
		this.options = value;
	}

	public DisabledOptionsType getDisabledOptions() {
		return disabledOptions;
	}

	public void setDisabledOptions(DisabledOptionsType value) {
		this.disabledOptions = value;
	}

}
