/*
 * Maps one selectable entry of a drop-down Field: the text shown and the ID_FIELD link it owns.
 * getDisplayableValue compares its generated id with a stored value to find the text.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import javax.persistence.*;

/**
 * A value of a drop-down user-defined field.
 */
@Entity
@Table(name = "CM_FIELD_DROPDOWN")
public class FieldDropdown implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idFieldDropdown;
	private Field field;
	private String value;

	public FieldDropdown() {
	}

	/**
	 * Setting the field here fills ID_FIELD when the entry is saved through Field's cascade.
	 */
	public FieldDropdown(Field field, String value) {
		this.field = field;
		this.value = value;
	}

	@Id
	@Column(name = "ID_FIELD_DROPDOWN", unique = true, nullable = false)
	@SequenceGenerator(name = "FieldDropdown_GEN", sequenceName = "CM_FIELD_DROPDOWN_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "FieldDropdown_GEN")
	public Long getIdFieldDropdown() {
		return idFieldDropdown;
	}

	public void setIdFieldDropdown(Long idFieldDropdown) {
		this.idFieldDropdown = idFieldDropdown;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_FIELD")
	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	/**
	 * The text that getDisplayableValue returns when this entry's id matches.
	 */
	@Column(name = "DROPDOWN_VALUE")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
