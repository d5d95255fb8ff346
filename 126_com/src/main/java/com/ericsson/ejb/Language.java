/*
 * Maps one row of CM_LANGUAGE: a sequence-generated id, the language text, and the licence details
 * that list this language. The licence-details link is the inverse side of the many-to-many that
 * LicenseDetails.languages owns through the join table CM_LICENSE_DETAILS_LANGUAGE.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A language of the licence details.
 */
@Entity
@Table(name = "CM_LANGUAGE")
public class Language implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idLanguage;
	private String language;
	/**
	 * Starts empty, so a new instance returns an empty set from its getter, not null.
	 */
	private Set<LicenseDetails> licenseDetails = new HashSet<LicenseDetails>(0);

	public Language() {
	}

	public Language(Long idLanguage) {
		this.idLanguage = idLanguage;
	}

	public Language(String language) {
		this.language = language;
	}

	@Id
	@Column(name = "ID_LANGUAGE", unique = true, nullable = false)
	@SequenceGenerator(name = "Language_GEN", sequenceName = "CM_LANGUAGE_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Language_GEN")
	public Long getIdLanguage() {
		return idLanguage;
	}

	public void setIdLanguage(Long idLanguage) {
		this.idLanguage = idLanguage;
	}

	@Column(name = "LANGUAGE")
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Inverse side: adding a LicenseDetails here alone writes no join-table row; the pair is
	 * stored only when this language is added to that LicenseDetails' languages set.
	 */
	@ManyToMany(fetch = FetchType.LAZY, mappedBy = "languages")
	public Set<LicenseDetails> getLicenseDetails() {
		return licenseDetails;
	}

	public void setLicenseDetails(Set<LicenseDetails> licenseDetails) {
		this.licenseDetails = licenseDetails;
	}
}
