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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Utility class to convert DB objects to UI objects and vice-versa
 * 
 */
public class ObjectsConverter {

	/**
	 * Looked up once in the static block below and read only by createUiLicenseDetails, which uses
	 * it to find a delivery location key from its site name when the entity stores no id.
	 */
	private static ISiteManager siteManager;

	/**
	 * Tells createContact which contact entity to build and which class to cast its parent
	 * argument to.
	 */
	public static enum ContactType {
		CONTRACT, COPYRIGHT_HOLDER, DEAL
	};

	/**
	 * Used only by the four file-reading document builders, to log a read error before rethrowing
	 * it.
	 */
	private static final Log logger = LogFactory
			.getLog(ObjectsConverter.class);

	static {
		// Runs once when the class is loaded, so every conversion in this class shares the same
		// site manager instance.
		siteManager = InjectionUtil.injectInstance(
				"cms/SiteManager/local", ISiteManager.class);
	}


	// COMPLETE LICENSE SCENARIOS

	/**
	 * Creates a License object for DB persisting. This method traverses the UI
	 * object attributes to create its children.
	 * 
	 * @param uiLicense
	 *            the UI object
	 * @return the License object for DB
	 */
	public static License createLicense(UiLicense uiLicense) {

		// License & Basic Info
		License license = new License();
		// The id must be set before the asset loop further down, because createSmAssets reads
		// license.getIdLicense() to build each association key.
		license.setIdLicense(uiLicense.getKey());
		license.setExternalId(uiLicense.getExternalId());
		license.setActive(uiLicense.isActive());
		// Only the provider id string is stored; when no provider is given, the entity field is
		// left unset.
		UiContentProvider uiContentProvider = uiLicense.getContentProvider();
		if (uiContentProvider != null) {
			license.setContentProvider(uiContentProvider.getProviderId());
		}
		license.setCreationDate(uiLicense.getCreationDate());
		// The deal is rebuilt here from the license's own UiDeal with a null contract, so it is a
		// separate Deal object and not one handed in by a caller such as createDeal.
		license.setDeal(createDeal(uiLicense.getDeal(), null));
		license.setEffectiveDate(uiLicense.getEffectiveDate());
		license.setExpiryDate(uiLicense.getExpiryDate());
		// Only the type key crosses over; the type name is not copied to the entity.
		if (uiLicense.getType() != null) {
			license.setLicenseType(new LicenseType(uiLicense.getType().getKey()));
		}
		license.setName(uiLicense.getName());
		license.setNotes(uiLicense.getNotes());
		// The same flag is read again from the UI object in the asset step below to decide whether
		// assets are listed.
		license.setAllAssets(uiLicense.getAllAssets());

		// Custom Fields Values
		Set<CustomLicFieldValue> customLicFieldValues = new HashSet<CustomLicFieldValue>();
		// Each user-defined value becomes a CustomLicFieldValue that refers to its field by id.
		// Because the target is a HashSet, whether two equal-looking values collapse into one
		// depends on the entity equality.
		for (UiUserDefinedFieldValue uiUserDefinedFieldValue : uiLicense
				.getUserDefinedFieldsValues()) {
			customLicFieldValues
					.add(createCustomLicFieldValue(uiUserDefinedFieldValue));
		}
		license.setLicenseCustomLicFieldValues(customLicFieldValues);

		// License Details
		Set<LicenseDetails> licenseDetails = new HashSet<LicenseDetails>();
		// Each detail row is converted in full, including its pricing, distribution rows,
		// languages and its own custom values.
		for (UiLicenseDetails uiLicenseDetails : uiLicense
				.getLicenseDetailsList()) {
			licenseDetails.add(createLicenseDetails(uiLicenseDetails));
		}
		license.setLicenseDetails(licenseDetails);

		// Documents
		Set<LicenseDocuments> licenseDocuments = new HashSet<LicenseDocuments>();
		// Uses the one-argument createLicenseDocuments, which copies only key and file name; no
		// file bytes are attached on this path.
		for (UiDocument document: uiLicense.getDocumentsList()) {
			licenseDocuments.add(createLicenseDocuments(document));
		}
		license.setLicenseDocuments(licenseDocuments);

		// Sm Assets
		if(uiLicense.getAllAssets() != null && !uiLicense.getAllAssets()) {
			// Assets are listed only when the flag is explicitly FALSE. When it is null or TRUE,
			// no SmAssets set is assigned and the UI asset list is not read. For example,
			// allAssets null with three assets in the list gives a license with no asset
			// associations set by this method.
			Set<SmAssets> smAssetsList = new HashSet<SmAssets>();

			for(UiAsset uiAsset : uiLicense.getAssetList()) {
				// Each association key pairs the asset key, as text, with the license id set at
				// the top of this method.
				smAssetsList.add(createSmAssets(uiAsset, license));
			}

			license.setSmAssets(smAssetsList);
		}

		return license;
	}

	/**
	 * Creates a LicenseDetails object for DB persisting. This method traverses
	 * the UI object attributes to create its children.
	 * 
	 * @param uiLicenseDetails
	 *            the UI object
	 * @return the LicenseDetails object for DB
	 */
	public static LicenseDetails createLicenseDetails(
			UiLicenseDetails uiLicenseDetails) {

		// Reverse of createUiLicenseDetails; the two methods copy the same groups of fields, so a
		// field added on one side has no effect on the other until it is added there too.
		LicenseDetails licenseDetails = new LicenseDetails();
		licenseDetails.setIdLicensedetails(uiLicenseDetails.getKey());

		// Asset Enhancement
		licenseDetails.setAeAdRemoval(uiLicenseDetails.getAeAdRemoval());
		licenseDetails.setAeContentEdit(uiLicenseDetails.getAeContentEdit());
		licenseDetails.setAeContentSecurity(uiLicenseDetails
				.getAeContentSecurity());
		licenseDetails.setAeFingerprinting(uiLicenseDetails.getAeFingerPrinting());
		licenseDetails.setAeQualityCheck(uiLicenseDetails.getAeQualityCheck());
		licenseDetails.setAeTranscoding(uiLicenseDetails.getAeTranscoding());
		licenseDetails.setAeWatermarking(uiLicenseDetails.getAeWaterMarking());
		// Only the currency key is kept; the entity gets a new Currency carrying just that id.
		if (uiLicenseDetails.getPrCurrency() != null) {
			licenseDetails.setCurrency(new Currency(uiLicenseDetails
					.getPrCurrency().getKey()));
		}

		// Delivery Location
		if (uiLicenseDetails.getDeliveryLocation() != null) {
			// The location name is always stored when a location is given, but the id only when
			// the UI supplied a key. On the way back, createUiLicenseDetails falls back to a site
			// lookup by this name when no id was stored.
			licenseDetails.setDeliveryLocation(uiLicenseDetails
					.getDeliveryLocation().getName());
			if (uiLicenseDetails.getDeliveryLocation().getKey() != null) {
				licenseDetails.setDeliveryLocationId(uiLicenseDetails
						.getDeliveryLocation().getKey());
			}
		}

		// Device, Platform and Pricing
		if (uiLicenseDetails.getDevice() != null) {
			// A fresh Device carrying only key and name is attached; the same is done for the
			// platform below with key and description.
			Device device = new Device(uiLicenseDetails.getDevice().getKey());
			device.setDeviceName(uiLicenseDetails.getDevice().getName());

			licenseDetails.setDevice(device);
		}
		if (uiLicenseDetails.getPlatform() != null) {
			Platform platform = new Platform(uiLicenseDetails.getPlatform()
					.getKey());
			platform.setDescription(uiLicenseDetails.getPlatform().getName());

			licenseDetails.setPlatform(platform);
		}
		// The UI holds these amounts as text, since createUiLicenseDetails fills them from
		// toString(). Each non-null one is parsed with the BigDecimal constructor, so "1500.00"
		// keeps its scale of two, and text that is not a number makes the constructor throw
		// NumberFormatException. A null amount stays null.
		licenseDetails
				.setPrActualLicenseFee(uiLicenseDetails
						.getPrActualLicenseFee() != null ? new BigDecimal(
						uiLicenseDetails.getPrActualLicenseFee()) : null);
		licenseDetails.setPrActualRetailPrice(uiLicenseDetails
				.getPrActualRetailPrice() != null ? new BigDecimal(
				uiLicenseDetails.getPrActualRetailPrice()) : null);
		licenseDetails.setPrDeemedRetailPrice(uiLicenseDetails
				.getPrDeemedRetailPrice() != null ? new BigDecimal(
				uiLicenseDetails.getPrDeemedRetailPrice()) : null);
		licenseDetails
				.setPrGuaranteedBuyRate(uiLicenseDetails
						.getPrGuaranteedBuyRate() != null ? new BigDecimal(
						uiLicenseDetails.getPrGuaranteedBuyRate()) : null);
		// The subscriber count and the Required flags are copied as they are, with no parsing or
		// defaulting.
		licenseDetails.setPrGuaranteedSubscribers(uiLicenseDetails
				.getPrGuaranteedSubscribers());
		licenseDetails.setPrInstallmentPlan(uiLicenseDetails
				.getPrInstallmentPlan() != null ? new BigDecimal(
				uiLicenseDetails.getPrInstallmentPlan()) : null);
		licenseDetails.setPrInstallmentPlanRequired(uiLicenseDetails
				.getPrInstallmentPlanRequired());
		licenseDetails
				.setPrLostBuys(uiLicenseDetails.getPrLostBuys() != null ? new BigDecimal(
						uiLicenseDetails.getPrLostBuys()) : null);
		licenseDetails.setPrRevenueShare(uiLicenseDetails
				.getPrRevenueShare() != null ? new BigDecimal(uiLicenseDetails
				.getPrRevenueShare()) : null);
		licenseDetails.setPrMinimumLicenseFee(uiLicenseDetails
				.getPrMinimumLicenseFee() != null ? new BigDecimal(
				uiLicenseDetails.getPrMinimumLicenseFee()) : null);
		licenseDetails.setPrOverage(uiLicenseDetails.getPrOverage() != null ? new BigDecimal(
						uiLicenseDetails.getPrOverage()) : null);
		licenseDetails.setPrOverageRequired(uiLicenseDetails
				.getPrOverageRequired());
		licenseDetails.setPrRevenueShareRequired(uiLicenseDetails
				.getPrRevenueShareRequired());
		licenseDetails.setPrTieredPricingRequired(uiLicenseDetails
				.getPrTieredPricingRequired());
		licenseDetails
				.setPrUpfrontPayment(uiLicenseDetails.getPrUpfrontPayment() != null ? new BigDecimal(
						uiLicenseDetails.getPrUpfrontPayment()) : null);
		licenseDetails.setPrUpfrontPaymentRequired(uiLicenseDetails
				.getPrUpfrontPaymentRequired());

		// Schedule Management
		licenseDetails.setSmEffectiveDate(uiLicenseDetails.getSmEffectiveDate());
		// Schedule dates and the poster-art and preview flags pass through unchanged.
		licenseDetails.setSmExpiryDate(uiLicenseDetails.getSmExpiryDate());
		licenseDetails.setSmPosterArtRequired(uiLicenseDetails
				.getSmPosterArtRequired());
		licenseDetails.setSmPreviewRequired(uiLicenseDetails
				.getSmPreviewRequired());

		// UD lics
		Set<CustomLicFieldValue> customLicFieldValues = new HashSet<CustomLicFieldValue>();
		// Detail rows keep their own set of custom values, separate from the license-level set
		// built in createLicense.
		for (UiUserDefinedFieldValue uiUserDefinedFieldValue : uiLicenseDetails
				.getUserDefinedFieldValues()) {
			customLicFieldValues
					.add(createCustomLicFieldValue(uiUserDefinedFieldValue));
		}
		licenseDetails
				.setLicenseDetailsCustomLicFieldValues(customLicFieldValues);

		// Distribution Management
		Set<DistributionManagement> distributionManagements = new HashSet<DistributionManagement>();
		// Rows are converted one by one into a set with no order; ordering is applied only when
		// reading back, in sortDistributionManagementList.
		for (UiDistributionManagement uiDistributionManagement : uiLicenseDetails
				.getDistributionManagementList()) {
			distributionManagements
					.add(createDistributionManagement(uiDistributionManagement));
		}
		licenseDetails.setDistributionManagements(distributionManagements);

		// Languages
		Set<Language> languages = new HashSet<Language>();
		// Languages are linked by key only; no names are carried to the entity.
		for (UiLanguage uiLanguage : uiLicenseDetails.getLanguageList()) {
			languages.add(new Language(uiLanguage.getKey()));
		}
		licenseDetails.setLanguages(languages);

		// Revenue Pricing / Revenue Share
		Set<RevenuePricing> revenuePricings = new HashSet<RevenuePricing>();
		// Revenue-share and tiered-pricing rows share one set on the entity and are told apart
		// only by the type passed here; createUiLicenseDetails splits them again by that type. For
		// example, two revenue-share rows and one tiered row give one set of three entries tagged
		// RS, RS and TP.
		for (UiRevenuePricing uiRevenuePricing : uiLicenseDetails
				.getRevenueSharedList()) {
			revenuePricings.add(createRevenuePricing(uiRevenuePricing,
					RevenuePricingType.RS));
		}
		for (UiRevenuePricing uiRevenuePricing : uiLicenseDetails
				.getTieredPricingList()) {
			revenuePricings.add(createRevenuePricing(uiRevenuePricing,
					RevenuePricingType.TP));
		}
		licenseDetails.setRevenuePricings(revenuePricings);

		return licenseDetails;
	}
	
	/**
	 * Creates a SmAssets to associate a license with an asset
	 * @param uiAsset the asset
	 * @param license the license
	 * @return the SmAssets association
	 */
	private static SmAssets createSmAssets(UiAsset uiAsset, License license) {
		SmAssets smAssets = new SmAssets();
		// The asset key is turned into its decimal text, for example 42 becomes "42", and
		// createUiLicense parses it back with Long.parseLong. A null asset key throws
		// NullPointerException at toString().
		smAssets.setId(new SmAssetsId(uiAsset.getKey().toString(), license.getIdLicense()));
		return smAssets;
	}

	/**
	 * Creates a RevenuePricing object for DB persisting.
	 * 
	 * @param uiRevenuePricing
	 *            the UI object
	 * @param type
	 *            Revenue Share or Tiered Pricing
	 * @return the RevenuePricing object for DB
	 */
	public static RevenuePricing createRevenuePricing(
			UiRevenuePricing uiRevenuePricing, RevenuePricingType type) {
		// The type comes from the caller's argument; nothing in the UI object is read to choose
		// it.
		RevenuePricing revenuePricing = new RevenuePricing();

		if (uiRevenuePricing.getCurrency() != null) {
			revenuePricing.setCurrency(new Currency(uiRevenuePricing
					.getCurrency().getKey()));
		}
		revenuePricing.setFromDt(uiRevenuePricing.getFromDate());
		revenuePricing.setIdRevenuePricing(uiRevenuePricing.getKey());
		// Penalty, price and threshold follow the same rule as the license amounts: null stays
		// null, other text is parsed into a BigDecimal.
		revenuePricing
				.setPenalty(uiRevenuePricing.getPenalty() != null ? new BigDecimal(
						uiRevenuePricing.getPenalty()) : null);
		revenuePricing
				.setPrice(uiRevenuePricing.getPrice() != null ? new BigDecimal(
						uiRevenuePricing.getPrice()) : null);
		revenuePricing
		.setThreshold(uiRevenuePricing.getThreshold() != null ? new BigDecimal(
				uiRevenuePricing.getThreshold()) : null);		
		revenuePricing.setToDt(uiRevenuePricing.getToDate());
		revenuePricing.setType(type);

		return revenuePricing;
	}

	/**
	 * Creates a DistributionManagement object for DB persisting.
	 * 
	 * @param uiDistributionManagement
	 *            the UI object
	 * @return the DistributionManagement object for DB
	 */
	public static DistributionManagement createDistributionManagement(
			UiDistributionManagement uiDistributionManagement) {
		// Each reference (delivery method, media and ownership) is set only when both the UI
		// object and its key are present, so a selection without a key is dropped instead of being
		// saved as an empty reference.
		DistributionManagement dm = new DistributionManagement();

		// Cost is text on the UI side; null stays null and anything else is parsed into a
		// BigDecimal.
		dm.setDeliveryCost(uiDistributionManagement.getCost() != null ? new BigDecimal(
				uiDistributionManagement.getCost()) : null);
		dm.setDeliveryDate(uiDistributionManagement.getDeliveryDate());
		if (uiDistributionManagement.getDeliveryMethod() != null
				&& uiDistributionManagement.getDeliveryMethod().getKey() != null) {
			dm.setDeliveryMethod(new DeliveryMethod(uiDistributionManagement
					.getDeliveryMethod().getKey()));
		}
		dm.setDueDate(uiDistributionManagement.getDueDate());
		dm.setIdDistributionManagement(uiDistributionManagement.getKey());
		if (uiDistributionManagement.getMediaType() != null
				&& uiDistributionManagement.getMediaType().getKey() != null) {
			dm.setMedia(new Media(uiDistributionManagement.getMediaType()
					.getKey()));
		}
		// The metadata format is stored by its name, not by a key; createUiMetadataFormat turns a
		// blank stored name back into no format at all.
		if (uiDistributionManagement.getMetaFormat() != null
				&& uiDistributionManagement.getMetaFormat().getName() != null) {
			dm.setMetadataFormat(uiDistributionManagement.getMetaFormat()
					.getName());
		}
		if (uiDistributionManagement.getOwnership() != null
				&& uiDistributionManagement.getOwnership().getKey() != null) {
			dm.setOwnership(new Ownership(uiDistributionManagement
					.getOwnership().getKey()));
		}
		dm.setReturnDate(uiDistributionManagement.getReturnDate());

		return dm;
	}

	/**
	 * Creates a CustomLicFieldValue object for DB persisting.
	 * 
	 * @param uiUserDefinedFieldValue
	 *            the UI object
	 * @return the CustomLicFieldValue object for DB
	 */
	public static CustomLicFieldValue createCustomLicFieldValue(
			UiUserDefinedFieldValue uiUserDefinedFieldValue) {
		// The field is referenced through a new Field carrying only the id of the user-defined
		// field.
		CustomLicFieldValue customLicFieldValue = new CustomLicFieldValue();

		customLicFieldValue
				.setField(new Field(uiUserDefinedFieldValue.getIdUserDefinedField()));
		// The value id is copied as given, null included.
		customLicFieldValue.setIdValue(uiUserDefinedFieldValue.getId());
		customLicFieldValue.setValue(uiUserDefinedFieldValue.getValue());

		// A missing value is stored as an empty string
		if (customLicFieldValue.getValue() == null) {
			customLicFieldValue.setValue("");
		}

		return customLicFieldValue;
	}

	/**
	 * Creates a LicenseDocuments object for DB persisting.
	 * 
	 * @param document
	 *            the UI object
	 * @return the LicenseDocuments object for DB
	 */
	public static LicenseDocuments createLicenseDocuments(UiDocument document) {
		// Only key and file name are set; the two-argument overload further down is the one that
		// also reads the file bytes.
		LicenseDocuments licenseDocuments = new LicenseDocuments();
		licenseDocuments.setIdDocument(document.getKey());
		licenseDocuments.setFileName(document.getFileName());
		return licenseDocuments;
	}

	/**
	 * Creates a UiLicense object for UI showing. This method traverses the DB
	 * object attributes to create its children.
	 * 
	 * @param license
	 *            the DB object
	 * @return the UiLicense object for UI
	 */
	public static UiLicense createUiLicense(License license) {

		// Starts from the short form (key, external id, active flag, expiry, name and type) and
		// adds deal, documents, notes, custom values and assets. License details and dropdown
		// lists are left to createFullUiLicense.
		UiLicense uiLicense = createBasicUiLicense(license);
		// A UiContentProvider is created even when the stored provider id is null, so the UI
		// license always holds a provider object.
		uiLicense.setContentProvider(createUiContentProvider(license
				.getContentProvider()));
		uiLicense.setCreationDate(license.getCreationDate());

		// Values are appended to the list already held by the new UiLicense, in the iteration
		// order of the entity set.
		if (!license.getLicenseCustomLicFieldValues().isEmpty()) {
			for (CustomLicFieldValue customLicFieldValue : license
					.getLicenseCustomLicFieldValues()) {
				uiLicense
						.getUserDefinedFieldsValues()
						.add(createUiUserDefinedFieldValue(customLicFieldValue));
			}
		}

		uiLicense.setDeal(createUiDeal(license.getDeal()));
		uiLicense.setEffectiveDate(license.getEffectiveDate());
		uiLicense.setAllAssets(license.getAllAssets());
		// The entity set is copied into a list of Document and each entry is mapped by
		// createUiDocument, which reads the parent license back from the document.
		uiLicense.getDocumentsList().addAll(
				createUiDocumentList(new ArrayList<Document>(license
						.getLicenseDocuments())));
		uiLicense.setNotes(license.getNotes());

		for(SmAssets asset : license.getSmAssets()) {

			// The stored asset id text is parsed back into a number, so "42" becomes 42; text that
			// is not a decimal long throws NumberFormatException. Only the key is filled on each
			// UiAsset.
			UiAsset uiAsset = new UiAsset(Long.valueOf(Long.parseLong(asset.getId().getIdAsset())));
			uiLicense.getAssetList().add(uiAsset);
		}

		return uiLicense;
	}

	/**
	 * Creates a UiLicense object for UI showing. This method traverses the DB
	 * object attributes to create its children. This method is the complete
	 * version: it fills all the License attributes to the UI object.
	 * 
	 * @param license
	 *            the DB object
	 * @return the UiLicense object for UI
	 */
	public static UiLicense createFullUiLicense(License license) {
		// The base conversion runs first, so the detail rows and dropdown lists below are added on
		// top of it.
		UiLicense uiLicense = createUiLicense(license);

		// DropDown informations
		Set<String> deliverLocations = new HashSet<String>();
		// Sets are used so each delivery location, platform and device appears once in the
		// dropdowns, however many detail rows use it. For example, three rows with locations
		// "North", "North" and "South" give two delivery location entries. For platforms and
		// devices, sameness depends on the entity equality.
		Set<Platform> platforms = new HashSet<Platform>();
		Set<Device> devices = new HashSet<Device>();

		for (LicenseDetails licenseDetails : license.getLicenseDetails()) {
			uiLicense.getLicenseDetailsList().add(
					createUiLicenseDetails(licenseDetails));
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

		// Dropdown locations carry only a name and no key, unlike the per-row locations built in
		// createUiLicenseDetails. Their order follows HashSet iteration, so it is not fixed.
		for (String deliveryLocation : deliverLocations) {
			uiLicense.getDeliveryLocations().add(
					createUiDeliveryLocation(deliveryLocation));
		}
		for (Platform platform : platforms) {
			uiLicense.getPlatforms().add(createUiPlatform(platform));
		}
		for (Device device : devices) {
			uiLicense.getDevices().add(createUiDevice(device));
		}

		return uiLicense;
	}

	/**
	 * Wraps the provider id as it is, null included.
	 */
	private static UiContentProvider createUiContentProvider(String contentProvider) {
		UiContentProvider uiContentProvider = new UiContentProvider();
		uiContentProvider.setProviderId(contentProvider);
		return uiContentProvider;
	}

	/**
	 * Builds a location with a name only; callers that know a key set it afterwards.
	 */
	private static UiDeliveryLocation createUiDeliveryLocation(
			String deliveryLocation) {
		UiDeliveryLocation uiDeliveryLocation = new UiDeliveryLocation();
		uiDeliveryLocation.setName(deliveryLocation);

		return uiDeliveryLocation;
	}

	private static UiLicenseDetails createUiLicenseDetails(
			LicenseDetails licenseDetails) {
		// Reverse of createLicenseDetails: entity amounts become text, references become UI
		// objects, and the distribution rows are sorted before returning.
		UiLicenseDetails uiLicenseDetails = new UiLicenseDetails();
		uiLicenseDetails.setKey(licenseDetails.getIdLicensedetails());
		uiLicenseDetails.setAeAdRemoval(licenseDetails.getAeAdRemoval());
		uiLicenseDetails.setAeContentEdit(licenseDetails.getAeContentEdit());
		uiLicenseDetails.setAeContentSecurity(licenseDetails
				.getAeContentSecurity());
		uiLicenseDetails.setAeFingerPrinting(licenseDetails.getAeFingerprinting());
		uiLicenseDetails.setAeQualityCheck(licenseDetails.getAeQualityCheck());
		uiLicenseDetails.setAeTranscoding(licenseDetails.getAeTranscoding());
		uiLicenseDetails.setAeWaterMarking(licenseDetails.getAeWatermarking());
		// The currency is rebuilt with only its key; name and symbol are not copied here, unlike
		// createUiRevenuePricing, which goes through createUiCurrency.
		if (licenseDetails.getCurrency() != null) {
			uiLicenseDetails.setPrCurrency(new UiCurrency(licenseDetails
					.getCurrency().getIdCurrency()));
		}

		if (licenseDetails.getDeliveryLocation() != null) {
			uiLicenseDetails.setDeliveryLocation(createUiDeliveryLocation(licenseDetails.getDeliveryLocation()));
			// Without a stored id, the key is looked up by site name
			if(licenseDetails.getDeliveryLocationId() == null) {
				// The lookup runs once for each detail row that has a name but no stored id. If no
				// site has that name, the location keeps its name and gets no key. The site id is
				// converted with longValue(), so a site id of 7 becomes key 7L.
				Site site = siteManager.getSiteByName(licenseDetails.getDeliveryLocation());
				if(site !=null)
					uiLicenseDetails.getDeliveryLocation().setKey(site.getId().longValue());
			} else {
				uiLicenseDetails.getDeliveryLocation().setKey(licenseDetails.getDeliveryLocationId());
			}
			

		}
		if (licenseDetails.getDevice() != null) {
			uiLicenseDetails
					.setDevice(createUiDevice(licenseDetails.getDevice()));
		}
		if (licenseDetails.getPlatform() != null) {
			uiLicenseDetails.setPlatform(createUiPlatform(licenseDetails
					.getPlatform()));
		}
		// BigDecimal.toString() may use exponent notation: a stored value of 1E+3 is shown as
		// "1E+3", not "1000". Null amounts stay null.
		uiLicenseDetails
				.setPrActualLicenseFee(licenseDetails.getPrActualLicenseFee() != null ? licenseDetails
						.getPrActualLicenseFee().toString()
						: null);
		uiLicenseDetails
				.setPrActualRetailPrice(licenseDetails
						.getPrActualRetailPrice() != null ? licenseDetails
						.getPrActualRetailPrice().toString() : null);
		uiLicenseDetails
				.setPrDeemedRetailPrice(licenseDetails
						.getPrDeemedRetailPrice() != null ? licenseDetails
						.getPrDeemedRetailPrice().toString() : null);
		uiLicenseDetails
				.setPrGuaranteedBuyRate(licenseDetails.getPrGuaranteedBuyRate() != null ? licenseDetails
						.getPrGuaranteedBuyRate().toString()
						: null);
		uiLicenseDetails.setPrGuaranteedSubscribers(licenseDetails
				.getPrGuaranteedSubscribers());
		uiLicenseDetails
				.setPrInstallmentPlan(licenseDetails.getPrInstallmentPlan() != null ? licenseDetails
						.getPrInstallmentPlan().toString()
						: null);
		uiLicenseDetails.setPrInstallmentPlanRequired(licenseDetails
				.getPrInstallmentPlanRequired());
		uiLicenseDetails
				.setPrLostBuys(licenseDetails.getPrLostBuys() != null ? licenseDetails
						.getPrLostBuys().toString()
						: null);
		uiLicenseDetails
				.setPrRevenueShare(licenseDetails.getPrRevenueShare() != null ? licenseDetails
						.getPrRevenueShare().toString()
						: null);
		uiLicenseDetails.setPrMinimumLicenseFee(licenseDetails
				.getPrMinimumLicenseFee() != null ? licenseDetails
				.getPrMinimumLicenseFee().toString() : null);
		uiLicenseDetails
				.setPrOverage(licenseDetails.getPrOverage() != null ? licenseDetails
						.getPrOverage().toString()
						: null);
		uiLicenseDetails.setPrOverageRequired(licenseDetails
				.getPrOverageRequired());
		uiLicenseDetails.setPrRevenueShareRequired(licenseDetails
				.getPrRevenueShareRequired());
		uiLicenseDetails.setPrTieredPricingRequired(licenseDetails
				.getPrTieredPricingRequired());
		uiLicenseDetails
				.setPrUpfrontPayment(licenseDetails.getPrUpfrontPayment() != null ? licenseDetails
						.getPrUpfrontPayment().toString()
						: null);
		uiLicenseDetails.setPrUpfrontPaymentRequired(licenseDetails
				.getPrUpfrontPaymentRequired());

		uiLicenseDetails.setSmEffectiveDate(licenseDetails.getSmEffectiveDate());
		uiLicenseDetails.setSmExpiryDate(licenseDetails.getSmExpiryDate());
		uiLicenseDetails.setSmPosterArtRequired(licenseDetails
				.getSmPosterArtRequired());
		uiLicenseDetails.setSmPreviewRequired(licenseDetails
				.getSmPreviewRequired());

		// Per-row custom values are kept apart from the license-level ones filled in
		// createUiLicense.
		for (CustomLicFieldValue customLicFieldValue : licenseDetails
				.getLicenseDetailsCustomLicFieldValues()) {
			uiLicenseDetails.getUserDefinedFieldValues().add(
					createUiUserDefinedFieldValue(customLicFieldValue));
		}

		for (DistributionManagement distributionManagement : licenseDetails
				.getDistributionManagements()) {
			uiLicenseDetails.getDistributionManagementList().add(
					createUiDistributionManagement(distributionManagement));
		}
		// Sorting after all rows are added puts them in order of media, method and format names
		// instead of set order. Rows equal on all three names keep the order in which the set
		// returned them.
		sortDistributionManagementList(uiLicenseDetails
				.getDistributionManagementList());

		for (Language language : licenseDetails.getLanguages()) {
			uiLicenseDetails.getLanguageList().add(
					new UiLanguage(language.getIdLanguage()));
		}

		// Rows are split by their type tag into the two UI lists; a row whose type is neither RS
		// nor TP, null included, is left out of both.
		for (RevenuePricing revenuePricing : licenseDetails
				.getRevenuePricings()) {
			if (RevenuePricingType.RS.equals(revenuePricing.getType())) {
				uiLicenseDetails.getRevenueSharedList().add(
						createUiRevenuePricing(revenuePricing));
			} else if (RevenuePricingType.TP
					.equals(revenuePricing.getType())) {
				uiLicenseDetails.getTieredPricingList().add(
						createUiRevenuePricing(revenuePricing));
			}
		}

		return uiLicenseDetails;
	}

	/**
	 * Sort distribution management list by media type, delivery method and
	 * metadata format. Sorting is done in place (input list is affected)
	 * 
	 * @param distributionManagementList
	 *            the list to sort
	 */
	private static void sortDistributionManagementList(
			List<UiDistributionManagement> distributionManagementList) {

		// Collections.sort is stable, so rows that compare equal keep their relative positions in
		// the list.
		Collections.sort(distributionManagementList,
				new Comparator<UiDistributionManagement>() {
					public int compare(UiDistributionManagement dm1,
							UiDistributionManagement dm2) {
						// Names are compared, not keys. A missing reference gives null, and
						// compareStrings sorts null before any name.
						String methodKey1 = dm1.getDeliveryMethod() == null ? null
								: dm1.getDeliveryMethod().getName();
						String mediaKey1 = dm1.getMediaType() == null ? null
								: dm1.getMediaType().getName();
						String formatKey1 = dm1.getMetaFormat() == null ? null
								: dm1.getMetaFormat().getName();
						String methodKey2 = dm2.getDeliveryMethod() == null ? null
								: dm2.getDeliveryMethod().getName();
						String mediaKey2 = dm2.getMediaType() == null ? null
								: dm2.getMediaType().getName();
						String formatKey2 = dm2.getMetaFormat() == null ? null
								: dm2.getMetaFormat().getName();
						// Example: media "DVD" with method "Courier" sorts before media "DVD" with
						// method "FTP", because 'C' comes before 'F'. A row with no media sorts
						// before both.
						int result = compareStrings(mediaKey1, mediaKey2);
						if (result == 0) {
							result = compareStrings(methodKey1, methodKey2);
							if (result == 0) {
								result = compareStrings(formatKey1, formatKey2);
							}
						}
						return result;
					}
				});
	}

	/**
	 * Creates a UiRevenuePricing object for UI showing.
	 * 
	 * @param revenuePricing
	 *            the DB object
	 * @return the UiRevenuePricing object for UI manipulaition
	 */
	private static UiRevenuePricing createUiRevenuePricing(
			RevenuePricing revenuePricing) {
		// The type tag is not copied to the UI object; the caller puts the result into the
		// revenue-share list or the tiered-pricing list instead.
		UiRevenuePricing uiRevenuePricing = new UiRevenuePricing(
				revenuePricing.getIdRevenuePricing());
		// Unlike the license-detail currency, this one carries name and symbol through
		// createUiCurrency.
		if (revenuePricing.getCurrency() != null) {
			uiRevenuePricing.setCurrency(createUiCurrency(revenuePricing
					.getCurrency()));
		}
		uiRevenuePricing.setFromDate(revenuePricing.getFromDt());
		uiRevenuePricing.setPenalty(revenuePricing.getPenalty() != null ? revenuePricing
				.getPenalty().toString() : null);
		uiRevenuePricing
				.setPrice(revenuePricing.getPrice() != null ? revenuePricing
						.getPrice().toString() : null);
		uiRevenuePricing
		.setThreshold(revenuePricing.getThreshold() != null ? revenuePricing
				.getThreshold().toString() : null);				
		uiRevenuePricing.setToDate(revenuePricing.getToDt());
		return uiRevenuePricing;
	}

	/**
	 * Creates a UiDistributionManagement object for UI showing.
	 * 
	 * @param distributionManagement
	 *            the DB object
	 * @return the UiDistributionManagement object for UI manipulaition
	 */
	private static UiDistributionManagement createUiDistributionManagement(
			DistributionManagement distributionManagement) {
		UiDistributionManagement uiDistMgmt = new UiDistributionManagement();

		uiDistMgmt
				.setCost(distributionManagement.getDeliveryCost() != null ? distributionManagement
						.getDeliveryCost().toString() : null);
		uiDistMgmt.setDeliveryDate(distributionManagement.getDeliveryDate());
		// Delivery method and media get both key and name; ownership further down gets only its
		// key.
		if (distributionManagement.getDeliveryMethod() != null) {
			UiDeliveryMethod uiDeliveryMethod = new UiDeliveryMethod(
					distributionManagement.getDeliveryMethod()
							.getIdDeliveryMethod());
			uiDeliveryMethod.setName(distributionManagement
					.getDeliveryMethod().getDeliveryMethod());
			uiDistMgmt.setDeliveryMethod(uiDeliveryMethod);
		}
		uiDistMgmt.setDueDate(distributionManagement.getDueDate());
		uiDistMgmt.setKey(distributionManagement.getIdDistributionManagement());
		if (distributionManagement.getMedia() != null) {
			UiMediaType uiMediaType = new UiMediaType(distributionManagement
					.getMedia().getIdMedia());
			uiMediaType.setName(distributionManagement.getMedia()
					.getMediaType());
			uiDistMgmt.setMediaType(uiMediaType);
		}
		// Called even when no format was stored, in which case the UI format is left null.
		uiDistMgmt.setMetaFormat(createUiMetadataFormat(distributionManagement
				.getMetadataFormat()));
		if (distributionManagement.getOwnership() != null) {
			uiDistMgmt
					.setOwnership(new UiOwnership(distributionManagement
							.getOwnership().getIdOwnership()));
		}
		uiDistMgmt.setReturnDate(distributionManagement.getReturnDate());
		return uiDistMgmt;
	}

	// Returns null for a missing or blank format
	private static UiMetaFormat createUiMetadataFormat(String metadataFormat) {
		UiMetaFormat uiMetaFormat = null;
		// A name made only of spaces counts as blank. A non-blank name is kept untrimmed, so " XML
		// " stays " XML ".
		if (metadataFormat != null && !metadataFormat.trim().equals("")) {
			uiMetaFormat = new UiMetaFormat();
			uiMetaFormat.setName(metadataFormat);
		}
		return uiMetaFormat;
	}

	/**
	 * Creates a SHORT UiLicense object for UI showing, a "preview". This method
	 * does not traverses the DB object attributes to create its children: all
	 * the attributes are simple or UiKeyNames.
	 * 
	 * @param license
	 *            the DB object
	 * @return the UiLicense object for UI showing
	 */
	public static UiLicense createBasicUiLicense(License license) {
		// The short form is used for previews and as the base of createUiLicense. It reads the
		// license type without a null check, so every license passed in needs a type.
		UiLicense uiLicense = new UiLicense();
		uiLicense.setKey(license.getIdLicense());
		uiLicense.setExternalId(license.getExternalId());
		uiLicense.setActive(license.getActive());
		uiLicense.setExpiryDate(license.getExpiryDate());
		uiLicense.setName(license.getName());
		// The type becomes a plain key/name pair rather than a typed UI object.
		uiLicense.setType(createUiKeyName(license.getLicenseType()
				.getIdType(), license.getLicenseType().getType()));
		return uiLicense;
	}

	/**
	 * Creates a UiDeal object for UI showing.
	 * 
	 * @param deal
	 *            the DB object
	 * @return the UiDeal object for UI
	 */
	public static UiDeal createUiDeal(Deal deal) {
		// The deal's licenses are not converted here; setUiDeal can attach a UiDeal to a license
		// list converted separately.
		UiDeal uiDeal = new UiDeal(deal.getIdDeal());
		uiDeal.setExternalId(deal.getExternalId());
		uiDeal.setActive(deal.getActive());
		uiDeal.setCreationDate(deal.getCreationDate());
		uiDeal.setEffectiveDate(deal.getEffectiveDate());
		uiDeal.setExpiryDate(deal.getExpiryDate());
		uiDeal.setLicenseExpiryReminder(deal.getLicenseExpiryReminder());
		uiDeal.setName(deal.getName());
		uiDeal.setContract(createUiContract(deal.getContract()));
		uiDeal.setType(createUiDealType(deal.getDealType()));
		// Each entity set is copied into a list before conversion, so the order follows the set
		// iteration.
		uiDeal.setUiContactList(createUiDealContactList(new ArrayList<DealContacts>(deal.getDealContacts())));
		uiDeal.setUserDefinedFieldsValues(createUiUserDefinedFieldValueList(
				new ArrayList<CustomLicFieldValue>(deal.getDealCustomLicFieldValues())));
		uiDeal.setUiDocumentList(createUiDocumentList(new ArrayList<Document>(deal.getDealDocuments())));
		return uiDeal;
	}

	/**
	 * Creates a UiContract object for UI showing.
	 * 
	 * @param contract
	 *            the DB object
	 * @return the UiContract object for UI
	 */
	public static UiContract createUiContract(Contract contract) {
		// The contract's deals are not converted here; setUiContract links a UiContract to deals
		// converted separately.
		UiContract uiContract = new UiContract(contract.getIdContract());
		uiContract.setExternalId(contract.getExternalId());
		uiContract.setActive(contract.getActive());
		uiContract.setCreationDate(contract.getCreationDate());
		uiContract.setDealExpiryReminder(contract.getDealExpiryReminder());
		uiContract.setEffectiveDate(contract.getEffectiveDate());
		uiContract.setExpiryDate(contract.getExpiryDate());
		uiContract.setName(contract.getName());
		uiContract.setCopyrightHolder(createUiCopyrightHolder(contract.getCopyrightHolder()));
		uiContract.setType(createUiContractType(contract.getContractType()));
		uiContract.setUserDefinedFieldsValues(createUiUserDefinedFieldValueList(new ArrayList<CustomLicFieldValue>(contract.getContractCustomLicFieldValues())));
		uiContract.setUiContactList(createUiContractContactList(new ArrayList<ContractContacts>(contract.getContractContacts())));
		uiContract.setUiDocumentList(createUiDocumentList(new ArrayList<Document>(contract.getContractDocuments())));
		return uiContract;
	}

	/**
	 * Creates a UiCopyrightHolder object for UI showing.
	 * @param copyrightHolder the DB object
	 * @return the UiCopyrightHolder object
	 */	
	public static UiCopyrightHolder createUiCopyrightHolder(CopyrightHolder copyrightHolder) {
		// The holder's contracts are not converted; setUiCopyrightHolder links converted contracts
		// to a holder afterwards.
		UiCopyrightHolder uiCopyrightHolder = new UiCopyrightHolder(copyrightHolder.getIdCopyrightHolder());
		uiCopyrightHolder.setExternalId(copyrightHolder.getExternalId());
		uiCopyrightHolder.setAddress(copyrightHolder.getAddress());
		uiCopyrightHolder.setAffiliation(copyrightHolder.getAffiliation());
		uiCopyrightHolder.setName(copyrightHolder.getName());
		uiCopyrightHolder.setUiContactList(createUiCopyHolderContactList(new ArrayList<CopyHolderContacts>(copyrightHolder.getCopyHolderContacts())));
		uiCopyrightHolder.setUiDocumentList(createUiDocumentList(new ArrayList<Document>(copyrightHolder.getCopyHolderDocuments())));
		uiCopyrightHolder.setUserDefinedFieldsValues(createUiUserDefinedFieldValueList(
				new ArrayList<CustomLicFieldValue>(copyrightHolder.getCopyHolderCustomLicFieldValues())));
		return uiCopyrightHolder;
	}

	/**
	 * Creates a CopyrightHolder object for DB insert.
	 * @param uiCopyrightHolder the UI object
	 * @return the CopyrightHolder object
	 */	
	public static CopyrightHolder createCopyrightHolder(UiCopyrightHolder uiCopyrightHolder) {
		// The holder is created first and passed into the contract and contact builders, so every
		// child refers back to this same instance. Fields set on it later, such as the name, are
		// visible through those children.
		CopyrightHolder copyrightHolder = new CopyrightHolder();
		copyrightHolder.setIdCopyrightHolder(uiCopyrightHolder.getKey());
		copyrightHolder.setExternalId(uiCopyrightHolder.getExternalId());
		copyrightHolder.setAddress(uiCopyrightHolder.getAddress());
		copyrightHolder.setAffiliation(uiCopyrightHolder.getAffiliation());
		// createContractList returns an empty list for a null list, so a holder with no contracts
		// gets an empty set. Each contract is built without its deals.
		copyrightHolder.setContracts(new HashSet<Contract>(createContractList(uiCopyrightHolder.getUiContractList(), copyrightHolder)));
		// Each contact built here is linked back to this holder instance.
		copyrightHolder.setCopyHolderContacts(new HashSet<CopyHolderContacts>(createCopyrightHolderContactsList(uiCopyrightHolder.getUiContactList(), copyrightHolder)));
		// Documents are not set on the holder by this method.
		copyrightHolder.setCopyHolderCustomLicFieldValues(new HashSet<>(createCustomLicFieldValue(uiCopyrightHolder.getUserDefinedFieldsValues())));
		copyrightHolder.setName(uiCopyrightHolder.getName());
		return copyrightHolder;
	}

	/**
	 * Sets the uiDeal attribute to a list of licenses
	 * 
	 * @param licenseList
	 *            the list to receive the set
	 * @param uiDeal
	 *            the uiDeal that will be set
	 */
	public static void setUiDeal(List<UiLicense> licenseList, UiDeal uiDeal) {
		// Changes the given UI objects in place; nothing is copied or returned.
		for (UiLicense uiLicense : licenseList) {
			uiLicense.setDeal(uiDeal);
		}
	}

	/**
	 * Sets the uiContract attribute to a list of deals
	 * 
	 * @param dealList
	 *            the list to receive the set
	 * @param contract
	 *            the contract that will be set
	 */
	public static void setUiContract(List<UiDeal> dealList, UiContract contract) {
		for (UiDeal uiDeal : dealList) {
			uiDeal.setContract(contract);
		}
	}

	/**
	 * Same in-place update for contracts: each one gets the given holder.
	 */
	public static void setUiCopyrightHolder(List<UiContract> contractList, UiCopyrightHolder copyrightHolder) {
		for (UiContract uiContract : contractList) {
			uiContract.setCopyrightHolder(copyrightHolder);
		}
	}

	/**
	 * Used by createCopyrightHolder. A null list gives an empty list, and each contract gets the
	 * given holder as owner.
	 */
	public static List<Contract> createContractList(List<UiContract> uiContractList, CopyrightHolder copyrightHolder) {
		List<Contract> contractList = new ArrayList<Contract>();
		if(uiContractList != null) {
			for (UiContract uiContract : uiContractList) {
				contractList.add(createContract(uiContract, copyrightHolder));
			}
		}
		return contractList;
	}

	/**
	 * Return all given contracts as UiContracts
	 * @param contractList the DB objects
	 * @return the UiContract list
	 */
	public static List<UiContract> createUiContractList(List<Contract> contractList) {
		List<UiContract> uiContractList = new ArrayList<UiContract>();
		for (Contract contract : contractList) {
			uiContractList.add(createUiContract(contract));
		}
		return uiContractList;
	}

	/**
	 * Return all given deals as UiDeals
	 * @param dealList the DB objects
	 * @return the UiDeal list
	 */
	public static List<UiDeal> createUiDealList(List<Deal> dealList) {
		List<UiDeal> uiDealList = new ArrayList<UiDeal>();
		for (Deal deal : dealList) {
			uiDealList.add(createUiDeal(deal));
		}
		return uiDealList;
	}



	/**
	 * Key/name pair used for the license type in the short license form.
	 */
	private static UiKeyName createUiKeyName(long key, String name) {
		UiKeyName uiKeyName = new UiKeyName();
		uiKeyName.setKey(key);
		uiKeyName.setName(name);
		return uiKeyName;
	}

	/**
	 * Creates a Contract object from a UiContract
	 * @param uiContract the uiContract to have all attributes set
	 * @param copyrightHolder the owner of the contract
	 * @return the created Contract
	 */
	public static Contract createContract(UiContract uiContract, CopyrightHolder copyrightHolder) {
		// The contract is handed to the contact builder before its remaining fields are set; the
		// contacts keep the reference, so they see the finished contract. Deals and documents are
		// not set by this method.
		Contract contract = new Contract();
		contract.setName(uiContract.getName());
		contract.setIdContract(uiContract.getKey());
		contract.setExternalId(uiContract.getExternalId());
		contract.setActive(uiContract.isActive());
		// The contact list is iterated directly by createContractContactsList.
		contract.setContractContacts(new HashSet<ContractContacts>(createContractContactsList(uiContract.getUiContactList(), contract)));
		// Unlike createDealType, createContractType reads the UI type without a null check, so a
		// contract needs a type here.
		contract.setContractType(createContractType(uiContract.getType()));
		contract.setEffectiveDate(uiContract.getEffectiveDate());
		contract.setExpiryDate(uiContract.getExpiryDate());
		contract.setCreationDate(uiContract.getCreationDate());
		// The owner is the holder argument; the UI contract's own holder is not read.
		contract.setCopyrightHolder(copyrightHolder);
		contract.setContractCustomLicFieldValues(new HashSet<>(createCustomLicFieldValue(uiContract.getUserDefinedFieldsValues())));
		contract.setDealExpiryReminder(uiContract.getDealExpiryReminder());	
		return contract;
	}
	/**
	 * Creates a License object list for DB persisting. This method traverses
	 * the UI object attributes to create its children.
	 * 
	 * @param uiLicenseList
	 *            the UI objects list
	 * @return the LicenseList object for DB
	 */
	public static List<License> createLicenseList(List<UiLicense> uiLicenseList) {
		// One License per UI license, in order. Each goes through createLicense and so builds its
		// own Deal from its own UiDeal.
		List<License> licenseList = new ArrayList<License>();
		for (UiLicense uiLicense : uiLicenseList) {
			licenseList.add(createLicense(uiLicense));
		}
		return licenseList;
	}

	/**
	 * Creates a Deal object list for DB persisting. 
	 * @param uiDealList the UI objects list
	 * @param contract the contract of the deals
	 * @return the Deal list for DB
	 */
	public static List<Deal> createDealList(List<UiDeal> uiDealList, Contract contract) {
		// Every deal gets the same contract entity as its parent.
		List<Deal> dealList = new ArrayList<Deal>();
		for (UiDeal uiLicense : uiDealList) {
			dealList.add(createDeal(uiLicense, contract));
		}
		return dealList;
	}

	/**
	 * Creates a UiLicense object list for UI showing. This method traverses the
	 * DB object attributes to create its children.
	 * 
	 * @param licenseList
	 *            the DB objects list
	 * @return the UiLicense objects list for UI
	 */
	public static List<UiLicense> createUiLicenseList(
			List<License> licenseList) {
		List<UiLicense> uiLicenseList = new ArrayList<UiLicense>();
		for (License license : licenseList) {
			uiLicenseList.add(createUiLicense(license));
		}
		return uiLicenseList;
	}

	/**
	 * Creates a Deal object, from a UiDeal
	 * @param uiDeal the UI object
	 * @param contract the contract of the deal
	 * @return the Deal object for DB
	 */
	public static Deal createDeal(UiDeal uiDeal, Contract contract) {
		// Builds a deal with its contacts, custom values and licenses; documents are not set. The
		// deal is passed to the contact builder, so each contact points back to this instance.
		Deal deal = new Deal();
		deal.setActive(uiDeal.isActive());
		deal.setIdDeal(uiDeal.getKey());
		deal.setExternalId(uiDeal.getExternalId());
		deal.setContract(contract);
		deal.setCreationDate(uiDeal.getCreationDate());
		deal.setDealCustomLicFieldValues(new HashSet<>(createCustomLicFieldValue(uiDeal.getUserDefinedFieldsValues())));
		deal.setDealType(createDealType(uiDeal.getType()));
		deal.setEffectiveDate(uiDeal.getEffectiveDate());
		deal.setExpiryDate(uiDeal.getExpiryDate());
		deal.setDealContacts(new HashSet<DealContacts>(createDealContactsList(uiDeal.getUiContactList(), deal)));	
		deal.setLicenseExpiryReminder(uiDeal.getLicenseExpiryReminder());
		// Licenses are built by createLicense, which gives each license a new Deal made from that
		// license's own UiDeal with a null contract, not this deal instance.
		deal.setLicenses(new HashSet<License>(createLicenseList(uiDeal.getUiLicenseList())));
		deal.setName(uiDeal.getName());
		return deal;
	}

	/**
	 * Returns a DealType object from a UiDealType
	 * @param uiDealType the UI object, may be null
	 * @return the DealType object
	 */
	public static DealType createDealType(UiDealType uiDealType) {
		// A null UI type still yields a DealType, with no id or name set.
		DealType dealType = new DealType();
		if (uiDealType != null) {
			dealType.setIdType(uiDealType.getKey());
			dealType.setType(uiDealType.getName());
		}
		return dealType;	
	}

	/**
	 * Creates a CustomLicFieldValue object list for DB persisting.
	 * 
	 * @param uiUserDefinedFieldValueList
	 *            the UI objects list
	 * @return the CustomLicFieldValue objects list for DB
	 */
	public static List<CustomLicFieldValue> createCustomLicFieldValue(
			List<UiUserDefinedFieldValue> uiUserDefinedFieldValueList) {
		List<CustomLicFieldValue> customLicFieldValueList = new ArrayList<CustomLicFieldValue>();
		for (UiUserDefinedFieldValue uiUserDefinedFieldValue : uiUserDefinedFieldValueList) {
			customLicFieldValueList.add(createCustomLicFieldValue(uiUserDefinedFieldValue));
		}
		return customLicFieldValueList;
	}

	/**
	 * Returns a ContractType object from a UiContractType
	 * @param uiContractType the UI object
	 * @return the ContractType object
	 */
	public static ContractType createContractType(UiContractType uiContractType) {
		// Key and name are copied straight across; the UI type must not be null.
		ContractType contractType = new ContractType();
		contractType.setIdType(uiContractType.getKey());
		contractType.setType(uiContractType.getName());
		return contractType;
	}

	/**
	 * Creates an UiContractType 
	 * @return uiContractType
	 */
	public static UiContractType createUiContractType(
			ContractType contractType) {
		// Key and name only, the reverse of createContractType.
		UiContractType uiContractType = new UiContractType();
		uiContractType.setKey(contractType.getIdType());
		uiContractType.setName(contractType.getType());
		return uiContractType;
	}

	/**
	 * Creates a UiDealType object 
	 * @return UiDealType
	 */
	public static UiDealType createUiDealType(
			DealType dealType) {
		// Reverse of createDealType; the dealType passed in must not be null here.
		UiDealType uiDealType = new UiDealType();
		uiDealType.setKey(dealType.getIdType());
		uiDealType.setName(dealType.getType());
		return uiDealType;
	}

	/**
	 * The cast holds because createContact builds a ContractContacts when given
	 * ContactType.CONTRACT. Every contact gets the same contract as parent.
	 */
	public static List<ContractContacts> createContractContactsList(
			List<UiContact> uiContactList, Contract contract) {
		List<ContractContacts> contractList = new ArrayList<ContractContacts>();

		for (UiContact ui : uiContactList) {
			ContractContacts cc = (ContractContacts) ObjectsConverter.createContact(ui, contract, ContactType.CONTRACT);
			contractList.add(cc);
		}
		return contractList;
	}


	/**
	 * Builds DealContacts, each pointing back to the given deal; the cast matches the DEAL branch
	 * of createContact.
	 */
	public static List<DealContacts> createDealContactsList(
			List<UiContact> uiContactList, Deal deal) {
		List<DealContacts> contractList = new ArrayList<DealContacts>();

		for (UiContact ui : uiContactList) {
			DealContacts dealContacts = (DealContacts) ObjectsConverter.createContact(ui, deal, ContactType.DEAL);
			contractList.add(dealContacts);
		}
		return contractList;
	}
	public static List<CopyHolderContacts> createCopyrightHolderContactsList(
			List<UiContact> uiContactList, CopyrightHolder cp) {
		List<CopyHolderContacts> contractList = new ArrayList<CopyHolderContacts>();

		for (UiContact ui : uiContactList) {
			CopyHolderContacts cpContacts = (CopyHolderContacts) ObjectsConverter.createContact(ui, cp, ContactType.COPYRIGHT_HOLDER);
			contractList.add(cpContacts);
		}
		return contractList;
	}




	/*
	 * Converts a UiContact into the contact entity of the given parent, which
	 * can be a Deal, Contract or CopyrightHolder
	 */
	public static Contact createContact(UiContact uiContact,Object parent,ContactType contractType) {
		// Each branch casts the parent to the class its type names, so a parent of another class
		// throws ClassCastException. All three branches copy the same fields, mapping the UI phone
		// fields to mobile, office and work.
		if(contractType.equals(ContactType.CONTRACT)) {
			Contract contract =  (Contract)parent;
			ContractContacts contractContacts = new ContractContacts();
			contractContacts.setContract(contract);
			contractContacts.setEmail(uiContact.getEmail());
			contractContacts.setIdContact(uiContact.getKey());
			contractContacts.setMobile(uiContact.getPhoneMobile());
			contractContacts.setName(uiContact.getName());
			contractContacts.setNotify(uiContact.isNotify());
			contractContacts.setOffice(uiContact.getPhoneOffice());
			contractContacts.setWork(uiContact.getPhoneWork());
			return contractContacts;
		} else if(contractType.equals(ContactType.COPYRIGHT_HOLDER)) {
			CopyrightHolder copyrightHolder = (CopyrightHolder)parent;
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
		} else if(contractType.equals(ContactType.DEAL)) {
			Deal deal = (Deal)parent;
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
		// The subtype is checked in the order holder, deal, contract, and each branch copies the
		// same seven fields. Any other Contact subtype yields null.
		UiContact uiContact = new UiContact();
		if(contact instanceof CopyHolderContacts) {
			uiContact.setEmail(((CopyHolderContacts)contact).getEmail());
			uiContact.setKey(((CopyHolderContacts)contact).getIdContact());
			uiContact.setName(((CopyHolderContacts)contact).getName());
			uiContact.setNotify(((CopyHolderContacts)contact).getNotify());
			uiContact.setPhoneMobile(((CopyHolderContacts)contact).getMobile());
			uiContact.setPhoneOffice(((CopyHolderContacts)contact).getOffice());
			uiContact.setPhoneWork(((CopyHolderContacts)contact).getWork());
			return uiContact;
		} else if(contact instanceof DealContacts) {
			uiContact.setEmail(((DealContacts)contact).getEmail());	
			uiContact.setKey(((DealContacts)contact).getIdContact());
			uiContact.setName(((DealContacts)contact).getName());
			uiContact.setNotify(((DealContacts)contact).getNotify());
			uiContact.setPhoneMobile(((DealContacts)contact).getMobile());
			uiContact.setPhoneOffice(((DealContacts)contact).getOffice());
			uiContact.setPhoneWork(((DealContacts)contact).getWork());
			return uiContact;			
		} else if(contact instanceof ContractContacts) {
			uiContact.setEmail(((ContractContacts)contact).getEmail());	
			uiContact.setKey(((ContractContacts)contact).getIdContact());
			uiContact.setName(((ContractContacts)contact).getName());
			uiContact.setNotify(((ContractContacts)contact).getNotify());
			uiContact.setPhoneMobile(((ContractContacts)contact).getMobile());
			uiContact.setPhoneOffice(((ContractContacts)contact).getOffice());
			uiContact.setPhoneWork(((ContractContacts)contact).getWork());
			return uiContact;			
		}
		return null;
	}
	public static List<UiContact> createUiContractContactList(
			List<ContractContacts> list) {
		List<UiContact> uiContactList = new ArrayList<UiContact>();
		// Elements are typed as Contact in the loop and cast back, and createUiContact then takes
		// its contract branch.
		for(Contact contact:list) {
			ContractContacts cc = (ContractContacts)contact;
			uiContactList.add(createUiContact(cc));
		}
		return uiContactList;
	}
	public static List<UiContact> createUiDealContactList(
			List<DealContacts> list) {
		List<UiContact> uiContactList = new ArrayList<UiContact>();
		for(Contact contact:list) {
			DealContacts dc = (DealContacts)contact;
			uiContactList.add(createUiContact(dc));
		}
		return uiContactList;
	}

	public static List<UiContact> createUiCopyHolderContactList(
			List<CopyHolderContacts> list) {
		List<UiContact> uiContactList = new ArrayList<UiContact>();
		for(Contact contact:list) {
			CopyHolderContacts ch = (CopyHolderContacts)contact;
			uiContactList.add(createUiContact(ch));
		}
		return uiContactList;
	}

	/**
	 * Creates a UiUserDefinedFieldValue object for UI showing.
	 * 
	 * @param customLicFieldValue
	 *            the DB object
	 * @return the UiUserDefinedFieldValue object for UI manipulaition
	 */
	private static UiUserDefinedFieldValue createUiUserDefinedFieldValue(
			CustomLicFieldValue customLicFieldValue) {
		// The UI value takes the entity value id. The field must be set on the entity, because its
		// id is read directly.
		UiUserDefinedFieldValue uiUserDefinedFieldValue = new UiUserDefinedFieldValue(
				customLicFieldValue.getIdValue());
		uiUserDefinedFieldValue.setIdUserDefinedField(customLicFieldValue
				.getField().getIdField());
		uiUserDefinedFieldValue.setValue(customLicFieldValue.getValue());
		return uiUserDefinedFieldValue;
	}

	/**
	 * Creates a UiUserDefinedFieldValue object list for UI showing.
	 * 
	 * @param customLicFieldValueList
	 *            the DB objects list
	 * @return the UiUserDefinedFieldValue objects list for UI showing
	 */
	private static List<UiUserDefinedFieldValue> createUiUserDefinedFieldValueList(
			List<CustomLicFieldValue> customLicFieldValueList) {
		// Order follows the input list, which callers build by copying entity sets.
		List<UiUserDefinedFieldValue> uiUserDefinedFieldValueList = new ArrayList<UiUserDefinedFieldValue>();
		for (CustomLicFieldValue customLicFieldValue : customLicFieldValueList) {
			uiUserDefinedFieldValueList
					.add(createUiUserDefinedFieldValue(customLicFieldValue));
		}
		return uiUserDefinedFieldValueList;
	}

	/**
	 * Creates a UiDevice object for UI showing.
	 * 
	 * @param device
	 *            the DB object
	 * @return the UiDevice object for UI manipulaition
	 */
	public static UiDevice createUiDevice(Device device) {
		// The device's platform is converted as well, so the device needs a platform.
		UiDevice uiDevice = new UiDevice(device.getIdDevice());
		uiDevice.setName(device.getDeviceName());
		uiDevice.setPlatform(createUiPlatform(device.getPlatform()));
		return uiDevice;
	}

	/**
	 * Creates a UiPlatform object for UI showing.
	 * 
	 * @param platform
	 *            the DB object
	 * @return the UiPlatform object for UI manipulaition
	 */
	public static UiPlatform createUiPlatform(Platform platform) {
		// The platform description is shown as its name.
		UiPlatform uiPlatform = new UiPlatform(platform.getIdPlatform());
		uiPlatform.setName(platform.getDescription());
		return uiPlatform;
	}

	public static UiCurrency createUiCurrency(Currency currency) {
		// Copies key, name and symbol; createUiUserDefinedField builds choice labels from the last
		// two.
		UiCurrency uiCurrency = new UiCurrency(currency.getIdCurrency());
		uiCurrency.setName(currency.getName());
		uiCurrency.setSymbol(currency.getSymbol());
		return uiCurrency;
	}

	public static UiUserDefinedField createUiUserDefinedField(Field field,
			List<UiKeyName> frequencies, List<UiCurrency> currencies) {
		// Describes a field definition for the UI form: label, character limits, order, required
		// flag, screen and the choices offered.
		UiUserDefinedField uiUserDefinedField = new UiUserDefinedField();
		uiUserDefinedField.setDefaultValue(field.getDefaultValue());
		uiUserDefinedField.setDropDown(field.getDropdown());
		uiUserDefinedField.setIdUserDefinedField(field.getIdField());
		uiUserDefinedField.setLabel(field.getName());
		uiUserDefinedField.setMaxChars(field.getMaxChars());
		uiUserDefinedField.setMinChars(field.getMinChars());
		uiUserDefinedField.setOrder(field.getFieldOrder());
		uiUserDefinedField.setRequired(field.getRequired());
		// The screen name is sent as enum text, and createField parses it back with
		// ScreenName.valueOf, so the text must match a constant name exactly.
		uiUserDefinedField.setScreenName(field.getScreenName().toString());
		// The type crosses by enum constant name. A FieldType whose name has no FieldTypeEnum
		// constant makes valueOf throw IllegalArgumentException, and createField does the same in
		// reverse.
		uiUserDefinedField.setType(FieldTypeEnum.valueOf(field.getType()
				.toString()));
		// Frequency fields take the caller's frequency list as their choices, replacing the set.
		// Currency fields add one choice per currency, and every other type adds its stored
		// dropdown values.
		if (field.getType().equals(FieldType.Frequency)) {
			uiUserDefinedField.setKeyNames(new HashSet<UiKeyName>(frequencies));
		} else if (field.getType().equals(FieldType.Currency)) {
			for (UiCurrency currency : currencies) {
				UiKeyName uiKeyName = new UiKeyName(currency.getKey());
				// Example: a currency named "Euro" with symbol "€" gives the label "Euro(€)", with
				// the currency key as the choice key.
				uiKeyName
						.setName(currency.getName() + "(" + currency.getSymbol() + ")");
				uiUserDefinedField.getKeyNames().add(uiKeyName);
			}
		} else {
			for (FieldDropdown fieldDropdown : field.getFieldDropdowns()) {
				UiKeyName uiKeyName = new UiKeyName(
						fieldDropdown.getIdFieldDropdown());
				uiKeyName.setName(fieldDropdown.getValue());
				uiUserDefinedField.getKeyNames().add(uiKeyName);
			}
		}
		return uiUserDefinedField;
	}

	public static Field createField(UiUserDefinedField userDefinedField) {

		// The constructor receives null as its last argument; dropdowns are attached below from
		// the key names.
		Field dbField = new Field(FieldType.valueOf(userDefinedField.getType().toString()),
				userDefinedField.getLabel(),
				ScreenName.valueOf(userDefinedField.getScreenName()),
				userDefinedField.isDropDown(), userDefinedField.isRequired(),
				userDefinedField.getDefaultValue(),
				userDefinedField.getMinChars(), userDefinedField.getMaxChars(),
				userDefinedField.getOrder(), null);
		// The id is set after construction; a null id is kept, as for a field not yet saved.
		dbField.setIdField(userDefinedField.getIdUserDefinedField());
		// Every key name becomes a FieldDropdown linked to this field whatever the type, so
		// Frequency and Currency choices are turned into dropdown rows too. When the key names are
		// null, no dropdown set is assigned.
		if (userDefinedField.getKeyNames() != null) {
			Set<FieldDropdown> dropDowns = new HashSet<FieldDropdown>();
			for (UiKeyName keyName : userDefinedField.getKeyNames()) {
				FieldDropdown fieldDropDown = new FieldDropdown(dbField,
						keyName.getName());
				fieldDropDown.setIdFieldDropdown(keyName.getKey());
				dropDowns.add(fieldDropDown);
			}
			dbField.setFieldDropdowns(dropDowns);
		}

		return dbField;
	}

	// Document creation from a file: the file name and bytes are read from the file, read errors are logged.
	public static DealDocuments createDealDocuments(UiDocument uiDocument, File file) {

		// If the file cannot be opened or read, the error is logged and rethrown as an unchecked
		// exception, so no document is returned without its file bytes.
		DealDocuments dealDocuments = new DealDocuments();
		// Only the last part of the path is kept as the file name, so "/tmp/upload/a.pdf" gives
		// "a.pdf".
		dealDocuments.setFileName(file.getName());
		try (InputStream is = new FileInputStream(file)) {
			// The buffer is sized from file.length() cast to int, and try-with-resources closes
			// the stream on every path.
			byte[] fileByte = new byte[(int) file.length()];
			is.read(fileByte);

			dealDocuments.setFileBytes(fileByte);
		} catch (FileNotFoundException e) {
			logger.error("Internal exception while create Deal Document.", e);
			throw new IllegalStateException("Internal exception while create Deal Document.", e);
		} catch (IOException e) {
			logger.error("Internal exception while create Deal Document.", e);
			throw new IllegalStateException("Internal exception while create Deal Document.", e);
		}
		// The id is set after the try block, once the file has been read.
		dealDocuments.setIdDocument(uiDocument.getKey());
		return dealDocuments;	 
	}

	/**
	 * Same steps as createDealDocuments for a license document: the name comes from the file, the
	 * bytes are read into a buffer of the file length, errors are logged and rethrown as
	 * IllegalStateException, and the id is set afterwards.
	 */
	public static LicenseDocuments createLicenseDocuments(UiDocument uiDocument, File file) {

		LicenseDocuments licenseDocuments = new LicenseDocuments();
		licenseDocuments.setFileName(file.getName());
		try (InputStream is = new FileInputStream(file)) {
			byte[] fileByte = new byte[(int) file.length()];
			is.read(fileByte);
			licenseDocuments.setFileBytes(fileByte);
		} catch (FileNotFoundException e) {
			logger.error("Internal exception while create License Document.", e);
			throw new IllegalStateException("Internal exception while create License Document.", e);
		} catch (IOException e) {
			logger.error("Internal exception while create License Document.", e);
			throw new IllegalStateException("Internal exception while create License Document.", e);
		}
		licenseDocuments.setIdDocument(uiDocument.getKey());
		return licenseDocuments;	 
	}

	/**
	 * Contract variant of the same file-reading steps, with its own log message.
	 */
	public static ContractDocuments createContractDocuments(UiDocument uiDocument, File file) {

		ContractDocuments contractDocuments = new ContractDocuments();
		contractDocuments.setFileName(file.getName());
		try (InputStream is = new FileInputStream(file)) {
			byte[] fileByte = new byte[(int) file.length()];
			is.read(fileByte);
			contractDocuments.setFileBytes(fileByte);
		} catch (FileNotFoundException e) {
			logger.error("Internal exception while create Contract Document.", e);
			throw new IllegalStateException("Internal exception while create Contract Document.", e);
		} catch (IOException e) {
			logger.error("Internal exception while create Contract Document.", e);
			throw new IllegalStateException("Internal exception while create Contract Document.", e);
		}
		contractDocuments.setIdDocument(uiDocument.getKey());
		return contractDocuments;	 
	}
	public static CopyHolderDocuments createCopyRightHolderDocuments(UiDocument uiDocument, File file) {

		CopyHolderDocuments cpDocuments = new CopyHolderDocuments();
		cpDocuments.setFileName(file.getName());
		try (InputStream is = new FileInputStream(file)) {
			byte[] fileByte = new byte[(int) file.length()];
			is.read(fileByte);
			cpDocuments.setFileBytes(fileByte);
		} catch (FileNotFoundException e) {
			logger.error("Internal exception while create CopyRightHolder Document.", e);
			throw new IllegalStateException("Internal exception while create CopyRightHolder Document.", e);
		} catch (IOException e) {
			logger.error("Internal exception while create CopyRightHolder Document.", e);
			throw new IllegalStateException("Internal exception while create CopyRightHolder Document.", e);
		}
		cpDocuments.setIdDocument(uiDocument.getKey());
		return cpDocuments;	 
	}
	/**
	 * Creates the UiDocument object based on the kind of document.
	 * It can be ContractDocuments, LicenseDocuments, DealDocuments, CopyRightHolderDocuments 
	 * @param document the document that will be converted to UiDocument
	 * @return the ui document
	 */
	public static UiDocument createUiDocument(Document document) {
		UiDocument uiDocument = new UiDocument();
		// The parent id comes from the linked parent entity, so each document must have its parent
		// set. A Document of any other subtype returns a UiDocument with no type, key or parent.
		if (document instanceof CopyHolderDocuments) {
			uiDocument.setDocumentType(UiDocumentType.COPYRIGHT_HOLDER);
			uiDocument.setParentId(((CopyHolderDocuments)document).getCopyrightHolder().getIdCopyrightHolder());
			uiDocument.setFileName(((CopyHolderDocuments)document).getFileName());
			uiDocument.setKey(((CopyHolderDocuments)document).getIdDocument());
		} 
		else if (document instanceof ContractDocuments) {
			uiDocument.setDocumentType(UiDocumentType.CONTRACT);
			uiDocument.setFileName(((ContractDocuments)document).getFileName());
			uiDocument.setKey(((ContractDocuments)document).getIdDocument());
			uiDocument.setParentId(((ContractDocuments)document).getContract().getIdContract());
		}
		else if (document instanceof DealDocuments) {
			uiDocument.setDocumentType(UiDocumentType.DEAL);
			uiDocument.setFileName(((DealDocuments)document).getFileName());
			uiDocument.setKey(((DealDocuments)document).getIdDocument());
			uiDocument.setParentId(((DealDocuments)document).getDeal().getIdDeal());
		} else if (document instanceof LicenseDocuments) {
			uiDocument.setDocumentType(UiDocumentType.LICENSE);
			uiDocument.setFileName(((LicenseDocuments)document).getFileName());
			uiDocument.setKey(((LicenseDocuments)document).getIdDocument());
			uiDocument.setParentId(((LicenseDocuments)document).getLicense().getIdLicense());
		}
		return uiDocument;
	}

	/**
	 * One UiDocument per entry, in list order; callers pass lists copied from entity sets.
	 */
	public static List<UiDocument> createUiDocumentList(List<Document> documentList) {
		List<UiDocument> uiDocumentList = new ArrayList<UiDocument>();
		for (Document document: documentList) {
			UiDocument uiDocument = createUiDocument(document);
			uiDocumentList.add(uiDocument);
		}
		return uiDocumentList;
	}

	/**
	 * Compares two strings. Result of comparison is  0 if both strings are <code>null</code>, -1 if the first string is
	 * <code>null</code> and second string is not <code>null</code> and 1 if the first string is not <code>null</code> 
	 * and second string is <code>null</code>, else the result of calling compareTo
	 */
	private static int compareStrings(String value1, String value2) {
		// Example: "Z" against "a" gives -7, because compareTo works on character values, so
		// upper-case names sort before lower-case ones. The result can be any int, not only -1, 0
		// or 1.
		int result = 0;
		if (value1 == null && value2 != null) {
			result = -1;
		} else if (value1 != null && value2 == null) {
			result = 1;
		} else if (value1 != null && value2 != null) {
			result = value1.compareTo(value2);
		}
		return result;
	}

	public static Audit createAudit(UiAudit uiAudit) {

		// Copies all six fields, id included, with no conversion.
		Audit audit=new Audit();
		audit.setIdAudit(uiAudit.getKey());
		audit.setUserName(uiAudit.getUserName());
		audit.setAuditMessage(uiAudit.getAuditMessage());
		audit.setCreateDate(uiAudit.getCreateDate());
		audit.setAuditType(uiAudit.getAuditType());
		audit.setAuditAction(uiAudit.getAuditAction());

		return audit;

	}

	public static UiAudit createBasicUiAudit(Audit audit) {

		// Copies the same six fields back to the UI object.
		UiAudit uiAudit = new UiAudit();
		uiAudit.setUserName(audit.getUserName());
		uiAudit.setAuditMessage(audit.getAuditMessage()); 
		uiAudit.setCreateDate(audit.getCreateDate());
		uiAudit.setAuditType(audit.getAuditType());
		uiAudit.setKey(audit.getIdAudit());
		uiAudit.setAuditAction(audit.getAuditAction());

		return uiAudit;

	} 
}
