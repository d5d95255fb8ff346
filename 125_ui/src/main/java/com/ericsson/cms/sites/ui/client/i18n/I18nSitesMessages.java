/*
 * Produces localized status, validation and error texts for site pages, covering site loading,
 * parameters, MSO and override handling, CIS notifications, logical-site moves and resource
 * copying. Each method formats a default through the GWT-generated SitesMessages. It then calls
 * getMessage on a UILocalizedMessageUtil built with "site", passing a key identical to the method
 * name, that default and, when the method has parameters, an Object array of them in declaration
 * order. The result of getMessage is returned directly. The methods keep no state of their own and
 * can be called in any order.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

import java.util.Date;

public class I18nSitesMessages {

    /**
     * Generated by GWT deferred binding for each wrapper instance. It supplies the formatted
     * fallback text that each method computes before the lookup.
     */
    private SitesMessages messages = GWT.create(SitesMessages.class);

    /**
     * Used by every method of this instance. The "site" argument is the same one the sibling i18n
     * wrappers pass.
     */
    private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("site");

    /**
     * Empty, because the field initializers have already run. Each new wrapper therefore repeats
     * the GWT.create call.
     */
    public I18nSitesMessages() {
    }

    /**
     * siteId is boxed to Integer for the array. loadSiteFailed(42) passes the key
     * "loadSiteFailed", the generated default for 42, and {42}.
     */
    public String loadSiteFailed(int siteId) {
        String defVal = messages.loadSiteFailed(siteId);

        return messageUtil.getMessage("loadSiteFailed", defVal, new Object[]{siteId});
    }

    public String gettingJobInfoFailed(int siteId) {
        String defVal = messages.gettingJobInfoFailed(siteId);

        return messageUtil.getMessage("gettingJobInfoFailed", defVal, new Object[]{siteId});
    }

    public String loadStatusPluginFailed(int siteId) {
        String defVal = messages.loadStatusPluginFailed(siteId);

        return messageUtil.getMessage("loadStatusPluginFailed", defVal, new Object[]{siteId});
    }

    /**
     * No-argument messages use the two-parameter getMessage overload and send no array.
     */
    public String loadBlankStatusPluginFailed() {
        String defVal = messages.loadBlankStatusPluginFailed();

        return messageUtil.getMessage("loadBlankStatusPluginFailed", defVal);
    }

    /**
     * The limit goes into both calls, so the default and any looked-up text get the same number;
     * e.g. 255 yields the array {255}.
     */
    public String siteNameCannotBeLonger(int maxLength) {
        String defVal = messages.siteNameCannotBeLonger(maxLength);

        return messageUtil.getMessage("siteNameCannotBeLonger", defVal, new Object[]{maxLength});
    }

    public String siteExternalIdCannotBeLonger(int maxLength) {
        String defVal = messages.siteExternalIdCannotBeLonger(maxLength);

        return messageUtil.getMessage("siteExternalIdCannotBeLonger", defVal, new Object[]{maxLength});
    }

    public String siteDescriptionCannotBeLonger(int maxLength) {
        String defVal = messages.siteDescriptionCannotBeLonger(maxLength);

        return messageUtil.getMessage("siteDescriptionCannotBeLonger", defVal, new Object[]{maxLength});
    }

    /**
     * paramName is passed as given; a null name becomes a null element in the array.
     */
    public String paramValueIsRequired(String paramName) {
        String defVal = messages.paramValueIsRequired(paramName);

        return messageUtil.getMessage("paramValueIsRequired", defVal, new Object[]{paramName});
    }

    public String paramValueRequiredBoolean(String paramName) {
        String defVal = messages.paramValueRequiredBoolean(paramName);

        return messageUtil.getMessage("paramValueRequiredBoolean", defVal, new Object[]{paramName});
    }

    public String paramValueRequiredInteger(String paramName) {
        String defVal = messages.paramValueRequiredInteger(paramName);

        return messageUtil.getMessage("paramValueRequiredInteger", defVal, new Object[]{paramName});
    }

    public String paramValueRequiredDate(String paramName) {
        String defVal = messages.paramValueRequiredDate(paramName);

        return messageUtil.getMessage("paramValueRequiredDate", defVal, new Object[]{paramName});
    }

    /**
     * The Date object itself, not a formatted string, goes into the array, so getMessage decides
     * how it is rendered in a looked-up text.
     */
    public String lastUpdatedAt(Date date) {
        String defVal = messages.lastUpdatedAt(date);

        return messageUtil.getMessage("lastUpdatedAt", defVal, new Object[]{date});
    }

    /**
     * ruleSets arrives as one string; this method does no joining or splitting of its own.
     */
    public String dissociateFail(String ruleSets) {
        String defVal = messages.dissociateFail(ruleSets);

        return messageUtil.getMessage("dissociateFail", defVal, new Object[]{ruleSets});
    }

    /**
     * Two arguments: element 0 is ruleSetId and element 1 is jobNames, matching the parameter
     * order.
     */
    public String dissociateFailDueToJobs(String ruleSetId, String jobNames) {
        String defVal = messages.dissociateFailDueToJobs(ruleSetId, jobNames);

        return messageUtil.getMessage("dissociateFailDueToJobs", defVal, new Object[]{ruleSetId, jobNames});
    }

    public String externalIdAlreadyInUse(String externalId) {
        String defVal = messages.externalIdAlreadyInUse(externalId);

        return messageUtil.getMessage("externalIdAlreadyInUse", defVal, new Object[]{externalId});
    }

    public String loadMetadataTreeFailed() {
        String defVal = messages.loadMetadataTreeFailed();

        return messageUtil.getMessage("loadMetadataTreeFailed", defVal);
    }

    /**
     * name and msg keep their order in the array, so a pattern using positions 0 and 1 gets the
     * name first and the message second.
     */
    public String errorGettingMSOs(String name, String msg) {
        String defVal = messages.errorGettingMSOs(name, msg);

        return messageUtil.getMessage("errorGettingMSOs", defVal, new Object[]{name, msg});
    }

    /**
     * Mixed types: siteId becomes an Integer and msg stays a String, giving {siteId, msg}.
     */
    public String errorSavingMSO(int siteId, String msg) {
        String defVal = messages.errorSavingMSO(siteId, msg);

        return messageUtil.getMessage("errorSavingMSO", defVal, new Object[]{siteId, msg});
    }

    public String errorDeletingMSO(String name, String msg) {
        String defVal = messages.errorDeletingMSO(name, msg);

        return messageUtil.getMessage("errorDeletingMSO", defVal, new Object[]{name, msg});
    }

    public String errorDeletingOverrides(String msg) {
        String defVal = messages.errorDeletingOverrides(msg);

        return messageUtil.getMessage("errorDeletingOverrides", defVal, new Object[]{msg});
    }

    /**
     * Here the first element is msoId; e.g. errorSavingOverrides(7, "timeout") passes {7,
     * "timeout"}.
     */
    public String errorSavingOverrides(int msoId, String msg) {
        String defVal = messages.errorSavingOverrides(msoId, msg);

        return messageUtil.getMessage("errorSavingOverrides", defVal, new Object[]{msoId, msg});
    }

    public String errorCheckingMsoNameAlreadyUsed(String msg) {
        String defVal = messages.errorCheckingMsoNameAlreadyUsed(msg);

        return messageUtil.getMessage("errorCheckingMsoNameAlreadyUsed", defVal, new Object[]{msg});
    }

    public String errorGettingMetadataTree(String msg) {
        String defVal = messages.errorGettingMetadataTree(msg);

        return messageUtil.getMessage("errorGettingMetadataTree", defVal, new Object[]{msg});
    }

    public String cannotSaveEmptyValues() {
        String defVal = messages.cannotSaveEmptyValues();

        return messageUtil.getMessage("cannotSaveEmptyValues", defVal);
    }

    public String noOverridesSelected() {
        String defVal = messages.noOverridesSelected();

        return messageUtil.getMessage("noOverridesSelected", defVal);
    }

    /**
     * Carries the conflicting name, while msoNameRequired below takes none and uses the overload
     * without an array.
     */
    public String msoNameAlreadyUsed(String msoName) {
        String defVal = messages.msoNameAlreadyUsed(msoName);

        return messageUtil.getMessage("msoNameAlreadyUsed", defVal, new Object[]{msoName});
    }

    public String msoNameRequired() {
        String defVal = messages.msoNameRequired();

        return messageUtil.getMessage("msoNameRequired", defVal);
    }

    public String cannotDeleteMSOHasHistory(String name) {
        String defVal = messages.cannotDeleteMSOHasHistory(name);

        return messageUtil.getMessage("cannotDeleteMSOHasHistory", defVal, new Object[]{name});
    }

    public String disableDependentSiteWarning(String siteName) {
        String defVal = messages.disableDependentSiteWarning(siteName);

        return messageUtil.getMessage("disableDependentSiteWarning", defVal, new Object[]{siteName});
    }

    public String siteDependsOnFollowingDistributionSites(String siteName) {
        String defVal = messages.siteDependsOnFollowingDistributionSites(siteName);

        return messageUtil.getMessage("siteDependsOnFollowingDistributionSites", defVal, new Object[]{siteName});
    }

    public String parameterIsRequired(String paramName) {
        String defVal = messages.parameterIsRequired(paramName);

        return messageUtil.getMessage("parameterIsRequired", defVal, new Object[]{paramName});
    }

    /**
     * Three arguments: parameterRequiredRange("Port", 1, 65535) sends {"Port", 1, 65535}, with the
     * ints boxed, in the order name, min, max.
     */
    public String parameterRequiredRange(String paramName, int min, int max) {
        String defVal = messages.parameterRequiredRange(paramName, min, max);

        return messageUtil.getMessage("parameterRequiredRange", defVal, new Object[]{paramName, min, max});
    }

    /**
     * msg is inserted as received; the success counterpart that follows takes no argument.
     */
    public String errorCreateCISNotification(String msg) {
        String defVal = messages.errorCreateCISNotification(msg);

        return messageUtil.getMessage("errorCreateCISNotification", defVal, new Object[]{msg});
    }

    public String successCreateCISNotification() {
        String defVal = messages.successCreateCISNotification();

        return messageUtil.getMessage("successCreateCISNotification", defVal);
    }

    public String cisModeIsNotSetForSite(String siteName) {
        String defVal = messages.cisModeIsNotSetForSite(siteName);

        return messageUtil.getMessage("cisModeIsNotSetForSite", defVal, new Object[]{siteName});
    }

    public String unableValidatePartnerInformation() {
        String defVal = messages.unableValidatePartnerInformation();

        return messageUtil.getMessage("unableValidatePartnerInformation", defVal);
    }

    public String unableDeleteCISNotification() {
        String defVal = messages.unableDeleteCISNotification();

        return messageUtil.getMessage("unableDeleteCISNotification", defVal);
    }

    public String unableGetCISInfo() {
        String defVal = messages.unableGetCISInfo();

        return messageUtil.getMessage("unableGetCISInfo", defVal);
    }

    /**
     * A fixed failure text with no arguments, like several of the data-provider messages that
     * follow.
     */
    public String errFailedToInitializeAssetTableDP() {
        String defVal = messages.errFailedToInitializeAssetTableDP();

        return messageUtil.getMessage("errFailedToInitializeAssetTableDP", defVal);
    }

    public String targetTitlesViewNotApplicableForLogicalSite(String siteName) {
        String defVal = messages.targetTitlesViewNotApplicableForLogicalSite(siteName);

        return messageUtil.getMessage("targetTitlesViewNotApplicableForLogicalSite", defVal, new Object[]{siteName});
    }

    public String errFailedInitAggrViewDP() {
        String defVal = messages.errFailedInitAggrViewDP();

        return messageUtil.getMessage("errFailedInitAggrViewDP", defVal);
    }

    public String errFailedInitTitleSitesDP() {
        String defVal = messages.errFailedInitTitleSitesDP();

        return messageUtil.getMessage("errFailedInitTitleSitesDP", defVal);
    }

    /**
     * Same key "errReason" as the partner messages class, but the default here comes from
     * SitesMessages.
     */
    public String errReason(final String reason) {
        final String defVal = messages.errReason(reason);

        return messageUtil.getMessage("errReason", defVal, new Object[]{reason});
    }

    /**
     * The parameter named ex is a String, so callers pass error text rather than an exception
     * object.
     */
    public String errorRetrievingMsoRecords(String ex) {
        String defVal = messages.errorRetrievingMsoRecords(ex);

        return messageUtil.getMessage("errorRetrievingMsoRecords", defVal, new Object[]{ex});
    }

    public String deleteMSOError(String ex) {
        String defVal = messages.deleteMSOError(ex);

        return messageUtil.getMessage("deleteMSOError", defVal, new Object[]{ex});
    }

    /**
     * info is passed as a single string, so any composition of the header detail happens in the
     * caller.
     */
    public String labelHeaderMSODetails(String info) {
        String defVal = messages.labelHeaderMSODetails(info);

        return messageUtil.getMessage("labelHeaderMSODetails", defVal, new Object[]{info});
    }

    public String refreshCalledForUIMSO(String info) {
        String defVal = messages.refreshCalledForUIMSO(info);

        return messageUtil.getMessage("refreshCalledForUIMSO", defVal, new Object[]{info});
    }

    /**
     * Like its neighbours, this passes the site names in parameter order, so a bundle entry for this
     * key can substitute them.
     */
    public String moveToLogicalSiteSuccess(String distributionSiteName, String logicalSiteName) {
        String defVal = messages.moveToLogicalSiteSuccess(distributionSiteName, logicalSiteName);

        return messageUtil
            .getMessage("moveToLogicalSiteSuccess", defVal, new Object[]{distributionSiteName, logicalSiteName});
    }

    /**
     * Also called with the site names in parameter order, so placeholders in a bundle pattern for
     * this key are filled.
     */
    public String confirmMoveToLogicalSite(String distributionSiteName, String logicalSiteName) {
        String defVal = messages.confirmMoveToLogicalSite(distributionSiteName, logicalSiteName);

        return messageUtil.getMessage("confirmMoveToLogicalSite", defVal, new Object[]{distributionSiteName, logicalSiteName});
    }

    /**
     * groupName is final only to forbid reassignment; it goes unchanged into both the default and
     * the array.
     */
    public String cannotSelectAGroupMultipleTimes(final String groupName) {
        final String defVal = messages.cannotSelectAGroupMultipleTimes(groupName);

        return messageUtil.getMessage("cannotSelectAGroupMultipleTimes", defVal, new Object[]{groupName});
    }

    /**
     * Takes no arguments, so it uses the overload without an array.
     */
    public String confirmCopyAssociatedResources() {
        final String defVal = messages.confirmCopyAssociatedResources();

        return messageUtil.getMessage("confirmCopyAssociatedResources", defVal);
    }
}
