/*
 * Declares the localized texts used by the site, MSO, overrides, CIS notification and distribution
 * screens. GWT generates the implementation, where each method returns the locale's pattern for
 * that method name with the arguments inserted in declaration order.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.i18n.client.Messages;

import java.util.Date;

public interface SitesMessages extends Messages {
    String loadSiteFailed(int siteId);
    
    String gettingJobInfoFailed(int siteId);
    
    String loadStatusPluginFailed(int aggrStatusId);
    
    String loadBlankStatusPluginFailed();
    
    String siteNameCannotBeLonger(int size);
    
    String siteExternalIdCannotBeLonger(int size);
    
    String siteDescriptionCannotBeLonger(int size);
    
    String paramValueIsRequired(String valueName);
    
    String paramValueRequiredBoolean(String valueName);
    
    String paramValueRequiredInteger(String valueName);
    
    String paramValueRequiredDate(String valueName);
    
    /**
     * The Date is passed unformatted, so any date or time style comes from the pattern text.
     */
    String lastUpdatedAt(Date updatedAt);
    
    String dissociateFail(String siteId);
    
    /**
     * The jobs arrive as one string, so any joining of job names happens before this call.
     */
    String dissociateFailDueToJobs(String siteName,String jobs);
    
    String externalIdAlreadyInUse(String externalId);
    
    String loadMetadataTreeFailed();
    
    String errorGettingMSOs(String siteName, String message);
    
    String errorSavingMSO(int bundleId, String message);
    
    String errorDeletingMSO(String name, String message);
    
    String errorDeletingOverrides(String reason);
    
    /**
     * The count fills the first placeholder and the reason fills the second.
     */
    String errorSavingOverrides(int numberOfOverrides,String reason);
    
    String errorCheckingMsoNameAlreadyUsed(String msoName);
    
    String errorGettingMetadataTree(String reason);
    
    String cannotSaveEmptyValues();
    
    String noOverridesSelected();
    
    String msoNameAlreadyUsed(String msoName);
    
    String msoNameRequired();
    
    String cannotDeleteMSOHasHistory(String msoName);
    
    String disableDependentSiteWarning(String name);
    
    String siteDependsOnFollowingDistributionSites(String name);
    
    String parameterIsRequired(String name);
    
    /**
     * The bounds fill the second and third placeholders: min first, then max.
     */
    String parameterRequiredRange(String name, int min,int max);
    
    String errorCreateCISNotification(String reason);
    
    String successCreateCISNotification();
    
    String cisModeIsNotSetForSite(String name);
    
    String unableValidatePartnerInformation();
    
    String unableDeleteCISNotification();
    
    String unableGetCISInfo();
    
    String errFailedToInitializeAssetTableDP();
    
    String targetTitlesViewNotApplicableForLogicalSite(String name);
    
    String errFailedInitAggrViewDP();
    
    String errFailedInitTitleSitesDP();
    
    /**
     * This has the same signature as errReason in SitePartnerMessages, but each interface resolves
     * its own pattern.
     */
    String errReason(String reason);
    
    String errorRetrievingMsoRecords(String reason);
    
    String deleteMSOError(String reason);
    
    String labelHeaderMSODetails(String uiMso);
    
    String refreshCalledForUIMSO(String uiMso );
    
    /**
     * The site name comes first here, which is the reverse of confirmMoveToLogicalSite.
     */
    String moveToLogicalSiteSuccess(String siteName,String logicalSiteName);
    
    /**
     * The logical site name comes first, which is the reverse of moveToLogicalSiteSuccess, so
     * callers must follow each signature's order rather than reuse one argument list.
     */
    String confirmMoveToLogicalSite(String logicalSiteName,String siteName);

    String cannotSelectAGroupMultipleTimes(String groupName);

    String confirmCopyAssociatedResources();
}
