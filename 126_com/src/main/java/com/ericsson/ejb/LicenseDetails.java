/*
 * Maps one row of CM_LICENSE_DETAILS: the terms tied to a licence, held as nullable flags, exact
 * decimal amounts, two timestamps and foreign keys to currency, device and platform rows. It owns
 * the language many-to-many through CM_LICENSE_DETAILS_LANGUAGE and three child sets (distribution
 * management, revenue pricing, custom field values), writing their ID_LICENSEDETAILS column and
 * carrying every lifecycle operation down to them. The link to License is only read from here.
 * Because the Id annotation sits on a getter, the provider accesses every column through the
 * getters and setters.
 */
package com.ericsson.ejb;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * The terms of a licence for one delivery location, platform and device: asset enhancement, pricing, storage and metadata, distribution.
 */
@Entity
@Table(name = "CM_LICENSE_DETAILS")
public class LicenseDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long idLicensedetails;
	private License license;
	/**
	 * The ae flags are Boolean wrappers, not boolean, so a null column loads as null and stays
	 * distinct from false; code that unboxes them must check for null first.
	 */
	private Boolean aeAdRemoval;
	private Boolean aeContentEdit;
	private Boolean aeContentSecurity;
	private Boolean aeFingerprinting;
	private Boolean aeQualityCheck;
	private Boolean aeTranscoding;
	private Boolean aeWatermarking;
	private Currency currency;
	/**
	 * The delivery location is kept twice, as free text and as a plain numeric id column with no
	 * entity link, and nothing here keeps the two in step.
	 */
	private String deliveryLocation;
	private Long deliveryLocationId;
	private Device device;
	private Platform platform;
	/**
	 * Amounts use BigDecimal so values keep their exact decimal digits; the mapping sets no
	 * precision or scale for these columns.
	 */
	private BigDecimal prActualLicenseFee;
	private BigDecimal prActualRetailPrice;
	private BigDecimal prDeemedRetailPrice;
	private BigDecimal prGuaranteedBuyRate;
	private BigDecimal prInstallmentPlan;
	private BigDecimal prLostBuys;
	private BigDecimal prMinimumLicenseFee;
	private BigDecimal prOverage;
	private BigDecimal prRevenueShare;
	private BigDecimal prUpfrontPayment;
	/**
	 * A whole count, unlike the decimal amounts around it; null when unset.
	 */
	private Long prGuaranteedSubscribers;
	/**
	 * Each pr flag sits beside an amount of a similar name, but nothing in this class relates a
	 * flag to its amount, so either can be stored without the other.
	 */
	private Boolean prInstallmentPlanRequired;
	private Boolean prOverageRequired;
	private Boolean prRevenueShareRequired;
	private Boolean prTieredPricingRequired;
	private Boolean prUpfrontPaymentRequired;
	private Boolean smPosterArtRequired;
	private Boolean smPreviewRequired;
	/**
	 * The effective and expiry timestamps are stored independently; nothing here checks their
	 * order.
	 */
	private Date smEffectiveDate;
	private Date smExpiryDate;
	/**
	 * Owning side of the language link: only changes to this set add or remove
	 * CM_LICENSE_DETAILS_LANGUAGE rows.
	 */
	private Set<Language> languages = new HashSet<Language>(0);
	private Set<DistributionManagement> distributionManagements = new HashSet<DistributionManagement>(0);
	private Set<RevenuePricing> revenuePricings = new HashSet<RevenuePricing>(0);
	private Set<CustomLicFieldValue> licenseDetailsCustomLicFieldValues = new HashSet<CustomLicFieldValue>(0);

	/**
	 * No-argument constructor the persistence provider uses to build loaded instances; every value
	 * starts null and every set starts empty.
	 */
	public LicenseDetails() {
	}

	/**
	 * Draws one CM_LICENSE_DETAILS_SEQ value per new row; the id stays null on a new instance
	 * until the provider persists it.
	 */
	@Id
	@Column(name = "ID_LICENSEDETAILS", unique = true, nullable = false)
	@SequenceGenerator(name = "LicenseDetails_GEN", sequenceName = "CM_LICENSE_DETAILS_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "LicenseDetails_GEN")
	public Long getIdLicensedetails() {
		return idLicensedetails;
	}

	public void setIdLicensedetails(Long idLicensedetails) {
		this.idLicensedetails = idLicensedetails;
	}

	/**
	 * Neither insertable nor updatable, so setting this field never writes ID_LICENSE; it only
	 * reads back whatever licence that column already names.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_LICENSE", insertable = false, updatable = false)
	public License getLicense() {
		return license;
	}

	public void setLicense(License license) {
		this.license = license;
	}

	@Column(name = "AE_AD_REMOVAL")
	public Boolean getAeAdRemoval() {
		return aeAdRemoval;
	}

	public void setAeAdRemoval(Boolean aeAdRemoval) {
		this.aeAdRemoval = aeAdRemoval;
	}

	@Column(name = "AE_CONTENT_EDIT")
	public Boolean getAeContentEdit() {
		return aeContentEdit;
	}

	public void setAeContentEdit(Boolean aeContentEdit) {
		this.aeContentEdit = aeContentEdit;
	}

	@Column(name = "AE_CONTENT_SECURITY")
	public Boolean getAeContentSecurity() {
		return aeContentSecurity;
	}

	public void setAeContentSecurity(Boolean aeContentSecurity) {
		this.aeContentSecurity = aeContentSecurity;
	}

	@Column(name = "AE_FINGERPRINTING")
	public Boolean getAeFingerprinting() {
		return aeFingerprinting;
	}

	public void setAeFingerprinting(Boolean aeFingerprinting) {
		this.aeFingerprinting = aeFingerprinting;
	}

	@Column(name = "AE_QUALITY_CHECK")
	public Boolean getAeQualityCheck() {
		return aeQualityCheck;
	}

	public void setAeQualityCheck(Boolean aeQualityCheck) {
		this.aeQualityCheck = aeQualityCheck;
	}

	@Column(name = "AE_TRANSCODING")
	public Boolean getAeTranscoding() {
		return aeTranscoding;
	}

	public void setAeTranscoding(Boolean aeTranscoding) {
		this.aeTranscoding = aeTranscoding;
	}

	@Column(name = "AE_WATERMARKING")
	public Boolean getAeWatermarking() {
		return aeWatermarking;
	}

	public void setAeWatermarking(Boolean aeWatermarking) {
		this.aeWatermarking = aeWatermarking;
	}

	/**
	 * Writes ID_CURRENCY from the referenced Currency's id, and null writes a null column. Marked
	 * LAZY, so the provider may defer loading the Currency until first access, which may fail once
	 * this entity is detached.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CURRENCY")
	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	@Column(name = "DELIVERY_LOCATION")
	public String getDeliveryLocation() {
		return deliveryLocation;
	}

	public void setDeliveryLocation(String deliveryLocation) {
		this.deliveryLocation = deliveryLocation;
	}

	@Column(name = "DELIVERY_LOCATION_ID")
	public Long getDeliveryLocationId() {
		return deliveryLocationId;
	}

	public void setDeliveryLocationId(Long deliveryLocationId) {
		this.deliveryLocationId = deliveryLocationId;
	}

	/**
	 * Device and platform are separate foreign keys (ID_DEVICE, ID_PLATFORM); nothing here checks
	 * that the chosen device belongs to the chosen platform.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_DEVICE")
	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	/**
	 * Owning side of Platform.licenseDetails: ID_PLATFORM follows this field, not that set.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_PLATFORM")
	public Platform getPlatform() {
		return platform;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	@Column(name = "PR_ACTUAL_LICENSE_FEE")
	public BigDecimal getPrActualLicenseFee() {
		return prActualLicenseFee;
	}

	public void setPrActualLicenseFee(BigDecimal prActualLicenseFee) {
		this.prActualLicenseFee = prActualLicenseFee;
	}

	@Column(name = "PR_ACTUAL_RETAIL_PRICE")
	public BigDecimal getPrActualRetailPrice() {
		return prActualRetailPrice;
	}

	public void setPrActualRetailPrice(BigDecimal prActualRetailPrice) {
		this.prActualRetailPrice = prActualRetailPrice;
	}

	@Column(name = "PR_DEEMED_RETAIL_PRICE")
	public BigDecimal getPrDeemedRetailPrice() {
		return prDeemedRetailPrice;
	}

	public void setPrDeemedRetailPrice(BigDecimal prDeemedRetailPrice) {
		this.prDeemedRetailPrice = prDeemedRetailPrice;
	}

	@Column(name = "PR_GUARANTEED_BUY_RATE")
	public BigDecimal getPrGuaranteedBuyRate() {
		return prGuaranteedBuyRate;
	}

	public void setPrGuaranteedBuyRate(BigDecimal prGuaranteedBuyRate) {
		this.prGuaranteedBuyRate = prGuaranteedBuyRate;
	}

	@Column(name = "PR_INSTALLMENT_PLAN")
	public BigDecimal getPrInstallmentPlan() {
		return prInstallmentPlan;
	}

	public void setPrInstallmentPlan(BigDecimal prInstallmentPlan) {
		this.prInstallmentPlan = prInstallmentPlan;
	}

	@Column(name = "PR_LOST_BUYS")
	public BigDecimal getPrLostBuys() {
		return prLostBuys;
	}

	public void setPrLostBuys(BigDecimal prLostBuys) {
		this.prLostBuys = prLostBuys;
	}

	@Column(name = "PR_MINIMUM_LICENSE_FEE")
	public BigDecimal getPrMinimumLicenseFee() {
		return prMinimumLicenseFee;
	}

	public void setPrMinimumLicenseFee(BigDecimal prMinimumLicenseFee) {
		this.prMinimumLicenseFee = prMinimumLicenseFee;
	}

	@Column(name = "PR_OVERAGE")
	public BigDecimal getPrOverage() {
		return prOverage;
	}

	public void setPrOverage(BigDecimal prOverage) {
		this.prOverage = prOverage;
	}

	@Column(name = "PR_REVENUE_SHARE")
	public BigDecimal getPrRevenueShare() {
		return prRevenueShare;
	}

	public void setPrRevenueShare(BigDecimal prRevenueShare) {
		this.prRevenueShare = prRevenueShare;
	}

	@Column(name = "PR_UPFRONT_PAYMENT")
	public BigDecimal getPrUpfrontPayment() {
		return prUpfrontPayment;
	}

	public void setPrUpfrontPayment(BigDecimal prUpfrontPayment) {
		this.prUpfrontPayment = prUpfrontPayment;
	}

	@Column(name = "PR_GUARANTEED_SUBSCRIBERS")
	public Long getPrGuaranteedSubscribers() {
		return prGuaranteedSubscribers;
	}

	public void setPrGuaranteedSubscribers(Long prGuaranteedSubscribers) {
		this.prGuaranteedSubscribers = prGuaranteedSubscribers;
	}

	@Column(name = "PR_INSTALLMENT_PLAN_REQUIRED")
	public Boolean getPrInstallmentPlanRequired() {
		return prInstallmentPlanRequired;
	}

	public void setPrInstallmentPlanRequired(Boolean prInstallmentPlanRequired) {
		this.prInstallmentPlanRequired = prInstallmentPlanRequired;
	}

	@Column(name = "PR_OVERAGE_REQUIRED")
	public Boolean getPrOverageRequired() {
		return prOverageRequired;
	}

	public void setPrOverageRequired(Boolean prOverageRequired) {
		this.prOverageRequired = prOverageRequired;
	}

	@Column(name = "PR_REVENUE_SHARE_REQUIRED")
	public Boolean getPrRevenueShareRequired() {
		return prRevenueShareRequired;
	}

	public void setPrRevenueShareRequired(Boolean prRevenueShareRequired) {
		this.prRevenueShareRequired = prRevenueShareRequired;
	}

	@Column(name = "PR_TIERED_PRICING_REQUIRED")
	public Boolean getPrTieredPricingRequired() {
		return prTieredPricingRequired;
	}

	public void setPrTieredPricingRequired(Boolean prTieredPricingRequired) {
		this.prTieredPricingRequired = prTieredPricingRequired;
	}

	@Column(name = "PR_UPFRONT_PAYMENT_REQUIRED")
	public Boolean getPrUpfrontPaymentRequired() {
		return prUpfrontPaymentRequired;
	}

	public void setPrUpfrontPaymentRequired(Boolean prUpfrontPaymentRequired) {
		this.prUpfrontPaymentRequired = prUpfrontPaymentRequired;
	}

	@Column(name = "SM_POSTER_ART_REQUIRED")
	public Boolean getSmPosterArtRequired() {
		return smPosterArtRequired;
	}

	public void setSmPosterArtRequired(Boolean smPosterArtRequired) {
		this.smPosterArtRequired = smPosterArtRequired;
	}

	@Column(name = "SM_PREVIEW_REQUIRED")
	public Boolean getSmPreviewRequired() {
		return smPreviewRequired;
	}

	public void setSmPreviewRequired(Boolean smPreviewRequired) {
		this.smPreviewRequired = smPreviewRequired;
	}

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "SM_EFFECTIVE_DATE")
	public Date getSmEffectiveDate() {
		return smEffectiveDate;
	}

	public void setSmEffectiveDate(Date smEffectiveDate) {
		this.smEffectiveDate = smEffectiveDate;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "SM_EXPIRY_DATE")
	public Date getSmExpiryDate() {
		return smExpiryDate;
	}

	public void setSmExpiryDate(Date smExpiryDate) {
		this.smExpiryDate = smExpiryDate;
	}

	/**
	 * The join table pairs ID_LICENSEDETAILS of this row with ID_LANGUAGE of each language in the
	 * set; removing a language from the set deletes only its pair row, not the language.
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "CM_LICENSE_DETAILS_LANGUAGE", joinColumns = @JoinColumn(name = "ID_LICENSEDETAILS"), inverseJoinColumns = @JoinColumn(name = "ID_LANGUAGE"))
	public Set<Language> getLanguages() {
		return languages;
	}

	public void setLanguages(Set<Language> languages) {
		this.languages = languages;
	}

	/**
	 * The join column makes this entity write ID_LICENSEDETAILS on each DistributionManagement row
	 * according to membership in this set. Cascade ALL carries persist, merge, remove, refresh and
	 * detach to the children, and orphan removal deletes a child's row once it is taken out of the
	 * set.
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "ID_LICENSEDETAILS")
	public Set<DistributionManagement> getDistributionManagements() {
		return distributionManagements;
	}

	public void setDistributionManagements(Set<DistributionManagement> distributionManagements) {
		this.distributionManagements = distributionManagements;
	}

	/**
	 * RevenuePricing maps ID_LICENSEDETAILS as read-only, so this set is how a pricing row gets
	 * its parent key: add it here rather than calling its setLicenseDetails.
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "ID_LICENSEDETAILS")
	public Set<RevenuePricing> getRevenuePricings() {
		return revenuePricings;
	}

	public void setRevenuePricings(Set<RevenuePricing> revenuePricings) {
		this.revenuePricings = revenuePricings;
	}

	/**
	 * Custom field values follow the same rules: adding to or removing from this set stores or
	 * deletes them, and removing this entity removes them too.
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "ID_LICENSEDETAILS")
	public Set<CustomLicFieldValue> getLicenseDetailsCustomLicFieldValues() {
		return licenseDetailsCustomLicFieldValues;
	}

	public void setLicenseDetailsCustomLicFieldValues(Set<CustomLicFieldValue> licenseDetailsCustomLicFieldValues) {
		this.licenseDetailsCustomLicFieldValues = licenseDetailsCustomLicFieldValues;
	}
}
