/*
 * Declares the fixed, locale-specific UI strings of the contract management client as a GWT
 * Constants interface. Each no-argument method is one entry, looked up under a key equal to the
 * method name in the properties bundle of the same name and locale. GWT.create builds the
 * implementation at compile time, so callers such as DocumentComponentFactory get plain strings
 * with no runtime lookup. A method with neither a bundle entry nor a default fails the GWT compile
 * rather than returning empty text. Values take no arguments; text with parameters comes from
 * ContractComponentMessages, which the client creates alongside this interface.
 */
package com.ericsson.cms.contractmgmt.client;

import com.google.gwt.i18n.client.Constants;

/** 
 * Interface to represent the constants contained in resource bundle 'ContractComponentConstants.properties'.
 */
public interface ContractComponentConstants extends Constants {
  
  /**
   * The key is the method name exactly as spelled, so renaming any method here also renames its
   * entry in every locale file.
   */
  String yes();

  String no();

  /**
   * Each value is returned verbatim; nothing in this interface trims, pads or formats it.
   */
  String select();

  String none();
  
  /**
   * These two are separate keys, so each locale can word them independently.
   */
  String allDevices();

  String allPlatform();

  String threshold();

  String specify();
 
  /**
   * Menu item captions; which entries are shown, and in what order, is decided by the code that
   * reads them, not by the order of methods here.
   */
  String menuItemCopyright();

  String menuItemContract();

  String menuItemDeal();

  String menuItemLicense();

  String menuItemContractManager();

  String menuItemConfiguration();

  String menuItemAudit();
  
  /**
   * The order of methods has no effect on lookup, so entries can be regrouped freely as long as
   * the names stay the same.
   */
  String componentDisplayName();

  /**
   * Column, list, view/edit and create headings follow one naming pattern per record kind, and a
   * new kind would add its own matching set of keys.
   */
  String copyrightHolderIdColumn();

  String copyrightHolderNameColumn();

  String copyrightHolderListHeading();

  String copyrightHolderViewEditHeading();

  String copyrightHolderCreateHeading();

  /**
   * Drop-down headings are separate keys from the generic ones below, so the two can carry
   * different wording.
   */
  String dropDownListHeading();

  String dropDownCreateHeading();

  String dropDownViewEditHeading();
  
  String genericDetailsHeading();

  String genericListHeading();
  
  String dealIdColumn();

  String dealNameColumn();

  String dealListHeading();

  String dealViewEditHeading();

  String dealCreateHeading();

  String contractIdColumn();

  String contractNameColumn();

  String contractListHeading();

  String contractViewEditHeading();

  String contractCreateHeading();

  String contactCreateHeading();

  /**
   * User-defined field headings; no list column keys exist for them here.
   */
  String userDefinedFieldListHeading();

  String userDefinedFieldCreateHeading();
  
  String userDefinedFieldViewEditHeading();

  String licenseIdColumn();

  String licenseNameColumn();

  String licenseListHeading();

  String licenseViewEditHeading();

  String licenseCreateHeading();

  /**
   * Section captions of the license form, distinct from its table column keys.
   */
  String licensePlatformDefinition();

  String licenseDocuments();
  
  /**
   * mainTabName and mainTabDisplayName are two separate keys, so their values may differ within
   * the same locale.
   */
  String mainTabName();

  String mainTabDisplayName();

  String pricingTabDisplayName();

  String distributionTabDisplayName();

  String storageTabDisplayName();

  String assetTabDisplayName();

  String recordingRightsTabDisplayName();

  String reportsTabDisplayName();
  
  String copyrightHolderTabDisplayName();

  String contractHolderTabDisplayName();

  String dealTabDisplayName();

  String licenseTabDisplayName();
  
  /**
   * License and asset column headings; each column's wording is owned by its own key.
   */
  String licenseCreationDateColumn();
  
  String validDateTitle();
  
  String licenseExpiryDateColumn();
  
  String licenseEffectiveDateColumn();
  
  String assetWatermarkingColumn();
  
  String assetFingerprintingColumn();
  
  String assetTranscodingColumn();
  
  String assetAdRemovalColumn();
  
  String assetContentEditColumn();
  
  String assetQualityCheckColumn();
  
  String assetContentSecurityColumn();
  
  String licenseCopyrightHolderColumn();
  
  String licenseContractColumn();
  
  String licenseDealColumn();

  /**
   * Each failureGetting entry is a single fixed sentence with no placeholder, so any details of
   * the failure must be shown separately.
   */
  String failureGettingCopyrightHolders();
  
  String failureGettingContracts();
  
  String failureGettingDeals();
  
  String failureGettingAssetEnhancement();
  
  String failureGettingDistribution();
  
  String failureGettingTypes();
  
  String failureGettingContentProviders();
  
  String failureGettingDeliveryLocations();

  String failureGettingPlatforms();

  String failureGettingDevices();

  String licenseTypeColumn();

  String licenseActiveColumn();

  String licenseContentProvider();

  String licenseLocation();

  String licensePlatform();

  String licenseDevice();

  String licenseNext();
  
  String licenseNotesColumn();
  
  String licenseTitleIdColumn();

  /**
   * dateFormat and dateTimeFormat are returned as plain strings; the code that reads them decides
   * how they are used, so a translation must keep the form that code expects.
   */
  String dateFormat();

  String dateTimeFormat();

  /**
   * uploadButtonName and removeButtonName caption the upload and remove buttons built by
   * DocumentComponentFactory.
   */
  String saveButtonName();

  String cancelButtonName();

  String deleteButtonName();

  String backButtonName();

  String clearButtonName();

  String auditGenerateReport();

  /**
   * The key is distributonPlatformColumn as spelled, and the bundle entry must match it letter for
   * letter.
   */
  String distributonPlatformColumn();

  String platformDeliveryLocationColumn();

  String platformDeliveryDateColumn();

  String platformDueDateColumn();

  String platformCostColumn();

  String platformReturnDateColumn();

  String platformMediaTypeColumn();

  String platformDeliveryMethodColumn();

  String platformOwnershipColumn();

  String platformMetaFormatColumn();

  /**
   * Column headings of the configuration tables, one key per column.
   */
  String configurationNameColumn();

  String configurationPlatformColumn();

  String configurationAdditionalInfoColumn();

  String configurationTypeColumn();

  String configurationOrderColumn();

  String configurationDefaultValueColumn();
  
  String configurationRequiredColumn();

  String configurationFieldTypeColumn();

  String configurationFillTypeColumn();
  
  String configurationMinCharsColumn();

  String configurationMaxCharsColumn();

  String configurationDropDownNameColumn();

  String configurationFieldNameColumn();

  /**
   * More button captions; uploadButtonName above is the one used on document forms.
   */
  String addButtonName();

  String uploadButtonName();

  String chooseFileButtonName();

  String removeButtonName();

  String available();
  
  String associated();

  /**
   * Names of field data types; only their display text lives here.
   */
  String alphanumeric();

  String currency();

  String date();

  String frequency();

  String dropDown();

  String number();

  String percentage();

  String text();

  /**
   * Field property labels, separate from the similarly named configuration column keys.
   */
  String minChars();
  
  String maxChars();

  String defaultValue();

  String order();
  
  String freeType();
  
  /**
   * DocumentComponentFactory passes filePath as the first argument of uploadAttachment after each
   * upload, so its value for the active locale reaches the file service and not just the screen.
   */
  String filePath();
  
  /**
   * Create, view/edit and list headings for each configurable type, following one pattern per
   * type.
   */
  String contractTypeCreateHeading();
  
  String contractTypeViewEditHeading();
  
  String contractTypeListHeading();
   
  String dealTypeCreateHeading();
  
  String dealTypeViewEditHeading();
  
  String dealTypeListHeading();
  
  String licenseTypeCreateHeading();
  
  String licenseTypeViewEditHeading();
  
  String licenseTypeListHeading();
  
  String platformCreateHeading();
  
  String platformViewEditHeading();
  
  String platformListHeading();
  
  String deviceCreateHeading();
  
  String deviceViewEditHeading();
  
  String deviceListHeading();
  
  String configureLicenseNextButton();
  
  /**
   * Storage tab column headings.
   */
  String storageContentProviderColumn();
  
  String storageLanguageColumn();
  
  String storagePosterArtRequiredColumn();
  
  String storagePreviewRequiredColumn();
  
  String storageAssetsInLicenseColumn();
  
  String storageEffectiveDateColumn();
  
  String storageExpiryDateColumn();
  
  String storageInheritLicense();
  
  /**
   * Pricing tab labels, section headings and tiered-pricing table headers.
   */
  String pricingGuaranteedSubscribers();
  
  String pricingGuaranteedBuyRate();
  
  String pricingDeemedRetailPrice();
  
  String pricingActualRetailPrice();
  
  String pricingLostBuys();
  
  String pricingRevenueShare();
  
  String pricingLicenseSectionHeading();
  
  String pricingActualLicenseFee();
  
  String pricingMinimumLicenseFee();
  
  String pricingUpfrontPaymentRequired();
  
  String pricingOveragePaymentRequired();
  
  String pricingPaymentCurrency();
  
  String pricingInstallmentPlan();
  
  String pricingTieredPricingSectionHeading();
  
  String pricingTieredPricingRequired();
  
  String pricingDateThreshold();
  
  String pricingThresholdHeader();
  
  String pricingPriceHeader();
  
  String pricingPercentageHeader();
  
  String pricingCurrencyHeader();
  
  String pricingPenaltyHeader();
  
  String pricingPlatformHeader();
  
  String pricingFromHeader();
  
  String pricingToHeader();
  
  String pricingTypeHeader();
  
  String pricingRevenueShareRequired();
  
  String copyrightHolderName();
  
  String copyrightHolderAddress();
  
  String copyrightHolderAffiliation();
  
  String copyrightHolderContactSectionHeading();
  
  String copyrightHolderEmail();
  
  String copyrightHolderPhoneOffice();
  
  String copyrightHolderPhoneWork();
  
  String copyrightHolderPhoneMobile();
  
  String copyrightHolderNotify();
  
  String copyrightHolderDocumentSectionHeading();
  
  String copyrightHolderUploadDocument();
  
  String copyrightHolderFileName();
  
  String copyrightHolderFilePath();
  
  String contractCopyrightHolder();
  
  String copyrightHolderDocument();
  
  String copyrightHolderValidationMessage();
  
  /**
   * Labels and validation texts of the contract form.
   */
  String contractName();
  
  String contractType();
  
  String contractCreationDate();
  
  String contractEffectiveDate();
  
  String contractActive();
  
  String contractExpiryDate();

  String contractContactsHeader();
  
  String contractDocuments();
  
  String contractEmail();
  
  String contractPhoneOffice();
  
  String contractPhoneWork();
  
  String contractPhoneMobile();
  
  String contractNotify();
  
  String contractExpiryReminder();
  
  String contractContract();
  
  String contractCRHValidation();
  
  String contractCreationDateValidation();
  
  String contractEffectiveDateValidation();
  
  /**
   * Deal form labels; its validation texts follow below.
   */
  String dealName();
  
  String dealType();
  
  String dealExpiryDate();
  
  String dealActive();
  
  String dealValidationMessage();
  
  String dealDocuments();
  
  /**
   * Each deal date rule has its own fixed text, so a new rule needs a new key rather than a
   * parameter.
   */
  String dealCreationDateValidation();
  
  String dealContractCreationDateValidation();
  
  String dealEffectiveDateValidation();
  
  String dealContractEffectiveDateValidation();
  
  String dealExpiryDateValidation();
  
  String dealExpiryEffectiveDateValidation();
  
  String dealContractExpiryEffectiveDateValidation();
  
  String dealContractExpiriesDateValidation();
  
  String contractDeals();
  
  String dealExpiryReminder();
  
  String dealContractErrorMessage();
  
  String licenseDealErrorMessage();
  
  /**
   * Section captions and texts from the asset-to-license dialog.
   */
  String configurableFields();
  
  String userDefinedFields();
  
  String currencySymbolColumn();
  
  String applyChangesButtonName();
  
  String addAssetToLicense();
  
  String addAssetToLicenseServiceName();
  
  String licensePackageAssetIdColumn();
  
  /**
   * Fixed texts shown on delete and tree or map errors; none carries a parameter.
   */
  String onDeleteSelectRecordMessage();
  
  String treeDefaultNode();
  
  String errorsMapError();
  
  String assetsAlreadyAdded();
  
  String invalidAssetsProvider();

  String licenseTitleBriefColumn();

  String licenseId();

  /**
   * Audit filter, result table and report labels.
   */
  String auditUserName();

  String auditCreateDate();

  String auditCreateDateTo();
  
  String auditType();

  String auditValidationMessage();

  String auditTable();

  String auditTableUserName();

  String auditTableCreateDate();

  String auditTableAuditType();

  String auditTableAuditAction();

  String auditTableMessage();

  String auditReportTitle();

  String auditReportResultTitle();

  String auditFilterDateValidation();
  
  String externalID();

  /**
   * Texts of the e-mail notification scheduler.
   */
  String emailNotificationScheduler();

  String confirmScheduleDeletion();

  String buttonLabelOk();

  String scheduleLabel();

  String everyDayAtLabel();

  /**
   * Labels of the editable tables (contacts, drop-down records); their bundle is not in the tree, so
   * each holds its default text.
   */
  @DefaultStringValue("Add ")
  String addRecordButtonName();

  /**
   * Each annotated method falls back on its DefaultStringValue text only when the active bundle
   * has no entry of that name; an entry in the bundle still wins. The annotation resolves as the
   * nested type of the extended Constants interface, so it needs no import.
   */
  @DefaultStringValue("Name")
  String contactName();

  @DefaultStringValue("E-mail")
  String contactEmail();

  @DefaultStringValue("Office phone")
  String contactPhoneOffice();

  @DefaultStringValue("Work phone")
  String contactPhoneWork();

  @DefaultStringValue("Mobile phone")
  String contactPhoneMobile();

  @DefaultStringValue("Notify")
  String contactNotify();

  /**
   * Unannotated again, so these two need bundle entries.
   */
  String currencyTableHeader();

  String recordDisplayName();
}
