/*
 * Describes one user-defined field: its data type and screen, whether it is a drop-down or
 * required, a default, character limits and its place in the order. Its drop-down entries are
 * cascaded with it. Each entry records the field through ID_FIELD, as does each
 * CustomLicFieldValue holding a value for it. Both sets load lazily and start empty, so a new
 * field can be built with entries before the first save.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;

/**
 * A user-defined field of one screen (copyright holder, contract, deal, licence tabs), with its drop-down values.
 */
@Entity
@Table(name = "CM_FIELD")
public class Field implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idField;
	private String name;
	private FieldType type;
	private ScreenName screenName;
	private Boolean dropdown;
	private Boolean required;
	private String defaultValue;
	/**
	 * Nullable limits; this class checks neither against the other or against defaultValue.
	 */
	private Integer minChars;
	private Integer maxChars;
	private Integer fieldOrder;
	private Set<FieldDropdown> fieldDropdowns = new HashSet<FieldDropdown>(0);
	private Set<CustomLicFieldValue> customLicFieldValues = new HashSet<CustomLicFieldValue>(0);

	public Field() {
	}

	public Field(Long idField) {
		this.idField = idField;
	}

	/**
	 * A null fieldDropdowns keeps the empty set from the field initialiser. Each entry passed in
	 * must already point at this field for ID_FIELD to be filled.
	 */
	public Field(FieldType type, String name, ScreenName screenName, Boolean dropdown, Boolean required, String defaultValue,
			Integer minChars, Integer maxChars, Integer fieldOrder, Set<FieldDropdown> fieldDropdowns) {
		this.type = type;
		this.name = name;
		this.screenName = screenName;
		this.dropdown = dropdown;
		this.required = required;
		this.defaultValue = defaultValue;
		this.minChars = minChars;
		this.maxChars = maxChars;
		this.fieldOrder = fieldOrder;
		if (fieldDropdowns != null) {
			this.fieldDropdowns = fieldDropdowns;
		}
	}

	@Id
	@Column(name = "ID_FIELD", unique = true, nullable = false)
	@SequenceGenerator(name = "Field_GEN", sequenceName = "CM_FIELD_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Field_GEN")
	public Long getIdField() {
		return idField;
	}

	public void setIdField(Long idField) {
		this.idField = idField;
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stored by constant name, not by ordinal. Reordering FieldType is harmless, but renaming a
	 * constant leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "TYPE")
	public FieldType getType() {
		return type;
	}

	public void setType(FieldType type) {
		this.type = type;
	}

	/**
	 * ScreenName uses the same name-based storage, so its constants must keep their names too.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "SCREEN_NAME")
	public ScreenName getScreenName() {
		return screenName;
	}

	public void setScreenName(ScreenName screenName) {
		this.screenName = screenName;
	}

	@Column(name = "DROPDOWN")
	public Boolean getDropdown() {
		return dropdown;
	}

	public void setDropdown(Boolean dropdown) {
		this.dropdown = dropdown;
	}

	@Column(name = "REQUIRED")
	public Boolean getRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	@Column(name = "DEFAULT_VALUE")
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Column(name = "MIN_CHARS")
	public Integer getMinChars() {
		return minChars;
	}

	public void setMinChars(Integer minChars) {
		this.minChars = minChars;
	}

	@Column(name = "MAX_CHARS")
	public Integer getMaxChars() {
		return maxChars;
	}

	public void setMaxChars(Integer maxChars) {
		this.maxChars = maxChars;
	}

	/**
	 * Any ordering by this value is done outside this mapping, since no sort is declared here.
	 */
	@Column(name = "FIELD_ORDER")
	public Integer getFieldOrder() {
		return fieldOrder;
	}

	public void setFieldOrder(Integer fieldOrder) {
		this.fieldOrder = fieldOrder;
	}

	/**
	 * Cascade ALL saves, merges and deletes the entries along with the field.
	 * FieldDropdown.setField is what fills their ID_FIELD.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "field", cascade = CascadeType.ALL)
	public Set<FieldDropdown> getFieldDropdowns() {
		return fieldDropdowns;
	}

	public void setFieldDropdowns(Set<FieldDropdown> fieldDropdowns) {
		this.fieldDropdowns = fieldDropdowns;
	}

	/**
	 * No cascade, so deleting a field removes none of its stored values through this mapping.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "field")
	public Set<CustomLicFieldValue> getCustomLicFieldValues() {
		return customLicFieldValues;
	}

	public void setCustomLicFieldValues(Set<CustomLicFieldValue> customLicFieldValues) {
		this.customLicFieldValues = customLicFieldValues;
	}
}
