/*
 * Localized message texts for the sites UI, built by GWT from translation files. Each method
 * returns its text with the arguments put into the translation's placeholders, numbered by
 * parameter position.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.i18n.client.Messages;

import java.util.Date;

public interface SitesMessages
    extends Messages
{

    /**
     * The numeric id goes into the text so the user sees which site failed to load.
     */
    String loadSiteFailed(int siteId);

    String gettingJobInfoFailed(int jobId);

    String loadStatusPluginFailed(int pluginId);

    String loadBlankStatusPluginFailed();

    /**
     * maxLength is shown to the user as the limit, so it should match the length check that
     * triggers this message.
     */
    String siteNameCannotBeLonger(int maxLength);

    String siteExternalIdCannotBeLonger(int maxLength);

    String siteDescriptionCannotBeLonger(int maxLength);

    String paramValueIsRequired(String parameter);

    String paramValueRequiredBoolean(String parameter);

    String paramValueRequiredInteger(String parameter);

    String paramValueRequiredDate(String parameter);

    /**
     * The Date is formatted as the translation's placeholder for it specifies.
     */
    String lastUpdatedAt(Date date);

    String dissociateFail(String siteName);

    /**
     * Placeholder 0 takes the site name and placeholder 1 the job name blocking the dissociation.
     */
    String dissociateFailDueToJobs(String siteName,
                                   String jobName);

    String externalIdAlreadyInUse(String externalId);

    String loadMetadataTreeFailed();

    /**
     * causeMessage lets the text carry the failure reason next to the site name.
     */
    String errorGettingMSOs(String siteName,
                            String causeMessage);

    String errorSavingMSO(int msoId,
                          String causeMessage);

    String errorDeletingMSO(String msoName,
                            String causeMessage);

    String errorDeletingOverrides(String causeMessage);

    String errorSavingOverrides(int overrideId,
                                String causeMessage);

    String errorCheckingMsoNameAlreadyUsed(String causeMessage);

    String errorGettingMetadataTree(String causeMessage);

    String cannotSaveEmptyValues();

    String noOverridesSelected();

    String msoNameAlreadyUsed(String newMsoName);

    String msoNameRequired();

    String cannotDeleteMSOHasHistory(String msoName);

    String disableDependentSiteWarning(String siteName);

    String siteDependsOnFollowingDistributionSites(String siteName);

    String parameterIsRequired(String label);

    /**
     * valueFrom and valueTo are shown as the allowed bounds, for example a label with 1 and 10
     * reports a required range of 1 to 10.
     */
    String parameterRequiredRange(String label,
                                  int valueFrom,
                                  int valueTo);

    String errorCreateCISNotification(String causeMessage);

    String successCreateCISNotification();

    /**
     * Takes the site name so the user knows which site lacks a CIS mode.
     */
    String cisModeIsNotSetForSite(String siteName);
}
