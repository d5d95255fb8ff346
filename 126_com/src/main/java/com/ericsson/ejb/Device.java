/*
 * Maps a CM_DEVICE row: a device name and its Platform through ID_PLATFORM. A lazy inverse set
 * lists the licence details that reference the device through their device field.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * A device of a platform.
 */
@Entity
@Table(name = "CM_DEVICE")
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idDevice;
	private String deviceName;
	private Platform platform;
	private Set<LicenseDetails> licenseDetails = new HashSet<LicenseDetails>(0);

	public Device() {
	}

	public Device(Long idDevice) {
		this.idDevice = idDevice;
	}

	/**
	 * This entity owns the platform link, so setting the platform here fills ID_PLATFORM on the
	 * first save.
	 */
	public Device(Platform platform, String deviceName) {
		this.platform = platform;
		this.deviceName = deviceName;
	}

	@Id
	@Column(name = "ID_DEVICE", unique = true, nullable = false)
	@SequenceGenerator(name = "Device_GEN", sequenceName = "CM_DEVICE_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "Device_GEN")
	public Long getIdDevice() {
		return idDevice;
	}

	public void setIdDevice(Long idDevice) {
		this.idDevice = idDevice;
	}

	@Column(name = "DEVICE_NAME")
	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * Loaded lazily, so reading the platform's own fields needs an open persistence context.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_PLATFORM")
	public Platform getPlatform() {
		return platform;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	/**
	 * An inverse side: LicenseDetails rows write the link, and this set only reflects them.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "device")
	public Set<LicenseDetails> getLicenseDetails() {
		return licenseDetails;
	}

	public void setLicenseDetails(Set<LicenseDetails> licenseDetails) {
		this.licenseDetails = licenseDetails;
	}
}
