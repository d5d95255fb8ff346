/*
 * Maps one row of CM_REVENUE_PRICING: a price entry of one licence-details record, with its
 * currency, a from-to window, penalty, price and threshold amounts, and a type stored by enum
 * name. Its parent key ID_LICENSEDETAILS is written through the revenuePricings set of
 * LicenseDetails, which also cascades every lifecycle operation and deletes the row once it leaves
 * that set.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import javax.persistence.*;
import com.ericsson.enumeration.RevenuePricingType;

/**
 * A revenue-share (RS) or tiered pricing (TP) row of licence details.
 */
@Entity
@Table(name = "CM_REVENUE_PRICING")
public class RevenuePricing implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idRevenuePricing;
	private LicenseDetails licenseDetails;
	private Currency currency;
	private Date fromDt;
	private Date toDt;
	private BigDecimal penalty;
	private BigDecimal price;
	private BigDecimal threshold;
	private RevenuePricingType type;

	public RevenuePricing() {
	}

	@Id
	@Column(name = "ID_REVENUE_PRICING", unique = true, nullable = false)
	@SequenceGenerator(name = "RevenuePricing_GEN", sequenceName = "CM_REVENUE_PRICING_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "RevenuePricing_GEN")
	public Long getIdRevenuePricing() {
		return idRevenuePricing;
	}

	public void setIdRevenuePricing(Long idRevenuePricing) {
		this.idRevenuePricing = idRevenuePricing;
	}

	/**
	 * Not insertable and not updatable: give a row its parent by adding it to
	 * LicenseDetails.getRevenuePricings(); this field only reads the parent back.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_LICENSEDETAILS", insertable = false, updatable = false)
	public LicenseDetails getLicenseDetails() {
		return licenseDetails;
	}

	public void setLicenseDetails(LicenseDetails licenseDetails) {
		this.licenseDetails = licenseDetails;
	}

	/**
	 * Each pricing row names its own currency through ID_CURRENCY, independently of the currency
	 * on its LicenseDetails.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CURRENCY")
	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	/**
	 * fromDt and toDt are separate timestamps; nothing here checks that one precedes the other.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "FROM_DT")
	public Date getFromDt() {
		return fromDt;
	}

	public void setFromDt(Date fromDt) {
		this.fromDt = fromDt;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "TO_DT")
	public Date getToDt() {
		return toDt;
	}

	public void setToDt(Date toDt) {
		this.toDt = toDt;
	}

	@Column(name = "PENALTY")
	public BigDecimal getPenalty() {
		return penalty;
	}

	public void setPenalty(BigDecimal penalty) {
		this.penalty = penalty;
	}

	@Column(name = "PRICE")
	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	@Column(name = "THRESHOLD")
	public BigDecimal getThreshold() {
		return threshold;
	}

	public void setThreshold(BigDecimal threshold) {
		this.threshold = threshold;
	}

	/**
	 * Stored as the constant's name, so reordering RevenuePricingType constants is harmless, but
	 * renaming one leaves existing rows holding a name that no longer matches any constant.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "TYPE")
	public RevenuePricingType getType() {
		return type;
	}

	public void setType(RevenuePricingType type) {
		this.type = type;
	}
}
