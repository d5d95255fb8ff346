/*
 * Maps one row of CM_PLATFORM: a sequence-generated id, a description, and two inverse one-to-many
 * views, the devices on the platform and the licence details that name it. Neither set writes
 * anything; both are filled from foreign keys held on the other side.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A platform; its devices are the device list.
 */
@Entity
@Table(name = "CM_PLATFORM")
public class Platform implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idPlatform;
	private String description;
	private Set<Device> devices = new HashSet<Device>(0);
	private Set<LicenseDetails> licenseDetails = new HashSet<LicenseDetails>(0);

	public Platform() {
	}

	public Platform(Long idPlatform) {
		this.idPlatform = idPlatform;
	}

	public Platform(String description) {
		this.description = description;
	}

	@Id
	@Column(name = "ID_PLATFORM", unique = true, nullable = false)
	@SequenceGenerator(name = "Platform_GEN", sequenceName = "CM_PLATFORM_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Platform_GEN")
	public Long getIdPlatform() {
		return idPlatform;
	}

	public void setIdPlatform(Long idPlatform) {
		this.idPlatform = idPlatform;
	}

	@Column(name = "DESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The platform property of Device owns this link, so a device moves between platforms only by
	 * changing that property.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "platform")
	public Set<Device> getDevices() {
		return devices;
	}

	public void setDevices(Set<Device> devices) {
		this.devices = devices;
	}

	/**
	 * Mirrors LicenseDetails.platform, which writes ID_PLATFORM; a LicenseDetails added here
	 * without its platform being set stays unlinked in the database.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "platform")
	public Set<LicenseDetails> getLicenseDetails() {
		return licenseDetails;
	}

	public void setLicenseDetails(Set<LicenseDetails> licenseDetails) {
		this.licenseDetails = licenseDetails;
	}
}
