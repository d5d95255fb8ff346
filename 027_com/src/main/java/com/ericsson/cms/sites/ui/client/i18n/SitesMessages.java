/*
 * Declares parameterized, localizable user-facing text for the site and override screens. GWT's
 * Messages mechanism supplies the implementation: it looks up each method's pattern by the method
 * name in locale resources and substitutes the arguments, in order, into the pattern's numbered
 * placeholders. Most messages report a failed load, save or delete, or a validation limit such as
 * a maximum length or a min-max range.
 */
package com.ericsson.cms.sites.ui.client.i18n;

import com.google.gwt.i18n.client.Messages;

import java.util.Date;

public interface SitesMessages extends Messages {

    String loadSiteFailed(int siteId);

    String gettingJobInfoFailed(int jobId);

    String loadStatusPluginFailed(int pluginId);

    String loadBlankStatusPluginFailed();

    String siteNameCannotBeLonger(int maxLength);

    String siteExternalIdCannotBeLonger(int maxLength);

    String siteDescriptionCannotBeLonger(int maxLength);

    /**
     * min and max fill the first and second placeholders, so callers pass the lower bound before
     * the upper.
     */
    String siteAlertDelayPariodRequiredRange(int min, int max);

    String paramValueIsRequired(String paramName);

    String paramValueRequiredBoolean(String paramName);

    String paramValueRequiredInteger(String paramName);

    String paramValueRequiredDate(String paramName);

    String lastUpdatedAt(Date date);

    String dissociateFail(String siteName);

    String dissociateFailDueToJobs(String siteName, String jobs);

    String externalIdAlreadyInUse(String externalId);

    String loadMetadataTreeFailed();

    String errorGettingMSOs(String siteName, String cause);

    String errorSavingMSO(int msoId, String cause);

    String errorDeletingMSO(String msoName, String cause);

    String errorDeletingOverrides(String cause);

    String errorSavingOverrides(int count, String cause);

    String errorCheckingMsoNameAlreadyUsed(String msoName);

    String errorGettingMetadataTree(String cause);

    String cannotSaveEmptyValues();

    String noOverridesSelected();

    String msoNameAlreadyUsed(String msoName);

    String msoNameRequired();

    String cannotDeleteMSOHasHistory(String msoName);

    String siteDependsOnTimeOutRequiredRange(int min, int max);
}
