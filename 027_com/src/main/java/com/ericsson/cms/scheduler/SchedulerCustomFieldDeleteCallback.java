package com.ericsson.cms.scheduler;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.ICustomFieldDeleteCallback;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Vetoes deleting a custom field while any scheduler job still refers to it, either in a schedule
 * rule parameter or in a work-order job parameter.
 */
public class SchedulerCustomFieldDeleteCallback implements ICustomFieldDeleteCallback {

    private static final Logger logger = Logger.getLogger(SchedulerCustomFieldDeleteCallback.class);

    private static final String REFERENCE_PREFIX = "$";
    private static final String TITLE_METADATA_PREFIX = "Title Metadata.";

    @Override
    public void beforeCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException {
        // build the parameter value, something like $Title Metadata.mediaInfo.media.runningTime
        String assetPath = customField.getGroup().getAssetPath();
        // A group asset path "a/b" with field path "c" gives "$Title Metadata.a.b.c". The group is
        // dereferenced here without a null check, although the message code further down does
        // check it.
        String schRuleParamValue = REFERENCE_PREFIX + TITLE_METADATA_PREFIX + assetPath.replace('/', '.') + "." + customField.getFieldPath();
        logger.debug("schRuleParamValue : " + schRuleParamValue);

        List<String> jobsWithSchRule = new ArrayList<String>();
        List<String> jobsWithJobParam = new ArrayList<String>();

        try {
            // first check usage as schedule rule parameter
            jobsWithSchRule = getScheduler().getJobsSchRuleParamValueUsage(schRuleParamValue);
            logger.debug(jobsWithSchRule.size() + " use this custom field");

            // if not used as a SchedRuleParam, check usage as a job parameter
            if (jobsWithSchRule.size() == 0) {
                // $Title Metadata.<path>
                String woJobParamValue = schRuleParamValue;
                // Job parameters are searched only when no schedule rule matched, so
                // jobsWithJobParam stays empty whenever jobsWithSchRule has entries.
                jobsWithJobParam = getWOScheduler().getJobsWOJobParamValueUsage(woJobParamValue);
                logger.debug("Found " + jobsWithJobParam.size() + " that use this custom field as a job parameter");
            }
        } catch (Exception e) {
            logger.error("Exception checking usage of custom field " + customField.getName() + " in Scheduler", e);
            // Any lookup failure blocks the delete and keeps only the original exception's
            // message.
            throw new CustomFieldDeleteCallbackException(e.getMessage());
        }

        // If custom field is used in a schedule rule or as a job parameter, throw exception
        if( (jobsWithSchRule.size() > 0) || (jobsWithJobParam.size() > 0) ) {
            // a reference to the custom field is being used in a job in the scheduler, throw exception
            StringBuilder jobNames = new StringBuilder();

            // if there is a scheduled rule that uses this custom field, display its name in the exception message
            if (jobsWithSchRule.size() > 0) {
                // Only one of the two lists is listed. Rule matches take precedence, which fits
                // the way the lookups are done.
                for (String name : jobsWithSchRule) {
                    if (jobNames.length() > 0)
                        jobNames.append(", ");

                    jobNames.append(name);
                }
            }
            // else it is the name of the job that uses this custom field as a job parameter
            else if (jobsWithJobParam.size() > 0) {
                for (String name : jobsWithJobParam) {
                    if (jobNames.length() > 0)
                        jobNames.append(", ");

                    jobNames.append(name);
                }

            }

            // the name of the custom field
            String customFieldName = customField.getName();

            // the name of the custom field group that contains this custom field
            String customFieldGroupDisplayName = (customField.getGroup() != null) ? customField.getGroup().getDisplayName() : null;

            // the path of the asset
            String customFieldAssetPath = (customField.getGroup() != null) ? customField.getGroup().getAssetPath() : null;

            // Throwing here is the veto. The message names the field, its group and asset path,
            // and every job that refers to it.
            String exceptionMessage = "Custom Field '" + customFieldName + "' in Custom Field Group '" + customFieldGroupDisplayName + "' for asset '" + customFieldAssetPath + "' " +
                                      "cannot be deleted. It is used in the following Job(s): " + jobNames;
            logger.debug("exceptionMessage : " + exceptionMessage);
            throw new CustomFieldDeleteCallbackException(exceptionMessage);
        }
    }

    @Override
    public void afterCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException {
    }

    @Override
    public void afterCustomFieldGroupDelete(CustomFieldGroup customFieldGroup) throws CustomFieldDeleteCallbackException {
    }

    private IScheduler getScheduler() {
        return InjectionUtil.injectInstance("/cms/Scheduler/local", IScheduler.class);
    }

    private IWOScheduler getWOScheduler() {
        return InjectionUtil.injectInstance("/cms/WOScheduler/local", IWOScheduler.class);
    }
}
