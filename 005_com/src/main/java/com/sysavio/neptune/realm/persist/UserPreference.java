/*
 * Maps one row of CMS_USERPREFERENCE, a value stored under an owner identifier, a category and a
 * name. The unique constraint over these three columns allows one row per triple. The
 * four-argument constructor fills them and the value, leaving the id for the sequence to set on
 * persist.
 */
package com.sysavio.neptune.realm.persist;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * A named preference value of an owner (identifier), grouped by category.
 */
@Entity
@Table(name = "CMS_USERPREFERENCE", uniqueConstraints = {
		@UniqueConstraint(columnNames = { "IDENTIFIER", "CATEGORY", "NAME" }) })
public class UserPreference implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String identifier;
	private String category;
	private String name;
	private String value;

	public UserPreference() {
	}

	// Does not set the id, so a preference built this way counts as new until it is persisted.
	public UserPreference(String identifier, String category, String name, String value) {
		this.identifier = identifier;
		this.category = category;
		this.name = name;
		this.value = value;
	}

	// allocationSize 1 takes one sequence value per insert, so the database sequence must
	// increment by 1.
	@Id
	@Column(name = "USERPREFERENCEID")
	@SequenceGenerator(name = "UserPreferenceID Sequence Generator", sequenceName = "CMS_USERPREFERENCE_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "UserPreferenceID Sequence Generator")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "IDENTIFIER", nullable = false)
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	// Nullable, unlike IDENTIFIER and NAME, so a preference may have no category.
	@Column(name = "CATEGORY")
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Column(name = "NAME", nullable = false)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// Up to 4000 characters, the same limit as the portal user preference value.
	@Column(name = "VALUE", length = 4000)
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
