/*
 * Declares every text and numeric limit of the Sites screens as a method of a GWT
 * ConstantsWithLookup interface. Each method name is the key of a properties entry, so renaming a
 * method changes the key it reads. The lookup variant also lets callers read a value by its name
 * given as a string. Most methods return String; the int methods need values that parse as
 * integers. A method without a matching entry in the default bundle fails the GWT compile.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * The texts and limits of the Sites screens (default English bundle; GWT generates the
 * implementation from SitesConstants.properties). I18nSitesConstants reads each through its key, the
 * method name, and falls back to this bundle when the localized "site" bundle lacks it.
 */
public interface SitesConstants extends ConstantsWithLookup {

	/**
	 * Menu texts of the Sites entries: the sites view, the MSO screen and the content search.
	 */
	String menuItemSites();

	String menuItemSitesView();

	String menuItemSitesMSO();

	String menuItemSitesContentSearch();

	String labelSitesTreeRoot();

	String noSiteSelected();

	/**
	 * Tab names of the site detail view; aggregatedViewTabName and cisTabName further down name
	 * other tabs.
	 */
	String basicTabName();

	String rulesTabName();

	String jobsTabName();

	String targetedTitlesTabName();

	String basicDisclosurePanelHeading();

	String partnerDisclosurePanelHeading();

	String cisDisclosurePanelHeading();

	String fieldLabelName();

	String fieldLabelExternalId();

	String fieldLabelDescription();

	String fieldLabelSiteType();

	/**
	 * Display values of the four site types, one for each type constant including the media path
	 * distribution type.
	 */
	String fieldValueSiteTypeLogical();

	String fieldValueSiteTypeDistribution();

	String fieldValueSiteTypeMediaPathDistribution();

	String fieldValueSiteTypeTracking();

	String fieldLabelFileLookupKeys();

	String fieldLabelMetadataFormat();

	String fieldLabelSites();

	String fieldLabelDistOption();

	/**
	 * Display values of the distribution options; "depends" goes with dependsOnIsRequired and the
	 * depends-on timeout texts below.
	 */
	String fieldValueDistOptionImmediate();

	String fieldValueDistOptionTimed();

	String fieldValueDistOptionManual();

	String fieldValueDistOptionDepends();

	String fieldLabelCisMode();

	String fieldValueCisModeSTDADI30();

	String fieldValueCisModeBLACKARROWADI30();

	String errorRequiredPluginNotExist();

	String editTimer();

	String fieldLabelDistConf();

	String fieldLabelExportConf();

	String fieldLabelDistributionTimeoutPeriod();

	String fieldLabelDeploymentTimeoutPeriod();

	String fieldLabelDistStatusPluginPanel();

	String fieldLabelDeplStatusPluginPanel();

	String minutes();

	String seconds();

	/**
	 * Validation messages of the site form, one per required or unique field.
	 */
	String nameIsRequired();

	String invalidDistributionTimeoutPeriod();

	String invalidDeploymentTimeoutPeriod();

	String nameCannotBeLonger();

	String nameRequiredUnique();

	String externalIdIsRequired();

	String externalIdRequiredUnique();

	String fileLookupKeysIsRequired();

	String metadataFormatIsRequired();

	String distributionOptionIsRequired();

	String distributionConfigurationIsRequired();

	String distStatusPluginIsRequired();

	String failedCheckingSiteNameUniqueness();

	String failedCheckingSiteExternalIdUniqueness();

	String associatedResourceIsRequired();

	String dependsOnIsRequired();

	/**
	 * Integer limits, read as numbers rather than text; a value that is not an integer breaks the
	 * generated class.
	 */
	int maxLengthSiteName();

	int maxLengthSiteExternalId();

	int maxLengthSiteDescription();

	int minValueSiteAlertDelayPeriod();

	int maxValueSiteAlertDelayPeriod();

	int maxValueSiteRetryAttempt();

	/**
	 * Button labels. buttonLabelCreateChild labels the child button of the tree button panel.
	 */
	String buttonLabelSave();

	String buttonLabelActivate();

	String buttonLabelInactivate();

	String buttonLabelDelete();

	String buttonLabelExport();

	String buttonLabelAdd();

	String buttonLabelMove();

	String buttonLabelDissociate();

	String buttonLabelCreateSites();

	String buttonLabelCreateChild();

	String buttonLabelAddExisting();

	String buttonLabelMoveToLogicalSite();

	String buttonLabelMoveToAnotherLogicalSite();

	String buttonLabelYes();

	String buttonLabelNo();

	String buttonLabelOk();

	String buttonLabelCancel();

	String buttonLabelSearch();

	/**
	 * The two top-level menu texts also label the tree's create buttons; the mediapath variants
	 * follow at the end of this group.
	 */
	String menuCreateTopLevelLogicalSite();

	String menuCreateTopLevelDistributionSite();

	String menuCreateChildDistributionSite();

	String menuCreateChildTrackingSite();

	String menuAddExistingTrackingSite();

	String menuDissociateFromParent();

	String menuCreateTopLevelMediapathDistributionSite();

	String menuCreateChildMediapathDistributionSite();

	String captionCreateTopLevelSite();

	String captionCreateChildSite();

	/**
	 * Outcome messages, in the same order for success and failure: save, activate, inactivate,
	 * delete, export.
	 */
	String saveSuccessful();

	String activateSuccessful();

	String inactivateSuccessful();

	String deleteSuccessful();

	String exportSuccessful();

	String saveFailed();

	String activateFailed();

	String inactivateFailed();

	String deleteFailed();

	String exportFailed();

	String loadingSitesFailed();

	String dissociatingTrackingSiteFailed();

	String loadingAllListsFailed();

	String loadingTrackingSitesFailed();

	String loadingAllLogicalSitesFailed();

	String sharingTrackingSitesFailed();

	/**
	 * Messages for bad anchor parameters, such as an unknown site id or view value.
	 */
	String invalidURL();

	String invalidSiteId();

	String invalidParentSiteId();

	String invalidViewParamValue();

	String unAuthorizedAction();

	String unableToVerifyLicense();

	/**
	 * Shown when a create would go past the licensed number of distribution or tracking sites.
	 */
	String reachedLicensedMaxDistSites();

	String reachedLicensedMaxTrackingSites();

	String confirmRecursiveActivate();

	String confirmRecursiveInactivate();

	String confirmInactivationAsNoTimerJob();

	String confirmTitleDistribution();

	String dissociatingRuleSetsFailed();

	String dissociatingRuleSetsSucceeded();

	String loadingRuleSetsFailed();

	String targetedTitlesTableLabel();

	String goButtonName();

	String targeted();

	/**
	 * Distribution status texts. These method names are lower case with underscores, and since the
	 * name is the key, the properties entries must be spelled exactly the same way.
	 */
	String ready_for_distribution();

	String in_progress();

	String distributed();

	String failed();

	String waiting_for_dependency();

	/**
	 * Deployment status texts, the tracking-side counterpart of the distribution statuses above.
	 */
	String deploymentInProgress();

	String deploymentFailed();

	String deployed();

	String notDeployed();

	String confirmUpdateStatus();

	String updateStatusFailed();

	String updateStatusSuccessful();

	String notifyJobsMayNeedEnabling();

	String notifyJobsMayNeedDisabling();

	String confirmEnableJobs();

	String enableJobsFailed();

	String enableJobsSuccessful();

	String confirmDisableJobs();

	String disableJobsFailed();

	String disableJobsSuccessful();

	/**
	 * Node labels of the sites tree, in groups of three per site kind: error, disabled and normal.
	 */
	String sharedTrackingSiteError();

	String sharedTrackingSiteDisabled();

	String sharedTrackingSite();

	String trackingSiteError();

	String trackingSiteDisabled();

	String trackingSite();

	String distributionSiteError();

	String distributionSiteDisabled();

	String distributionSite();

	String logicalSiteError();

	String logicalSiteDisabled();

	String logicalSite();

	String activationTitleNotification();

	String exportSelectStatusText();

	String all();

	String none();

	String exportNoneSelected();

	String componentDisplayName();

	String msoOverridesTabName();

	String msoOverridesHeader();

	String columnHeadingField();

	String columnHeadingSearchValue();

	String columnHeadingReplacementValue();

	String addButtonText();

	String deleteButtonText();

	String renameButtonText();

	String saveButtonText();

	String cancelButtonText();

	String saveOverridesButtonText();

	String confirmDeleteSelectedMSO();

	String confirmDeleteSite();

	String confirmDissociate();

	String breadCrumbsViewSites();

	String filterListLabel();

	String textLabel();

	String statusLabel();

	String filterButton();

	String clearButton();

	String quickSrchErrorMessage();

	/**
	 * Status filter choices of the tree filter, an active and an inactive entry for each site
	 * kind.
	 */
	String activeLogical();

	String inActiveLogical();

	String activeDist();

	String inActiveDist();

	String activeTrack();

	String inActiveTrack();

	String activeSharedTrack();

	String inActiveSharedTrack();

	String fieldLabelDependsOnTimeOut();

	String dependsOnTimeOutIsRequired();

	String dependsOnTimeOutMustBeInteger();

	String invalidTemplate();

	String invalidExport();

	String invalidStatusPlugin();

	String retryAttempts();

	String actionOnFailure();

	String retryWaitTime();

	String cisTabName();

	String identity();

	String messageUID();

	String callOutURL();

	String type();

	String query();

	String cmsSystem();

	String cmsIdentity();

	String cisCreateHeader();

	String distSitesTabName();

	String trackSitesTabName();

	String sitesActivitySearchResultsHeader();

	String sitesActivityHeader();

	/**
	 * Texts of the sites activity search: the error messages, the status item names and the form
	 * field labels.
	 */
	String unableGetDistSitesActivity();

	String unableGetTrackSitesActivity();

	String itemNameDistFailed();

	String itemNameDistribution();

	String itemNameDeployFailed();

	String itemNameNotDeploy();

	String itemNameDeployed();

	String itemNameAll();

	String formItemNameDistributionSite();

	String formItemNameDistStatus();

	String formItemNameTrackingSite();

	String formItemNameTrackingStatus();

	String formItemNameDateRange();

	String tabTitleSearch();

	String unableGetSites();

	String unableGetTrackingSites();

	String unableGetServerTime();

	String errProvideDateRangeValues();

	String errFromDateLaterThanToDate();

	String errDateRangeInFuture();

	String noStatusPresentForSite();

	String noTitlesPresentForStatus();

	/**
	 * aggregatedViewTabName is the display name of the aggregated view tab, and
	 * titleIdColumnDisplayName is both its first column header and the prefix of its total label.
	 */
	String aggregatedViewTabName();

	String titleIdColumnDisplayName();

	String siteColumnDisplayName();

	/**
	 * tabHeaderCreateMSO is both the header of the new MSO form and the create button label of the
	 * MSO list.
	 */
	String tabHeaderCreateMSO();

	String tabHeaderEditMSO();

	String labelHeaderMSOAdmin();

	String errSaveMSO();

	String saveMSOSuccessfully();

	/**
	 * Shown when the MSO name is empty after trimming, and no save request is sent.
	 */
	String msoNameCannotBeNull();

	String msoDescTooLong();

	/**
	 * Headers above the two site list boxes of the MSO form: sites not yet associated, and sites
	 * associated.
	 */
	String labelNameNotAssociatedMSOListBox();

	String labelNameAssociatedMSOListBox();

	String tabHeaderMSOList();

	/**
	 * noMSOSelectedToDelete is shown when no box is ticked. The two confirm texts are chosen by
	 * whether any selected MSO is still used in rules.
	 */
	String noMSOSelectedToDelete();

	String confirmMsgDeleteMSOUsedInRules();

	String confirmMsgDeleteMSO();

	String deleteMSOSuccessful();

	String operationNotPermitted();

	/**
	 * Messages used when a site name or external id fails validation, with a prefix and a
	 * suggested solution.
	 */
	String siteNameValidationFailed();

	String externalSiteIdValidationFailed();

	String validationFailedPrefix();

	String validateFailedSolution();

	String selectAtLeastOneItem();

	String noCISNotificationData();

	String buttonLabelSeeMore();

	String buttonLabelSeeLess();

	String rowNameAssociatedGroup();

	String rowNameAssociatedResource();

	String cannotGetSiteData();

	String unableValidateCISInformation();

	String enablePartialOfferDistribution();

	String enablePartialOfferDistributionTip();

	String reason();

	String confirmDialogTitle();

	/**
	 * The label of the "all" choice of a checkbox group.
	 */
	String checkboxGroupValueAll();
}
