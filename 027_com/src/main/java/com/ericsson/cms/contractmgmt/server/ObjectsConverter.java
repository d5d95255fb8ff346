package com.ericsson.cms.contractmgmt.server;

import com.ericsson.cms.contractmgmt.client.customfield.FieldTypeEnum;
import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedFieldValue;
import com.ericsson.cms.contractmgmt.client.model.UiAsset;
import com.ericsson.cms.contractmgmt.client.model.UiAudit;
import com.ericsson.cms.contractmgmt.client.model.UiContact;
import com.ericsson.cms.contractmgmt.client.model.UiContentProvider;
import com.ericsson.cms.contractmgmt.client.model.UiContract;
import com.ericsson.cms.contractmgmt.client.model.UiContractType;
import com.ericsson.cms.contractmgmt.client.model.UiCopyrightHolder;
import com.ericsson.cms.contractmgmt.client.model.UiCurrency;
import com.ericsson.cms.contractmgmt.client.model.UiDeal;
import com.ericsson.cms.contractmgmt.client.model.UiDealType;
import com.ericsson.cms.contractmgmt.client.model.UiDeliveryLocation;
import com.ericsson.cms.contractmgmt.client.model.UiDeliveryMethod;
import com.ericsson.cms.contractmgmt.client.model.UiDevice;
import com.ericsson.cms.contractmgmt.client.model.UiDistributionManagement;
import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.cms.contractmgmt.client.model.UiDocumentType;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.model.UiLanguage;
import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.ericsson.cms.contractmgmt.client.model.UiLicenseDetails;
import com.ericsson.cms.contractmgmt.client.model.UiMediaType;
import com.ericsson.cms.contractmgmt.client.model.UiMetaFormat;
import com.ericsson.cms.contractmgmt.client.model.UiOwnership;
import com.ericsson.cms.contractmgmt.client.model.UiPlatform;
import com.ericsson.cms.contractmgmt.client.model.UiRevenuePricing;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.ejb.Audit;
import com.ericsson.ejb.Contact;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Currency;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.DealType;
import com.ericsson.ejb.DeliveryMethod;
import com.ericsson.ejb.Device;
import com.ericsson.ejb.DistributionManagement;
import com.ericsson.ejb.Document;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.FieldDropdown;
import com.ericsson.ejb.Language;
import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.ejb.LicenseType;
import com.ericsson.ejb.Media;
import com.ericsson.ejb.Ownership;
import com.ericsson.ejb.Platform;
import com.ericsson.ejb.RevenuePricing;
import com.ericsson.ejb.SmAssets;
import com.ericsson.ejb.SmAssetsId;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.RevenuePricingType;
import com.ericsson.enumeration.ScreenName;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Object converter between UI objects and DB entities.
 * 
 */
public class ObjectsConverter{

	/**
	 * Tells createContact which contact entity subclass to build and which entity type to cast its
	 * untyped parent argument to.
	 */
	public static enum ContactType {
		CONTRACT,COPYRIGHT_HOLDER,DEAL
	}
	
	/**
	 * Obtained once when the class loads. Only createUiLicenseDetails uses it, to resolve a
	 * delivery location's key from its site name when the stored id is missing.
	 */
	private static final ISiteManager siteManager = InjectionUtil.injectInstance(
            "cms/SiteManager/local", ISiteManager.class);
	
	/**
	 * Shared by dateFromString and dateToString, so every date keeps only year, month and day. Any
	 * time of day is dropped when formatting, and parsing yields midnight of that day.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Records parse failures from dateFromString and read failures from the File-based document
	 * builders.
	 */
	private static final Log logger = LogFactory.getLog(ObjectsConverter.class);

	
	
	/**
	 * Create DB License. 
	 * 
	 * @param uiLicense
	 * @return
	 * @throws ParseException 
	 */
	public static License createLicense(UiLicense uiLicense) throws ParseException {
		License license = new License();
		// Set first because createSmAssets reads this id back from the entity to form each asset
		// link's composite key, further down in this method.
		license.setIdLicense(uiLicense.getKey());
		license.setExternalId(uiLicense.getExternalId());
		license.setActive(uiLicense.isActive());
		UiContentProvider uiContentProvider = uiLicense.getContentProvider();
		// A missing provider leaves the entity field unset rather than failing. The reverse
		// direction, createUiLicense, always creates a UiContentProvider, even for a null id.
		if (uiContentProvider != null) {
			license.setContentProvider(uiContentProvider.getProviderId());
		}
		// Empty or unparsable strings become null dates here through dateFromString, so a bad date
		// is logged and stored as absent instead of raising.
		license.setCreationDate(dateFromString(uiLicense.getCreationDate()));
		// The deal is rebuilt from its UI form with a null contract, so uiLicense.getDeal() must
		// be non-null. createDeal also converts that deal's own UI license list through
		// createLicenseList, and each of those entries passes back through this method.
		license.setDeal(createDeal(uiLicense.getDeal(),null));
		license.setEffectiveDate(dateFromString(uiLicense.getEffectiveDate()));
		license.setExpiryDate(dateFromString(uiLicense.getExpiryDate()));
		if(uiLicense.getType() != null) {
			// Only the type key is carried. The type name is not set on this new LicenseType.
			license.setLicenseType(new LicenseType(uiLicense.getType().getKey()));
		}
		license.setName(uiLicense.getName());
		license.setNotes(uiLicense.getNotes());
		license.setAllAssets(uiLicense.getAllAssets());
		
		
		// Each UI value becomes a new entity through createCustomLicFieldValue. Because the target
		// is a HashSet, values the entity's equals treats as equal end up as one entry.
		Set<CustomLicFieldValue> customLicFieldValues = new HashSet<CustomLicFieldValue>();
		for (UiUserDefinedFieldValue uiUserDefinedFieldValue : uiLicense.getUserDefinedFieldsValues()) {
			customLicFieldValues.add(createCustomLicFieldValue(uiUserDefinedFieldValue));
		}
		license.setLicenseCustomLicFieldValues(customLicFieldValues);
		
		
		// Each detail is converted in full by createLicenseDetails, including its pricing rows,
		// distribution rows, languages and its own custom values.
		Set<LicenseDetails> licenseDetails = new HashSet<LicenseDetails>();
		for (UiLicenseDetails uiLicenseDetails : uiLicense.getLicenseDetailsList()) {
			licenseDetails.add(createLicenseDetails(uiLicenseDetails));
		}
		license.setLicenseDetails(licenseDetails);
		
		
		
		// Uses the one-argument createLicenseDocuments, which carries only the key and file name
		// and no file bytes.
		Set<LicenseDocuments> licenseDocuments = new HashSet<LicenseDocuments>();
		for (UiDocument document : uiLicense.getDocumentsList()) {
			licenseDocuments.add(createLicenseDocuments(document));
		}
		license.setLicenseDocuments(licenseDocuments);
		
		// getAllAssets is a boxed Boolean; the null check guards the unboxing in the negation.
		// Asset links are built only when the flag is explicitly false. A null or true flag leaves
		// smAssets unset.
		if((uiLicense.getAllAssets() != null) && (!uiLicense.getAllAssets())){
			Set<SmAssets> smAssetsList = new HashSet<SmAssets>();
			for(UiAsset uiAsset : uiLicense.getAssetList()){
				smAssetsList.add(createSmAssets(uiAsset,license));
			}
			license.setSmAssets(smAssetsList);
		}
		
		return license;
	}

	
	/**
	 * Create DB License Details.
	 * @param uiLicenseDetails
	 * @return
	 * @throws ParseException 
	 */
	public static LicenseDetails createLicenseDetails(UiLicenseDetails uiLicenseDetails) throws ParseException {
		LicenseDetails licenseDetails = new LicenseDetails();
			licenseDetails.setIdLicensedetails(uiLicenseDetails.getKey());
			
			// Asset Enrichment.
			licenseDetails.setAeAdRemoval(uiLicenseDetails.getAeAdRemoval());
			licenseDetails.setAeContentEdit(uiLicenseDetails.getAeContentEdit());
			licenseDetails.setAeContentSecurity(uiLicenseDetails.getAeContentSecurity());
			licenseDetails.setAeFingerprinting(uiLicenseDetails.getAeFingerPrinting());
			licenseDetails.setAeQualityCheck(uiLicenseDetails.getAeQualityCheck());
			licenseDetails.setAeTranscoding(uiLicenseDetails.getAeTranscoding());
			licenseDetails.setAeWatermarking(uiLicenseDetails.getAeWaterMarking());
			
			// Pricing
			if(uiLicenseDetails.getPrCurrency() != null) {
				// Only the currency key is carried. Name and symbol stay unset on this new
				// Currency.
				licenseDetails.setCurrency(new Currency(uiLicenseDetails.getPrCurrency().getKey()));
			}
		
			if(uiLicenseDetails.getDeliveryLocation() != null) {
				// The location is always stored by name, and by id only when the UI supplies a
				// key. createUiLicenseDetails falls back to a site lookup by this name when the id
				// is absent.
				licenseDetails.setDeliveryLocation(uiLicenseDetails.getDeliveryLocation().getName());
				if (uiLicenseDetails.getDeliveryLocation().getKey() != null){
					licenseDetails.setDeliveryLocationId(uiLicenseDetails.getDeliveryLocation().getKey());
				}
			}
						
			if(uiLicenseDetails.getDevice() != null) {
				// The Device carries the key and name only. Its own platform link is not set here.
				Device device = new Device(uiLicenseDetails.getDevice().getKey());
				device.setDeviceName(uiLicenseDetails.getDevice().getName());			
				licenseDetails.setDevice(device);
			}
			
			if (uiLicenseDetails.getPlatform() != null) {
				// The platform's display name goes into the entity's description field.
				// createUiPlatform reads description back as the name.
				Platform platform = new Platform(uiLicenseDetails.getPlatform().getKey());
				platform.setDescription(uiLicenseDetails.getPlatform().getName());
				licenseDetails.setPlatform(platform);
			}
			
			// Each decimal string is parsed with new BigDecimal, which keeps the written scale:
			// "12.50" becomes 12.50 and comes back as "12.50" in createUiLicenseDetails. A null
			// stays null. An empty or non-numeric string throws NumberFormatException out of the
			// whole conversion.
			licenseDetails.setPrActualLicenseFee(uiLicenseDetails.getPrActualLicenseFee() != null ? new BigDecimal(uiLicenseDetails.getPrActualLicenseFee()) : null);
			licenseDetails.setPrActualRetailPrice(uiLicenseDetails.getPrActualRetailPrice()!= null ? new BigDecimal(uiLicenseDetails.getPrActualRetailPrice()) : null);
			licenseDetails.setPrDeemedRetailPrice(uiLicenseDetails.getPrDeemedRetailPrice()!= null ? new BigDecimal(uiLicenseDetails.getPrDeemedRetailPrice()) : null);
			licenseDetails.setPrGuaranteedBuyRate(uiLicenseDetails.getPrGuaranteedBuyRate()!= null ? new BigDecimal(uiLicenseDetails.getPrGuaranteedBuyRate()): null);
			// Guaranteed subscribers and the *Required flags pass through without any conversion.
			licenseDetails.setPrGuaranteedSubscribers(uiLicenseDetails.getPrGuaranteedSubscribers());
			licenseDetails.setPrInstallmentPlan(uiLicenseDetails.getPrInstallmentPlan()!= null ? new BigDecimal(uiLicenseDetails.getPrInstallmentPlan()) : null);
			licenseDetails.setPrInstallmentPlanRequired(uiLicenseDetails.getPrInstallmentPlanRequired());
			licenseDetails.setPrLostBuys(uiLicenseDetails.getPrLostBuys()!= null ? new BigDecimal(uiLicenseDetails.getPrLostBuys()) : null);
			licenseDetails.setPrRevenueShare(uiLicenseDetails.getPrRevenueShare()!= null ? new BigDecimal(uiLicenseDetails.getPrRevenueShare()) : null);
			licenseDetails.setPrMinimumLicenseFee(uiLicenseDetails.getPrMinimumLicenseFee()!= null ? new BigDecimal(uiLicenseDetails.getPrMinimumLicenseFee()) : null);
			licenseDetails.setPrOverage(uiLicenseDetails.getPrOverage()!= null ? new BigDecimal(uiLicenseDetails.getPrOverage()) : null);
			licenseDetails.setPrOverageRequired(uiLicenseDetails.getPrOverageRequired());
			licenseDetails.setPrRevenueShareRequired(uiLicenseDetails.getPrRevenueShareRequired());
			licenseDetails.setPrTieredPricingRequired(uiLicenseDetails.getPrTieredPricingRequired());
			licenseDetails.setPrUpfrontPayment(uiLicenseDetails.getPrUpfrontPayment()!= null ? new BigDecimal(uiLicenseDetails.getPrUpfrontPayment()) : null);
			licenseDetails.setPrUpfrontPaymentRequired(uiLicenseDetails.getPrUpfrontPaymentRequired());
			
			// Schedule Media
			licenseDetails.setSmEffectiveDate(dateFromString(uiLicenseDetails.getSmEffectiveDate()));
			licenseDetails.setSmExpiryDate(dateFromString(uiLicenseDetails.getSmExpiryDate()));
			licenseDetails.setSmPosterArtRequired(uiLicenseDetails.getSmPosterArtRequired());
			licenseDetails.setSmPreviewRequired(uiLicenseDetails.getSmPreviewRequired());
			
			// Custom FIelds values
			Set<CustomLicFieldValue> customLicFieldValues = new HashSet<CustomLicFieldValue>();
			for (UiUserDefinedFieldValue uiUserDefinedFieldValue : uiLicenseDetails.getUserDefinedFieldValues()) {
				customLicFieldValues.add(createCustomLicFieldValue(uiUserDefinedFieldValue));
			}
			licenseDetails.setLicenseDetailsCustomLicFieldValues(customLicFieldValues);
			
			// Distribution
			Set<DistributionManagement> distributionManagements = new HashSet<DistributionManagement>();
			// Each row goes through createDistributionManagement. The UI list order is lost in the
			// HashSet; createUiLicenseDetails sorts the rows again on the way back.
			for (UiDistributionManagement uiDistributionManagement : uiLicenseDetails.getDistributionManagementList()) {
				distributionManagements.add(createDistributionManagement(uiDistributionManagement));
			}
			licenseDetails.setDistributionManagements(distributionManagements);

			// Language
			Set<Language> languages = new HashSet<Language>();
			for (UiLanguage uiLanguage : uiLicenseDetails.getLanguageList()) {
				// Languages are carried by key only.
				languages.add(new Language(uiLanguage.getKey()));
			}
			licenseDetails.setLanguages(languages);
			
			// Revenue Pricing
			Set<RevenuePricing> revenuePricings= new HashSet<RevenuePricing>();
			// Revenue-share and tiered-pricing rows come from two separate UI lists and are merged
			// into one set, each tagged with its RevenuePricingType. createUiLicenseDetails splits
			// them back by that tag.
			for(UiRevenuePricing uiRevenuePricing : uiLicenseDetails.getRevenueSharedList()) {
				revenuePricings.add(createRevenuePricing(uiRevenuePricing, RevenuePricingType.RS));
			}
			for(UiRevenuePricing uiRevenuePricing : uiLicenseDetails.getTieredPricingList()) {
				revenuePricings.add(createRevenuePricing(uiRevenuePricing, RevenuePricingType.TP));
			}
			licenseDetails.setRevenuePricings(revenuePricings);
			
		return licenseDetails;
	}


	private static SmAssets createSmAssets(UiAsset uiAsset, License license) {
		// The asset key is stored as its decimal string and paired with the license id; for
		// example, key 42 becomes "42". createUiLicense parses it back with Long.parseLong. The
		// license id must already be set on the entity, and a null asset key throws
		// NullPointerException at toString.
		SmAssets smAssets = new SmAssets();
		smAssets.setId(new SmAssetsId(uiAsset.getKey().toString(),license.getIdLicense()));
		return smAssets;
	}


	/**
	 * Create DB Revenue Pricing.
	 * @param uiRevenuePricing
	 * @param type
	 * @return
	 * 
	 */
	public static RevenuePricing createRevenuePricing(UiRevenuePricing uiRevenuePricing, RevenuePricingType type) {
		// The currency is carried by key only. The pricing type comes from the caller, not from
		// the UI object; that is how one UI class serves both RS and TP rows.
		RevenuePricing revenuePricing = new RevenuePricing();
		if (uiRevenuePricing.getCurrency() != null) {
			revenuePricing.setCurrency(new Currency(uiRevenuePricing.getCurrency().getKey()));
		}
		revenuePricing.setFromDt(dateFromString(uiRevenuePricing.getFromDate()));
		revenuePricing.setIdRevenuePricing(uiRevenuePricing.getKey());
		revenuePricing.setPenalty(uiRevenuePricing.getPenalty() != null ? new BigDecimal(uiRevenuePricing.getPenalty()) : null);
		revenuePricing.setPrice(uiRevenuePricing.getPrice() != null ? new BigDecimal(uiRevenuePricing.getPrice()) : null);
		revenuePricing.setThreshold(uiRevenuePricing.getThreshold() != null ? new BigDecimal(uiRevenuePricing.getThreshold()) : null);
		revenuePricing.setToDt(dateFromString(uiRevenuePricing.getToDate()));
		revenuePricing.setType(type);
		return revenuePricing;
	}

	/**
	 * Create DB Distribution Management.
	 * @param uiDistributionManagement
	 * @return
	 */
	public static DistributionManagement createDistributionManagement(UiDistributionManagement uiDistributionManagement) {
		DistributionManagement dm = new DistributionManagement();
		// Cost is parsed into a BigDecimal the same way as the license detail amounts: null stays
		// null, and non-numeric text throws.
		dm.setDeliveryCost(uiDistributionManagement.getCost() != null ? new BigDecimal(uiDistributionManagement.getCost()) : null);
		dm.setDeliveryDate(dateFromString(uiDistributionManagement.getDeliveryDate()));
		// Each lookup link is set only when both the UI object and its key are present. A
		// selection that has no key is dropped without error.
		if(uiDistributionManagement.getDeliveryMethod() != null && uiDistributionManagement.getDeliveryMethod().getKey() != null) {
			dm.setDeliveryMethod(new DeliveryMethod(uiDistributionManagement.getDeliveryMethod().getKey()));
		}
		dm.setDueDate(dateFromString(uiDistributionManagement.getDueDate()));
		dm.setIdDistributionManagement(uiDistributionManagement.getKey());
		if (uiDistributionManagement.getMediaType() != null &&  uiDistributionManagement.getMediaType().getKey() != null) {
			dm.setMedia(new Media(uiDistributionManagement.getMediaType().getKey()));
		}

		// The metadata format is stored by name, not by key. When reading back,
		// createUiMetadataFormat turns a blank stored name into a null format.
		if (uiDistributionManagement.getMetaFormat() != null && uiDistributionManagement.getMetaFormat().getName() != null) {
			dm.setMetadataFormat(uiDistributionManagement.getMetaFormat().getName());
		}
		
		if (uiDistributionManagement.getOwnership() != null && uiDistributionManagement.getOwnership().getKey() != null) {
			dm.setOwnership(new Ownership(uiDistributionManagement.getOwnership().getKey()));
		}

		dm.setReturnDate(dateFromString(uiDistributionManagement.getReturnDate()));

		return dm;

	}


	/**
	 * Create DB Custom License Field value.
	 * @param uiUserDefinedFieldValue
	 * @return
	 */
	public static CustomLicFieldValue createCustomLicFieldValue(UiUserDefinedFieldValue uiUserDefinedFieldValue) {
		CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();
		// The field link holds only the field id. None of the field's other attributes are filled
		// on this new Field.
		customLicFieldValue.setField(new Field(uiUserDefinedFieldValue.getIdUserDefinedField()));
		customLicFieldValue.setIdValue(uiUserDefinedFieldValue.getId());
		customLicFieldValue.setValue(uiUserDefinedFieldValue.getValue());
		// A missing value is stored as the empty string, so a value read back from the entity is
		// "" rather than null.
		if (customLicFieldValue.getValue() == null) {
			customLicFieldValue.setValue("");
		}
		return customLicFieldValue;
	}


	/**
	 * Create DB License Document.
	 * @param document
	 * @return
	 */
	public static LicenseDocuments createLicenseDocuments(UiDocument document) {
		LicenseDocuments licenseDocuments = new LicenseDocuments();
		// Carries only the id and file name. The bytes are set by the overload that takes a File.
		licenseDocuments.setIdDocument(document.getKey());
		licenseDocuments.setFileName(document.getFileName());
		return licenseDocuments;
	}

	/**
	 * Create UI License
	 * @param license
	 * @return
	 */
	public static UiLicense createUiLicense(License license) {
		// Starts from createBasicUiLicense and adds provider, dates, custom values, deal,
		// documents and assets. License details, delivery locations, platforms and devices are
		// added only by createFullUiLicense.
		UiLicense uiLicense = createBasicUiLicense(license);
		// A UiContentProvider is created even when the entity's provider id is null.
		uiLicense.setContentProvider(createUiContentProvider(license.getContentProvider() ));
		uiLicense.setCreationDate(dateToString(license.getCreationDate()));
		// The set itself must be non-null; the isEmpty check only skips the loop.
		if (!license.getLicenseCustomLicFieldValues().isEmpty()) {
			for (CustomLicFieldValue customLicFieldValue : license.getLicenseCustomLicFieldValues()) {
				uiLicense.getUserDefinedFieldsValues().add(createUiUserDefinedFieldValue(customLicFieldValue));
			}
		}
		uiLicense.setDeal(createUiDeal(license.getDeal()));
		uiLicense.setEffectiveDate(dateToString(license.getEffectiveDate()));
		uiLicense.setAllAssets(license.getAllAssets());
		// The document set is copied into a list of the base Document type, so that
		// createUiDocumentList can dispatch each entry by subclass.
		uiLicense.getDocumentsList().addAll(createUiDocumentList(new ArrayList<Document>(license.getLicenseDocuments())));
		uiLicense.setNotes(license.getNotes());
		for(SmAssets asset : license.getSmAssets()){
			// Asset ids were stored as decimal strings by createSmAssets. An id that is not a
			// valid long throws NumberFormatException here.
			UiAsset uiAsset = new UiAsset(Long.parseLong(asset.getId().getIdAsset()));
			uiLicense.getAssetList().add(uiAsset);
		}
		return uiLicense;
	}
	
	
	/**
	 * Create UI License with full fields.
	 * 
	 * @param license
	 * @return
	 */
	public static UiLicense createFullUiLicense(License license) {
		// Builds the summary license first, then adds every detail and derives three de-duplicated
		// lists from those details.
		UiLicense uiLicense = createUiLicense(license);
		// Delivery locations are de-duplicated by name string, and platforms and devices by the
		// entities' own equality. The resulting UI lists follow HashSet iteration order, not
		// detail order. For example, three details at locations "A", "A" and "B" yield two
		// delivery location entries.
		Set<String> deliverLocations = new HashSet<String>();
		Set<Platform> platforms = new HashSet<Platform>();
		Set<Device> devices = new HashSet<Device>();
		
		for (LicenseDetails licenseDetails : license.getLicenseDetails()) {
			uiLicense.getLicenseDetailsList().add(createUiLicenseDetails(licenseDetails));
			if (licenseDetails.getDeliveryLocation() != null) {
				deliverLocations.add(licenseDetails.getDeliveryLocation());
			}
			if (licenseDetails.getPlatform() != null) {
				platforms.add(licenseDetails.getPlatform());
			}
			if (licenseDetails.getDevice() != null) {
				devices.add(licenseDetails.getDevice());
			}
		}
		
		
		for(String deliveryLocation : deliverLocations) {
			// These UI locations carry only a name and no key, unlike the per-detail locations
			// that createUiLicenseDetails resolves.
			uiLicense.getDeliveryLocations().add(createUiDeliveryLocation(deliveryLocation));
		}
		
		for(Platform platform : platforms) {
			uiLicense.getPlatforms().add(createUiPlatform(platform));
		}
		
		for (Device device : devices) {
			// createUiDevice also converts the device's platform, so each device collected here
			// must have one.
			uiLicense.getDevices().add(createUiDevice(device));
		}
		
		return uiLicense;
	}
	
	private static UiContentProvider createUiContentProvider(String contentProvider) {
		// Wraps the bare provider id; no other provider data is filled.
		UiContentProvider uiContentProvider = new UiContentProvider();
		uiContentProvider.setProviderId(contentProvider);
		return uiContentProvider;
	}

	
	private static UiDeliveryLocation createUiDeliveryLocation(String deliveryLocation) {
		UiDeliveryLocation uiDeliveryLocation = new UiDeliveryLocation();
		uiDeliveryLocation.setName(deliveryLocation);
		return uiDeliveryLocation;
	}


	/**
	 * Create UI License Details.
	 * 
	 * @param licenseDetails
	 * @return
	 */
	private static UiLicenseDetails createUiLicenseDetails(LicenseDetails licenseDetails) {
		// The mirror of createLicenseDetails. Each entity field or set goes back to its UI
		// counterpart: decimals through BigDecimal.toString, dates through dateToString.
		UiLicenseDetails uiLicenseDetails = new UiLicenseDetails();
		uiLicenseDetails.setKey(licenseDetails.getIdLicensedetails());
		uiLicenseDetails.setAeAdRemoval(licenseDetails.getAeAdRemoval());
		uiLicenseDetails.setAeContentEdit(licenseDetails.getAeContentEdit());
		uiLicenseDetails.setAeContentSecurity(licenseDetails.getAeContentSecurity());
		uiLicenseDetails.setAeFingerPrinting(licenseDetails.getAeFingerprinting());
		uiLicenseDetails.setAeQualityCheck(licenseDetails.getAeQualityCheck());
		uiLicenseDetails.setAeTranscoding(licenseDetails.getAeTranscoding());
		uiLicenseDetails.setAeWaterMarking(licenseDetails.getAeWatermarking());

		if (licenseDetails.getCurrency() != null) {
			// Only the currency id is copied here. createUiRevenuePricing, by contrast, fills name
			// and symbol through createUiCurrency.
			uiLicenseDetails.setPrCurrency(new UiCurrency(licenseDetails.getCurrency().getIdCurrency()));
		}

		if(licenseDetails.getDeliveryLocation() != null) {
			uiLicenseDetails.setDeliveryLocation(createUiDeliveryLocation(licenseDetails.getDeliveryLocation()));
			// When the stored id is null, the key is resolved by asking the site manager for a
			// site with the same name. If no site is found, the location keeps its name but gets
			// no key.
			if (licenseDetails.getDeliveryLocationId() == null){
				Site site = siteManager.getSiteByName(licenseDetails.getDeliveryLocation());
				if (site != null) {
					// The site id is unboxed with longValue(), so the site returned must carry an
					// id.
					uiLicenseDetails.getDeliveryLocation().setKey(site.getId().longValue());
				}
			}else {
				uiLicenseDetails.getDeliveryLocation().setKey(licenseDetails.getDeliveryLocationId());
			}
		}

		
		if(licenseDetails.getDevice() != null) {
			uiLicenseDetails.setDevice(createUiDevice(licenseDetails.getDevice()));
		}
		
		
		if (licenseDetails.getPlatform() != null) {
			uiLicenseDetails.setPlatform(createUiPlatform(licenseDetails.getPlatform()));
		}

		// toString keeps the stored scale, so 100.00 becomes "100.00", which createLicenseDetails
		// can parse back unchanged.
		uiLicenseDetails.setPrActualLicenseFee(licenseDetails.getPrActualLicenseFee() != null ?licenseDetails.getPrActualLicenseFee().toString() : null);
		uiLicenseDetails.setPrActualRetailPrice(licenseDetails.getPrActualRetailPrice() != null ? licenseDetails.getPrActualRetailPrice().toString() : null);
		uiLicenseDetails.setPrDeemedRetailPrice(licenseDetails.getPrDeemedRetailPrice() != null ? licenseDetails.getPrDeemedRetailPrice().toString() : null);
		uiLicenseDetails.setPrGuaranteedBuyRate(licenseDetails.getPrGuaranteedBuyRate()!= null ? licenseDetails.getPrGuaranteedBuyRate().toString(): null);
		uiLicenseDetails.setPrGuaranteedSubscribers(licenseDetails.getPrGuaranteedSubscribers());
		uiLicenseDetails.setPrInstallmentPlan(licenseDetails.getPrInstallmentPlan()!= null ? licenseDetails.getPrInstallmentPlan().toString() : null);
		uiLicenseDetails.setPrInstallmentPlanRequired(licenseDetails.getPrInstallmentPlanRequired());
		uiLicenseDetails.setPrLostBuys(licenseDetails.getPrLostBuys()!= null ? licenseDetails.getPrLostBuys().toString() : null);
		uiLicenseDetails.setPrRevenueShare(licenseDetails.getPrRevenueShare() != null ? licenseDetails.getPrRevenueShare().toString() : null);
		uiLicenseDetails.setPrMinimumLicenseFee(licenseDetails.getPrMinimumLicenseFee() != null ? licenseDetails.getPrMinimumLicenseFee().toString() : null);
		uiLicenseDetails.setPrOverage(licenseDetails.getPrOverage() != null ? licenseDetails.getPrOverage().toString() : null );
		uiLicenseDetails.setPrOverageRequired(licenseDetails.getPrOverageRequired());
		uiLicenseDetails.setPrRevenueShareRequired(licenseDetails.getPrRevenueShareRequired());
		uiLicenseDetails.setPrTieredPricingRequired(licenseDetails.getPrTieredPricingRequired());
		uiLicenseDetails.setPrUpfrontPayment(licenseDetails.getPrUpfrontPayment() != null ? licenseDetails.getPrUpfrontPayment().toString() : null);
		uiLicenseDetails.setPrUpfrontPaymentRequired(licenseDetails.getPrUpfrontPaymentRequired());

		// Null dates become "" here, and dateFromString maps "" back to null, so an absent date
		// survives a round trip.
		uiLicenseDetails.setSmEffectiveDate(dateToString(licenseDetails.getSmEffectiveDate()));
		uiLicenseDetails.setSmExpiryDate(dateToString(licenseDetails.getSmExpiryDate()));
		uiLicenseDetails.setSmPosterArtRequired(licenseDetails.getSmPosterArtRequired());
		uiLicenseDetails.setSmPreviewRequired(licenseDetails.getSmPreviewRequired());

		for (CustomLicFieldValue customLicFieldValue : licenseDetails.getLicenseDetailsCustomLicFieldValues()) {
			uiLicenseDetails.getUserDefinedFieldValues().add(createUiUserDefinedFieldValue(customLicFieldValue));
		}
		
		// Rows come from an unordered set, so they are sorted just below to give the UI a stable
		// order.
		for (DistributionManagement distributionManagement: licenseDetails.getDistributionManagements()) {
			uiLicenseDetails.getDistributionManagementList().add(createUiDistributionManagement(distributionManagement));
		}

		// Runs after the list is filled and sorts it in place with ComparatorImpl.
		sortDistributionManagementList(uiLicenseDetails.getDistributionManagementList());

		for(Language language : licenseDetails.getLanguages()) {
			uiLicenseDetails.getLanguageList().add(new UiLanguage(language.getIdLanguage()));
		}
		
		// Rows tagged RS go to the revenue-share list and rows tagged TP go to the tiered-pricing
		// list. A row with a null type appears in neither list.
		for (RevenuePricing revenuePricing: licenseDetails.getRevenuePricings()) {
			if (RevenuePricingType.RS.equals(revenuePricing.getType())) {
				uiLicenseDetails.getRevenueSharedList().add(createUiRevenuePricing(revenuePricing));
			}else if (RevenuePricingType.TP.equals(revenuePricing.getType())) {
				uiLicenseDetails.getTieredPricingList().add(createUiRevenuePricing(revenuePricing));
			}
		}

		return uiLicenseDetails;
	}
	
	
	/**
	 * Orders distribution entries by media type, then delivery method, then metadata format; nulls first.
	 */
	private static class ComparatorImpl implements Comparator<UiDistributionManagement>{
		
		public ComparatorImpl(){ }
		
		@Override
		public int compare(UiDistributionManagement dm1, UiDistributionManagement dm2) {
			// The values compared are each lookup's display name, not its key. A missing lookup
			// compares as null.
			String methodKey1 = (dm1.getDeliveryMethod() == null ? null : dm1.getDeliveryMethod().getName());
			String mediaKey1 = (dm1.getMediaType() == null ? null : dm1.getMediaType().getName());
			String formatKey1 = (dm1.getMetaFormat() == null ? null : dm1.getMetaFormat().getName());
			
			String methodKey2 = (dm2.getDeliveryMethod() == null ? null : dm2.getDeliveryMethod().getName());
			String mediaKey2 = (dm2.getMediaType() == null ? null : dm2.getMediaType().getName());
			String formatKey2 = (dm2.getMetaFormat() == null ? null : dm2.getMetaFormat().getName());
			
			// Example: rows (media "DVD", method "FTP") and (media "DVD", method "Courier") tie on
			// media, so method decides and "Courier" comes first. String.compareTo is
			// case-sensitive, so uppercase names sort before lowercase ones.
			int result = compareStrings(mediaKey1, mediaKey2);
			if(result == 0){
				result = compareStrings(methodKey1, methodKey2);
				if(result == 0){
					result = compareStrings(formatKey1, formatKey2);
				}
			}
			
			return result;
		}
	}
	
	
	private static void sortDistributionManagementList(List<UiDistributionManagement> distributionManagementList) {
		// Collections.sort is stable, so rows equal on all three names keep their previous
		// relative order.
		Collections.sort(distributionManagementList, new ComparatorImpl());
	}


	/**
	 * create UI Revenue Pricing.
	 * @param revenuePricing
	 * @return
	 */
	private static UiRevenuePricing createUiRevenuePricing(RevenuePricing revenuePricing) {
		// The key goes through the constructor. Here the currency gets its name and symbol through
		// createUiCurrency, unlike the id-only currency on license details.
		UiRevenuePricing uiRevenuePricing = new UiRevenuePricing(revenuePricing.getIdRevenuePricing());
		if(revenuePricing.getCurrency() != null) {
			uiRevenuePricing.setCurrency(createUiCurrency(revenuePricing.getCurrency()));
		}
		uiRevenuePricing.setFromDate(dateToString(revenuePricing.getFromDt()));
		// Null amounts stay null. Stored amounts become strings that createRevenuePricing can
		// parse back to the same value and scale.
		uiRevenuePricing.setPenalty(revenuePricing.getPenalty() != null ? revenuePricing.getPenalty().toString() : null);
		uiRevenuePricing.setPrice(revenuePricing.getPrice() != null ? revenuePricing.getPrice().toString() : null);
		uiRevenuePricing.setThreshold(revenuePricing.getThreshold() != null ? revenuePricing.getThreshold().toString() : null);
		uiRevenuePricing.setToDate(dateToString(revenuePricing.getToDt()));
		return uiRevenuePricing;
	}

	/**
	 * Create UI Distribution Management.
	 * @param distributionManagement
	 * @return
	 */
	private static UiDistributionManagement createUiDistributionManagement(DistributionManagement distributionManagement) {
		UiDistributionManagement uiDistMgmt = new UiDistributionManagement();
		// Same decimal-to-string rule as the license detail amounts.
		uiDistMgmt.setCost(distributionManagement.getDeliveryCost() != null ? distributionManagement.getDeliveryCost().toString() : null);
		uiDistMgmt.setDeliveryDate(dateToString(distributionManagement.getDeliveryDate()));
		
		if(distributionManagement.getDeliveryMethod()!= null) {
			// Delivery method and media type get both a key and a name; ComparatorImpl sorts on
			// these names.
			UiDeliveryMethod uiDeliveryMethod = new UiDeliveryMethod(distributionManagement.getDeliveryMethod().getIdDeliveryMethod());
			uiDeliveryMethod.setName(distributionManagement.getDeliveryMethod().getDeliveryMethod());
			uiDistMgmt.setDeliveryMethod(uiDeliveryMethod);
		}
		
		uiDistMgmt.setDueDate(dateToString(distributionManagement.getDueDate()));
		uiDistMgmt.setKey(distributionManagement.getIdDistributionManagement());
		
		if (distributionManagement.getMedia() != null) {
			UiMediaType uiMediaType = new UiMediaType(distributionManagement.getMedia().getIdMedia());
			uiMediaType.setName(distributionManagement.getMedia().getMediaType());
			uiDistMgmt.setMediaType(uiMediaType);
		}

		// The metadata format is passed through createUiMetadataFormat unconditionally, and that
		// method may return null.
		uiDistMgmt.setMetaFormat(createUiMetadataFormat(distributionManagement.getMetadataFormat()));
		
		if (distributionManagement.getOwnership() != null) {
			// Ownership gets only its key; no name is filled.
			uiDistMgmt.setOwnership(new UiOwnership(distributionManagement.getOwnership().getIdOwnership()));
		}
		
		uiDistMgmt.setReturnDate(dateToString(distributionManagement.getReturnDate()));

		return uiDistMgmt;
	}
	
	
	private static UiMetaFormat createUiMetadataFormat(String metadataFormat) {
		UiMetaFormat uiMetaFormat = null;
		// Returns null for null, empty or whitespace-only input, so "  " gives null. The trim is
		// used only for the test, so " XML " keeps its spaces as the name.
		if ((metadataFormat != null) && !(metadataFormat.trim().equals(""))) {
			uiMetaFormat = new UiMetaFormat();
			uiMetaFormat.setName(metadataFormat);
		}
		return uiMetaFormat;
	}

	/**
	 * Create UI Basic License.
	 * 
	 * @param license
	 * @return
	 */
	public static UiLicense createBasicUiLicense(License license) {
		UiLicense uiLicense = new UiLicense();
		// A lightweight view that holds no details, deal or documents. The license type must be
		// non-null, because both its id and its name are read.
		uiLicense.setKey(license.getIdLicense());
		uiLicense.setExternalId(license.getExternalId());
		uiLicense.setActive(license.getActive());
		uiLicense.setExpiryDate(dateToString(license.getExpiryDate()));
		uiLicense.setName(license.getName());
		uiLicense.setType(createUiKeyName(license.getLicenseType().getIdType(),license.getLicenseType().getType()));
		return uiLicense;
	}

	public static UiDeal createUiDeal(Deal deal) {
		// Each related set is copied into a list before conversion. The deal's contract must be
		// non-null, because createUiContract reads from it directly.
		UiDeal uiDeal =  new UiDeal(deal.getIdDeal());
		uiDeal.setExternalId(deal.getExternalId());
		uiDeal.setActive(deal.getActive());
		uiDeal.setCreationDate(dateToString(deal.getCreationDate()));
		uiDeal.setEffectiveDate(dateToString(deal.getEffectiveDate()));
		uiDeal.setExpiryDate(dateToString(deal.getExpiryDate()));
		uiDeal.setLicenseExpiryReminder(deal.getLicenseExpiryReminder());
		uiDeal.setName(deal.getName());
		uiDeal.setContract(createUiContract(deal.getContract()));
		uiDeal.setType(createUiDealType(deal.getDealType()));
		uiDeal.setUiContactList(createUiDealContactList(new ArrayList<DealContacts>(deal.getDealContacts())));
		// Documents are copied into base-type Document lists, so createUiDocument can pick the
		// branch by runtime subclass.
		uiDeal.setUserDefinedFieldsValues(createUiUserDefinedFieldValueList(new ArrayList<CustomLicFieldValue>(deal.getDealCustomLicFieldValues())));
		uiDeal.setUiDocumentList(createUiDocumentList(new ArrayList<Document>(deal.getDealDocuments())));
		return uiDeal;
	}

	public static UiContract createUiContract(Contract contract) {
		UiContract uiContract = new UiContract(contract.getIdContract());
		uiContract.setExternalId(contract.getExternalId());
		uiContract.setActive(contract.getActive());
		uiContract.setCreationDate(dateToString(contract.getCreationDate()));
		uiContract.setDealExpiryReminder(contract.getDealExpiryReminder());
		uiContract.setEffectiveDate(dateToString(contract.getEffectiveDate()));
		uiContract.setExpiryDate(dateToString(contract.getExpiryDate()));
		uiContract.setName(contract.getName());
		uiContract.setCopyrightHolder(createUiCopyrightHolder(contract.getCopyrightHolder()));
		uiContract.setType(createUiContractType(contract.getContractType()));
		uiContract.setUserDefinedFieldsValues(createUiUserDefinedFieldValueList(new ArrayList<CustomLicFieldValue>(contract.getContractCustomLicFieldValues())));
		uiContract.setUiContactList(createUiContractContactList(new ArrayList<ContractContacts>(contract.getContractContacts())));
		uiContract.setUiDocumentList(createUiDocumentList(new ArrayList<Document>(contract.getContractDocuments())));
		return uiContract;
	}

	public static UiCopyrightHolder createUiCopyrightHolder(CopyrightHolder copyrightHolder) {
		// The last step of the upward chain. The holder's contracts are not converted here, so
		// conversion does not cycle back down.
		UiCopyrightHolder uiCopyrightHolder =  new UiCopyrightHolder(copyrightHolder.getIdCopyrightHolder());
		uiCopyrightHolder.setExternalId(copyrightHolder.getExternalId());
		uiCopyrightHolder.setAddress(copyrightHolder.getAddress());
		uiCopyrightHolder.setAffiliation(copyrightHolder.getAffiliation());
		uiCopyrightHolder.setName(copyrightHolder.getName());
		uiCopyrightHolder.setUiContactList(createUiCopyHolderContactList(new ArrayList<CopyHolderContacts>(copyrightHolder.getCopyHolderContacts())));
		uiCopyrightHolder.setUiDocumentList(createUiDocumentList(new ArrayList<Document>(copyrightHolder.getCopyHolderDocuments())));
		uiCopyrightHolder.setUserDefinedFieldsValues(createUiUserDefinedFieldValueList(new ArrayList<CustomLicFieldValue>(copyrightHolder.getCopyHolderCustomLicFieldValues())));
		return uiCopyrightHolder;
	}

	public static CopyrightHolder createCopyrightHolder(final UiCopyrightHolder uiCopyrightHolder) throws ParseException {

		CopyrightHolder copyrightHolder = new CopyrightHolder();
		// The holder is created before its children so that its contracts and contacts can receive
		// a reference to it while they are built.
		copyrightHolder.setIdCopyrightHolder(uiCopyrightHolder.getKey());
		copyrightHolder.setExternalId(uiCopyrightHolder.getExternalId());
		copyrightHolder.setAddress(uiCopyrightHolder.getAddress());
		copyrightHolder.setAffiliation(uiCopyrightHolder.getAffiliation());
		// Contracts get this holder as their parent. A null UI contract list gives an empty set
		// through createContractList. The contact list and the custom-value list are iterated
		// directly and must be non-null.
		copyrightHolder.setContracts(new HashSet<Contract>(createContractList(uiCopyrightHolder.getUiContractList(),copyrightHolder)));
		copyrightHolder.setCopyHolderContacts(new HashSet<CopyHolderContacts>(createCopyrightHolderContactsList(uiCopyrightHolder.getUiContactList(),copyrightHolder)));
		copyrightHolder.setCopyHolderCustomLicFieldValues(new HashSet<CustomLicFieldValue>(createCustomLicFieldValue(uiCopyrightHolder.getUserDefinedFieldsValues())));
		copyrightHolder.setName(uiCopyrightHolder.getName());

		return copyrightHolder;
	}

	public static void setUiDeal(List<UiLicense> licenseList, UiDeal uiDeal) {
		// Points every license in the list at the same UiDeal instance, replacing whatever deal
		// each one carried.
		for (UiLicense uiLicense : licenseList) {
			uiLicense.setDeal(uiDeal);
		}
	}


	public static void setUiContract(List<UiDeal> dealList, UiContract contract) {
		// Points every deal at the same UiContract instance.
		for (UiDeal uiDeal : dealList) {
			uiDeal.setContract(contract);
		}
	}

	public static void setUiCopyrightHolder(List<UiContract> contractList, UiCopyrightHolder copyrightHolder) {
		// Points every contract at the same UiCopyrightHolder instance.
		for (UiContract uiContract : contractList) {
			uiContract.setCopyrightHolder(copyrightHolder);
		}
	}

	public static List<Contract> createContractList(List<UiContract> uiContractList,CopyrightHolder copyrightHolder) throws ParseException {
		List<Contract> contractList = new ArrayList<Contract>();
		// A null list is treated as empty instead of failing. The other list converters in this
		// class iterate directly and need a non-null list.
		if(uiContractList != null) {
			for (UiContract uiContract : uiContractList) {
				contractList.add(createContract(uiContract,copyrightHolder));
			}
		}else {
			return contractList;
		}
		return contractList;
	}

	public static List<UiContract> createUiContractList(List<Contract> contractList) {
		List<UiContract> uiContractList = new ArrayList<UiContract>();
		for (Contract contract : contractList) {
			uiContractList.add(createUiContract(contract));
		}
		return uiContractList;
	}
	
	public static List<UiDeal> createUiDealList(List<Deal> dealList) {
		List<UiDeal> uiDealList = new ArrayList<UiDeal>();
		for (Deal deal : dealList) {
			uiDealList.add(createUiDeal(deal));
		}
		return uiDealList;
	}

	private static UiKeyName createUiKeyName(long key, String name) {
		// A plain key/name pair, used here for the license type.
		UiKeyName uiKeyName = new UiKeyName();
		uiKeyName.setKey(key);
		uiKeyName.setName(name);
		return uiKeyName;
	}


	public static Contract createContract(UiContract uiContract,CopyrightHolder copyrightHolder) throws ParseException {
		// Contacts are built with a reference to this contract before its remaining fields are
		// set. They store only the reference, so the order of the setters does not change the
		// result.
		Contract contract = new Contract();

		contract.setName(uiContract.getName());
		contract.setIdContract(uiContract.getKey());
		contract.setExternalId(uiContract.getExternalId());
		contract.setActive(uiContract.isActive());
		contract.setContractContacts(new HashSet<ContractContacts>(createContractContactsList(uiContract.getUiContactList(),contract)));
		// createContractType dereferences the UI type, so a contract must have one. Deals are not
		// set on the contract here.
		contract.setContractType(createContractType(uiContract.getType()));
		contract.setEffectiveDate(dateFromString(uiContract.getEffectiveDate()));
		contract.setExpiryDate(dateFromString(uiContract.getExpiryDate()));
		contract.setCreationDate(dateFromString(uiContract.getCreationDate()));
		// The holder passed in becomes the parent. createCopyrightHolder supplies it when
		// converting a whole holder.
		contract.setCopyrightHolder(copyrightHolder);
		contract.setContractCustomLicFieldValues(new HashSet<CustomLicFieldValue>(createCustomLicFieldValue(uiContract.getUserDefinedFieldsValues())));
		contract.setDealExpiryReminder(uiContract.getDealExpiryReminder());
		return contract;
	}


	public static List<License> createLicenseList(List<UiLicense> uiLicenseList) throws ParseException {
		List<License> licenseList = new ArrayList<License>();
		// Each license goes through createLicense, which also converts that license's own deal.
		for (UiLicense uiLicense : uiLicenseList) {
			licenseList.add(createLicense(uiLicense));
		}
		return licenseList;
	}
	
	public static List<Deal> createDealList(List<UiDeal> uiDealList, Contract contract) throws ParseException {
		List<Deal> dealList = new ArrayList<Deal>();
		// The loop variable holds a UiDeal despite its name. Each deal gets the given contract as
		// its parent.
		for (UiDeal uiLicense : uiDealList) {
			dealList.add(createDeal(uiLicense, contract));
		}
		return dealList;
	}

	public static List<UiLicense> createUiLicenseList(List<License> licenseList) {
		List<UiLicense> uiLicenseList = new ArrayList<UiLicense>();
		for (License license : licenseList) {
			uiLicenseList.add(createUiLicense(license));
		}
		return uiLicenseList;
	}

	public static Deal createDeal(UiDeal uiDeal, Contract contract) throws ParseException {
		// Contacts are given this deal as their parent. Licenses are built through
		// createLicenseList, and each rebuilds its own deal with a null contract, so a license's
		// deal link is a separate Deal object from this one.
		Deal deal = new Deal();
		deal.setActive(uiDeal.isActive());
		deal.setIdDeal(uiDeal.getKey());
		deal.setExternalId(uiDeal.getExternalId());
		deal.setContract(contract);
		deal.setCreationDate(dateFromString(uiDeal.getCreationDate()));
		deal.setDealCustomLicFieldValues(new HashSet<CustomLicFieldValue>(createCustomLicFieldValue(uiDeal.getUserDefinedFieldsValues())));
		// createDealType accepts a null UI type, unlike createContractType.
		deal.setDealType(createDealType(uiDeal.getType()));
		deal.setEffectiveDate(dateFromString(uiDeal.getEffectiveDate()));
		deal.setExpiryDate(dateFromString(uiDeal.getExpiryDate()));
		deal.setDealContacts(new HashSet<DealContacts>(createDealContactsList(uiDeal.getUiContactList(),deal)));
		deal.setLicenseExpiryReminder(uiDeal.getLicenseExpiryReminder());
		deal.setLicenses(new HashSet<License>(createLicenseList(uiDeal.getUiLicenseList())));
		deal.setName(uiDeal.getName());
		return deal;
	}

	public static DealType createDealType(UiDealType uiDealType) {
		DealType dealType = new DealType();
		// Without a UI type, the DealType has no id or name set, but it is still attached rather
		// than null.
		if(uiDealType != null){
			dealType.setIdType(uiDealType.getKey());
			dealType.setType(uiDealType.getName());
		}
		return dealType;
	}

	public static List<CustomLicFieldValue> createCustomLicFieldValue(List<UiUserDefinedFieldValue> uiUserDefinedFieldValueList) {
		// The list form of the single-value converter. Each entry gets "" in place of a null
		// value.
		List<CustomLicFieldValue> customLicFieldValueList = new ArrayList<CustomLicFieldValue>();
		for (UiUserDefinedFieldValue uiUserDefinedFieldValue : uiUserDefinedFieldValueList) {
			customLicFieldValueList.add(createCustomLicFieldValue(uiUserDefinedFieldValue));
		}
		return customLicFieldValueList;
	}

	public static ContractType createContractType(UiContractType uiContractType) {
		ContractType contractType = new ContractType();
		// The UI type must be non-null, since its key and name are read directly.
		contractType.setIdType(uiContractType.getKey());
		contractType.setType(uiContractType.getName());
		return contractType;
	}

	public static UiContractType createUiContractType(ContractType contractType) {
		UiContractType uiContractType = new UiContractType();
		uiContractType.setKey(contractType.getIdType());
		uiContractType.setName(contractType.getType());
		return uiContractType;
	}
	
	public static UiDealType createUiDealType(DealType dealType) {
		UiDealType uiDealType = new UiDealType();
		uiDealType.setKey(dealType.getIdType());
		uiDealType.setName(dealType.getType());
		return uiDealType;
	}

	public static List<ContractContacts> createContractContactsList(List<UiContact> uiContactList, Contract contract) {
		// Each contact is built with CONTRACT, so the cast of the result always matches.
		List<ContractContacts> contractList = new ArrayList<ContractContacts>();
		for(UiContact ui : uiContactList) {
			ContractContacts cc = (ContractContacts)createContact(ui,contract,ContactType.CONTRACT);
			contractList.add(cc);
		}
		return contractList;
	}

	public static List<DealContacts> createDealContactsList(List<UiContact> uiContactList, Deal deal) {
		List<DealContacts> contractList = new ArrayList<DealContacts>();
		for(UiContact ui : uiContactList) {
			// Built with DEAL, so the returned object is a DealContacts and the cast matches.
			DealContacts dealContacts= (DealContacts)createContact(ui,deal,ContactType.DEAL);
			contractList.add(dealContacts);
		}
		return contractList;
	}

	public static List<CopyHolderContacts> createCopyrightHolderContactsList(List<UiContact> uiContactList, CopyrightHolder cp) {
		List<CopyHolderContacts> contractList = new ArrayList<CopyHolderContacts>();
		for(UiContact ui : uiContactList) {
			CopyHolderContacts cpContacts= (CopyHolderContacts)createContact(ui,cp,ContactType.COPYRIGHT_HOLDER);
			contractList.add(cpContacts);
		}
		return contractList;
	}

	public static Contact createContact(final UiContact uiContact, final Object parent, final ContactType contractType) {
		// Dispatches on the enum and casts the parent to the matching entity; ClassCastException
		// is thrown if another type is passed. Each of the three constants has a branch, so the
		// trailing null is not reached for any of them. A null contractType throws at the equals
		// call.
		if(contractType.equals(ContactType.CONTRACT)){
			Contract contract = (Contract) parent; 

			ContractContacts contractContacts = new ContractContacts();
			contractContacts.setContract(contract);
			// Mobile, office and work phones map to their UI counterparts. Email, key, name and
			// notify copy straight across; the same pattern repeats in the other two branches.
			contractContacts.setEmail(uiContact.getEmail());
			contractContacts.setIdContact(uiContact.getKey());
			contractContacts.setMobile(uiContact.getPhoneMobile());
			contractContacts.setName(uiContact.getName());
			contractContacts.setNotify(uiContact.isNotify());
			contractContacts.setOffice(uiContact.getPhoneOffice());
			contractContacts.setWork(uiContact.getPhoneWork());
			return contractContacts;
		}
		if(contractType.equals(ContactType.COPYRIGHT_HOLDER)){
			CopyrightHolder copyrightHolder = (CopyrightHolder) parent;

			CopyHolderContacts copyrightHolderContacts = new CopyHolderContacts();
			copyrightHolderContacts.setCopyrightHolder(copyrightHolder);
			copyrightHolderContacts.setEmail(uiContact.getEmail());
			copyrightHolderContacts.setIdContact(uiContact.getKey());
			copyrightHolderContacts.setMobile(uiContact.getPhoneMobile());
			copyrightHolderContacts.setName(uiContact.getName());
			copyrightHolderContacts.setNotify(uiContact.isNotify());
			copyrightHolderContacts.setOffice(uiContact.getPhoneOffice());
			copyrightHolderContacts.setWork(uiContact.getPhoneWork());
			return copyrightHolderContacts;
		}
		if(contractType.equals(ContactType.DEAL)){
			Deal deal = (Deal) parent;

			DealContacts dealContacts = new DealContacts();
			dealContacts.setDeal(deal);
			dealContacts.setEmail(uiContact.getEmail());
			dealContacts.setIdContact(uiContact.getKey());
			dealContacts.setMobile(uiContact.getPhoneMobile());
			dealContacts.setName(uiContact.getName());
			dealContacts.setNotify(uiContact.isNotify());
			dealContacts.setOffice(uiContact.getPhoneOffice());
			dealContacts.setWork(uiContact.getPhoneWork());
			return dealContacts;
		}

		return null;
	}

	public static UiContact createUiContact(Contact contact) {
		UiContact uiContact = new UiContact();

		// Dispatches on the runtime class. A contact of any other subclass returns null, and the
		// list converters below would then add a null entry.
		if(contact instanceof CopyHolderContacts){
			uiContact.setEmail(((CopyHolderContacts) contact).getEmail());
			uiContact.setKey(((CopyHolderContacts) contact).getIdContact());
			uiContact.setName(((CopyHolderContacts) contact).getName());
			uiContact.setNotify(((CopyHolderContacts) contact).getNotify());
			uiContact.setPhoneMobile(((CopyHolderContacts) contact).getMobile());
			uiContact.setPhoneOffice(((CopyHolderContacts) contact).getOffice());
			uiContact.setPhoneWork(((CopyHolderContacts) contact).getWork());
			return uiContact ;
		}

		if(contact instanceof DealContacts){
			uiContact.setEmail(((DealContacts) contact).getEmail());
			uiContact.setKey(((DealContacts) contact).getIdContact());
			uiContact.setName(((DealContacts) contact).getName());
			uiContact.setNotify(((DealContacts) contact).getNotify());
			uiContact.setPhoneMobile(((DealContacts) contact).getMobile());
			uiContact.setPhoneOffice(((DealContacts) contact).getOffice());
			uiContact.setPhoneWork(((DealContacts) contact).getWork());
			return uiContact ;
		}

		if(contact instanceof ContractContacts){
			uiContact.setEmail(((ContractContacts) contact).getEmail());
			uiContact.setKey(((ContractContacts) contact).getIdContact());
			uiContact.setName(((ContractContacts) contact).getName());
			uiContact.setNotify(((ContractContacts) contact).getNotify());
			uiContact.setPhoneMobile(((ContractContacts) contact).getMobile());
			uiContact.setPhoneOffice(((ContractContacts) contact).getOffice());
			uiContact.setPhoneWork(((ContractContacts) contact).getWork());
			return uiContact ;
		}

		return null;
	}


	public static List<UiContact> createUiContractContactList(List<ContractContacts> list) {
		List<UiContact> uiContactList = new ArrayList<UiContact>();
		// The loop variable is typed Contact so that one createUiContact handles all three
		// subclasses.
		for(Contact contact : list) {
			uiContactList.add(createUiContact(contact));
		}
		return uiContactList;
	}
	
	public static List<UiContact> createUiDealContactList(List<DealContacts> list) {
		List<UiContact> uiContactList = new ArrayList<UiContact>();
		for(Contact contact : list) {
			uiContactList.add(createUiContact(contact));
		}
		return uiContactList;
	}
	
	public static List<UiContact> createUiCopyHolderContactList(List<CopyHolderContacts> list) {
		List<UiContact> uiContactList = new ArrayList<UiContact>();
		for(Contact contact : list) {
			uiContactList.add(createUiContact(contact));
		}
		return uiContactList;
	}

	private static UiUserDefinedFieldValue createUiUserDefinedFieldValue(CustomLicFieldValue customLicFieldValue) {
		// Requires the value's field link to be set; only the field id is taken from it.
		UiUserDefinedFieldValue uiUserDefinedFieldValue=  new UiUserDefinedFieldValue(customLicFieldValue.getIdValue());
		uiUserDefinedFieldValue.setIdUserDefinedField(customLicFieldValue.getField().getIdField());
		uiUserDefinedFieldValue.setValue(customLicFieldValue.getValue());
		return uiUserDefinedFieldValue;
	}

	private static List<UiUserDefinedFieldValue> createUiUserDefinedFieldValueList(List<CustomLicFieldValue> customLicFieldValueList) {
		List<UiUserDefinedFieldValue> uiUserDefinedFieldValueList = new ArrayList<UiUserDefinedFieldValue>();
		// Keeps the input order of the list it is given.
		for (CustomLicFieldValue customLicFieldValue : customLicFieldValueList) {
			uiUserDefinedFieldValueList.add(createUiUserDefinedFieldValue(customLicFieldValue));
		}
		return uiUserDefinedFieldValueList;
	}
	
	
	public static UiDevice createUiDevice(Device device) {
		// The device's platform is converted too and must be non-null, because createUiPlatform
		// reads its id.
		UiDevice uiDevice = new UiDevice(device.getIdDevice());
		uiDevice.setName(device.getDeviceName());
		uiDevice.setPlatform(createUiPlatform(device.getPlatform()));
		return uiDevice;
	}
	
	
	public static UiPlatform createUiPlatform(Platform platform) {
		UiPlatform uiPlatform = new UiPlatform(platform.getIdPlatform());
		uiPlatform.setName(platform.getDescription());
		return uiPlatform;
	}
	
	
	public static UiCurrency createUiCurrency(Currency currency) {
		// Fills the full currency: id, name and symbol.
		UiCurrency uiCurrency = new UiCurrency(currency.getIdCurrency());
		uiCurrency.setName(currency.getName());
		uiCurrency.setSymbol(currency.getSymbol());
		return uiCurrency;
	}
	
	


	public static UiUserDefinedField createUiUserDefinedField(Field field,List<UiKeyName> frequencies, List<UiCurrency> currencies) {
		UiUserDefinedField uiUserDefinedField = new UiUserDefinedField();
		// Copies the field definition, then fills its option list according to the field's type.
		uiUserDefinedField.setDefaultValue(field.getDefaultValue());
		uiUserDefinedField.setDropDown(field.getDropdown());
		uiUserDefinedField.setIdUserDefinedField(field.getIdField());
		uiUserDefinedField.setLabel(field.getName());
		uiUserDefinedField.setMaxChars(field.getMaxChars());
		uiUserDefinedField.setMinChars(field.getMinChars());
		uiUserDefinedField.setOrder(field.getFieldOrder());
		uiUserDefinedField.setRequired(field.getRequired());
		// Screen name and type cross as enum names. FieldTypeEnum.valueOf throws
		// IllegalArgumentException if the UI enum lacks a constant with the same name.
		uiUserDefinedField.setScreenName(field.getScreenName().toString());
		uiUserDefinedField.setType(FieldTypeEnum.valueOf(field.getType().toString()));
		// Frequency fields take the caller's frequency list, and Currency fields build one option
		// per currency. Every other type uses the field's own dropdown rows.
		if (field.getType().equals(FieldType.Frequency)) {
			uiUserDefinedField.setKeyNames(new HashSet<UiKeyName>(frequencies));
		}else if(field.getType().equals(FieldType.Currency)){
			for(UiCurrency currency : currencies){
				// Example: a currency named "Euro" with symbol "€" gives an option labelled
				// "Euro(€)", keyed by the currency id.
				UiKeyName uiKeyName = new UiKeyName(currency.getKey());
				uiKeyName.setName(currency.getName()+"("+currency.getSymbol()+")");
				uiUserDefinedField.getKeyNames().add(uiKeyName);
			}
		}else{
			for (FieldDropdown fieldDropdown : field.getFieldDropdowns()) {
				UiKeyName uiKeyName = new UiKeyName(fieldDropdown.getIdFieldDropdown());
				uiKeyName.setName(fieldDropdown.getValue());
				uiUserDefinedField.getKeyNames().add(uiKeyName);
			}
		}
		return uiUserDefinedField;
	}
	
	
	
	
	public static Field createField(UiUserDefinedField userDefinedField) {
		// Enum values are rebuilt from their names with valueOf, so the UI type and screen name
		// must match FieldType and ScreenName constants exactly, or IllegalArgumentException is
		// thrown. The constructor's last argument is null, and the block below replaces it when
		// options exist.
		Field dbField = new Field(FieldType.valueOf(userDefinedField.getType().toString()), userDefinedField.getLabel(), ScreenName.valueOf(userDefinedField.getScreenName()), 
				userDefinedField.isDropDown(),  userDefinedField.isRequired(), userDefinedField.getDefaultValue(), userDefinedField.getMinChars(), userDefinedField.getMaxChars(), userDefinedField.getOrder(), null);
		dbField.setIdField(userDefinedField.getIdUserDefinedField());
		// Each option becomes a dropdown row that points back to this field and keeps the option
		// key as its id. With a null option set, the constructor's null stays in place.
		if (userDefinedField.getKeyNames() != null) {
			Set<FieldDropdown> dropDowns = new HashSet<FieldDropdown>();
			for (UiKeyName keyName : userDefinedField.getKeyNames()) {
				FieldDropdown fieldDropDown = new FieldDropdown(dbField,keyName.getName());
				fieldDropDown.setIdFieldDropdown(keyName.getKey());
				dropDowns.add(fieldDropDown);
			}
			dbField.setFieldDropdowns(dropDowns);
			return dbField;
		}
		return dbField;
	}
	
	
	
	/**
	 * Reads the whole file into memory. The buffer size is the file length cast to int, so files
	 * of 2 GB or more will not fit. A single read call fills the buffer. If opening or reading
	 * fails, the error is logged and rethrown unchecked, so no entity without its file bytes is
	 * returned.
	 */
	public static DealDocuments createDealDocuments(UiDocument uiDocument,File file) {
		DealDocuments dealDocuments = new DealDocuments();
		// The file name comes from the File on disk, not from the UI document. Only the key is
		// taken from uiDocument, and only after the bytes are read.
		dealDocuments.setFileName(file.getName());
		// The try-with-resources block closes the stream whether or not reading succeeds.
		try (InputStream is = new FileInputStream(file)) {
			byte[] fileByte = new byte[(int) file.length()];
			is.read(fileByte);
			dealDocuments.setFileBytes(fileByte);
		} catch (FileNotFoundException e) {
			logger.error("Internal exception while create Deal Document.",e);
			throw new IllegalStateException("Internal exception while create Deal Document.",e);
		} catch (IOException e) {
			logger.error("Internal exception while create Deal Document.",e);
			throw new IllegalStateException("Internal exception while create Deal Document.",e);
		}
		// Reached only after a successful read, since a failure leaves through the exception
		// above.
		dealDocuments.setIdDocument(uiDocument.getKey());
		return dealDocuments;
	}
	
	
	/**
	 * Same file handling as createDealDocuments: read into a buffer sized by the file length, log
	 * any failure and rethrow it.
	 */
	public static LicenseDocuments createLicenseDocuments(UiDocument uiDocument,File file) {
		LicenseDocuments licenseDocuments = new LicenseDocuments();
		licenseDocuments.setFileName(file.getName());
		try (InputStream is = new FileInputStream(file)) {
			byte[] fileByte = new byte[(int) file.length()];
			is.read(fileByte);
			licenseDocuments.setFileBytes(fileByte);
		} catch (FileNotFoundException e) {
			logger.error("Internal exception while create License Document.",e);
			throw new IllegalStateException("Internal exception while create License Document.",e);
		} catch (IOException e) {
			logger.error("Internal exception while create License Document.",e);
			throw new IllegalStateException("Internal exception while create License Document.",e);
		}
		licenseDocuments.setIdDocument(uiDocument.getKey());
		return licenseDocuments;
	}
	
	
	public static ContractDocuments createContractDocuments(UiDocument uiDocument,File file) {
		// Uses the same file handling as the deal and license readers; only the entity type and
		// the log and exception messages differ.
		ContractDocuments contractDocuments = new ContractDocuments();
		contractDocuments.setFileName(file.getName());
		try (InputStream is = new FileInputStream(file)) {
			byte[] fileByte = new byte[(int) file.length()];
			is.read(fileByte);
			contractDocuments.setFileBytes(fileByte);
		} catch (FileNotFoundException e) {
			logger.error("Internal exception while create Contract Document.",e);
			throw new IllegalStateException("Internal exception while create Contract Document.",e);
		} catch (IOException e) {
			logger.error("Internal exception while create Contract Document.",e);
			throw new IllegalStateException("Internal exception while create Contract Document.",e);
		}
		contractDocuments.setIdDocument(uiDocument.getKey());
		return contractDocuments;
	}
	
	
	public static CopyHolderDocuments createCopyRightHolderDocuments(UiDocument uiDocument,File file) {
		CopyHolderDocuments cpDocuments = new CopyHolderDocuments();
		cpDocuments.setFileName(file.getName());
		try (InputStream is = new FileInputStream(file)) {
			byte[] fileByte = new byte[(int) file.length()];
			is.read(fileByte);
			cpDocuments.setFileBytes(fileByte);
		} catch (FileNotFoundException e) {
			logger.error("Internal exception while create CopyRightHolder Document.",e);
			throw new IllegalStateException("Internal exception while create CopyRightHolder Document.",e);
		} catch (IOException e) {
			logger.error("Internal exception while create CopyRightHolder Document.",e);
			throw new IllegalStateException("Internal exception while create CopyRightHolder Document.",e);
		}
		cpDocuments.setIdDocument(uiDocument.getKey());
		return cpDocuments;
	}

	public static UiDocument createUiDocument(Document document) {
		UiDocument uiDocument = new UiDocument();
		// Each branch sets type, file name, key and parent id, reading the parent link, so the
		// document's parent must be loaded. A Document of any other subclass yields a UiDocument
		// with none of these set. File bytes are never copied to the UI object.
		if (document instanceof CopyHolderDocuments) {
			uiDocument.setDocumentType(UiDocumentType.COPYRIGHT_HOLDER);
			uiDocument.setParentId(((CopyHolderDocuments) document).getCopyrightHolder().getIdCopyrightHolder());
			uiDocument.setFileName(((CopyHolderDocuments) document).getFileName());
			uiDocument.setKey(((CopyHolderDocuments) document).getIdDocument());
		}else if (document instanceof ContractDocuments) {
			uiDocument.setDocumentType(UiDocumentType.CONTRACT);
			uiDocument.setFileName(((ContractDocuments) document).getFileName());
			uiDocument.setKey(((ContractDocuments) document).getIdDocument());
			uiDocument.setParentId(((ContractDocuments) document).getContract().getIdContract());
		}else if (document instanceof DealDocuments) {
			uiDocument.setDocumentType(UiDocumentType.DEAL);
			uiDocument.setFileName(((DealDocuments) document).getFileName());
			uiDocument.setKey(((DealDocuments) document).getIdDocument());
			uiDocument.setParentId(((DealDocuments) document).getDeal().getIdDeal());
		}else if (document instanceof LicenseDocuments) {
			uiDocument.setDocumentType(UiDocumentType.LICENSE);
			uiDocument.setFileName(((LicenseDocuments) document).getFileName());
			uiDocument.setKey(((LicenseDocuments) document).getIdDocument());
			uiDocument.setParentId(((LicenseDocuments) document).getLicense().getIdLicense());
		}
		return uiDocument;
	}
	
	
	public static List<UiDocument> createUiDocumentList(List<Document> documentList) {
		List<UiDocument> uiDocumentList = new ArrayList<UiDocument>();
		// Keeps the input order, one UI document per entity.
		for (Document document : documentList) {
			UiDocument uiDocument = createUiDocument(document);
			uiDocumentList.add(uiDocument);
		}
		return uiDocumentList;
	}

	
	private static int compareStrings(String value1,String  value2){
		// Nulls sort before any string, and two nulls compare as equal. For example, (null, "A")
		// gives -1, ("A", null) gives 1, and ("B", "A") gives the positive result of
		// String.compareTo.
		int result = 0;
		if(value1 == null && value2 != null){
			result=-1;
		}else if(value1 != null && value2 == null){
			result=1;
		}else if(value1 != null && value2 != null){
			result = value1.compareTo(value2);
		}
		return result;
	}
	
	
	public static Audit createAudit(UiAudit uiAudit){
		Audit audit = new Audit();
		// The create date passes through dateFromString, so only the day survives, and an
		// unparsable value becomes null.
		audit.setIdAudit(uiAudit.getKey());
		audit.setUserName(uiAudit.getUserName());
		audit.setAuditMessage(uiAudit.getAuditMessage());
		audit.setCreateDate(dateFromString(uiAudit.getCreateDate()));
		audit.setAuditType(uiAudit.getAuditType());
		audit.setAuditAction(uiAudit.getAuditAction());
		return audit;
	}


	public static UiAudit createBasicUiAudit(Audit audit) {
		UiAudit uiAudit = new UiAudit();
		// The mirror of createAudit. A null create date becomes "" through dateToString.
		uiAudit.setUserName(audit.getUserName());
		uiAudit.setAuditMessage(audit.getAuditMessage());
		uiAudit.setCreateDate(dateToString(audit.getCreateDate()));
		uiAudit.setAuditType(audit.getAuditType());
		uiAudit.setKey(audit.getIdAudit());
		uiAudit.setAuditAction(audit.getAuditAction());
		return uiAudit;
	}
	
	private static Date dateFromString(String str) {
		// Null or empty input returns null without parsing. A parse failure is logged and also
		// yields null, so no ParseException leaves this method. DateFormat.parse reads from the
		// start of the string and may stop before its end, so text with trailing characters after
		// a valid date still parses.
		if(str != null && !str.isEmpty()){
			Date date = null;
			try {
				date = simpleDateFormat.parse(str);
			} catch (Exception ex) {
				logger.error("Invalid date format.", ex);
			}
			return date;
		}
		return null;
	}
	
	
	private static String dateToString(Date date){
		// A null date gives "" rather than null, so the UI date fields filled through this method
		// are never null.
		if(date == null) return "";
		return simpleDateFormat.format(date);
	}
	
	
}
