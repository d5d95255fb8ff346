/*
 * Maps one row of CM_LICENSE_TYPE: a sequence-generated id, the type text, and the licences of
 * that type.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A license type of the configuration list.
 */
@Entity
@Table(name = "CM_LICENSE_TYPE")
public class LicenseType implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idType;
	private String type;
	private Set<License> licenses = new HashSet<License>(0);

	public LicenseType() {
	}

	public LicenseType(Long idType) {
		this.idType = idType;
	}

	public LicenseType(String type) {
		this.type = type;
	}

	/**
	 * Ids come from CM_LICENSE_TYPE_SEQ, one value per new row.
	 */
	@Id
	@Column(name = "ID_TYPE", unique = true, nullable = false)
	@SequenceGenerator(name = "LicenseType_GEN", sequenceName = "CM_LICENSE_TYPE_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "LicenseType_GEN")
	public Long getIdType() {
		return idType;
	}

	public void setIdType(Long idType) {
		this.idType = idType;
	}

	@Column(name = "TYPE")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Inverse side named by mappedBy: the licenseType property of License holds the foreign key,
	 * so a licence's type changes only through that property, and this set only reflects it when
	 * loaded.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "licenseType")
	public Set<License> getLicenses() {
		return licenses;
	}

	public void setLicenses(Set<License> licenses) {
		this.licenses = licenses;
	}
}
