package com.ericsson.contractManagerRest;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.ejb.Currency;
import com.ericsson.ejb.DeliveryMethod;
import com.ericsson.ejb.Device;
import com.ericsson.ejb.Language;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.LicenseType;
import com.ericsson.ejb.Media;
import com.ericsson.ejb.Ownership;
import com.ericsson.ejb.Platform;
import com.ericsson.ejb.RevenuePricing;
import com.ericsson.enumeration.RevenuePricingType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IDeliveryMethodManager;
import com.ericsson.service.IDeviceManager;
import com.ericsson.service.ILanguageManager;
import com.ericsson.service.ILicenseDetailsManager;
import com.ericsson.service.ILicenseTypeManager;
import com.ericsson.service.IMediaManager;
import com.ericsson.service.IOwnershipManager;
import com.ericsson.service.IPlatformManager;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.naming.InitialContext;
import javax.naming.NamingException;

@RolesAllowed("admin")
@DeclareRoles("admin")
public class ContractManagerResourceBean implements ContractManagerResource 
{
	private enum Type
	{
		COPYRIGHT_HOLDER,
		CONTRACT,
		DEAL,
		LICENSE,
		ASSET_ENHANCEMENT,
		DISTRIBUTION,
		PRICING,
		STORAGE_METADATA
	}

	private List<com.ericsson.ejb.License> saveLicense(List<License> licenseList, List<Document> documentList,
			List<CustomField> customFieldList) throws NamingException,
			ContractManagerValidationException, IOException {

		InitialContext ctx = new InitialContext();
		IDealManager cmDealManager = (IDealManager) ctx
				.lookup("cms/DealManager/local");
		ICMLicenseManager cmLicenseManager = (ICMLicenseManager) ctx
				.lookup("cms/CMLicenseManager/local");
		ILicenseTypeManager cmLicenseTypeManager = (ILicenseTypeManager) ctx
				.lookup("cms/LicenseTypeManager/local");

		com.ericsson.ejb.Deal fullDeal = null;
		com.ericsson.ejb.License fullLicense = null;
		Long dealId = null;
		LicenseType type = null;
		List licenseEJBList = new ArrayList(0);

		for (License ingest : licenseList) {

			fullLicense = new com.ericsson.ejb.License();

			// Setting presets
			fullLicense.setActive(ingest.isActive());
			fullLicense.setContentProvider(ingest.getContentProvider());
			fullLicense.setCreationDate(ingest.getCreationDate()
					.toGregorianCalendar().getTime());

			// The deal id arrives as a path-like string and only the segment after the first "/"
			// is parsed, e.g. "deal/42" gives 42; a value with no "/" throws
			// ArrayIndexOutOfBoundsException and a non-numeric segment throws
			// NumberFormatException.
			dealId = new Long(ingest.getDealId().split("/")[1]);
			fullDeal = cmDealManager.findById(dealId);

			if (fullDeal == null) {
				throw new ContractManagerValidationException("Deal is not found.");
			}

			fullLicense.setDeal(fullDeal);

			fullLicense.setEffectiveDate(ingest.getEffectiveDate()
					.toGregorianCalendar().getTime());

			fullLicense.setExpiryDate(ingest.getExpiryDate()
					.toGregorianCalendar().getTime());
			fullLicense.setExternalId(ingest.getExternalId());
			fullLicense.setName(ingest.getName());
			fullLicense.setNotes(ingest.getNotes());

			// Unknown license type names are not rejected; a new LicenseType is persisted and
			// reused by later licenses with the same name.
			type = cmLicenseTypeManager.findByName(ingest.getType());
			if (type == null) {
				type = new LicenseType();
				type.setType(ingest.getType());
				cmLicenseTypeManager.persist(type);
			}
			fullLicense.setLicenseType(type);

			// The array index chosen from saveCustomField's result must match the Type passed in:
			// index 3 is used for LICENSE, 4 for PRICING, 5 for STORAGE_METADATA and 6 for
			// ASSET_ENHANCEMENT.
			if ((customFieldList != null) && (customFieldList.size() > 0)) {

				// save to CustomLicFieldValue
				fullLicense
						.getLicenseCustomLicFieldValues().addAll(
								saveCustomField(Type.LICENSE,
										ingest.getCustomFieldValue(),
										customFieldList, fullLicense)[3]);

			}

			// The license is persisted before documents and details are saved, so those can
			// reference it; the details are then written back through merge in saveLicenseDetails.
			cmLicenseManager.persist(fullLicense);

			// Save Document
			if ((documentList != null) && (documentList.size() > 0)) {
				saveDocument(Type.LICENSE, ingest.getDocumentId(), documentList,
						fullLicense);

			}

			// Save Low Level Details
			if ((ingest.getLicenseDetail() != null)
					&& (ingest.getLicenseDetail().size() > 0)) {
				// customFieldList may be null here, and it reaches saveCustomField only when a
				// custom field value list is non-empty.
				saveLicenseDetails(ingest.getLicenseDetail(), customFieldList,
						fullLicense);
			}

			licenseEJBList.add(fullLicense);
		}

		return licenseEJBList;
	}

	private void saveLicenseDetails(List<LicenseDetail> licenseDetailList,
			List<CustomField> customFieldList,
			com.ericsson.ejb.License fullLicense) throws NamingException,
			ContractManagerValidationException {

		// Split default and others
		InitialContext ctx = new InitialContext();
		ICMLicenseManager cmLicenseManager = (ICMLicenseManager) ctx
				.lookup("cms/CMLicenseManager/local");

		// Save the default detail first, built from the first entry
		saveSingleLicenseDetail(licenseDetailList.get(0), fullLicense,
				customFieldList, true);

		// Loop for non default
		for (LicenseDetail licenseDetail : licenseDetailList) {
			saveSingleLicenseDetail(licenseDetail, fullLicense,
					customFieldList, false);
		}

		// Merge
		cmLicenseManager.merge(fullLicense);
	}

	private void saveSingleLicenseDetail(LicenseDetail licenseDetail,
			com.ericsson.ejb.License fullLicense,
			List<CustomField> customFieldList, boolean def)
			throws NamingException, ContractManagerValidationException {
		InitialContext ctx = new InitialContext();
		ICurrencyManager cmCurrencyManager = (ICurrencyManager) ctx
				.lookup("cms/CurrencyManager/local");
		ILicenseDetailsManager cmLicenseDetailsManager = (ILicenseDetailsManager) ctx
				.lookup("cms/LicenseDetailsManager/local");
		IDeviceManager cmDeviceManager = (IDeviceManager) ctx
				.lookup("cms/DeviceManager/local");
		IPlatformManager cmPlatformManager = (IPlatformManager) ctx
				.lookup("cms/PlatformManager/local");
		IDeliveryMethodManager cmDeliveryMethodManager = (IDeliveryMethodManager) ctx
				.lookup("cms/DeliveryMethodManager/local");
		IMediaManager cmMediaManager = (IMediaManager) ctx
				.lookup("cms/MediaManager/local");
		IOwnershipManager cmOwnershipManager = (IOwnershipManager) ctx
				.lookup("cms/OwnershipManager/local");
		ISiteManager siteManager = (ISiteManager) ctx
		.lookup("cms/SiteManager/local");
		ILanguageManager cmLanguageManager = (ILanguageManager) ctx
		.lookup("cms/LanguageManager/local");
		
		Currency currency = null;
		LicenseDetails entityLicenseDetail = null;

		// Asset Enhancement
		entityLicenseDetail = new LicenseDetails();

		if (licenseDetail.getAssetEnhancement() != null) {
			entityLicenseDetail.setAeAdRemoval(licenseDetail
					.getAssetEnhancement().isAdRemovalAllowed());
			entityLicenseDetail.setAeContentEdit(licenseDetail
					.getAssetEnhancement().isContentEditAllowed());
			entityLicenseDetail.setAeContentSecurity(licenseDetail
					.getAssetEnhancement().isContentSecurityRequired());
			entityLicenseDetail.setAeFingerprinting(licenseDetail
					.getAssetEnhancement().isFingerprintingRequired());
			entityLicenseDetail.setAeQualityCheck(licenseDetail
					.getAssetEnhancement().isQualityCheckRequired());
			entityLicenseDetail.setAeTranscoding(licenseDetail
					.getAssetEnhancement().isTranscodingRequired());
			entityLicenseDetail.setAeWatermarking(licenseDetail
					.getAssetEnhancement().isWatermarkingRequired());
		}

		// Pricing Management
		if (licenseDetail.getPricingManagement() != null) {
			currency = cmCurrencyManager.findByName(licenseDetail
					.getPricingManagement().getPaymentCurrency());
			if (currency != null) {
				entityLicenseDetail.setCurrency(currency);
			} else {
				// Insert new currency
				currency = new Currency();
				currency.setName(licenseDetail.getPricingManagement()
						.getPaymentCurrency());
				currency.setSymbol(licenseDetail.getPricingManagement()
						.getPaymentCurrency());
				cmCurrencyManager.persist(currency);
				entityLicenseDetail.setCurrency(currency);
			}

			if (licenseDetail.getPricingManagement().getActualLicenseFee() != null) {
				// Amounts pass through floatValue() before becoming BigDecimal, so they carry
				// float precision; 0.1 is stored as 0.100000001490116119384765625, not 0.1.
				entityLicenseDetail
						.setPrActualLicenseFee(new BigDecimal(licenseDetail
								.getPricingManagement().getActualLicenseFee()
								.floatValue()));
			} else {
				entityLicenseDetail.setPrActualLicenseFee(null);
			}

			if (licenseDetail.getPricingManagement().getActualRetailPrice() != null) {
				entityLicenseDetail
						.setPrActualRetailPrice(new BigDecimal(licenseDetail
								.getPricingManagement().getActualRetailPrice()
								.floatValue()));
			} else {
				entityLicenseDetail.setPrActualRetailPrice(null);
			}

			if (licenseDetail.getPricingManagement().getDeemedRetailPrice() != null) {
				entityLicenseDetail
						.setPrDeemedRetailPrice(new BigDecimal(licenseDetail
								.getPricingManagement()
								.getDeemedRetailPrice().floatValue()));
			} else {
				entityLicenseDetail.setPrDeemedRetailPrice(null);
			}

			if (licenseDetail.getPricingManagement().getBuyRate() != null) {
				entityLicenseDetail
						.setPrGuaranteedBuyRate(new BigDecimal(licenseDetail
								.getPricingManagement().getBuyRate()
								.floatValue()));
			} else {
				entityLicenseDetail.setPrGuaranteedBuyRate(null);
			}

			if (licenseDetail.getPricingManagement()
					.getGuaranteedSubscribers() != null) {
				// The subscriber count is parsed from its string form, so any value that does not
				// fit in a long throws NumberFormatException.
				entityLicenseDetail.setPrGuaranteedSubscribers(new Long(
						licenseDetail
								.getPricingManagement()
								.getGuaranteedSubscribers().toString()));
			} else {
				entityLicenseDetail.setPrGuaranteedSubscribers(null);
			}

			// Upfront payment, installment plan and overage also set their Required flags from
			// whether the amount is present; the amount fields are left unset when the value is
			// absent.
			if (licenseDetail.getPricingManagement().getUpfrontPayment() != null) {
				entityLicenseDetail.setPrUpfrontPaymentRequired(true);
				entityLicenseDetail
						.setPrUpfrontPayment(new BigDecimal(licenseDetail
								.getPricingManagement().getUpfrontPayment()
								.floatValue()));
			} else {
				entityLicenseDetail.setPrUpfrontPaymentRequired(false);
			}

			if (licenseDetail.getPricingManagement().getInstallmentPlan() != null) {
				entityLicenseDetail
						.setPrInstallmentPlan(new BigDecimal(licenseDetail
								.getPricingManagement().getInstallmentPlan()
								.floatValue()));
				entityLicenseDetail.setPrInstallmentPlanRequired(true);
			} else {
				entityLicenseDetail.setPrInstallmentPlanRequired(false);
			}

			if (licenseDetail.getPricingManagement().getLostBuys() != null) {
				entityLicenseDetail.setPrLostBuys(new BigDecimal(licenseDetail
						.getPricingManagement().getLostBuys().floatValue()));
			} else {
				entityLicenseDetail.setPrLostBuys(null);
			}

			if (licenseDetail.getPricingManagement().getMinimumLicenseFee() != null) {
				entityLicenseDetail
						.setPrMinimumLicenseFee(new BigDecimal(licenseDetail
								.getPricingManagement()
								.getMinimumLicenseFee().floatValue()));
			} else {
				entityLicenseDetail.setPrMinimumLicenseFee(null);
			}

			if (licenseDetail.getPricingManagement().getOverageAmounts() != null) {
				entityLicenseDetail
						.setPrOverage(new BigDecimal(licenseDetail
								.getPricingManagement().getOverageAmounts()
								.floatValue()));
				entityLicenseDetail.setPrOverageRequired(true);
			} else {
				entityLicenseDetail.setPrOverageRequired(false);
			}

			if (licenseDetail.getPricingManagement().getBaseRevenueShare() != null) {
				entityLicenseDetail
						.setPrRevenueShare(new BigDecimal(licenseDetail
								.getPricingManagement().getBaseRevenueShare()
								.floatValue()));
			} else {
				entityLicenseDetail.setPrRevenueShare(null);
			}

			if (licenseDetail.getPricingManagement().getRevenueShare() != null
					&& licenseDetail.getPricingManagement().getRevenueShare()
							.size() > 0) {
				entityLicenseDetail.setPrRevenueShareRequired(true);

				for (RevenueShare revenue : licenseDetail
						.getPricingManagement().getRevenueShare()) {
					RevenuePricing revenuePricing = new RevenuePricing();

					currency = cmCurrencyManager.findByName(revenue
							.getCurrency());
					if (currency == null) {
						currency = new Currency();
						// A revenue share currency that is missing is created under the payment
						// currency's name, not the name that was searched for, so the lookup can
						// miss again on the next entry and insert a further currency with that
						// name.
						currency.setName(licenseDetail.getPricingManagement()
								.getPaymentCurrency());
						currency.setSymbol(licenseDetail.getPricingManagement()
								.getPaymentCurrency());
						cmCurrencyManager.persist(currency);
						revenuePricing.setCurrency(currency);
					} else {
						revenuePricing.setCurrency(currency);
					}

					revenuePricing.setFromDt(revenue.getFrom()
							.toGregorianCalendar().getTime());
					revenuePricing.setLicenseDetails(entityLicenseDetail);

					if (revenue.getPenalty() != null) {
						revenuePricing.setPenalty(new BigDecimal(revenue
								.getPenalty().floatValue()));
					} else {
						revenuePricing.setPenalty(null);
					}

					if (revenue.getThreshold() != null) {
						revenuePricing.setThreshold(new BigDecimal(revenue
								.getThreshold().floatValue()));
					} else {
						revenuePricing.setThreshold(null);
					}

					if (revenue.getPercentage() != null) {
						revenuePricing.setPrice(new BigDecimal(revenue
								.getPercentage().floatValue()));
					} else {
						revenuePricing.setPrice(null);
					}

					revenuePricing.setToDt(revenue.getTo()
							.toGregorianCalendar().getTime());
					revenuePricing.setType(RevenuePricingType.RS);

					entityLicenseDetail.getRevenuePricings().add(
							revenuePricing);

				}
			} else {
				entityLicenseDetail.setPrRevenueShareRequired(false);
			}

			if (licenseDetail.getPricingManagement().getTieredPricing() != null
					&& licenseDetail.getPricingManagement().getTieredPricing()
							.size() > 0) {
				entityLicenseDetail.setPrTieredPricingRequired(true);

				for (TieredPricing tieredPricing : licenseDetail
						.getPricingManagement().getTieredPricing()) {
					RevenuePricing pricing = new RevenuePricing();
					currency = cmCurrencyManager.findByName(tieredPricing
							.getCurrency());
					if (currency == null) {
						// insert currency
						currency = new Currency();
						// As in the revenue share loop, the new currency takes the payment
						// currency's name rather than the tiered pricing currency that was not
						// found.
						currency.setName(licenseDetail.getPricingManagement()
								.getPaymentCurrency());
						currency.setSymbol(licenseDetail.getPricingManagement()
								.getPaymentCurrency());
						cmCurrencyManager.persist(currency);
						pricing.setCurrency(currency);
					} else {
						pricing.setCurrency(currency);
					}

					// Only the exact string "Threshold" sets a threshold; any other type,
					// including null, is treated as date ranged and needs both from and to dates,
					// or the call throws NullPointerException.
					if ("Threshold".equals(tieredPricing.getType())) {
						pricing.setThreshold(new BigDecimal(tieredPricing
								.getThreshold().floatValue()));
					} else {
						pricing.setFromDt(tieredPricing.getFrom()
								.toGregorianCalendar().getTime());
						pricing.setToDt(tieredPricing.getTo()
								.toGregorianCalendar().getTime());
					}

					if (tieredPricing.getPenalty() != null) {
						pricing.setPenalty(new BigDecimal(tieredPricing
								.getPenalty().floatValue()));
					} else {
						pricing.setPenalty(null);
					}

					if (tieredPricing.getPrice() != null) {
						pricing.setPrice(new BigDecimal(tieredPricing
								.getPrice().floatValue()));
					} else {
						pricing.setPrice(null);
					}

					pricing.setLicenseDetails(entityLicenseDetail);
					pricing.setType(RevenuePricingType.TP);

					entityLicenseDetail.getRevenuePricings().add(pricing);
				}
			} else {
				entityLicenseDetail.setPrTieredPricingRequired(false);
			}
		}

		// Look up Site id
		Site site = siteManager.getSiteByName(licenseDetail.getSite());
		// An unknown site name aborts the whole request; detail rows already persisted for this
		// license are not removed here.
		if (site == null) {
			throw new ContractManagerValidationException("Delivery Location not found.");
		}
		
		entityLicenseDetail.setDeliveryLocation(site.getName());
		entityLicenseDetail.setDeliveryLocationId(site.getId().longValue());
		
		// A platform name that is not found leaves platform null, and the next call then throws
		// NullPointerException on getIdPlatform().
		Platform platform = cmPlatformManager.findByName(licenseDetail
				.getPlatform());
		Device device = cmDeviceManager.findByNameAndPlatform(licenseDetail
				.getDevice(), platform.getIdPlatform());
		entityLicenseDetail.setDevice(device);
		entityLicenseDetail.setPlatform(platform);
		entityLicenseDetail.setLicense(fullLicense);

		if (licenseDetail.getStorageMetadata() != null) {
			if (licenseDetail.getStorageMetadata()
					.isStartDateInheritedFromLicense()) {
				// Inherited dates are read from the license, so effective and expiry dates must be
				// set on it before this method runs.
				entityLicenseDetail.setSmEffectiveDate(fullLicense
						.getEffectiveDate());
			} else {
				entityLicenseDetail.setSmEffectiveDate(licenseDetail
						.getStorageMetadata().getStartDate()
						.toGregorianCalendar().getTime());
			}

			if (licenseDetail.getStorageMetadata()
					.isEndDateInheritedFromLicense()) {
				entityLicenseDetail.setSmExpiryDate(fullLicense
						.getExpiryDate());
			} else {
				entityLicenseDetail.setSmExpiryDate(licenseDetail
						.getStorageMetadata().getEndDate()
						.toGregorianCalendar().getTime());
			}

			// save language
			for (String lang: licenseDetail.getStorageMetadata().getLanguage()) {
				Language language = cmLanguageManager.findByName(lang);
				if (language != null) {					
					entityLicenseDetail.getLanguages().add(language);
				} else {
					language = new Language();
					language.setLanguage(lang);
					cmLanguageManager.persist(language);					
					entityLicenseDetail.getLanguages().add(language);
				}
			}

			entityLicenseDetail.setSmPosterArtRequired(licenseDetail
					.getStorageMetadata().isPostArtRequired());
			entityLicenseDetail.setSmPreviewRequired(licenseDetail
					.getStorageMetadata().isPreviewRequired());

		}

		if (licenseDetail.getDistributionManagement() != null
				&& licenseDetail.getDistributionManagement().size() > 0) {
			// reference checking
			Media media = null;
			Ownership ownership = null;
			DeliveryMethod deliveryMethod = null;

			for (DistributionManagement distribution : licenseDetail
					.getDistributionManagement()) {
				com.ericsson.ejb.DistributionManagement ejbDistribution = new com.ericsson.ejb.DistributionManagement();

				if (distribution.getCost() != null) {
					ejbDistribution.setDeliveryCost(new BigDecimal(
							distribution.getCost().floatValue()));
				} else {
					ejbDistribution.setDeliveryCost(null);
				}

				ejbDistribution.setDeliveryDate(distribution.getDeliveryDate()
						.toGregorianCalendar().getTime());

				deliveryMethod = cmDeliveryMethodManager
						.findByName(distribution.getDeliveryMethod());

				// Delivery method, media and ownership follow the same rule: an unknown name is an
				// error unless the matching create flag is set, and in that case a new reference
				// row is persisted.
				if (deliveryMethod == null
						&& !distribution.isDeliveryMethodCreate()) {
					throw new ContractManagerValidationException(
							"Delivery Method not found.");
				}

				if (deliveryMethod == null
						&& distribution.isDeliveryMethodCreate()) {
					deliveryMethod = new DeliveryMethod();
					deliveryMethod.setDeliveryMethod(distribution
							.getDeliveryMethod());
					cmDeliveryMethodManager.persist(deliveryMethod);
				}
				ejbDistribution.setDeliveryMethod(deliveryMethod);

				ejbDistribution.setDueDate(distribution.getDueDate()
						.toGregorianCalendar().getTime());
				ejbDistribution.setLicenseDetails(entityLicenseDetail);

				// Media
				media = cmMediaManager
						.findByName(distribution.getMediaType());

				if (media == null && !distribution.isMediaTypeCreate()) {
					throw new ContractManagerValidationException(
							"Media not found.");
				}

				if (media == null && distribution.isMediaTypeCreate()) {
					media = new Media();
					media.setMediaType(distribution.getMediaType());
					cmMediaManager.persist(media);
				}
				ejbDistribution.setMedia(media);

				ejbDistribution.setMetadataFormat(distribution
						.getMetaFormat());

				ownership = cmOwnershipManager.findByName(distribution
						.getOwnership());
				if (ownership == null && !distribution.isOwnershipCreate()) {
					throw new ContractManagerValidationException(
							"Ownership not found.");
				}

				if (ownership == null && distribution.isOwnershipCreate()) {
					ownership = new Ownership();
					ownership.setOwnership(distribution.getOwnership());
					cmOwnershipManager.persist(ownership);
				}
				ejbDistribution.setOwnership(ownership);

				ejbDistribution.setReturnDate(distribution.getReturnDate()
						.toGregorianCalendar().getTime());
				entityLicenseDetail.getDistributionManagements().add(
						ejbDistribution);
			}
		}

		// Insert Details
		fullLicense.getLicenseDetails().add(entityLicenseDetail);

		// The default detail keeps the pricing, asset enhancement, storage and distribution data
		// but drops location, platform and device, and it skips the custom field values that
		// non-default details receive.
		if (def) {
			entityLicenseDetail.setDeliveryLocation(null);
			entityLicenseDetail.setDeliveryLocationId(null);
			entityLicenseDetail.setPlatform(null);
			// These fields are cleared after the detail was added to the license's collection, so
			// the same object in that collection also has them cleared.
			entityLicenseDetail.setDevice(null);
			// Persist here
			cmLicenseDetailsManager.persist(entityLicenseDetail);
		} else {
			// Save custom field of license details

			// ASSET enhancement
			if ((licenseDetail.getAssetEnhancement() != null)
					&& (licenseDetail.getAssetEnhancement()
							.getCustomFieldValue() != null)
					&& (licenseDetail.getAssetEnhancement()
							.getCustomFieldValue().size() > 0)) {
				// save to CustomLicFieldValue
				entityLicenseDetail
						.getLicenseDetailsCustomLicFieldValues()
						.addAll(saveCustomField(
								Type.ASSET_ENHANCEMENT,
								licenseDetail
										.getAssetEnhancement()
										.getCustomFieldValue(), customFieldList,
								entityLicenseDetail)[6]);
			}

			// STORAGE METADATA
			if ((licenseDetail.getStorageMetadata() != null)
					&& (licenseDetail.getStorageMetadata()
							.getCustomFieldValue() != null)
					&& (licenseDetail.getStorageMetadata()
							.getCustomFieldValue().size() > 0)) {
				// save to CustomLicFieldValue
				entityLicenseDetail
						.getLicenseDetailsCustomLicFieldValues()
						.addAll(saveCustomField(
								Type.STORAGE_METADATA,
								licenseDetail
										.getStorageMetadata()
										.getCustomFieldValue(), customFieldList,
								entityLicenseDetail)[5]);

			}

			// PRICING
			if ((licenseDetail.getPricingManagement() != null)
					&& (licenseDetail.getPricingManagement()
							.getCustomFieldValue() != null)
					&& (licenseDetail.getPricingManagement()
							.getCustomFieldValue().size() > 0)) {
				// save to CustomLicFieldValue
				entityLicenseDetail.getLicenseDetailsCustomLicFieldValues()
						.addAll(saveCustomField(
								Type.PRICING,
								licenseDetail
										.getPricingManagement()
										.getCustomFieldValue(), customFieldList,
								entityLicenseDetail)[4]);

			}

			// Persist here
			cmLicenseDetailsManager.persist(entityLicenseDetail);
		}

	}
}
