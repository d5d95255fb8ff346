/*
 * Blocks deletion of a custom field while any scheduled job still refers to it.
 * beforeCustomFieldDelete builds a reference string from the field's group asset path and name,
 * then counts jobs using it: first as a scheduler rule parameter, then as a work order mapping
 * parameter. A positive count from either throws CustomFieldDeleteCallbackException, as does any
 * failure during the counting. The after-delete hooks do nothing, and both services are looked up
 * by name on each call.
 */
package com.ericsson.cms.scheduler;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.ICustomFieldDeleteCallback;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.neptune.util.InjectionUtil;

import org.apache.log4j.Logger;

public class SchedulerCustomFieldDeleteCallback implements ICustomFieldDeleteCallback {
    private static final Logger logger = Logger.getLogger(SchedulerCustomFieldDeleteCallback.class);
    private static final String REFERENCE_PREFIX = "$";
    private static final String TITLE_METADATA_PREFIX = "Title Metadata.";

    public void beforeCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException {
        boolean exists = false;
        String assetPath = customField.getGroup().getAssetPath();
        String field = getFieldPath(customField);
        // Only the asset path has its slashes turned into dots. For example, asset path
        // "Title/Movie" and field "Genre" give "$Title
        // Metadata.Title.Movie./Fields/CustomFields/CustomField[@name=Genre]/@value".
        String schRuleParamValue = REFERENCE_PREFIX + TITLE_METADATA_PREFIX + assetPath.replace('/', '.') + "." + field;
        logger.debug("schRuleParamValue : " + schRuleParamValue);
        try {
            int jobCountSchRuleParamValueUsage = getScheduler().getJobCountSchRuleParamValueUsage(schRuleParamValue);
            logger.debug("jobCountSchRuleParamValueUsage = " + jobCountSchRuleParamValueUsage);
            exists = jobCountSchRuleParamValueUsage > 0;
            // The work order count is queried only when no scheduler job matched, so a single hit
            // skips the second lookup.
            if (!exists) {
                String woJobParamValue = schRuleParamValue;
                int woJobsCount = getWOScheduler().getJobCountWOJobParamValueUsage(woJobParamValue);
                logger.debug("woJobsCount : " + woJobsCount);
                exists = woJobsCount > 0;
            }
        } catch (Exception e) {
            logger.error("Exception checking usage of custom field " + customField.getName() + " in Scheduler", e);
            throw new CustomFieldDeleteCallbackException(e.getMessage());
        }
        logger.debug("exists : " + exists);
        if (exists) {
            String customFieldName = customField.getName();
            // Group fields fall back to null, so the message then shows the text "null" rather
            // than failing.
            String customFieldGroupDisplayName = customField.getGroup() != null ? customField.getGroup().getDisplayName() : null;
            String customFieldAssetPath = customField.getGroup() != null ? customField.getGroup().getAssetPath() : null;
            String exceptionMessage =
                    "Custom Field '" + customFieldName + "' in Custom Field Group '" + customFieldGroupDisplayName + "' for asset '" + customFieldAssetPath + "'"
                            + " cannot be deleted. It is used in a scheduled Job.";
            logger.debug("exceptionMessage : " + exceptionMessage);
            throw new CustomFieldDeleteCallbackException(exceptionMessage);
        }
    }

    public void afterCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException {

    }

    public void afterCustomFieldGroupDelete(CustomFieldGroup customFieldGroup) throws CustomFieldDeleteCallbackException {

    }

    private String getFieldPath(CustomField customField) {
        // The field name is inserted unquoted, so the string must match this exact form as stored
        // in job parameters.
        String path = "/Fields/CustomFields/CustomField[@name=" + customField.getName() + "]/@value";
        return path;
    }

    private IScheduler getScheduler() {
        return (IScheduler) InjectionUtil.injectInstance("/cms/Scheduler/local", IScheduler.class);
    }

    private IWOScheduler getWOScheduler() {
        return (IWOScheduler) InjectionUtil.injectInstance("/cms/WOScheduler/local", IWOScheduler.class);
    }

}
