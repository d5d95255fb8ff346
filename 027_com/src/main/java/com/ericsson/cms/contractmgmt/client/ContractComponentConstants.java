/*
 * Defines the localized user-interface text for the contract management client as a GWT Constants
 * interface. Each no-argument method stands for one message key, and the implementation GWT.create
 * generates returns the value stored under the matching key in the current locale's properties
 * file. Values are fixed per locale when the GWT compiler runs, so the interface holds no state
 * and its methods can be called in any order. The methods are grouped by screen area: menus,
 * headings, table columns, tab names, failure messages, button captions and form labels for each
 * entity.
 */
package com.ericsson.cms.contractmgmt.client;

import com.google.gwt.i18n.client.Constants;

/**
 * Every method is bound to the key of the same name at compile time. Each key therefore needs a
 * value in the default properties file, or the GWT compiler reports an error. Renaming a method
 * renames its key, so every locale file must change with it. All methods here return String, so
 * each value is returned as the text stored.
 */
public interface ContractComponentConstants extends Constants {
    /**
     * Short generic words that several screens reuse, such as yes/no choices, placeholders and
     * option labels.
     */
    String yes();
    String no();
    String select();
    String none();
    String allDevices();
    String allPlatform();
    String threshold();
    String specify();

    /**
     * Labels for the top-level menu, one method per area the component offers.
     */
    String menuItemCopyright();
    String menuItemContract();
    String menuItemDeal();
    String menuItemLicense();
    String menuItemContractManager();
    String menuItemConfiguration();
    String menuItemAudit();

    String componentDisplayName();

    /**
     * Entities follow one pattern: an id column, a name column, then list, view/edit and create
     * headings. The same pattern repeats for deals, contracts, user-defined fields and licenses.
     * Adding an entity means adding matching methods and keys in every properties file.
     */
    String copyrightHolderIdColumn();
    String copyrightHolderNameColumn();
    String copyrightHolderListHeading();
    String copyrightHolderViewEditHeading();
    String copyrightHolderCreateHeading();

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

    String userDefinedFieldListHeading();
    String userDefinedFieldCreateHeading();
    String userDefinedFieldViewEditHeading();

    String licenseIdColumn();
    String licenseNameColumn();
    String licenseListHeading();
    String licenseViewEditHeading();
    String licenseCreateHeading();

    String licensePlatformDefinition();
    String licenseDocuments();

    /**
     * Tab captions. mainTabName and mainTabDisplayName are separate keys, so they can hold
     * different text.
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

    String licenseCreationDateColumn();

    String validDateTitle();
    String licenseExpiryDateColumn();
    String licenseEffectiveDateColumn();

    /**
     * Column headers for asset processing options shown in license asset tables.
     */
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
     * Error texts shown when fetching a kind of reference data fails, one per kind of data.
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
     * Format patterns are plain string constants like the rest. The properties text is returned
     * unchanged, so each locale must supply a pattern in the form its reader expects.
     */
    String dateFormat();
    String dateTimeFormat();

    /**
     * Captions for the common action buttons.
     */
    String saveButtonName();
    String cancelButtonName();
    String deleteButtonName();
    String backButtonName();
    String clearButtonName();
    String auditGenerateReport();

    /**
     * Column headers for per-platform distribution rows: delivery, dates, cost, media, method,
     * ownership and meta format.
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
     * Column headers for the configuration screens that define fields, their ordering, defaults
     * and length limits.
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

    String addButtonName();
    String uploadButtonName();
    String chooseFileButtonName();
    String removeButtonName();

    String available();
    String associated();

    /**
     * Labels for the value kinds and field settings a configured field can take.
     */
    String alphanumeric();
    String currency();
    String date();
    String frequency();
    String number();
    String percentage();
    String text();
    String dropDown();
    String maxChars();
    String minChars();
    String defaultValue();
    String order();

    String freeType();
    String filePath();

    /**
     * Create, view/edit and list heading triples for the configurable type lists, platforms and
     * devices.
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
     * Labels for the storage tab, including whether storage settings follow the license.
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
     * Labels for the pricing tab: guaranteed figures, license fees, payment options, and the
     * tiered pricing table headers.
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
     * Field labels for the contract form and its contact details.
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

    /**
     * Contract validation messages, kept apart from the field labels above.
     */
    String contractContract();
    String contractCRHValidation();
    String contractCreationDateValidation();
    String contractEffectiveDateValidation();

    /**
     * Deal form labels and validation messages for its dates.
     */
    String dealName();
    String dealType();
    String dealExpiryDate();
    String dealActive();
    String dealValidationMessage();
    String dealDocuments();
    String dealCreationDateValidation();
    String dealEffectiveDateValidation();
    String dealExpiryDateValidation();

    /**
     * Cross-entity messages used when a deal lacks a contract or a license lacks a deal.
     */
    String contractDeals();

    String dealExpiryReminder();
    String dealContractErrorMessage();
    String licenseDealErrorMessage();

    String configurableFields();
    String userDefinedFields();

    String currencySymbolColumn();
    String applyChangesButtonName();

    /**
     * Texts for adding assets to a license, including messages for duplicates and for assets from
     * an invalid provider.
     */
    String addAssetToLicense();
    String addAssetToLicenseServiceName();
    String licensePackageAssetIdColumn();
    String onDeleteSelectRecordMessage();

    String treeDefaultNode();
    String errorsMapError();
    String assetsAlreadyAdded();
    String invalidAssetsProvider();

    String licenseTitleBriefColumn();

    String licenseId();

    /**
     * Labels for the audit filter form, its result table columns and report titles.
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
    /**
     * Remaining labels for the external identifier, the email notification scheduler and its
     * delete confirmation.
     */
    String externalID();
    String emailNotificationScheduler();    
    String confirmScheduleDeletion();
    String buttonLabelOk();
    String scheduleLabel();
    String everyDayAtLabel();
}
