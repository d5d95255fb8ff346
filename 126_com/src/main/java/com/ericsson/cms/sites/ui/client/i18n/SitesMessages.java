/*
 * Declares localized messages for the sites UI. They cover load failures that report a try count,
 * length and range validation of site fields, required or mistyped parameter values, dissociation
 * and external id conflicts, and MSO and override errors. GWT generates the implementation and
 * substitutes each argument into its message pattern, so every parameter must match a placeholder
 * in that pattern.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.i18n.client.Messages;

import java.util.Date;

/**
 * 
 * Messages interface for the sites related UI.
 *
 */
public interface SitesMessages extends Messages {

    /**
     * tryCount is passed in so the text can state how many attempts were made.
     */
    String loadSiteFailed(int tryCount);

    String gettingJobInfoFailed(int tryCount);

    String loadStatusPluginFailed(int tryCount);

    String loadBlankStatusPluginFailed();

    String siteNameCannotBeLonger(int maxLength);

    String siteExternalIdCannotBeLonger(int maxLength);

    String siteDescriptionCannotBeLonger(int maxLength);

    /**
     * The lower and upper bounds of the allowed range arrive as separate arguments.
     */
    String siteAlertDelayPariodRequiredRange(int min, int max);

    String paramValueIsRequired(String paramName);

    String paramValueRequiredBoolean(String paramName);

    String paramValueRequiredInteger(String paramName);

    String paramValueRequiredDate(String paramName);

    /**
     * The Date is formatted by the message pattern, so how it displays depends on the locale and
     * format given there.
     */
    String lastUpdatedAt(Date statusUpdatedTime);

    String dissociateFail(String siteName);

    /**
     * jobNameList is a single preformatted string, not a list, so callers join the job names
     * before calling.
     */
    String dissociateFailDueToJobs(String jobNameList, String siteName);

    String externalIdAlreadyInUse(String externalId);

    String loadMetadataTreeFailed();
    
    String errorGettingMSOs(String siteName, String message);

    String errorSavingMSO(int msoId, String message);

    String errorDeletingMSO(String msoName, String message);
    
    String errorDeletingOverrides(String message);

    String errorSavingOverrides(int msoId, String message);

    String errorCheckingMsoNameAlreadyUsed(String message);

    String errorGettingMetadataTree(String message);
    
    String cannotSaveEmptyValues();

    String noOverridesSelected();

    String msoNameAlreadyUsed(String msoName);

    String msoNameRequired();

    String cannotDeleteMSOHasHistory(String msoName);
}
