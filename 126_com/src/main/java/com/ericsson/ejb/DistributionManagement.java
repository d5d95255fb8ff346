/*
 * Maps one CM_DISTRIBUTION_MANAGEMENT row: the cost, three timestamps and metadata format of a
 * delivery. It also holds lazy links to a delivery method, a media and an ownership, and this
 * entity writes all three. The link to its LicenseDetails is read-only here. This entity never
 * writes ID_LICENSEDETAILS, and setLicenseDetails changes only the loaded object.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import javax.persistence.*;

/**
 * A distribution row of licence details.
 */
@Entity
@Table(name = "CM_DISTRIBUTION_MANAGEMENT")
public class DistributionManagement implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idDistributionManagement;
	private LicenseDetails licenseDetails;
	private BigDecimal deliveryCost;
	private Date deliveryDate;
	private Date dueDate;
	private Date returnDate;
	private DeliveryMethod deliveryMethod;
	private Media media;
	private Ownership ownership;
	private String metadataFormat;

	public DistributionManagement() {
	}

	/**
	 * Null until persist takes a CM_DISTRIBUTION_MANAGEMENT_SEQ value.
	 */
	@Id
	@Column(name = "ID_DISTRIBUTION_MANAGEMENT", unique = true, nullable = false)
	@SequenceGenerator(name = "DistributionManagement_GEN", sequenceName = "CM_DISTRIBUTION_MANAGEMENT_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "DistributionManagement_GEN")
	public Long getIdDistributionManagement() {
		return idDistributionManagement;
	}

	public void setIdDistributionManagement(Long idDistributionManagement) {
		this.idDistributionManagement = idDistributionManagement;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_LICENSEDETAILS", insertable = false, updatable = false)
	public LicenseDetails getLicenseDetails() {
		return licenseDetails;
	}

	public void setLicenseDetails(LicenseDetails licenseDetails) {
		this.licenseDetails = licenseDetails;
	}

	/**
	 * BigDecimal keeps the cost exact. No precision or scale is given here, so the column
	 * definition decides them.
	 */
	@Column(name = "DELIVERY_COST")
	public BigDecimal getDeliveryCost() {
		return deliveryCost;
	}

	public void setDeliveryCost(BigDecimal deliveryCost) {
		this.deliveryCost = deliveryCost;
	}

	/**
	 * TIMESTAMP keeps the time of day as well, for the delivery, due and return dates alike.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DELIVERY_DATE")
	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DUE_DATE")
	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "RETURN_DATE")
	public Date getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate;
	}

	/**
	 * This is the owning side. setDeliveryMethod fills ID_DELIVERY_METHOD, and the row then
	 * appears in that method's inverse set on the next load.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_DELIVERY_METHOD")
	public DeliveryMethod getDeliveryMethod() {
		return deliveryMethod;
	}

	public void setDeliveryMethod(DeliveryMethod deliveryMethod) {
		this.deliveryMethod = deliveryMethod;
	}

	/**
	 * The media and ownership links are written from this side too, through ID_MEDIA and
	 * ID_OWNERSHIP.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_MEDIA")
	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_OWNERSHIP")
	public Ownership getOwnership() {
		return ownership;
	}

	public void setOwnership(Ownership ownership) {
		this.ownership = ownership;
	}

	/**
	 * Free text; this mapping checks it against no list of formats.
	 */
	@Column(name = "METADATA_FORMAT")
	public String getMetadataFormat() {
		return metadataFormat;
	}

	public void setMetadataFormat(String metadataFormat) {
		this.metadataFormat = metadataFormat;
	}
}
