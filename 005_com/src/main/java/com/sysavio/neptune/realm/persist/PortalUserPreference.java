/*
 * Maps one row of CMS_PORTALUSERPREFERENCE, holding one value per user id and preference name. The
 * table's unique constraint lets each (USERID, NAME) pair occur once, so storing a second value
 * under the same pair fails at the database instead of adding a row. The id comes from a sequence
 * when the entity is persisted.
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
 * A named preference of a portal user (e.g. the portal page layout).
 */
@Entity
@Table(name = "CMS_PORTALUSERPREFERENCE", uniqueConstraints = {
		@UniqueConstraint(columnNames = { "USERID", "NAME" }) })
public class PortalUserPreference implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String userId;
	private String name;
	private String value;

	// allocationSize 1 draws one sequence value per insert, so the database sequence must step by
	// 1 to match.
	@Id
	@Column(name = "PORTALUSERPREFERENCEID")
	@SequenceGenerator(name = "PortalUserPreferenceID Sequence Generator", sequenceName = "CMS_PORTALUSERPREFERENCE_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "PortalUserPreferenceID Sequence Generator")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	// A plain string column, not a foreign key to CMS_USER, so no join ties a preference to a User
	// row.
	@Column(name = "USERID", nullable = false)
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Column(name = "NAME", nullable = false)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// The column holds at most 4000 characters, so a longer value cannot be stored here.
	@Column(name = "VALUE", length = 4000)
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
