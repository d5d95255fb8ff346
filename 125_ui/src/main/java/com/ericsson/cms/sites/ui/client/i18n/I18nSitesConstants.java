/*
 * Resolves each display string and numeric limit that the sites UI needs by pairing a compiled-in
 * default with a runtime lookup. Each String getter first reads its default from the GWT-generated
 * SitesConstants instance. It then passes the key and that default to a UILocalizedMessageUtil
 * built with "site" and returns that call's result unchanged. The int getters skip the second step
 * and return the compiled-in number directly, while getString lets a caller name the key at
 * runtime and uses the key text itself when the compiled-in bundle has no entry. Both helpers are
 * instance fields, so each new object builds its own pair, and no getter caches a result between
 * calls.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

import java.util.MissingResourceException;

/**
 * 
 * This class is used to fetch the values of keys from default(English) and localized(e.g. Japanese) properties.
 * If any key is missing from localized resource bundle, values corresponding to that key are returned from
 * default(English) resource bundle.
 * 
 */
public class I18nSitesConstants
{
	/**
	 * GWT.create must be given a class literal so the GWT compiler can put the implementation
	 * generated for SitesConstants in its place. Every default string and every number returned
	 * below comes from this one instance.
	 */
	private SitesConstants messages = (SitesConstants) GWT.create(SitesConstants.class);
	/**
	 * Every String getter and getString send their lookups through this single instance, and it is
	 * constructed with "site". Changing that argument changes where all of this class's keys are
	 * looked up, not just one.
	 */
	private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("site");
	
	/**
	 * These public limits are compile-time constants and are separate from the int getters further
	 * down, which read their values from messages. Changing 50 here does not change
	 * maxLengthSiteName(), and changing the bundle value does not change this field.
	 */
	public static final int MAX_LENGTH_SITE_NAME = 50;
	/**
	 * The external id may be 100 characters, twice the 50 allowed for the site name above.
	 */
	public static final int MAX_LENGTH_SITE_EXTERNAL_ID = 100;
	/**
	 * At 255, the description has the largest of the three length limits in this class.
	 */
	public static final int MAX_LENGTH_SITE_DESCRIPTION = 255;
	/**
	 * Together with the next field, this bounds the alert delay period to the range 0 to
	 * 2147483647. The shown code does not say whether a check against these bounds is inclusive.
	 */
	public static final int MIN_VALUE_SITE_ALERT_DELAY_PERIOD = 0;
	/**
	 * This equals Integer.MAX_VALUE, so every non-negative int already satisfies the upper bound.
	 * Only the lower bound of 0 can reject a value that has been parsed into an int.
	 */
	public static final int MAX_VALUE_SITE_ALERT_DELAY_PERIOD = 2147483647;
	/**
	 * This is the upper limit for retry attempts. Unlike the alert delay, there is no matching
	 * minimum constant for retries here.
	 */
	public static final int	MAX_VALUE_SITE_RETRY_ATTEMPT = 10;

	/**
	 * If the localized message data not available, take it from the default resource bundle.
	 */
	public String menuItemSites()
	{
		// The default is fetched before the lookup on every call, even when a localized value will
		// be returned instead. Nothing is stored, so repeated calls repeat both steps.
		final String defVal = messages.menuItemSites();

		// The literal key is the only link between this getter and its localized entry. In every
		// getter of this class it equals the method name, and renaming one without the other still
		// compiles but makes the lookup use a different key.
		return messageUtil.getMessage("menuItemSites", defVal);
	}

	/**
	 * If the localized message data not available, take it from the default resource bundle.
	 */
	public String menuItemSitesView()
	{
		// The view menu item has its own key, so translating "menuItemSites" does not translate
		// this label.
		final String defVal = messages.menuItemSitesView();

		return messageUtil.getMessage("menuItemSitesView", defVal);
	}	
	/**
	 * If the localized message data not available, take it from the default resource bundle.
	 */
	public String menuItemSitesMSO()
	{
		// Follows the same two steps as the two getters above. The default and the lookup key both
		// come from the name "menuItemSitesMSO", so a new entry needs both the SitesConstants
		// method and a matching key.
		final String defVal = messages.menuItemSitesMSO();

		return messageUtil.getMessage("menuItemSitesMSO", defVal);
	}	

	public String menuItemSitesContentSearch()
	{
		// This getter has no doc comment but works exactly like the three above: default first,
		// then a lookup under the same name.
		final String defVal = messages.menuItemSitesContentSearch();

		return messageUtil.getMessage("menuItemSitesContentSearch", defVal);
	}

	public String labelSitesTreeRoot()
	{
		// The root label of the sites tree has its own key, separate from the "sites" menu labels,
		// even where the texts may read alike.
		final String defVal = messages.labelSitesTreeRoot();

		return messageUtil.getMessage("labelSitesTreeRoot", defVal);
	}

	public String noSiteSelected()
	{
		// Returns the text for the "no site selected" state through the same default-then-lookup
		// path. No caching or formatting is done here.
		final String defVal = messages.noSiteSelected();

		return messageUtil.getMessage("noSiteSelected", defVal);
	}

	public String basicTabName()
	{
		// The four tab-name getters (basic, rules, jobs, targeted titles) each read a separate
		// key, so a localized bundle may translate some tabs and leave others on their defaults.
		final String defVal = messages.basicTabName();

		return messageUtil.getMessage("basicTabName", defVal);
	}

	public String rulesTabName()
	{
		final String defVal = messages.rulesTabName();

		return messageUtil.getMessage("rulesTabName", defVal);
	}

	public String jobsTabName()
	{
		final String defVal = messages.jobsTabName();

		return messageUtil.getMessage("jobsTabName", defVal);
	}

	public String targetedTitlesTabName()
	{
		final String defVal = messages.targetedTitlesTabName();

		return messageUtil.getMessage("targetedTitlesTabName", defVal);
	}	
	
	public String basicDisclosurePanelHeading()
	{
		// The three disclosure panel headings (basic, partner, CIS) are separate keys, resolved
		// one by one with no shared prefix handling in this class.
		final String defVal = messages.basicDisclosurePanelHeading();

		return messageUtil.getMessage("basicDisclosurePanelHeading", defVal);
	}

	public String partnerDisclosurePanelHeading()
	{
		final String defVal = messages.partnerDisclosurePanelHeading();

		return messageUtil.getMessage("partnerDisclosurePanelHeading", defVal);
	}

	public String cisDisclosurePanelHeading()
	{
		final String defVal = messages.cisDisclosurePanelHeading();

		return messageUtil.getMessage("cisDisclosurePanelHeading", defVal);
	}

	public String fieldLabelName()
	{
		// The field-label getters return only the label text. Length limits for the same fields
		// are kept in the constants and int getters, not here.
		final String defVal = messages.fieldLabelName();

		return messageUtil.getMessage("fieldLabelName", defVal);
	}

	public String fieldLabelExternalId()
	{
		final String defVal = messages.fieldLabelExternalId();

		return messageUtil.getMessage("fieldLabelExternalId", defVal);
	}

	public String fieldLabelDescription()
	{
		final String defVal = messages.fieldLabelDescription();

		return messageUtil.getMessage("fieldLabelDescription", defVal);
	}

	public String fieldLabelSiteType()
	{
		final String defVal = messages.fieldLabelSiteType();

		return messageUtil.getMessage("fieldLabelSiteType", defVal);
	}

	public String fieldValueSiteTypeLogical()
	{
		// The four site-type display values (logical, distribution, media path distribution,
		// tracking) are independent keys, and each falls back on its own without affecting the
		// others.
		final String defVal = messages.fieldValueSiteTypeLogical();

		return messageUtil.getMessage("fieldValueSiteTypeLogical", defVal);
	}

	public String fieldValueSiteTypeDistribution()
	{
		final String defVal = messages.fieldValueSiteTypeDistribution();

		return messageUtil.getMessage("fieldValueSiteTypeDistribution", defVal);
	}
	
	public String fieldValueSiteTypeMediaPathDistribution()
	{
		// The key keeps the exact spelling "fieldValueSiteTypeMediaPathDistribution". The menu
		// getters further down spell the same words as "Mediapath", so the two are separate
		// entries.
		final String defVal = messages.fieldValueSiteTypeMediaPathDistribution();

		return messageUtil.getMessage("fieldValueSiteTypeMediaPathDistribution", defVal);
	}	

	public String fieldValueSiteTypeTracking()
	{
		final String defVal = messages.fieldValueSiteTypeTracking();

		return messageUtil.getMessage("fieldValueSiteTypeTracking", defVal);
	}

	public String fieldLabelFileLookupKeys()
	{
		final String defVal = messages.fieldLabelFileLookupKeys();

		return messageUtil.getMessage("fieldLabelFileLookupKeys", defVal);
	}

	public String fieldLabelMetadataFormat()
	{
		final String defVal = messages.fieldLabelMetadataFormat();

		return messageUtil.getMessage("fieldLabelMetadataFormat", defVal);
	}

	public String fieldLabelSites()
	{
		final String defVal = messages.fieldLabelSites();

		return messageUtil.getMessage("fieldLabelSites", defVal);
	}

	public String fieldLabelDistOption()
	{
		final String defVal = messages.fieldLabelDistOption();

		return messageUtil.getMessage("fieldLabelDistOption", defVal);
	}

	public String fieldValueDistOptionImmediate()
	{
		// The four distribution-option values (immediate, timed, manual, depends) are resolved
		// separately. The label for the option field itself comes from fieldLabelDistOption.
		final String defVal = messages.fieldValueDistOptionImmediate();

		return messageUtil.getMessage("fieldValueDistOptionImmediate", defVal);
	}

	public String fieldValueDistOptionTimed()
	{
		final String defVal = messages.fieldValueDistOptionTimed();

		return messageUtil.getMessage("fieldValueDistOptionTimed", defVal);
	}

	public String fieldValueDistOptionManual()
	{
		final String defVal = messages.fieldValueDistOptionManual();

		return messageUtil.getMessage("fieldValueDistOptionManual", defVal);
	}

	public String fieldValueDistOptionDepends()
	{
		final String defVal = messages.fieldValueDistOptionDepends();

		return messageUtil.getMessage("fieldValueDistOptionDepends", defVal);
	}

	public String fieldLabelCisMode()
	{
		final String defVal = messages.fieldLabelCisMode();

		return messageUtil.getMessage("fieldLabelCisMode", defVal);
	}

	public String fieldValueCisModeSTDADI30()
	{
		// Lookup is by the exact string, so the upper-case part of "fieldValueCisModeSTDADI30"
		// must match the bundle key letter for letter.
		final String defVal = messages.fieldValueCisModeSTDADI30();

		return messageUtil.getMessage("fieldValueCisModeSTDADI30", defVal);
	}

	public String fieldValueCisModeBLACKARROWADI30()
	{
		// Like the mode above, this key mixes case exactly as written. A bundle entry with
		// different capitalization would not be found under this literal.
		final String defVal = messages.fieldValueCisModeBLACKARROWADI30();

		return messageUtil.getMessage("fieldValueCisModeBLACKARROWADI30", defVal);
	}

	public String errorRequiredPluginNotExist()
	{
		// Error strings go through the same path as labels. This class does not substitute
		// arguments into them, so any placeholders are returned as-is.
		final String defVal = messages.errorRequiredPluginNotExist();

		return messageUtil.getMessage("errorRequiredPluginNotExist", defVal);
	}

	public String editTimer()
	{
		final String defVal = messages.editTimer();

		return messageUtil.getMessage("editTimer", defVal);
	}

	public String fieldLabelDistConf()
	{
		final String defVal = messages.fieldLabelDistConf();

		return messageUtil.getMessage("fieldLabelDistConf", defVal);
	}
	
	public String fieldLabelExportConf()
	{
		final String defVal = messages.fieldLabelExportConf();

		return messageUtil.getMessage("fieldLabelExportConf", defVal);
	}	
	
	public String fieldLabelDistributionTimeoutPeriod()
	{
		// The distribution and deployment timeout labels are separate keys, so the two fields can
		// carry different wording in a localized bundle.
		final String defVal = messages.fieldLabelDistributionTimeoutPeriod();

		return messageUtil.getMessage("fieldLabelDistributionTimeoutPeriod", defVal);
	}	
	
	public String fieldLabelDeploymentTimeoutPeriod()
	{
		final String defVal = messages.fieldLabelDeploymentTimeoutPeriod();

		return messageUtil.getMessage("fieldLabelDeploymentTimeoutPeriod", defVal);
	}
	
	public String fieldLabelDistStatusPluginPanel()
	{
		final String defVal = messages.fieldLabelDistStatusPluginPanel();

		return messageUtil.getMessage("fieldLabelDistStatusPluginPanel", defVal);
	}
	
	public String fieldLabelDeplStatusPluginPanel()
	{
		final String defVal = messages.fieldLabelDeplStatusPluginPanel();

		return messageUtil.getMessage("fieldLabelDeplStatusPluginPanel", defVal);
	}
	
	public String minutes()
	{
		// The unit words "minutes" and "seconds" use bare keys that match their method names, so
		// getString("minutes") reaches the same localized entry as this getter.
		final String defVal = messages.minutes();

		return messageUtil.getMessage("minutes", defVal);
	}	
	
	public String seconds()
	{
		final String defVal = messages.seconds();

		return messageUtil.getMessage("seconds", defVal);
	}	

	public String nameIsRequired()
	{
		// Validation messages such as "name is required" are plain strings here. Whatever checks
		// decide when to show them are not in this class.
		final String defVal = messages.nameIsRequired();

		return messageUtil.getMessage("nameIsRequired", defVal);
	}

	public String invalidDistributionTimeoutPeriod()
	{
		final String defVal = messages.invalidDistributionTimeoutPeriod();

		return messageUtil.getMessage("invalidDistributionTimeoutPeriod", defVal);
	}
	
	public String invalidDeploymentTimeoutPeriod()
	{
		final String defVal = messages.invalidDeploymentTimeoutPeriod();

		return messageUtil.getMessage("invalidDeploymentTimeoutPeriod", defVal);
	}
	
	public String nameCannotBeLonger()
	{
		// Returns the message text only. The 50-character limit for site names is held separately,
		// in MAX_LENGTH_SITE_NAME and maxLengthSiteName().
		final String defVal = messages.nameCannotBeLonger();

		return messageUtil.getMessage("nameCannotBeLonger", defVal);
	}

	public String nameRequiredUnique()
	{
		final String defVal = messages.nameRequiredUnique();

		return messageUtil.getMessage("nameRequiredUnique", defVal);
	}

	public String externalIdIsRequired()
	{
		final String defVal = messages.externalIdIsRequired();

		return messageUtil.getMessage("externalIdIsRequired", defVal);
	}

	public String externalIdRequiredUnique()
	{
		final String defVal = messages.externalIdRequiredUnique();

		return messageUtil.getMessage("externalIdRequiredUnique", defVal);
	}

	public String fileLookupKeysIsRequired()
	{
		final String defVal = messages.fileLookupKeysIsRequired();

		return messageUtil.getMessage("fileLookupKeysIsRequired", defVal);
	}

	public String metadataFormatIsRequired()
	{
		final String defVal = messages.metadataFormatIsRequired();

		return messageUtil.getMessage("metadataFormatIsRequired", defVal);
	}

	public String distributionOptionIsRequired()
	{
		final String defVal = messages.distributionOptionIsRequired();

		return messageUtil.getMessage("distributionOptionIsRequired", defVal);
	}

	public String distributionConfigurationIsRequired()
	{
		final String defVal = messages.distributionConfigurationIsRequired();

		return messageUtil.getMessage("distributionConfigurationIsRequired", defVal);
	}
	
	public String distStatusPluginIsRequired()
	{
		final String defVal = messages.distStatusPluginIsRequired();

		return messageUtil.getMessage("distStatusPluginIsRequired", defVal);
	}
	
	public String failedCheckingSiteNameUniqueness()
	{
		// The two uniqueness-check failure messages (name and external id) are separate keys, so
		// each can be translated independently.
		final String defVal = messages.failedCheckingSiteNameUniqueness();

		return messageUtil.getMessage("failedCheckingSiteNameUniqueness", defVal);
	}

	public String failedCheckingSiteExternalIdUniqueness()
	{
		final String defVal = messages.failedCheckingSiteExternalIdUniqueness();

		return messageUtil.getMessage("failedCheckingSiteExternalIdUniqueness", defVal);
	}

	public String associatedResourceIsRequired()
	{
		final String defVal = messages.associatedResourceIsRequired();

		return messageUtil.getMessage("associatedResourceIsRequired", defVal);
	}

	public String dependsOnIsRequired()
	{
		final String defVal = messages.dependsOnIsRequired();

		return messageUtil.getMessage("dependsOnIsRequired", defVal);
	}

	public int maxLengthSiteName()
	{
		// Unlike the String getters, this returns the compiled-in value without passing through
		// messageUtil, so a localized bundle cannot change the limit.
		return messages.maxLengthSiteName();
	}

	public int maxLengthSiteExternalId()
	{
		// Like maxLengthSiteName, this reads only from messages. The number can differ from the
		// constant MAX_LENGTH_SITE_EXTERNAL_ID if the two sources are edited separately.
		return messages.maxLengthSiteExternalId();
	}

	public int maxLengthSiteDescription()
	{
		return messages.maxLengthSiteDescription();
	}

	public int minValueSiteAlertDelayPeriod()
	{
		// Returns the bundle's minimum for the alert delay period, independent of
		// MIN_VALUE_SITE_ALERT_DELAY_PERIOD.
		return messages.minValueSiteAlertDelayPeriod();
	}

	public int maxValueSiteAlertDelayPeriod()
	{
		// Returns the bundle's maximum for the alert delay period. Whatever value the bundle
		// holds, it is returned as an int, so it cannot exceed Integer.MAX_VALUE.
		return messages.maxValueSiteAlertDelayPeriod();
	}

	public int maxValueSiteRetryAttempt()
	{
		// Returns the retry limit straight from messages, so this and MAX_VALUE_SITE_RETRY_ATTEMPT
		// are two separate sources of the retry limit.
		return messages.maxValueSiteRetryAttempt();
	}

	public String buttonLabelSave()
	{
		// "buttonLabelSave" is a different key from "saveButtonText" further down. Translating one
		// leaves the other on its own default.
		final String defVal = messages.buttonLabelSave();

		return messageUtil.getMessage("buttonLabelSave", defVal);
	}

	public String buttonLabelActivate()
	{
		final String defVal = messages.buttonLabelActivate();

		return messageUtil.getMessage("buttonLabelActivate", defVal);
	}

	public String buttonLabelInactivate()
	{
		final String defVal = messages.buttonLabelInactivate();

		return messageUtil.getMessage("buttonLabelInactivate", defVal);
	}

	public String buttonLabelDelete()
	{
		// "buttonLabelDelete" and "deleteButtonText" are distinct keys, as are "buttonLabelAdd"
		// and "addButtonText". Each getter reads only its own key.
		final String defVal = messages.buttonLabelDelete();

		return messageUtil.getMessage("buttonLabelDelete", defVal);
	}

	public String buttonLabelExport()
	{
		final String defVal = messages.buttonLabelExport();

		return messageUtil.getMessage("buttonLabelExport", defVal);
	}

	public String buttonLabelAdd()
	{
		final String defVal = messages.buttonLabelAdd();

		return messageUtil.getMessage("buttonLabelAdd", defVal);
	}

	public String buttonLabelMove()
	{
		final String defVal = messages.buttonLabelMove();

		return messageUtil.getMessage("buttonLabelMove", defVal);
	}

	public String buttonLabelDissociate()
	{
		final String defVal = messages.buttonLabelDissociate();

		return messageUtil.getMessage("buttonLabelDissociate", defVal);
	}

	public String buttonLabelCreateSites()
	{
		// The create, create-child and add-existing button labels each use their own key. They
		// share no text in this class even where their wording overlaps.
		final String defVal = messages.buttonLabelCreateSites();

		return messageUtil.getMessage("buttonLabelCreateSites", defVal);
	}

	public String buttonLabelCreateChild()
	{
		final String defVal = messages.buttonLabelCreateChild();

		return messageUtil.getMessage("buttonLabelCreateChild", defVal);
	}

	public String buttonLabelAddExisting()
	{
		final String defVal = messages.buttonLabelAddExisting();

		return messageUtil.getMessage("buttonLabelAddExisting", defVal);
	}

	public String buttonLabelMoveToLogicalSite()
	{
		// The two move-to-logical-site labels are separate keys, so each can be worded differently
		// in a localized bundle.
		final String defVal = messages.buttonLabelMoveToLogicalSite();

		return messageUtil.getMessage("buttonLabelMoveToLogicalSite", defVal);
	}

	public String buttonLabelMoveToAnotherLogicalSite()
	{
		final String defVal = messages.buttonLabelMoveToAnotherLogicalSite();

		return messageUtil.getMessage("buttonLabelMoveToAnotherLogicalSite", defVal);
	}

	public String buttonLabelYes()
	{
		// The yes, no, ok and cancel button labels each have their own key. "buttonLabelCancel" is
		// separate from "cancelButtonText" below.
		final String defVal = messages.buttonLabelYes();

		return messageUtil.getMessage("buttonLabelYes", defVal);
	}

	public String buttonLabelNo()
	{
		final String defVal = messages.buttonLabelNo();

		return messageUtil.getMessage("buttonLabelNo", defVal);
	}

	public String buttonLabelOk()
	{
		final String defVal = messages.buttonLabelOk();

		return messageUtil.getMessage("buttonLabelOk", defVal);
	}

	public String buttonLabelCancel()
	{
		final String defVal = messages.buttonLabelCancel();

		return messageUtil.getMessage("buttonLabelCancel", defVal);
	}
	
	public String buttonLabelSearch()
	{
		final String defVal = messages.buttonLabelSearch();

		return messageUtil.getMessage("buttonLabelSearch", defVal);
	}	

	public String menuCreateTopLevelLogicalSite()
	{
		// The menu-creation labels for top-level and child sites are resolved one key each,
		// through the same default-then-lookup path.
		final String defVal = messages.menuCreateTopLevelLogicalSite();

		return messageUtil.getMessage("menuCreateTopLevelLogicalSite", defVal);
	}

	public String menuCreateTopLevelDistributionSite()
	{
		final String defVal = messages.menuCreateTopLevelDistributionSite();

		return messageUtil.getMessage("menuCreateTopLevelDistributionSite", defVal);
	}

	public String menuCreateChildDistributionSite()
	{
		final String defVal = messages.menuCreateChildDistributionSite();

		return messageUtil.getMessage("menuCreateChildDistributionSite", defVal);
	}

	public String menuCreateChildTrackingSite()
	{
		final String defVal = messages.menuCreateChildTrackingSite();

		return messageUtil.getMessage("menuCreateChildTrackingSite", defVal);
	}

	public String menuAddExistingTrackingSite()
	{
		final String defVal = messages.menuAddExistingTrackingSite();

		return messageUtil.getMessage("menuAddExistingTrackingSite", defVal);
	}

	public String menuDissociateFromParent()
	{
		final String defVal = messages.menuDissociateFromParent();

		return messageUtil.getMessage("menuDissociateFromParent", defVal);
	}
	
	public String menuCreateTopLevelMediapathDistributionSite()
	{
		// The key spells "Mediapath" with a lower-case p, unlike
		// fieldValueSiteTypeMediaPathDistribution, so the two are looked up as different entries.
		final String defVal = messages.menuCreateTopLevelMediapathDistributionSite();

		return messageUtil.getMessage("menuCreateTopLevelMediapathDistributionSite", defVal);
	}
	
	public String menuCreateChildMediapathDistributionSite()
	{
		final String defVal = messages.menuCreateChildMediapathDistributionSite();

		return messageUtil.getMessage("menuCreateChildMediapathDistributionSite", defVal);
	}	

	public String captionCreateTopLevelSite()
	{
		// The two dialog captions, top-level and child, are separate keys from the menu labels of
		// the same actions.
		final String defVal = messages.captionCreateTopLevelSite();

		return messageUtil.getMessage("captionCreateTopLevelSite", defVal);
	}

	public String captionCreateChildSite()
	{
		final String defVal = messages.captionCreateChildSite();

		return messageUtil.getMessage("captionCreateChildSite", defVal);
	}

	public String saveSuccessful()
	{
		// The success messages for save, activate, inactivate, delete and export each pair with a
		// failure getter further down. Every one of these is a separate key.
		final String defVal = messages.saveSuccessful();

		return messageUtil.getMessage("saveSuccessful", defVal);
	}

	public String activateSuccessful()
	{
		final String defVal = messages.activateSuccessful();

		return messageUtil.getMessage("activateSuccessful", defVal);
	}

	public String inactivateSuccessful()
	{
		final String defVal = messages.inactivateSuccessful();

		return messageUtil.getMessage("inactivateSuccessful", defVal);
	}

	public String deleteSuccessful()
	{
		final String defVal = messages.deleteSuccessful();

		return messageUtil.getMessage("deleteSuccessful", defVal);
	}
	
	public String exportSuccessful()
	{
		final String defVal = messages.exportSuccessful();

		return messageUtil.getMessage("exportSuccessful", defVal);
	}	

	public String saveFailed()
	{
		// Failure messages mirror the success getters above key for key, so each action has one
		// key for its success text and one for its failure text.
		final String defVal = messages.saveFailed();

		return messageUtil.getMessage("saveFailed", defVal);
	}

	public String activateFailed()
	{
		final String defVal = messages.activateFailed();

		return messageUtil.getMessage("activateFailed", defVal);
	}

	public String inactivateFailed()
	{
		final String defVal = messages.inactivateFailed();

		return messageUtil.getMessage("inactivateFailed", defVal);
	}

	public String deleteFailed()
	{
		final String defVal = messages.deleteFailed();

		return messageUtil.getMessage("deleteFailed", defVal);
	}
	
	public String exportFailed()
	{
		final String defVal = messages.exportFailed();

		return messageUtil.getMessage("exportFailed", defVal);
	}

	public String loadingSitesFailed()
	{
		// The loading-failure messages are separate keys for sites, lists, tracking sites and
		// logical sites, so each failure can show its own wording.
		final String defVal = messages.loadingSitesFailed();

		return messageUtil.getMessage("loadingSitesFailed", defVal);
	}

	public String dissociatingTrackingSiteFailed()
	{
		final String defVal = messages.dissociatingTrackingSiteFailed();

		return messageUtil.getMessage("dissociatingTrackingSiteFailed", defVal);
	}

	public String loadingAllListsFailed()
	{
		final String defVal = messages.loadingAllListsFailed();

		return messageUtil.getMessage("loadingAllListsFailed", defVal);
	}

	public String loadingTrackingSitesFailed()
	{
		final String defVal = messages.loadingTrackingSitesFailed();

		return messageUtil.getMessage("loadingTrackingSitesFailed", defVal);
	}

	public String loadingAllLogicalSitesFailed()
	{
		final String defVal = messages.loadingAllLogicalSitesFailed();

		return messageUtil.getMessage("loadingAllLogicalSitesFailed", defVal);
	}

	public String sharingTrackingSitesFailed()
	{
		final String defVal = messages.sharingTrackingSitesFailed();

		return messageUtil.getMessage("sharingTrackingSitesFailed", defVal);
	}

	public String invalidURL()
	{
		// The invalid-URL, invalid-site-id, invalid-parent-id and invalid-view-parameter messages
		// are independent keys resolved the same way.
		final String defVal = messages.invalidURL();

		return messageUtil.getMessage("invalidURL", defVal);
	}

	public String invalidSiteId()
	{
		final String defVal = messages.invalidSiteId();

		return messageUtil.getMessage("invalidSiteId", defVal);
	}

	public String invalidParentSiteId()
	{
		final String defVal = messages.invalidParentSiteId();

		return messageUtil.getMessage("invalidParentSiteId", defVal);
	}

	public String invalidViewParamValue()
	{
		final String defVal = messages.invalidViewParamValue();

		return messageUtil.getMessage("invalidViewParamValue", defVal);
	}

	public String unAuthorizedAction()
	{
		final String defVal = messages.unAuthorizedAction();

		return messageUtil.getMessage("unAuthorizedAction", defVal);
	}

	public String unableToVerifyLicense()
	{
		final String defVal = messages.unableToVerifyLicense();

		return messageUtil.getMessage("unableToVerifyLicense", defVal);
	}

	public String reachedLicensedMaxDistSites()
	{
		// The licence-limit messages for distribution sites and tracking sites are separate keys.
		// This class holds no licence counts.
		final String defVal = messages.reachedLicensedMaxDistSites();

		return messageUtil.getMessage("reachedLicensedMaxDistSites", defVal);
	}

	public String reachedLicensedMaxTrackingSites()
	{
		final String defVal = messages.reachedLicensedMaxTrackingSites();

		return messageUtil.getMessage("reachedLicensedMaxTrackingSites", defVal);
	}

	public String confirmRecursiveActivate()
	{
		// The recursive-activate and recursive-inactivate confirmations are two keys and are not
		// derived from each other.
		final String defVal = messages.confirmRecursiveActivate();

		return messageUtil.getMessage("confirmRecursiveActivate", defVal);
	}
	
	public String confirmRecursiveInactivate()
	{
		final String defVal = messages.confirmRecursiveInactivate();

		return messageUtil.getMessage("confirmRecursiveInactivate", defVal);
	}
	

	public String confirmInactivationAsNoTimerJob()
	{
		final String defVal = messages.confirmInactivationAsNoTimerJob();

		return messageUtil.getMessage("confirmInactivationAsNoTimerJob", defVal);
	}	
	
	public String confirmTitleDistribution()
	{
		final String defVal = messages.confirmTitleDistribution();

		return messageUtil.getMessage("confirmTitleDistribution", defVal);
	}
	
	public String dissociatingRuleSetsFailed()
	{
		final String defVal = messages.dissociatingRuleSetsFailed();

		return messageUtil.getMessage("dissociatingRuleSetsFailed", defVal);
	}

	public String dissociatingRuleSetsSucceeded()
	{
		final String defVal = messages.dissociatingRuleSetsSucceeded();

		return messageUtil.getMessage("dissociatingRuleSetsSucceeded", defVal);
	}	

	public String loadingRuleSetsFailed()
	{
		final String defVal = messages.loadingRuleSetsFailed();

		return messageUtil.getMessage("loadingRuleSetsFailed", defVal);
	}
	
	public String targetedTitlesTableLabel()
	{
		final String defVal = messages.targetedTitlesTableLabel();

		return messageUtil.getMessage("targetedTitlesTableLabel", defVal);
	}
	
	public String goButtonName()
	{
		final String defVal = messages.goButtonName();

		return messageUtil.getMessage("goButtonName", defVal);
	}	
	
	public String targeted()
	{
		final String defVal = messages.targeted();

		return messageUtil.getMessage("targeted", defVal);
	}	

	public String ready_for_distribution()
	{
		// The key keeps its underscores exactly as "ready_for_distribution".
		// getString("ready_for_distribution") ends in a messageUtil lookup with this same key,
		// though its default may come from messages.getString instead.
		final String defVal = messages.ready_for_distribution();

		return messageUtil.getMessage("ready_for_distribution", defVal);
	}	

	public String in_progress()
	{
		// The status getters in this group (targeted, ready_for_distribution, in_progress,
		// distributed, failed, waiting_for_dependency) use their status-like names directly as
		// keys.
		final String defVal = messages.in_progress();

		return messageUtil.getMessage("in_progress", defVal);
	}

	public String distributed()
	{
		final String defVal = messages.distributed();

		return messageUtil.getMessage("distributed", defVal);
	}
	
	public String failed()
	{
		final String defVal = messages.failed();

		return messageUtil.getMessage("failed", defVal);
	}
	
	public String waiting_for_dependency()
	{
		final String defVal = messages.waiting_for_dependency();

		return messageUtil.getMessage("waiting_for_dependency", defVal);
	}

	public String deploymentInProgress()
	{
		// The deployment status words are separate keys from the distribution statuses above. For
		// example, "deploymentFailed" and "failed" are looked up independently.
		final String defVal = messages.deploymentInProgress();

		return messageUtil.getMessage("deploymentInProgress", defVal);
	}
	
	public String deploymentFailed()
	{
		final String defVal = messages.deploymentFailed();

		return messageUtil.getMessage("deploymentFailed", defVal);
	}
	
	public String deployed()
	{
		final String defVal = messages.deployed();

		return messageUtil.getMessage("deployed", defVal);
	}
	
	public String notDeployed()
	{
		final String defVal = messages.notDeployed();

		return messageUtil.getMessage("notDeployed", defVal);
	}
	
	public String confirmUpdateStatus()
	{
		// The update-status confirm, failure and success texts are three separate keys. This class
		// does not chain or combine them.
		final String defVal = messages.confirmUpdateStatus();

		return messageUtil.getMessage("confirmUpdateStatus", defVal);
	}
	
	public String updateStatusFailed()
	{
		final String defVal = messages.updateStatusFailed();

		return messageUtil.getMessage("updateStatusFailed", defVal);
	}
	
	public String updateStatusSuccessful()
	{
		final String defVal = messages.updateStatusSuccessful();

		return messageUtil.getMessage("updateStatusSuccessful", defVal);
	}
	
	public String notifyJobsMayNeedEnabling()
	{
		// The enabling and disabling notices have matching confirm, failure and success getters
		// for each direction, and each is resolved on its own.
		final String defVal = messages.notifyJobsMayNeedEnabling();

		return messageUtil.getMessage("notifyJobsMayNeedEnabling", defVal);
	}
	
	public String notifyJobsMayNeedDisabling()
	{
		final String defVal = messages.notifyJobsMayNeedDisabling();

		return messageUtil.getMessage("notifyJobsMayNeedDisabling", defVal);
	}
	
	public String confirmEnableJobs()
	{
		final String defVal = messages.confirmEnableJobs();

		return messageUtil.getMessage("confirmEnableJobs", defVal);
	}
	
	public String enableJobsFailed()
	{
		final String defVal = messages.enableJobsFailed();

		return messageUtil.getMessage("enableJobsFailed", defVal);
	}
	
	public String enableJobsSuccessful()
	{
		final String defVal = messages.enableJobsSuccessful();

		return messageUtil.getMessage("enableJobsSuccessful", defVal);
	}
	
	public String confirmDisableJobs()
	{
		final String defVal = messages.confirmDisableJobs();

		return messageUtil.getMessage("confirmDisableJobs", defVal);
	}
	
	public String disableJobsFailed()
	{
		final String defVal = messages.disableJobsFailed();

		return messageUtil.getMessage("disableJobsFailed", defVal);
	}
	
	public String disableJobsSuccessful()
	{
		final String defVal = messages.disableJobsSuccessful();

		return messageUtil.getMessage("disableJobsSuccessful", defVal);
	}
	
	public String sharedTrackingSiteError()
	{
		// The site display labels come in threes per site kind (error, disabled, plain), for
		// shared tracking, tracking, distribution and logical sites. Each is a separate key.
		final String defVal = messages.sharedTrackingSiteError();

		return messageUtil.getMessage("sharedTrackingSiteError", defVal);
	}

	public String sharedTrackingSiteDisabled()
	{
		final String defVal = messages.sharedTrackingSiteDisabled();

		return messageUtil.getMessage("sharedTrackingSiteDisabled", defVal);
	}
	
	public String sharedTrackingSite()
	{
		final String defVal = messages.sharedTrackingSite();

		return messageUtil.getMessage("sharedTrackingSite", defVal);
	}
	
	public String trackingSiteError()
	{
		final String defVal = messages.trackingSiteError();

		return messageUtil.getMessage("trackingSiteError", defVal);
	}

	public String trackingSiteDisabled()
	{
		final String defVal = messages.trackingSiteDisabled();

		return messageUtil.getMessage("trackingSiteDisabled", defVal);
	}	

	public String trackingSite()
	{
		final String defVal = messages.trackingSite();

		return messageUtil.getMessage("trackingSite", defVal);
	}
	
	public String distributionSiteError()
	{
		final String defVal = messages.distributionSiteError();

		return messageUtil.getMessage("distributionSiteError", defVal);
	}

	public String distributionSiteDisabled()
	{
		final String defVal = messages.distributionSiteDisabled();

		return messageUtil.getMessage("distributionSiteDisabled", defVal);
	}	

	public String distributionSite()
	{
		final String defVal = messages.distributionSite();

		return messageUtil.getMessage("distributionSite", defVal);
	}
	
	public String logicalSiteError()
	{
		final String defVal = messages.logicalSiteError();

		return messageUtil.getMessage("logicalSiteError", defVal);
	}

	public String logicalSiteDisabled()
	{
		final String defVal = messages.logicalSiteDisabled();

		return messageUtil.getMessage("logicalSiteDisabled", defVal);
	}	

	public String logicalSite()
	{
		final String defVal = messages.logicalSite();

		return messageUtil.getMessage("logicalSite", defVal);
	}	

	public String activationTitleNotification()
	{
		final String defVal = messages.activationTitleNotification();

		return messageUtil.getMessage("activationTitleNotification", defVal);
	}	
	
	/*export status list*/
	
	public String exportSelectStatusText()
	{
		// The export status-list texts, including "all" and "none", are plain keys. The keys
		// "all", "itemNameAll" and "checkboxGroupValueAll" are three separate entries.
		final String defVal = messages.exportSelectStatusText();

		return messageUtil.getMessage("exportSelectStatusText", defVal);
	}
	
	public String all()
	{
		final String defVal = messages.all();

		return messageUtil.getMessage("all", defVal);
	}
	
	public String none()
	{
		final String defVal = messages.none();

		return messageUtil.getMessage("none", defVal);
	}
	
	public String exportNoneSelected()
	{
		final String defVal = messages.exportNoneSelected();

		return messageUtil.getMessage("exportNoneSelected", defVal);
	}			
	
	public String componentDisplayName()
	{
		final String defVal = messages.componentDisplayName();

		return messageUtil.getMessage("componentDisplayName", defVal);
	}	
	
	public String msoOverridesTabName()
	{
		// The MSO override tab name and header are separate keys, so each can be worded on its
		// own.
		final String defVal = messages.msoOverridesTabName();

		return messageUtil.getMessage("msoOverridesTabName", defVal);
	}
	
	public String msoOverridesHeader()
	{
		final String defVal = messages.msoOverridesHeader();

		return messageUtil.getMessage("msoOverridesHeader", defVal);
	}
	
	public String columnHeadingField()
	{
		// The three column headings for the MSO overrides table are resolved one key each.
		final String defVal = messages.columnHeadingField();

		return messageUtil.getMessage("columnHeadingField", defVal);
	}	
	
	public String columnHeadingSearchValue()
	{
		final String defVal = messages.columnHeadingSearchValue();

		return messageUtil.getMessage("columnHeadingSearchValue", defVal);
	}
	
	public String columnHeadingReplacementValue()
	{
		final String defVal = messages.columnHeadingReplacementValue();

		return messageUtil.getMessage("columnHeadingReplacementValue", defVal);
	}
	
	public String addButtonText()
	{
		// The add, delete, rename, save and cancel button-text keys here are separate from the
		// buttonLabel keys above. The same action can therefore show different text in different
		// places.
		final String defVal = messages.addButtonText();

		return messageUtil.getMessage("addButtonText", defVal);
	}

	public String deleteButtonText()
	{
		final String defVal = messages.deleteButtonText();

		return messageUtil.getMessage("deleteButtonText", defVal);
	}
	
	public String renameButtonText()
	{
		final String defVal = messages.renameButtonText();

		return messageUtil.getMessage("renameButtonText", defVal);
	}

	public String saveButtonText()
	{
		final String defVal = messages.saveButtonText();

		return messageUtil.getMessage("saveButtonText", defVal);
	}
	
	public String cancelButtonText()
	{
		final String defVal = messages.cancelButtonText();

		return messageUtil.getMessage("cancelButtonText", defVal);
	}

	public String saveOverridesButtonText()
	{
		final String defVal = messages.saveOverridesButtonText();

		return messageUtil.getMessage("saveOverridesButtonText", defVal);
	}
	
	public String confirmDeleteSelectedMSO()
	{
		// The MSO delete confirmation, the site delete confirmation and the dissociate
		// confirmation are distinct keys.
		final String defVal = messages.confirmDeleteSelectedMSO();

		return messageUtil.getMessage("confirmDeleteSelectedMSO", defVal);
	}
	
	public String confirmDeleteSite()
	{
		final String defVal = messages.confirmDeleteSite();

		return messageUtil.getMessage("confirmDeleteSite", defVal);
	}
	
	public String confirmDissociate()
	{
		final String defVal = messages.confirmDissociate();

		return messageUtil.getMessage("confirmDissociate", defVal);
	}
	
	public String breadCrumbsViewSites()
	{
		final String defVal = messages.breadCrumbsViewSites();

		return messageUtil.getMessage("breadCrumbsViewSites", defVal);
	}
	
	public String filterListLabel()
	{
		// The filter list, text and status labels and the filter and clear buttons each read one
		// key. None of them is shared with the search buttons above.
		final String defVal = messages.filterListLabel();

		return messageUtil.getMessage("filterListLabel", defVal);
	}	
	
	public String textLabel()
	{
		final String defVal = messages.textLabel();

		return messageUtil.getMessage("textLabel", defVal);
	}	
	
	public String statusLabel()
	{
		final String defVal = messages.statusLabel();

		return messageUtil.getMessage("statusLabel", defVal);
	}
	
	public String filterButton()
	{
		final String defVal = messages.filterButton();

		return messageUtil.getMessage("filterButton", defVal);
	}	
	
	public String clearButton()
	{
		final String defVal = messages.clearButton();

		return messageUtil.getMessage("clearButton", defVal);
	}	
	
	public String quickSrchErrorMessage()
	{
		final String defVal = messages.quickSrchErrorMessage();

		return messageUtil.getMessage("quickSrchErrorMessage", defVal);
	}	
	
   public String activeLogical()
   {
      // The active and inactive labels come in pairs for logical, distribution, tracking and
      // shared tracking sites. Each of the eight is its own key.
      final String defVal = messages.activeLogical();

      return messageUtil.getMessage("activeLogical", defVal);
   }

   public String inActiveLogical()
   {
      final String defVal = messages.inActiveLogical();

      return messageUtil.getMessage("inActiveLogical", defVal);
   }
   
   public String activeDist()
   {
      final String defVal = messages.activeDist();

      return messageUtil.getMessage("activeDist", defVal);
   }

   public String inActiveDist()
   {
      final String defVal = messages.inActiveDist();

      return messageUtil.getMessage("inActiveDist", defVal);
   }
   
   public String activeTrack()
   {
      final String defVal = messages.activeTrack();

      return messageUtil.getMessage("activeTrack", defVal);
   }

   public String inActiveTrack()
   {
      final String defVal = messages.inActiveTrack();

      return messageUtil.getMessage("inActiveTrack", defVal);
   }
   
   public String activeSharedTrack()
   {
      final String defVal = messages.activeSharedTrack();

      return messageUtil.getMessage("activeSharedTrack", defVal);
   }

   public String inActiveSharedTrack()
   {
      final String defVal = messages.inActiveSharedTrack();

      return messageUtil.getMessage("inActiveSharedTrack", defVal);
   }
   
   //CIS changes
   public String fieldLabelDependsOnTimeOut()
   {
      // The depends-on timeout label, its "required" message and its "must be integer" message are
      // three keys. The integer rule itself is not enforced here.
      final String defVal = messages.fieldLabelDependsOnTimeOut();

      return messageUtil.getMessage("fieldLabelDependsOnTimeOut", defVal);
   }

   public String dependsOnTimeOutIsRequired()
   {
      final String defVal = messages.dependsOnTimeOutIsRequired();

      return messageUtil.getMessage("dependsOnTimeOutIsRequired", defVal);
   }
   
   public String dependsOnTimeOutMustBeInteger()
   {
      final String defVal = messages.dependsOnTimeOutMustBeInteger();

      return messageUtil.getMessage("dependsOnTimeOutMustBeInteger", defVal);
   }
   
   public String invalidTemplate()
   {
      // The invalid template, export and status plugin messages are independent keys resolved
      // through the same two steps.
      final String defVal = messages.invalidTemplate();

      return messageUtil.getMessage("invalidTemplate", defVal);
   }
   
   public String invalidExport()
   {
      final String defVal = messages.invalidExport();

      return messageUtil.getMessage("invalidExport", defVal);
   }
   
   public String invalidStatusPlugin()
   {
      final String defVal = messages.invalidStatusPlugin();

      return messageUtil.getMessage("invalidStatusPlugin", defVal);
   }
   
   public String retryAttempts()
   {
      // The retry attempts, action-on-failure and retry wait time labels carry no numbers. The
      // retry limit comes from maxValueSiteRetryAttempt().
      final String defVal = messages.retryAttempts();

      return messageUtil.getMessage("retryAttempts", defVal);
   }

   public String actionOnFailure()
   {
      final String defVal = messages.actionOnFailure();

      return messageUtil.getMessage("actionOnFailure", defVal);
   }
   
   public String retryWaitTime()
   {
      final String defVal = messages.retryWaitTime();

      return messageUtil.getMessage("retryWaitTime", defVal);
   }
   
   public String cisTabName()
   {
      final String defVal = messages.cisTabName();

      return messageUtil.getMessage("cisTabName", defVal);
   }
   
   public String identity()
   {
      final String defVal = messages.identity();

      return messageUtil.getMessage("identity", defVal);
   }
   
   public String messageUID()
   {
      final String defVal = messages.messageUID();

      return messageUtil.getMessage("messageUID", defVal);
   }
   
   public String callOutURL()
   {
      final String defVal = messages.callOutURL();

      return messageUtil.getMessage("callOutURL", defVal);
   }
   
   public String type()
   {
      // The key is exactly "type", so getString("type") ends in a lookup with this same key. The
      // default, however, comes from messages.getString rather than messages.type().
      final String defVal = messages.type();

      return messageUtil.getMessage("type", defVal);
   }
   
   public String query()
   {
      // Like type(), this uses the bare key "query", resolved the same way as every other getter.
      final String defVal = messages.query();

      return messageUtil.getMessage("query", defVal);
   }
   
   public String cmsSystem()
   {
      // The CMS system and CMS identity labels are separate from the plain "identity" key above.
      final String defVal = messages.cmsSystem();

      return messageUtil.getMessage("cmsSystem", defVal);
   }
   
   public String cmsIdentity()
   {
      final String defVal = messages.cmsIdentity();

      return messageUtil.getMessage("cmsIdentity", defVal);
   }
   
   public String cisCreateHeader()
   {
      final String defVal = messages.cisCreateHeader();

      return messageUtil.getMessage("cisCreateHeader", defVal);
   }
   //End CIS changes
   
   //Site Job Activity Changes
   
   public String distSitesTabName()
   {
      // The distribution-sites and tracking-sites tab names are distinct keys from the older
      // tab-name getters near the top.
      final String defVal = messages.distSitesTabName();

      return messageUtil.getMessage("distSitesTabName", defVal);
   }

   public String trackSitesTabName()
   {
      final String defVal = messages.trackSitesTabName();

      return messageUtil.getMessage("trackSitesTabName", defVal);
   }

   public String sitesActivitySearchResultsHeader()
   {
      final String defVal = messages.sitesActivitySearchResultsHeader();

      return messageUtil.getMessage("sitesActivitySearchResultsHeader", defVal);
   }   

   public String sitesActivityHeader()
   {
      final String defVal = messages.sitesActivityHeader();

      return messageUtil.getMessage("sitesActivityHeader", defVal);
   }
   
   public String unableGetDistSitesActivity()
   {
      // Distribution and tracking activity failures use two separate keys, so either can be
      // translated without the other.
      final String defVal = messages.unableGetDistSitesActivity();

      return messageUtil.getMessage("unableGetDistSitesActivity", defVal);
   }
   
   public String unableGetTrackSitesActivity()
   {
      final String defVal = messages.unableGetTrackSitesActivity();

      return messageUtil.getMessage("unableGetTrackSitesActivity", defVal);
   }
   
   public String itemNameDistFailed()
   {
      // The item-name getters give display names for activity filter choices. "itemNameAll" is
      // separate from "all" and from "checkboxGroupValueAll".
      final String defVal = messages.itemNameDistFailed();

      return messageUtil.getMessage("itemNameDistFailed", defVal);
   }
   
   public String itemNameDistribution()
   {
      final String defVal = messages.itemNameDistribution();

      return messageUtil.getMessage("itemNameDistribution", defVal);
   }
   
   public String itemNameDeployFailed()
   {
      final String defVal = messages.itemNameDeployFailed();

      return messageUtil.getMessage("itemNameDeployFailed", defVal);
   }
   
   public String itemNameNotDeploy()
   {
      final String defVal = messages.itemNameNotDeploy();

      return messageUtil.getMessage("itemNameNotDeploy", defVal);
   }
   
   public String itemNameDeployed()
   {
      final String defVal = messages.itemNameDeployed();

      return messageUtil.getMessage("itemNameDeployed", defVal);
   }

   public String itemNameAll()
   {
      final String defVal = messages.itemNameAll();

      return messageUtil.getMessage("itemNameAll", defVal);
   }

   public String formItemNameDistributionSite()
   {
      // The form item names for site, status and date range are resolved one key each. No
      // validation happens here.
      final String defVal = messages.formItemNameDistributionSite();

      return messageUtil.getMessage("formItemNameDistributionSite", defVal);
   }

   public String formItemNameDistStatus()
   {
      final String defVal = messages.formItemNameDistStatus();

      return messageUtil.getMessage("formItemNameDistStatus", defVal);
   }

   public String formItemNameTrackingSite()
   {
      final String defVal = messages.formItemNameTrackingSite();

      return messageUtil.getMessage("formItemNameTrackingSite", defVal);
   }

   public String formItemNameTrackingStatus()
   {
      final String defVal = messages.formItemNameTrackingStatus();

      return messageUtil.getMessage("formItemNameTrackingStatus", defVal);
   }

   public String formItemNameDateRange()
   {
      final String defVal = messages.formItemNameDateRange();

      return messageUtil.getMessage("formItemNameDateRange", defVal);
   }

   public String tabTitleSearch()
   {
      final String defVal = messages.tabTitleSearch();

      return messageUtil.getMessage("tabTitleSearch", defVal);
   }
   
   public String unableGetSites()
   {
      final String defVal = messages.unableGetSites();

      return messageUtil.getMessage("unableGetSites", defVal);
   }
   
   public String unableGetTrackingSites()
   {
      final String defVal = messages.unableGetTrackingSites();

      return messageUtil.getMessage("unableGetTrackingSites", defVal);
   }
   
   public String unableGetServerTime()
   {
      final String defVal = messages.unableGetServerTime();

      return messageUtil.getMessage("unableGetServerTime", defVal);
   }

   public String errProvideDateRangeValues()
   {
      // The three date-range error messages are separate keys. The comparisons they describe are
      // made elsewhere, not in this class.
      final String defVal = messages.errProvideDateRangeValues();

      return messageUtil.getMessage("errProvideDateRangeValues", defVal);
   }

   public String errFromDateLaterThanToDate()
   {
      final String defVal = messages.errFromDateLaterThanToDate();

      return messageUtil.getMessage("errFromDateLaterThanToDate", defVal);
   }
   
   public String errDateRangeInFuture()
   {
      final String defVal = messages.errDateRangeInFuture();

      return messageUtil.getMessage("errDateRangeInFuture", defVal);
   }

   public String noStatusPresentForSite()
   {
      // The empty-result messages for status and for titles are two independent keys.
      final String defVal = messages.noStatusPresentForSite();

      return messageUtil.getMessage("noStatusPresentForSite", defVal);
   }
   
   public String noTitlesPresentForStatus()
   {
      final String defVal = messages.noTitlesPresentForStatus();

      return messageUtil.getMessage("noTitlesPresentForStatus", defVal);
   }
   
   public String aggregatedViewTabName()
   {
      final String defVal = messages.aggregatedViewTabName();

      return messageUtil.getMessage("aggregatedViewTabName", defVal);
   }
   
   public String titleIdColumnDisplayName()
   {
      // The title id and site column display names share no text with the column headings of the
      // MSO table.
      final String defVal = messages.titleIdColumnDisplayName();

      return messageUtil.getMessage("titleIdColumnDisplayName", defVal);
   }
   
   public String siteColumnDisplayName()
   {
      final String defVal = messages.siteColumnDisplayName();

      return messageUtil.getMessage("siteColumnDisplayName", defVal);
   }
   //End Site Job Activity Changes
   
   public String tabHeaderCreateMSO()
   {
      // The create and edit MSO tab headers are separate keys, and the admin header label below is
      // a third.
      final String defVal = messages.tabHeaderCreateMSO();

      return messageUtil.getMessage("tabHeaderCreateMSO", defVal);
   }
   
   public String tabHeaderEditMSO()
   {
      final String defVal = messages.tabHeaderEditMSO();

      return messageUtil.getMessage("tabHeaderEditMSO", defVal);
   }
   
	public String labelHeaderMSOAdmin()
	{
		final String defVal = messages.labelHeaderMSOAdmin();

		return messageUtil.getMessage("labelHeaderMSOAdmin", defVal);
	}
   
   public String errSaveMSO()
   {
      final String defVal = messages.errSaveMSO();

      return messageUtil.getMessage("errSaveMSO", defVal);
   }
      
   public String saveMSOSuccessfully()
   {
      final String defVal = messages.saveMSOSuccessfully();

      return messageUtil.getMessage("saveMSOSuccessfully", defVal);
   }
   
   public String msoNameCannotBeNull()
   {
      // The MSO name and description validation texts carry no numeric limits. This class holds no
      // MSO length constant.
      final String defVal = messages.msoNameCannotBeNull();

      return messageUtil.getMessage("msoNameCannotBeNull", defVal);
   }
   
   public String msoDescTooLong()
   {
      final String defVal = messages.msoDescTooLong();

      return messageUtil.getMessage("msoDescTooLong", defVal);
   }
   
   public String labelNameNotAssociatedMSOListBox()
   {
      // The not-associated and associated list box labels are two keys, resolved independently.
      final String defVal = messages.labelNameNotAssociatedMSOListBox();

      return messageUtil.getMessage("labelNameNotAssociatedMSOListBox", defVal);
   }
   
   public String labelNameAssociatedMSOListBox()
   {
      final String defVal = messages.labelNameAssociatedMSOListBox();

      return messageUtil.getMessage("labelNameAssociatedMSOListBox", defVal);
   }
   
   public String tabHeaderMSOList()
   {
      final String defVal = messages.tabHeaderMSOList();

      return messageUtil.getMessage("tabHeaderMSOList", defVal);
   }
   
   
   public String noMSOSelectedToDelete()
   {
      final String defVal = messages.noMSOSelectedToDelete();

      return messageUtil.getMessage("noMSOSelectedToDelete", defVal);
   }
   
   public String confirmMsgDeleteMSOUsedInRules()
   {
      // There are two delete confirmations for MSOs, one for an MSO used in rules and one plain.
      // They are separate keys.
      final String defVal = messages.confirmMsgDeleteMSOUsedInRules();

      return messageUtil.getMessage("confirmMsgDeleteMSOUsedInRules", defVal);
   }
   
   public String confirmMsgDeleteMSO()
   {
      final String defVal = messages.confirmMsgDeleteMSO();

      return messageUtil.getMessage("confirmMsgDeleteMSO", defVal);
   }
   
   public String deleteMSOSuccessful()
   {
      final String defVal = messages.deleteMSOSuccessful();

      return messageUtil.getMessage("deleteMSOSuccessful", defVal);
   }
   
   public String operationNotPermitted()
   {
      final String defVal = messages.operationNotPermitted();

      return messageUtil.getMessage("operationNotPermitted", defVal);
   }
   
   public String siteNameValidationFailed()
   {
      // The site name and external site id validation failures are distinct keys. The prefix and
      // solution texts below are further separate keys.
      final String defVal = messages.siteNameValidationFailed();

      return messageUtil.getMessage("siteNameValidationFailed", defVal);
   }

   public String externalSiteIdValidationFailed()
   {
      final String defVal = messages.externalSiteIdValidationFailed();

      return messageUtil.getMessage("externalSiteIdValidationFailed", defVal);
   }

   
   public String validationFailedPrefix()
   {
      final String defVal = messages.validationFailedPrefix();

      return messageUtil.getMessage("validationFailedPrefix", defVal);
   }
   
   
   public String validateFailedSolution()
   {
      final String defVal = messages.validateFailedSolution();

      return messageUtil.getMessage("validateFailedSolution", defVal);
   }
   
   public String selectAtLeastOneItem()
   {
      final String defVal = messages.selectAtLeastOneItem();

      return messageUtil.getMessage("selectAtLeastOneItem", defVal);
   }
   
   //CIS 
   
   public String noCISNotificationData()
   {
      // Returns the text shown when there is no CIS notification data, through the usual
      // default-then-lookup path.
      final String defVal = messages.noCISNotificationData();

      return messageUtil.getMessage("noCISNotificationData", defVal);
   }
   
   public String buttonLabelSeeMore()
   {
      // The see-more and see-less button labels are separate keys, so each can be worded
      // independently.
      final String defVal = messages.buttonLabelSeeMore();

      return messageUtil.getMessage("buttonLabelSeeMore", defVal);
   }
   
   public String buttonLabelSeeLess()
   {
      final String defVal = messages.buttonLabelSeeLess();

      return messageUtil.getMessage("buttonLabelSeeLess", defVal);
   }
   
   public String rowNameAssociatedGroup()
   {
      // The associated group and associated resource row names are separate keys.
      // "associatedResourceIsRequired" is a third, unrelated entry.
      final String defVal = messages.rowNameAssociatedGroup();

      return messageUtil.getMessage("rowNameAssociatedGroup", defVal);
   }
   
   public String rowNameAssociatedResource()
   {
      final String defVal = messages.rowNameAssociatedResource();

      return messageUtil.getMessage("rowNameAssociatedResource", defVal);
   }
   
   public String cannotGetSiteData()
   {
      final String defVal = messages.cannotGetSiteData();

      return messageUtil.getMessage("cannotGetSiteData", defVal);
   }
   
   public String unableValidateCISInformation()
   {
      final String defVal = messages.unableValidateCISInformation();

      return messageUtil.getMessage("unableValidateCISInformation", defVal);
   }
   
	/**
	 * If the resource key is not available in the default resource bundle, the key itself is used as the default value.
	 * 
	 * @param key
	 *            to be localized.
	 * @return localized value corresponding to the key.
	 * 
	 */
	public String getString(String key)
	{
		// The key itself is the starting default, so an unknown key still produces a non-null
		// default. For example, getString("fooBar") with no compiled entry passes "fooBar" as both
		// the key and the default.
		String defVal = key;

		try
		{
			// A MissingResourceException thrown here skips the assignment, so defVal keeps the key
			// text instead of receiving a bundle value.
			defVal = messages.getString(key);
		}
		catch (MissingResourceException e)
		{
		}
		
		// The localized lookup always runs with the same key, whether or not the compiled-in
		// bundle had an entry. The fallback chain is therefore localized value, then compiled
		// default, then the key text.
		return messageUtil.getMessage(key, defVal);
	}  
	
	public String enablePartialOfferDistribution()
	{
		// The partial offer distribution label and its tip are two keys, so the tip text can
		// change without touching the label.
		final String defVal = messages.enablePartialOfferDistribution();

		return messageUtil.getMessage("enablePartialOfferDistribution", defVal);
	}
	
	public String enablePartialOfferDistributionTip()
	{
		final String defVal = messages.enablePartialOfferDistributionTip();

		return messageUtil.getMessage("enablePartialOfferDistributionTip", defVal);
	}

	public String confirmDialogTitle()
	{
		// The confirm dialog title is a key of its own, separate from the many confirm message
		// keys above.
		final String defVal = messages.confirmDialogTitle();

		return messageUtil.getMessage("confirmDialogTitle", defVal);
	}

	public String checkboxGroupValueAll()
	{
		// "checkboxGroupValueAll" is separate from "all" and "itemNameAll". Changing one of them
		// changes only the place that calls this getter.
		final String defVal = messages.checkboxGroupValueAll();

		return messageUtil.getMessage("checkboxGroupValueAll", defVal);
	}
}
